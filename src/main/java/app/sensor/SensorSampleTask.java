package app.sensor;

import java.util.Arrays;

/**
 * A motion sensor's sample step, by kind (5 AccelerometerSensor, 6 GyroscopeSensor): keeps the
 * last values as the next of three samples; after the third it stops listening and tells the
 * helper whether the samples differ.
 */
public final class SensorSampleTask implements Runnable {
   public final SensorListenerBase sensor;
   public final CombinedSensorSink helper;
   public final int kind;
   public final boolean flag;

   public SensorSampleTask(SensorListenerBase sensor, CombinedSensorSink helper, int kind, boolean flag) {
      this.sensor = sensor;
      this.helper = helper;
      this.kind = kind;
      this.flag = flag;
   }

   @Override
   public final void run() {
      float[][] samples;
      int count;
      if (kind == 5) {
         AccelerometerSensor s = (AccelerometerSensor) sensor;
         s.pending = false;
         s.axisBuffers[s.count++] = s.lastValues.clone();
         samples = s.axisBuffers;
         count = s.count;
      } else {
         GyroscopeSensor s = (GyroscopeSensor) sensor;
         s.pending = false;
         s.axisBuffers[s.count++] = s.lastValues.clone();
         samples = s.axisBuffers;
         count = s.count;
      }
      if (count == samples.length) {
         sensor.sensorManager.unregisterListener(sensor.listener);
         helper.onChanged(!Arrays.equals(samples[0], samples[1]) || !Arrays.equals(samples[1], samples[2]));
      }
   }
}
