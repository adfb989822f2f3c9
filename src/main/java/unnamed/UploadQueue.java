/*
 * Does two jobs: queueing outgoing messages and running file uploads one at a time through type
 * 10008 events. A message gets a due time, and one already past due goes to the event bus as 7/0.
 * Otherwise origin 0 is queued and flushed at once, origin 1 waits in the deferred queue, and
 * origin 2 waits in the pending queue. A flush sends deferred then pending as one batch unless the
 * queue is paused. beginUpload checks the file and posts a start event; handleUploadEvent then
 * opens the stream on sub 10 and sends a chunk on each sub 12. finishUpload ends the upload and
 * starts the next waiting one. init must run before close.
 */
package unnamed;

import com.valrivel.shared.upload.UploadDestination;
import com.valrivel.shared.upload.UploadSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public final class UploadQueue implements StreamOpener, UploadController, Lifecycle, CommandHandler {
    private final TimerScheduler scheduler;
    private final Platform appHost;
    /**
     * Origin 2 messages; also emptied by command 2/0.
     */
    private final Vector pendingEvents = new Vector();
    /**
     * Origin 0 and 1 messages; they go out before pending ones in each flush.
     */
    private final Vector deferredEvents = new Vector();
    private final EventBus eventBus;
    private final Transport eventSink;
    private final ResourceProvider settings;
    /**
     * Uploads requested while one is running, started in arrival order by finishUpload.
     */
    private Vector waitingUploads;
    /**
     * The running upload's record, or null when idle; its layout is described in beginUpload.
     */
    private Object[] currentUpload;
    private TimedAction keepAliveTask;
    /**
     * Status value from 0 to 6, driven by setMode.
     */
    private int state = 0;
    private FileResource fileHandle;
    private InputStream inputStream;
    private byte[] buffer;
    /**
     * Number of the next chunk in the current upload; reset in finishUpload.
     */
    private int chunkNumber;

    /**
     * 0 idle, 1 waiting for the start event (sub 10) matching the current id, 2 streaming chunks.
     */
    private int phase = 0;
    /**
     * While set, flushEvents sends nothing and messages stay queued.
     */
    private boolean paused = false;

    public UploadQueue(Transport eventSink, EventBus eventBus, TimerScheduler scheduler,
                       ResourceProvider settings, Platform appHost) {
        this.eventSink = eventSink;
        this.eventBus = eventBus;
        eventBus.register(this, 10008);
        this.scheduler = scheduler;
        this.settings = settings;
        this.appHost = appHost;
    }

    public final void postEvent(int type, int sub, Object data, int origin, long delay) {
        // The due time is the current time plus the delay: a delay of 6000000 at time 1000 gives
        // 6001000. A negative delay makes the message past due at once.
        long timestamp = appHost.currentTimeMillis() + delay;
        QueuedMessage msg = new QueuedMessage(type, sub, data, timestamp, origin);
        dispatchEvent(origin, msg);
    }

    public final int getState() {
        // Returns the status before applying mode 4, so reading a status of 4, 5 or 6 moves it to
        // 3: a status of 5 is returned as 5 and becomes 3.
        int s = state;
        setMode(4);
        return s;
    }

    private void dispatchEvent(int origin, QueuedMessage event) {
        // Past-due messages never reach the sink; they go to the bus as 7/0.
        if (event.timestamp < appHost.currentTimeMillis()) {
            eventBus.dispatch(7, 0, event);
            return;
        }
        // An origin other than 0, 1 or 2 is dropped.
        switch (origin) {
            case 0:
                deferredEvents.addElement(event);
                flushEvents();
                break;
            case 1:
                deferredEvents.addElement(event);
                break;
            case 2:
                pendingEvents.addElement(event);
                break;
        }
    }

    public final void send(QueuedMessage[] events) {
        for (int i = 0; i < events.length; i++) {
            // Each message's priority field is used as its origin.
            dispatchEvent(events[i].priority, events[i]);
        }
    }

    public final synchronized boolean upload(String path, UploadSource source,
                                             UploadDestination dest) {
        // Passing this queue as the opener means the stream comes from the file itself through
        // openStream.
        return beginUpload(path, source, dest, this);
    }

    private synchronized boolean beginUpload(String path, UploadSource source,
                                             UploadDestination dest, StreamOpener opener) {
        // The id is the time plus the path: time 1000 and "a.jpg" give "1000.a.jpg".
        String uploadId = appHost.currentTimeMillis() + "." + path;
        // Record layout: 0 id (time + "." + path), 1 source, 2 destination, 3 file name
        // (set once started), 4 path, 5 stream opener.
        Object[] upload = new Object[]{uploadId, source, dest, null, path, opener};
        // While an upload runs, the new one is queued and the call reports true.
        if (currentUpload != null) {
            if (waitingUploads == null) waitingUploads = new Vector();
            if (!waitingUploads.contains(path)) waitingUploads.addElement(upload);
            return true;
        }
        FileService fileProvider = (FileService) appHost.getService(FileService.class);
        FileResource file = null;
        try {
            // The file is only checked here and closed in the finally block; sub 10 opens it again
            // for reading.
            if ((file = fileProvider.openFile(path)).exists()) {
                file.getSize();
                phase = 1;
                // The start event carries the upload id with origin 0, so it is flushed at once
                // and stays due for 6000000 ms.
                postEvent(10008, 0, uploadId, 0, 6000000L);
                currentUpload = upload;
                currentUpload[3] = file.getName();
                App app = App.getInstance();
                if (app != null) {
                    Vector notifications = app.getExitPrompts();
                    if (notifications != null) {
                        // The exit prompt is added once, however many uploads start.
                        int idx = notifications.indexOf("Photos are currently being uploaded. Continue exit?");
                        if (idx == -1) notifications.addElement("Photos are currently being uploaded. Continue exit?");
                    }
                }
                return true;
            } else {
                new StringBuffer().append(path).append("The file could not be opened or has been deleted or moved.");
                // finishUpload also starts the next waiting upload, if any, before this returns
                // false.
                finishUpload();
            }
            return false;
        } catch (IOException e) {
            new StringBuffer().append(path).append("The file could not be opened or has been deleted or moved.");
            finishUpload();
            return false;
        } finally {
            if (file != null) file.close();
        }
    }

    public final void handleCommand(int type, int command, Object data) {
        switch (type) {
            case 2:
                switch (command) {
                    case 0:
                        // Command 2/0 discards the pending queue only; deferred messages stay.
                        pendingEvents.removeAllElements();
                        break;
                }
                break;
            case 10008:
                // Upload events arriving while idle are ignored.
                if (currentUpload != null) {
                    handleUploadEvent(command, data);
                }
                break;
        }
    }

    private void readChunk() {
        // One 32768-byte buffer is reused for every chunk until finishUpload clears it.
        if (buffer == null) buffer = new byte[32768];
        byte[] chunk = buffer;
        try {
            int bytesRead;
            // At end of file, the first five record fields (everything but the opener) are posted
            // as sub 2 and the stream and file are closed. currentUpload stays set until a later
            // event ends the upload.
            if ((bytesRead = inputStream.read(chunk)) < 0) {
                Object[] eof = new Object[5];
                System.arraycopy(currentUpload, 0, eof, 0, 5);
                postEvent(10008, 2, eof, 0, 6000000L);
                inputStream.close();
                fileHandle.close();
                return;
            }
            // A short read is copied into an exact-size array: 1000 remaining bytes give a
            // 1000-byte chunk rather than the whole buffer.
            if (bytesRead < 32768) {
                byte[] trimmed = new byte[bytesRead];
                System.arraycopy(chunk, 0, trimmed, 0, bytesRead);
                chunk = trimmed;
            }
            // chunkNumber goes up by one per chunk, so it numbers chunks starting at 0.
            Object[] chunkData = {currentUpload[0], new Integer(chunkNumber++), chunk, null};
            postEvent(10008, 1, chunkData, 0, 6000000L);
        } catch (IOException e) {
            finishUpload();
        }
    }

    private synchronized void handleUploadEvent(int sub, Object data) {
        String dest;
        switch (sub) {
            case 10:
                String uploadId = (String) data;
                // A start event for another id, or one arriving outside phase 1, ends the current
                // upload.
                if (phase != 1 || !currentUpload[0].equals(uploadId)) {
                    phase = 0;
                    finishUpload();
                    break;
                }
                phase = 2;
                FileService fileProvider = (FileService) appHost.getService(FileService.class);
                try {
                    fileHandle = fileProvider.openFile((String) currentUpload[4]);
                    // Field 5 is the stream opener, this queue unless the record carries another.
                    inputStream = ((StreamOpener) currentUpload[5]).openStream(fileHandle);
                } catch (IOException e) {
                    finishUpload();
                    break;
                }
                // The first chunk is sent right away; each later one waits for a sub 12 event.
                readChunk();
                break;
            case 11:
                finishUpload();
                break;
            case 12:
                readChunk();
                break;
            case 13:
                finishUpload();
                break;
            case 14:
                // Sub 14 reports the destination's name and value on the bus as 8/15, then ends
                // the upload. Subs 11, 13, 15 and 16 end it without a report.
                dest = ((UploadDestination) currentUpload[2]).name;
                String message = (String) ((UploadDestination) currentUpload[2]).value;
                Object[] errorData = new Object[]{dest, message};
                eventBus.dispatch(8, 15, errorData);
                finishUpload();
                break;
            case 15:
            case 16:
                finishUpload();
                break;
        }
    }

    private void finishUpload() {
        currentUpload = null;
        // An upload that ends before its end of file (cancelled, refused or failed) still holds
        // its file and stream; closing them again after the end of file does nothing.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        if (fileHandle != null) fileHandle.close();
        // The chunk count starts again for the next upload. The rest of the stream state is reset
        // only when nothing is waiting; otherwise the next record starts with its own opener.
        if (waitingUploads == null || waitingUploads.isEmpty()) {
            App app = App.getInstance();
            if (app != null) {
                Vector notifications = app.getExitPrompts();
                if (notifications != null) {
                    notifications.removeElement("Photos are currently being uploaded. Continue exit?");
                }
            }
            fileHandle = null;
            inputStream = null;
            buffer = null;
            chunkNumber = 0;
        } else {
            chunkNumber = 0;
            Object[] next = (Object[]) waitingUploads.elementAt(0);
            waitingUploads.removeElementAt(0);
            // The next record starts with its own opener. If it cannot start, finishUpload runs
            // again and moves on to the one after.
            beginUpload((String) next[4], (UploadSource) next[1],
                    (UploadDestination) next[2], (StreamOpener) next[5]);
        }
    }

    /**
     * Copies the queue into target from offset and then empties it, both under the queue's lock;
     * target must have room for every element.
     */
    private static void drainInto(Vector source, QueuedMessage[] target, int offset) {
        int n = offset;
        synchronized (source) {
            Enumeration e = source.elements();
            while (e.hasMoreElements()) {
                target[n++] = (QueuedMessage) e.nextElement();
            }
            source.removeAllElements();
        }
    }

    private void flushEvents() {
        if (paused) return;
        int remainder = deferredEvents.size();
        // The batch is sized for both queues, with deferred messages first and pending ones after.
        QueuedMessage[] batch = new QueuedMessage[remainder + pendingEvents.size()];
        drainInto(deferredEvents, batch, 0);
        drainInto(pendingEvents, batch, remainder);
        // Nothing is sent when both queues are empty.
        if (batch.length > 0) {
            eventSink.send(batch);
        }
    }

    public final void start() {
        // Flushing first empties both queues unless paused; expiry then handles what is left.
        flushEvents();
        long now = appHost.currentTimeMillis();
        expireOld(now, pendingEvents);
        expireOld(now, deferredEvents);
    }

    private void expireOld(long now, Vector queue) {
        synchronized (queue) {
            for (int i = 0; i < queue.size(); ++i) {
                QueuedMessage msg = (QueuedMessage) queue.elementAt(i);
                if (msg.timestamp < now) {
                    // Stepping i back keeps the loop on the element that moved into the removed
                    // slot.
                    queue.removeElementAt(i--);
                    eventBus.dispatch(7, 0, msg);
                    if (msg.code == 10008) {
                        throw new RuntimeException("not yet implemented");
                    }
                }
            }
        }
    }

    public final void close() {
        flushEvents();
        eventSink.stop();
        // keepAliveTask is only set in init, so init must have run before this.
        keepAliveTask.cancel();
    }

    public final void stop() {
        // stop deactivates the sink and pauses flushing, and resume undoes both; pause only sets
        // the flag and leaves the sink active.
        eventSink.setActive(false);
        paused = true;
    }

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        eventSink.setActive(true);
        paused = false;
    }

    public final void init() {
        keepAliveTask =
                new TransferTask(3, null, (short) 2, null, scheduler, eventBus, this, settings);
        // The task runs every 5 seconds, first after 5 seconds.
        scheduler.schedule(keepAliveTask, 5000L, 5000L);
    }

    /**
     * Modes 0 and 1 each set their own status (4 or 5), and having both gives 6: from 0, mode 0
     * gives 4, then mode 1 gives 6. Mode 2 gives 3, mode 3 gives 0 unless the status is 1, mode 4
     * moves 4 to 6 to 3, and any other mode gives 1.
     */
    public final void setMode(int mode) {
        int next = state;
        switch (mode) {
            case 0:
                next = state == 6 ? 6 : (state == 5 ? 6 : 4);
                break;
            case 1:
                next = state == 6 ? 6 : (state == 4 ? 6 : 5);
                break;
            case 2:
                next = 3;
                break;
            case 3:
                next = state == 1 ? 1 : 0;
                break;
            case 4:
                if (state == 6 || state == 5 || state == 4) {
                    next = 3;
                }
                break;
            default:
                next = 1;
                break;
        }
        state = next;
    }

    /**
     * The default opener, used when the queue itself is passed as the opener.
     */
    public final InputStream openStream(FileResource file) throws IOException {
        return file.openStream();
    }
}
