/*
 * Runs one step of a transfer chosen by kind: 0 publish, 1 join, 2 leave, 3 start the controller,
 * 4 send through the controller. Other kinds do nothing.
 */
package unnamed;

public final class TransferTask extends TimedAction {
	private final Transport channel;
	private TimerScheduler scheduler;
	private EventBus sink;
	private UploadController controller;
	private ResourceProvider cache;

	public TransferTask(int kind, Object data, short timerIndex,
			Transport channel, TimerScheduler scheduler, EventBus sink,
			UploadController controller, ResourceProvider cache) {
		super(kind, data, timerIndex);
		this.channel = channel;
		this.scheduler = scheduler;
		this.sink = sink;
		this.controller = controller;
		this.cache = cache;
	}

	public final void runAction() {
		switch (kind) {
		case 0:
			QueuedMessage[] msgs = (QueuedMessage[]) data;
			try {
				// Messages that are published end the task. On a TransportException, event 7/1 is sent
				// and the code falls through to the retry.
				if (channel.publish(msgs)) {
					cancel();
					controller
							.setMode(0);
					return;
				}
			} catch (TransportException e) {
				sink.dispatch(7,
						1,
						null);
			}
			controller.setMode(5);
			// The retry is a new kind 4 task that sends the same messages through the controller,
			// scheduled with 5000L and 0L.
			scheduler.schedule(new TransferTask(4, msgs, (short) 0,
					channel, scheduler,
					sink, controller,
					cache),
					5000L,
					0L);
			break;
		case 1: {
			// Join results other than 0, 1 and 2 leave everything as it is.
			switch (channel.join()) {
			// Result 0 finishes this task and sets mode 2; result 1 asks the channel to abort with
			// this task.
			case 0: {
				cancel();
				controller
						.setMode(2);
			}
				break;
			case 1: {
				channel
						.abortTransfer(this);
				break;
			}
			case 2: {
				controller.setMode(5);
				break;
			}
			}
			break;
		}
		case 2:
			channel.leave();
			controller.setMode(3);
			break;
		case 3:
			controller.start();
			break;
		case 4:
			msgs = (QueuedMessage[]) data;
			controller.send(msgs);
			break;
	}
	}
}
