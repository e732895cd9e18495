package app.playtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import attestation.ExchangeResponse;
import attestation.IssuedToken;
import attestation.TokenResult;
import app.sentry.HttpError;
import app.sentry.HttpPostRequest;
import app.sentry.HttpResponse;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bralalin.vstar.Splash;
import com.bralalin.vstar.account.Login;
import components.ComponentLookup;
import dispatch.ResponseDispatcher;
import errors.ServiceException;
import factories.InstanceFactory;
import geometry.InsetValues;
import insets.InsetsListener;
import insets.InsetsState;
import listeners.ListenerNotifier;
import listeners.Stage;
import listeners.StageListener;
import tokens.TokenDecoder;
import topics.TopicRequest;
import topics.TopicStore;
import topics.TopicSubscriber;
import util.StringUtil;
import libraries.LibraryRegistry;
import libraries.LibraryVersionSet;
import versions.VersionEntry;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serves several callback interfaces. kind selects the behaviour in each method, and
 * unlisted kinds fall to each switch's default.
 */
public final class DispatchHandler implements ResponseDispatcher, ListenerNotifier, InstanceFactory, Continuation, SuccessContinuation, InsetsListener {

    public final int kind;

    public DispatchHandler(int kind) {
        this.kind = kind;
    }

    public DispatchHandler(BackendApi backendApi, Context context, HttpPostRequest httpPostRequest) {
        this.kind = 0;
    }

    @Override
    public void deliver(StageListener listener, Stage stage) {
        switch (kind) {
            default:
                listener.onResumed();
            break;
            case 2:
                listener.onStarted(stage);
            break;
            case 3:
                listener.onEnded(stage);
            break;
            case 4:
                listener.onCancelled(stage);
            break;
            case 5:
                listener.onPaused();
            break;
        }
    }


    /**
     * A failed response reaches onError without throwing. A successful one with no body reports
     * onError and then throws, using the error's code, or 0 when there is no error.
     */
    public void dispatchResponse(HttpResponse httpResponse, Callback callback) {
        String str = httpResponse.body;
        HttpError httpError = httpResponse.error;
        if (!httpResponse.isSuccess()) {
            callback.onError(httpError);
        } else if (str == null) {
            int i = 0;
            if (httpError != null) {
                i = httpError.code;
            }
            callback.onError(httpError);
            throw new ApiClient(i, "result == null", httpError);
        } else {
            try {
                // The type is chosen by the first character only, so leading whitespace makes even
                // valid JSON arrive as plain text.
                if (str.startsWith("{")) {
                    callback.onJsonObject(new JSONObject(str));
                } else if (str.startsWith("[")) {
                    callback.onJsonArray(new JSONArray(str));
                } else {
                    callback.onText(str);
                }
            } catch (JSONException e) {
                // Malformed JSON is reported and thrown with code 805, with the raw body in the
                // message.
                HttpError httpError2 = new HttpError(StringUtil.concat("Error parsing JSON response ", str), e, 805);
                callback.onError(httpError2);
                throw new ApiClient(805, httpError2);
            }
        }
    }



    @Override
    public InsetsState onApply(View view, InsetsState insetsState) {
        int i;
        switch (kind) {
            case 21: {
                i = Splash.NONE;
                InsetValues f = insetsState.impl.getInsets(7);
                view.setPadding(f.left, f.top, f.right, f.bottom);
                return InsetsState.CONSUMED;
            }
            case 22: {
                i = Splash.NONE;
                InsetValues f2 = insetsState.impl.getInsets(7);
                view.setPadding(f2.left, f2.top, f2.right, f2.bottom);
                return InsetsState.CONSUMED;
            }
            default: {
                SharedPreferences preferences = Login.preferences;
                InsetValues f3 = insetsState.impl.getInsets(7);
                view.setPadding(f3.left, f3.top, f3.right, f3.bottom);
                return InsetsState.CONSUMED;
            }
        }
    }


    @Override
    public Object then(Task task) {
        switch (kind) {
            case 12:
                // A successful task must carry a non-null token, or checkNotNull throws.
                if (task.isSuccessful()) {
                    IssuedToken result = (IssuedToken) task.getResult();
                    Preconditions.checkNotNull(result);
                    String token = result.token;
                    return Tasks.forResult(new TokenResult(token, null));
                }
                // On failure the exception message must be non-empty, or checkNotEmpty throws
                // IllegalArgumentException. The returned task still succeeds, carrying a fixed
                // constant token together with the error.
                String message = task.getException().getMessage();
                Exception exception = task.getException();
                Preconditions.checkNotEmpty(message, "Detail message must not be empty");
                ServiceException error = Preconditions.checkNotNull(new ServiceException(message, exception));
                return Tasks.forResult(new TokenResult("eyJlcnJvciI6IlVOS05PV05fRVJST1IifQ==", error));
            case 13:
                return 403;
            default:
                return -1;
        }
    }

    @Override
    public Task then(Object obj) {
        switch (kind) {
            case 15:
                TopicSubscriber subscriber = (TopicSubscriber) obj;
                LibraryRegistry registry = FirebaseMessaging.l;
                // The request is queued under the store's lock before it is performed and synced.
                TopicRequest request = new TopicRequest("S", "misc");
                TopicStore store = subscriber.store;
                synchronized (store) {
                    store.queue.add(request.serialized);
                }
                TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
                subscriber.perform(request, taskCompletionSource);
                Task task = taskCompletionSource.getTask();
                subscriber.sync();
                return task;
            default:
                ExchangeResponse response = (ExchangeResponse) obj;
                Preconditions.checkNotNull(response);
                long j = 0;
                try {
                    // Time to live comes as seconds with an "s" suffix.
                    j = (long) (Double.parseDouble(response.timeToLive.replace("s", "")) * 1000.0d);
                } catch (NumberFormatException e) {
                    // If the duration does not parse, the lifetime comes from the token's own
                    // claims in seconds: iat 1000 and exp 4600 give 3,600,000 ms.
                    Map claims = TokenDecoder.parseClaims(response.token);
                    long issuedAt = IssuedToken.readClaim("iat", claims);
                    j = (IssuedToken.readClaim("exp", claims) - issuedAt) * 1000;
                }
                // The lifetime counts from the local clock at this moment, not from the token's
                // issue time.
                return Tasks.forResult(new IssuedToken(response.token, j, System.currentTimeMillis()));
        }
    }

    @Override
    public Object create(ComponentLookup lookup) {
        LibraryRegistry libraryRegistry;
        switch (kind) {
            case 7:
                return FirebaseInstallationsRegistrar.a(lookup);
            case 18:
                LibraryRegistry libraryRegistry2;
                Set entries = lookup.getAll(VersionEntry.class);
                LibraryRegistry libraryRegistry3 = LibraryRegistry.instance;
                // The second read inside the lock keeps racing threads from each creating a
                // registry.
                if (libraryRegistry3 == null) {
                    synchronized (LibraryRegistry.class) {
                        libraryRegistry2 = LibraryRegistry.instance;
                        if (libraryRegistry2 == null) {
                            libraryRegistry2 = new LibraryRegistry(0);
                            LibraryRegistry.instance = libraryRegistry2;
                        }
                    }
                    libraryRegistry = libraryRegistry2;
                } else {
                    libraryRegistry = libraryRegistry3;
                }
                // The entry set is fetched from the lookup on every call; only the registry is
                // shared.
                return new LibraryVersionSet(entries, libraryRegistry);
            case 27:
                return ExecutorsRegistrar.a.get();
            case 28:
                return ExecutorsRegistrar.c.get();
            default:
                return ExecutorsRegistrar.b.get();
        }
    }
}
