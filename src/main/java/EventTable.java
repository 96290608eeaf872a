// The table of events in the alarm dialog; AlarmDialog only declares a field of this type.
public class EventTable extends ResizeableJCTable { }
