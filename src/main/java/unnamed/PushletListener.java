package unnamed;

/**
 * Callbacks of a pushlet listen stream: joined, data, heartbeat, abort and error.
 */
public interface PushletListener {
	void onAbort();
	void onData(EventData eventData);
	void onHeartbeat();
	void onJoined();
	void onError(Throwable throwable);
}
