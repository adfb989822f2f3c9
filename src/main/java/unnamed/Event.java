package unnamed;

/**
 * An event of the EventQueue, or a subscription to events: then source is the handler and a
 * subtype of -1 takes any subtype.
 */
public final class Event
{
	public final int type;
	public final int subtype;
	public final Object data;
	public final CommandHandler source;
	/** queue order of a prioritised event; larger values go first */
	public final int priority;

	public Event(int type, int subtype, Object data, CommandHandler source)
	{
		this.type = type;
		this.subtype = subtype;
		this.data = data;
		this.source = source;
		this.priority = 0;
	}

	public Event(int type, int subtype, Object data, int priority)
	{
		this.type = type;
		this.subtype = subtype;
		this.data = data;
		this.source = null;
		this.priority = priority;
	}

	/**
	 * True when the other event, as a subscription, takes this one: a type of -1 (every event) or
	 * the same type, and a subtype of -1 or the same subtype.
	 */
	public final boolean equals(Object other)
	{
		if (!(other instanceof Event))
		{
			return false;
		}
		Event subscription = (Event) other;
		return (subscription.type == -1 || type == subscription.type) && (subscription.subtype == -1 || subscription.subtype == subtype);
	}

	public final int hashCode()
	{
		return type;
	}
}
