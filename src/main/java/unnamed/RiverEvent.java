/*
 * Feed entry holding a message, its sender, type, time and target. It is built either with a fixed
 * label, or with a community key and index from which the label is looked up later. Read state is
 * mirrored into a DialogMessage source when there is one, and equality compares label and message
 * rather than identity.
 */
package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;

public final class RiverEvent
{
	private String label;
	public String message;
	public final String sender;
	public final int type;
	public final long timestamp;
	public final int targetType;
	public final int targetId;
	public final Object source;
	private boolean read;
	private final String communityKey;
	public final int communityIndex;
	public final Object extra;
	
	public RiverEvent(String label, String message, String sender, int type, long timestamp, int targetType, int targetId, Object source, int communityIndex)
	{
		communityKey = null;
		this.communityIndex = communityIndex;
		this.label = label;
		this.message = message;
		this.sender = sender;
		this.type = type;
		this.timestamp = timestamp;
		this.targetType = targetType;
		this.targetId = targetId;
		this.source = source;
		extra = null;
	}
	
	public RiverEvent(String communityKey, int communityIndex, String message, String sender, int type, long timestamp, int targetType, int targetId, Object source, Object extra)
	{
		this.communityKey = communityKey;
		this.communityIndex = communityIndex;
		label = null;
		this.message = message;
		this.sender = sender;
		this.type = type;
		this.timestamp = timestamp;
		this.targetType = targetType;
		this.targetId = targetId;
		this.source = source;
		this.extra = extra;
	}
	
	public final String getLabel()
	{
		String result = label;
		// The lookup runs only with no stored label, a community key and an index other than -1.
		// The name is kept unless it is the placeholder "Loading...", so a later call retries.
		if (label == null && communityKey != null && communityIndex != -1)
		{
			CommunityManager data = (CommunityManager) App.getInstance().lookup("communities");
			result = App.getInstance().getContactBook().findContactByNumber(communityKey, data.findById(communityIndex).getName()).getName();
			if (!result.equals("Loading..."))
            {
				label = result;
            }
		}
		return result;
	}
	
	public final void markRead()
	{
		if (source instanceof DialogMessage)
            ((DialogMessage) source).read = true;
		read = true;
	}
	
	public final boolean isRead()
	{
		// A DialogMessage source owns the read flag; the local copy is refreshed from it, so a
		// change made elsewhere is reported.
		if (source instanceof DialogMessage)
            read = ((DialogMessage) source).read;
		return read;
	}
	
	public final boolean equals(Object that)
	{
        if (this == that)return true;
		if (that instanceof RiverEvent)
		{
			RiverEvent otherEvent = (RiverEvent) that;
			// Labels must match, null with null. Messages match when equal, or when either side
			// has a null message with timestamp 0 and both share the same source object.
			if ((((label == null && otherEvent.label == null) || (label != null && label.equals(otherEvent.label)))) && (((message == null && timestamp == 0 && source == otherEvent.source) || (otherEvent.message == null && otherEvent.timestamp == 0 && source == otherEvent.source) || (message != null && message.equals(otherEvent.message)))))
			{
				return true;
			}
        }
        return false;
	}
	
	public final int hashCode()
	{
		// The hash uses the source alone, offset by 217, and falls back to identity when there is
		// no source.
		if (source != null)return 217 + source.hashCode();
        return super.hashCode();
	}
	
	public final String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append("RiverEvent{label=").append(label).append(" msg=").append(message).append(" type=").append(type).append(" target=").append(targetType).append(':').append(targetId).append(':').append(source).append("}");
		return result.toString();
	}
}
