/*
 * Sends outgoing message batches by queueing transfer tasks on the shared scheduler, and receives
 * incoming ones through the listener callbacks of a single poll session. send first starts polling
 * when the transport is idle, stopped or failed. join subscribes to a fixed subject in pull mode,
 * and publish posts an encoded batch tagged with the server and session ids. The callbacks move
 * the state and set the upload controller's mode, and the state field decides which calls act.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Transport that carries queued messages over a poll session. State 0 is set by onAbort and
 * leave, 1 while joining, 2 after onJoined, 3 after stop, and 4 after a security failure or
 * abortTransfer.
 */
public final class PushletTransport extends Transport implements PushletListener
{
    private PushletSession session;
    private TransferTask pollTask;
    /**
     * Sent as the p_to value of each publish.
     */
    private String serverIdKey;
    private int state;
    /**
     * Copied from the session on the first onJoined only and sent as x_app_sid, so it survives
     * later rejoins that change the session id.
     */
    private String sessionId;
    private final TimerScheduler queue;
    private ResourceProvider settings;
    
    public PushletTransport(String[] servers, PayloadBuilder builder, TimerScheduler queue, ResourceProvider settings)
    {
        super(servers, builder);
        serverIdKey = "pushletServerId";
        state = 0;
        this.queue = queue;
        this.settings = settings;
    }
    
    private void startPolling()
    {
        // The session is created once from the server URL and the user agent (setting 25), then
        // reused.
        if (session == null)
        {
            String userAgent = settings.getValue(0, 25);
            session = new PushletSession(serverUrl, userAgent);
        }
        // Polling is scheduled only from state 0 or 4; from state 3 only the session is created.
        // The repeating task starts at once and runs every 5000 ms.
        if (state == 0 || state == 4)
        {
            EventBus bus = (App.getInstance()).getConnection();
            UploadController ctrl = App.getInstance().getUploadController();
            pollTask = new TransferTask(1, null, (short) 0, this, queue, bus, ctrl, settings);
            queue.schedule(pollTask, 0L, 5000L);
        }
    }
    
    protected final int join()
    {
        // Returns 0 when the join started or is already in progress, 1 after a security failure
        // and 2 after any other failure.
        int result = 2;
        if (state == 1)
        {
            result = 0;
        }
        else
        {
            try
            {
                setState(1);
                String subject = "/maelstrom";
                String mode = "pull";
                try
                {
                    // Any previous subscription is dropped first; a failure there is printed and
                    // the join continues.
                    session.unsubscribe();
                }
                catch (PushletException ex)
                {
                    ex.printStackTrace();
                }
                String str = session.url + "&" + "p_event" + "=" + "join-listen" + "&" + "p_format" + "=" + "xml" + "&" + "p_mode" + "=" + mode + "&" + "p_subject" + "=" + subject;
                session.subscription = new Subscription(session, this, str);
                session.subscription.start();
                (App.getInstance()).getConnection().dispatch(7, 2, null);
                result = 0;
            }
            catch (SecurityException se)
            {
                result = 1;
                // State 4 is set and then replaced by 3 when stop schedules the type-2
                // transfer.
                setState(4);
                stop();
            }
            catch (Exception ex)
            {
                // The join did not start, so the next call tries it again.
                setState(0);
            }
        }
        return result;
    }
    
    /**
     * Leaves the session: unsubscribe, check, send leave with the current id, then clear the id. Failures
     * are ignored, and state always returns to 0.
     */
    protected final void leave()
    {
        try
        {
            session.unsubscribe();
            session.checkSession();
            EventData ev = new EventData("leave");
            ev.put("p_id", session.sessionId);
            PushletSession.checkResponse(session.postEvent(ev));
            session.sessionId = null;
        }
        catch (Exception e)
        {
        }
        setState(0);
    }
    
    protected final void stop()
    {
        setState(3);
        EventBus bus = (App.getInstance()).getConnection();
        UploadController ctrl = App.getInstance().getUploadController();
        TransferTask task = new TransferTask(2, null, (short) 0, this, queue, bus, ctrl, settings);
        queue.schedule(task);
    }
    
