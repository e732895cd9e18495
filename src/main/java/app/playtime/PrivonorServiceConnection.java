/*
 * Service connection callbacks that only log: a connection writes a plain line, a disconnection a
 * warning, and the binder is ignored.
 */
package app.playtime;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class PrivonorServiceConnection implements ServiceConnection {

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		SdkLogger.logPlain("Privonor Service Connected");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		SdkLogger.logWarning("Playtime", "Privonor Service Disconnected");
	}
}
