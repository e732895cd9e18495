/*
 * Throttles accelerometer readings: every event overwrites lastValues, and an event that arrives
 * while pending is false schedules one SensorSampleTask, tagged 5, to run 500 ms later on the
 * handler.
 */
package app.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Handler;

public final class AccelerometerSensor extends SensorListenerBase {
   public final Handler handler;
   public final int delayMillis;
   public float[] lastValues;
   public boolean pending;
   public int count;
   public final float[][] axisBuffers;
   public final PathLock callback;

   public AccelerometerSensor(PathLock callback) {
      // The no-argument Handler binds to the calling thread's Looper, so this constructor has to
      // run on a thread that has one.
      this.handler = new Handler();
      this.delayMillis = 500;
      this.axisBuffers = new float[3][];
      this.callback = callback;
   }

   @Override
   public final int getSensorType() {
      return Sensor.TYPE_ACCELEROMETER;
   }

   @Override
   public final void handleEvent(SensorEvent event, CombinedSensorSink helper) {
      this.lastValues = event.values;
      // Setting pending here stops a burst of events from queuing several tasks, while later
      // events still refresh lastValues.
      if(!this.pending) {
         this.pending = true;
         this.handler.postDelayed(new SensorSampleTask(this, helper, 5, false), (long)this.delayMillis);
      }

   }
}
