package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import text.StringDecoder;
import app.bridge.AppInfo;

public abstract class SensorListenerBase implements SensorStarter {
   public static final String[] strings;
   public static boolean registered;
   public SensorEventForwarder listener;
   public SensorManager sensorManager;

   // Decodes the string table with a rotating XOR key.
   static {
      String[] values = new String[2];
      char chunkLength = '\u0006';
      int offset = -1;
      int valueIndex = 0;
      outer:
      while(true) {
         int start = offset + 1;
         char[] chars = "".substring(start, start + chunkLength).toCharArray();
         int length = chars.length;
         int position = 0;
         int decode;
         if(length <= 1) {
            decode = 1;
         } else {
            decode = 0;
         }

         while(true) {
            if(decode != 0) {
               int counter = position;
               while(true) {
                  char current = chars[position];
                  int slot = counter % 7;
                  int key;
                  if(slot != 0) {
                     key = 5;
                     if(slot != 1) {
                        key = slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 2 : 91 : 32 : 59 : 117;
                     }
                  } else {
                     key = 120;
                  }

                  chars[position] = (char)(current ^ key);
                  counter++;
                  if(length != 0) {
                     break;
                  }

                  position = length;
               }

               position = counter;
               decode = 0;
               continue;
            }

            if(length <= position) {
               String value = StringDecoder.fromChars(chars);
               int nextIndex = valueIndex + 1;
               values[valueIndex] = value;
               offset = start + chunkLength;
               if(offset < 16) {
                  chunkLength = "".charAt(offset);
                  valueIndex = nextIndex;
                  break;
               }

               strings = values;
               break outer;
            }

            decode = 1;
         }
      }
   }

   public abstract int getSensorType();

   public abstract void handleEvent(SensorEvent event, CombinedSensorSink callback);

   @Override
   public final void start(Context context, SensorSink sink) {
      String[] table = strings;
      SensorManager manager = (SensorManager)context.getSystemService(table[0]);
      this.sensorManager = manager;
      boolean wasRegistered = registered;
      Sensor defaultSensor = manager.getDefaultSensor(this.getSensorType());
      check: {
         if(defaultSensor != null) {
            SensorEventForwarder forwarder = new SensorEventForwarder(this, (CombinedSensorSink)sink);
            this.listener = forwarder;
            this.sensorManager.registerListener(forwarder, defaultSensor, SensorManager.SENSOR_DELAY_UI);
            if(!wasRegistered) {
               break check;
            }
         }

         throw new RuntimeException(table[1]);
      }

      if(AppInfo.flags != 0) {
         registered = !wasRegistered;
      }
   }
}
