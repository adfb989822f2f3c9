package unnamed;

/**
 * Callbacks for an operation that can start, deliver results, be cancelled, finish or fail.
 */
public interface ResultListener {
	void onStart();
	void onResult(EventData eventData);
	void onCancel();
	void onFinish();
	void onError(Throwable throwable);
}
