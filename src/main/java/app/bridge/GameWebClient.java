package app.bridge;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Random;

import org.eldatia.mintlib.HtmlGame;
import text.StringDecoder;

public final class GameWebClient extends WebViewClient {
    public static final String[] responseParts;
    public final HtmlGame game;

    static {
        String[] decoded = new String[2];
        int position = -1;
        int count = 0;
        char chunkLength = '\u0005';
        while (true) {
            int start = position + 1;
            char[] chars = "".substring(start, start + chunkLength).toCharArray();
            int length = chars.length;
            int index = 0;
            // Each character is XOR-ed with a key that repeats every seven characters.
            do {
                int step = index % 7;
                chars[index] = (char) (chars[index] ^ (step != 0
                        ? step != 1 ? step != 2 ? step != 3 ? step != 4 ? step != 5 ? 109 : 5 : 116 : 24 : 29 : 2 : 113));
                index++;
            } while (index < length);
            decoded[count++] = StringDecoder.decode(chars);
            position = start + chunkLength;
            if (position >= 15) {
                break;
            }
            chunkLength = "".charAt(position);
        }
        responseParts = decoded;
    }

    public GameWebClient(HtmlGame game) {
        this.game = game;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        this.game.loadingView.setVisibility(8);
        if (!this.game.landscape) {
            this.game.landscape = true;
            Handler handler = this.game.mainHandler;
            this.game.endTimeMs = SessionStore.getServerTime() / 1000;
            this.game.timeoutMs = System.currentTimeMillis();
            if (!this.game.paused) {
                if (this.game.retryCount > 0) {
                    this.game.webView.setOnTouchListener(new OnTouchDispatcher(this.game, 0));
                    this.game.retryTask = new PostedTask(this.game, 4);
                    this.game.tapCount = new Random().nextInt(10) + 5;
                    handler.postDelayed(this.game.retryTask, this.game.tapCount * 1000);
                }
            } else {
                this.game.retryTask = new GameStatsTask(this.game);
                handler.postDelayed(this.game.retryTask, ((long)this.game.retryCount * 1000));
            }
        }
    }
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        this.game.loadingView.setVisibility(0);
    }
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        String host = webResourceRequest.getUrl().getHost();
        if(this.game.pendingCallbacks.contains(host)) {
            String string = responseParts[0];
            return new WebResourceResponse(responseParts[1], string, null);
        }
        return super.shouldInterceptRequest(webView, webResourceRequest);

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (this.game.gameName == null) {
            return false;
        }
        if (url.contains(this.game.gameTitle)) {
            return false;
        }
        return true;
    }
}
