package app.playtime;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.sentry.HttpError;
import app.sentry.HttpPostRequest;
import app.sentry.HttpResponse;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bralalin.vstar.account.Login;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serves several callback interfaces. kind selects the behaviour in each method, and
 * unlisted kinds fall to each switch's default.
 */
public final class DispatchHandler implements SuccessContinuation, OnApplyWindowInsetsListener {

    public final int kind;

    public DispatchHandler(int kind) {
        this.kind = kind;
    }

    public DispatchHandler(ApiBackend backendApi, Context context, HttpPostRequest httpPostRequest) {
        this.kind = 0;
    }

    /**
     * A failed response reaches handleError without throwing. A successful one with no body reports
     * handleError and then throws, using the error's code, or 0 when there is no error.
     */
    public void dispatchResponse(HttpResponse httpResponse, SdkBackend callback) {
        String str = httpResponse.body;
        HttpError httpError = httpResponse.error;
        if (!httpResponse.isSuccess()) {
            callback.handleError(httpError);
        } else if (str == null) {
            int i = 0;
            if (httpError != null) {
                i = httpError.code;
            }
            callback.handleError(httpError);
            throw new HttpException(i, "result == null", httpError);
        } else {
            try {
                // The type is chosen by the first character only, so leading whitespace makes even
                // valid JSON arrive as plain text.
                if (str.startsWith("{")) {
                    callback.logObject(new JSONObject(str));
                } else if (str.startsWith("[")) {
                    callback.logArray(new JSONArray(str));
                } else {
                    callback.logString(str);
                }
            } catch (JSONException e) {
                // Malformed JSON is reported and thrown with code 805, with the raw body in the
                // message.
                HttpError httpError2 = new HttpError("Error parsing JSON response " + str, e, 805);
                callback.handleError(httpError2);
                throw new HttpException(805, httpError2);
            }
        }
    }



    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsState) {
        switch (kind) {
            case 21: {
                Insets f = insetsState.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(f.left, f.top, f.right, f.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
            case 22: {
                Insets f2 = insetsState.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(f2.left, f2.top, f2.right, f2.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
            default: {
                SharedPreferences preferences = Login.prefs;
                Insets f3 = insetsState.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(f3.left, f3.top, f3.right, f3.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
        }
    }


    /**
     * Kind 15 subscribes this installation to the FCM topic "misc".
     */
    @Override
    public Task then(Object obj) {
        return FirebaseMessaging.getInstance().subscribeToTopic("misc");
    }
}
