/*
 * Serves two roles, depending on what the listeners field holds. Built from SensorStarters, start
 * runs them behind one shared CombinedSensorSink. Built from an ActionBarContextView, it acts as
 * an animation listener: restart makes the view visible, and finish applies index as its
 * visibility unless cancel ran first.
 */
package app.sensor;

import android.content.Context;

import androidx.appcompat.widget.ActionBarContextView;

public final class ListenerGroup implements SensorStarter, VisibilityAnimationListener {
   public boolean cancelled;
   public int index;
   public final Object listeners;

   public ListenerGroup(SensorStarter... listeners) {
      this.listeners = listeners;
   }

   public ListenerGroup(ActionBarContextView view) {
      this.listeners = view;
      this.cancelled = false;
   }

   @Override
   public void finish() {
      if (!this.cancelled) {
         // This cast succeeds only for an instance built from a view; on the starter constructor
         // it throws ClassCastException.
         ActionBarContextView view = (ActionBarContextView)this.listeners;
         view.setVisibility(this.index);
      }
   }

   @Override
   public void cancel() {
      this.cancelled = true;
   }

   @Override
   public void restart() {
      ((ActionBarContextView)this.listeners).setVisibility(android.view.View.VISIBLE);
      this.cancelled = false;
   }

   @Override
   public void start(Context context, SensorSink sink) {
      // The flag is read once, before the loop. If it is already true, only starters[0] runs;
      // otherwise starters[0] and starters[1] both run, even if the first start changes the flag.
      boolean registered = SensorListenerBase.registered;
      CombinedSensorSink helper = new CombinedSensorSink(this, sink, 17, false);
      // The loop reads indexes 0 and 1, so this path needs at least two starters.
      SensorStarter[] starters = (SensorStarter[])this.listeners;
      int position = 0;

      while(position < 2) {
         starters[position].start(context, helper);
         ++position;
         if(registered) {
            break;
         }
      }
   }
}
