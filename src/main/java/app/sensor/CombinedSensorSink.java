package app.sensor;

/**
 * The sink both motion sensors report to (ListenerGroup makes it, with kind 17): it hands the sink
 * it wraps one verdict once both have reported, true when either sensor saw its values change.
 */
public final class CombinedSensorSink implements SensorSink {
   public final Object owner;
   public final SensorSink sink;
   public final int kind;
   public boolean moved;
   public int reports;

   public CombinedSensorSink(Object owner, SensorSink sink, int kind, boolean moved) {
      this.owner = owner;
      this.sink = sink;
      this.kind = kind;
      this.moved = moved;
   }

   @Override
   public final void onChanged(boolean update) {
      moved |= update;
      if (++reports == 2) {
         sink.onChanged(moved);
      }
   }
}
