package app.sensor;

/** A visibility animation's end, cancel and start (ListenerGroup's appcompat half). */
public interface VisibilityAnimationListener {
   void finish();

   void cancel();

   void restart();
}
