/*
 * Single-method contract for starting sensor delivery from a context into a sink.
 */
package app.sensor;

import android.content.Context;

public interface SensorStarter {
   void start(Context context, SensorSink sink);
}
