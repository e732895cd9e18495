package app.bridge;

import app.ui.ResponseCallback;

import com.bralalin.vstar.Home;

import org.eldatia.mintlib.HtmlGame;

import org.json.JSONObject;

/**
 * A task posted to the main thread by several callers; kind picks the branch. 3/4: HtmlGame (show the game, play check). 13: Home's balance refresh, which
 * also takes the reply of its own request.
 */
public final class PostedTask implements Runnable, ResultCallback {
    public final Object target;
    public final int kind;

    public PostedTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                // GameCallback got the game data: show the game page.
                HtmlGame game = ((GameCallback) target).game;
                game.webView.setWebViewClient(new GameWebClient(game));
                game.webView.getSettings().setJavaScriptEnabled(true);
                game.webView.getSettings().setDomStorageEnabled(true);
                game.webView.loadUrl(HtmlGame.gameUrl);
                break;
            }
            case 4: {
                // HtmlGame play check: time is reported only after the player touched the game since the last check.
                HtmlGame game = (HtmlGame) target;
                if (game.loaded) {
                    game.loaded = false;
                    new GameStatsTask(game).run();
                } else {
                    game.mainHandler.postDelayed(this, game.retryCount * 1000L);
                }
                break;
            }
            case 13: {
                Home home = (Home) target;
                // A request still running is not repeated; ResponseCallback kind 0 clears the flag.
                if (!Home.isSessionActive) {
                    Home.isSessionActive = true;
                    CacheStore.enqueueRequest(home, MessagingHelper.endpoint + AppInfo.paths[21], AppInfo.getAuthToken(home), this);
                }
                home.handler.postDelayed(this, Home.timeoutMillis);
                break;
            }
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        new ResponseCallback(target, 0).onResponseMap(GameResultHandler.toMap(response));
    }

    @Override
    public void onError(int code, String message) {
        new ResponseCallback(target, 0).onFailure(code, message);
    }
}
