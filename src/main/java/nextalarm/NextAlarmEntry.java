package nextalarm;

/**
 * One coming occurrence of an alarm, as CalcNextAlarmServiceBACKGROUND collects them. Ordered by
 * millis, so the earliest occurrence sorts first.
 */
public class NextAlarmEntry implements Comparable<NextAlarmEntry> {
    public int id;
    public String label;
    public long millis;
    public String streamLabel;
    public String streamUrl;

    public NextAlarmEntry(int id, String label, long millis, String streamLabel, String streamUrl) {
        this.id = id;
        this.label = label;
        this.millis = millis;
        this.streamLabel = streamLabel;
        this.streamUrl = streamUrl;
    }

    @Override
    public int compareTo(NextAlarmEntry other) {
        return Long.compare(millis, other.millis);
    }
}
