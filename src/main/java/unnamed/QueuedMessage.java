package unnamed;

public class QueuedMessage {
    public final Object payload;
    public final int priority;
    public final long timestamp;
    public final int code;
    public final int subcode;

    public QueuedMessage(final int code, final int subcode, final Object payload, long timestamp, final int priority) {
        this.payload = payload;
        this.timestamp = timestamp;
        this.code = code;
        this.subcode = subcode;
        if (priority >= 0 && priority <= 2) this.priority = priority; else throw new IllegalArgumentException(new StringBuffer().append("Invalid Priority:").append(priority).toString());
    }

    public QueuedMessage(final int code, final int subcode, final Object payload) {
        this(code, subcode, payload, 0, 0);
    }

    public final String toString() {
        return new StringBuffer().append("[").append(code).append(", ").append(subcode).append(", ").append(priority).append(", ").append(payload).append("]").toString();
    }
}
