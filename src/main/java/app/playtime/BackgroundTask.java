package app.playtime;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Base of the SDK's background jobs: doInBackground(Context) runs off the main thread, its result
 * goes to onPostExecute on the main thread. The tag names the job in the log.
 */
public abstract class BackgroundTask extends AsyncTask<Context, Void, Object> {
    public final String tag;

    public BackgroundTask(String tag) {
        this.tag = tag;
    }

    public abstract Object doInBackground(Context context);

    @Override
    protected final Object doInBackground(Context... contexts) {
        SdkLogger.logDebug("Playtime", "Running task " + tag);
        return doInBackground(contexts[0]);
    }

    @Override
    public void onPostExecute(Object result) {
    }
}
