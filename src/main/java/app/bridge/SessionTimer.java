package app.bridge;

import android.os.CountDownTimer;
import android.view.View;

import com.android.volley.toolbox.JsonObjectRequest;

import org.eldatia.mintlib.PPV;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * PPV's view timer: counts the seconds down in the header, keeps the time left for a resume, and at the end claims
 * the view (PpvJsonRequest; LaunchResponseHandler reads the reply). Path and field names are PPV.strings[1], [2], [4].
 */
public final class SessionTimer extends CountDownTimer {
    public final PPV ppv;

    public SessionTimer(PPV ppv, long millis) {
        super(millis, 1000);
        this.ppv = ppv;
    }

    @Override
    public void onTick(long millisLeft) {
        ppv.durationMs = millisLeft;
        ppv.secondsView.setText(String.valueOf(millisLeft / 1000));
    }

    @Override
    public void onFinish() {
        ppv.secondsView.setText("0");
        ppv.loadingView.setVisibility(View.VISIBLE);
        HashMap body = new HashMap();
        body.put(PPV.strings[2], ppv.clientId);
        body.put(PPV.strings[4], String.valueOf(ppv.elapsedSeconds));
        JsonObjectRequest request = new PpvJsonRequest(ppv, MessagingHelper.endpoint + PPV.strings[1], new JSONObject(body), new LaunchResponseHandler(ppv), new ViewResetAction(ppv));
        GameResultHandler.getQueue(ppv).add(request);
    }
}
