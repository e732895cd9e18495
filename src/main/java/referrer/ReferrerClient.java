package referrer;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

/**
 * The install referrer client that Splash binds by hand: state 0 disconnected, 1 connecting,
 * 2 connected, 3 closed.
 */
public final class ReferrerClient {

    public int state;
    public IGetInstallReferrerService service;
    public ServiceConnection connection;
    public final Context context;

    public ReferrerClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Asks the Play Store service for this package's referrer. */
    public String getInstallReferrer() throws Exception {
        Bundle request = new Bundle();
        request.putString("package_name", context.getPackageName());
        return new ReferrerDetails(service.c(request)).getInstallReferrer();
    }

    public void endConnection() {
        state = 3;
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
    }
}
