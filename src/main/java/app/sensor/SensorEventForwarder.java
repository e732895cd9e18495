/*
 * Adapts the platform's SensorEventListener to a SensorListenerBase: each reading goes to its
 * handleEvent together with the sink fixed at construction, and accuracy changes are ignored.
 */
package app.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class SensorEventForwarder implements SensorEventListener {
   public final SensorListenerBase sensor;
   public final CombinedSensorSink callback;

   public SensorEventForwarder(SensorListenerBase sensor, CombinedSensorSink callback) {
      this.sensor = sensor;
      this.callback = callback;
   }

   @Override
   public final void onAccuracyChanged(Sensor sensor, int accuracy) {
   }

   @Override
   public final void onSensorChanged(SensorEvent event) {
      this.sensor.handleEvent(event, this.callback);
   }
}
