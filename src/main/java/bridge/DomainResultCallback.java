package bridge;

import com.bralalin.vstar.Splash;

import app.bridge.CallbackWrapper;
import app.ui.SplashCallback;

/** The name Splash uses for app.bridge.CallbackWrapper. */
public final class DomainResultCallback extends CallbackWrapper {
    public DomainResultCallback(SplashCallback target, Splash splash) {
        super(target, splash);
    }
}
