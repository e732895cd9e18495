package app.callbacks;

/**
 * The retry action of a connection dialog (helper.Misc.showConnectionDialog).
 */
public interface RetryListener {
    void onFinished();
}