    private synchronized void setState(int newState)
    {
        state = newState;
    }
    
    public final void send(QueuedMessage[] arr)
    {
        // A transfer task is queued even before joining; publish then sends nothing unless the
        // state is 2 or 3.
        if (state == 0 || state == 3 || state == 4)startPolling();
        EventBus bus = (App.getInstance()).getConnection();
        UploadController ctrl = App.getInstance().getUploadController();
        TransferTask task = new TransferTask(0, arr, (short) 0, this, queue, bus, ctrl, settings);
        queue.schedule(task);
    }
    
    protected final boolean publish(QueuedMessage[] messages) throws TransportException
    {
        boolean result = false;
        // In any other state it returns false without encoding.
        if (state == 2 || state == 3)result = publishData(super.encode(messages));
        return result;
    }
    
    private boolean publishData(byte[] arr) throws TransportException
    {
        boolean result = false;
        Hashtable params = new Hashtable(3);
        params.put("data", arr);
        params.put("p_to", serverIdKey);
        params.put("x_app_sid", sessionId);
        try
        {
            String subject = "/maelstrom";
            session.checkSession();
            EventData event = new EventData("publish", params);
            event.put("p_subject", subject);
            event.put("p_id", session.sessionId);
            PushletSession.checkResponse(session.postEvent(event));
            result = true;
        }
        catch (PushletException ex)
        {
            // Any publish error leaves the session, which resets the state to 0; only a
            // SessionException is rethrown, and other errors just return false.
            leave();
            if (ex instanceof SessionException)throw new TransportException(ex.getMessage());
        }
        return result;
    }
    
    public final void onAbort()
    {
        // Callbacks do nothing once stop has set state 3; otherwise an abort resets the state to 0
        // and polls again.
        if (state != 3)
        {
            (App.getInstance()).getUploadController().setMode(5);
            setState(0);
            startPolling();
        }
    }
    
    public final void onData(EventData ev)
    {
        if (state != 3)
        {
            (App.getInstance()).getUploadController().setMode(1);
            ev.toString();
            // Events sent by this session are skipped, and the others are decoded as a
            // QueuedMessage array.
            if (!session.sessionId.equals(ev.getString("p_from")))
            {
                byte[] arr = (byte[]) ev.get("data");
                RapCodec codec = new RapCodec(arr, false);
                QueuedMessage[] messages = (QueuedMessage[]) codec.readObject(null);
                for (int i = 0; i < messages.length; i++)
                {
                    // Messages are dispatched only after joining; in other states they are decoded
                    // and dropped.
                    if (state == 2)(App.getInstance()).getConnection().dispatch(messages[i].code, messages[i].subcode, messages[i].payload);
                }
            }
        }
    }
    
    public final void onError(Throwable e)
    {
        // A SessionException leaves the session; while the transport is active it then restarts
        // polling if none is running and dispatches (7,1). A SecurityException cancels the poll
        // task, setting state 4. Any other error resets the state to 0 and polls again.
        if (state != 3)if (e instanceof SessionException)
            {
                leave();
                if (getActive())
                {
                    if (pollTask == null)startPolling();
                    (App.getInstance()).getConnection().dispatch(7, 1, null);
                }
            }
            else if (e instanceof SecurityException)
            {
                abortTransfer(pollTask);
                pollTask = null;
            }
            else
            {
                (App.getInstance()).getUploadController().setMode(5);
                setState(0);
                if (pollTask == null)startPolling();
            }
    }
    
    public final void onHeartbeat()
    {
        if (state != 3)(App.getInstance()).getUploadController().setMode(4);
    }
    
    public final void onJoined()
    {
        if (state != 3)
        {
            if (sessionId == null)sessionId = session.sessionId;
            (App.getInstance()).getUploadController().setMode(2);
            setState(2);
            // Dropping pollTask ends the polling phase, so a later error restarts it.
            pollTask = null;
        }
    }
    
    protected final void abortTransfer(TransferTask da)
    {
        // State 4 is set before the base class cancels the task.
        state = 4;
        super.abortTransfer(da);
    }
}
