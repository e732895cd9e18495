package app.sensor;

/** Hears the motion check's one verdict. */
public interface SensorSink {
   void onChanged(boolean update);
}
