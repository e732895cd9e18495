package view;

/** A visibility animation's end, cancel and start (ListenerGroup's appcompat half). */
public interface ActionModeCallback {
   void finish();

   void cancel();

   void restart();
}
