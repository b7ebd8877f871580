package nextalarm;

/**
 * One coming occurrence of an alarm, as CalcNextAlarmService collects them. Ordered by time, so
 * the earliest occurrence sorts first.
 */
public class NextAlarmInfo implements Comparable<NextAlarmInfo> {
  public int id;
  public String label;
  public long time;
  public String streamName;
  public String streamUrl;

  public NextAlarmInfo(int id, String label, long time, String streamName, String streamUrl) {
    this.id = id;
    this.label = label;
    this.time = time;
    this.streamName = streamName;
    this.streamUrl = streamUrl;
  }

  @Override
  public int compareTo(NextAlarmInfo other) {
    return Long.compare(time, other.time);
  }
}
