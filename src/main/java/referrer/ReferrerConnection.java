package referrer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

/** Connection to the Play Store referrer service; reports 0 to the listener once connected. */
public final class ReferrerConnection implements ServiceConnection {

    public final ReferrerClient client;
    public final ReferrerSetupListener listener;

    public ReferrerConnection(ReferrerClient client, ReferrerSetupListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        client.service = IGetInstallReferrerService.Stub.b(binder);
        client.state = 2;
        listener.finish(0);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.service = null;
        client.state = 0;
    }
}
