package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Listener thread of a pull-mode pushlet session. It GETs the join-listen URL and reads the framed
 * events of the answer: join-listen-ack sets the session id, data events, heartbeats, the end of the
 * stream and errors go to the listener, and refresh is followed by a new GET after p_wait ms. After
 * close() the listener is not called any more.
 */
public final class Subscription extends Thread {
  private final PushletSession session;
  private final PushletListener listener;
  private String url;
  private HttpConnection conn;
  private boolean closed;

  public Subscription(PushletSession session, PushletListener listener, String url) {
    this.session = session;
    this.listener = listener;
    this.url = url;
  }

  public final void run() {
    try {
      long wait;
      while ((wait = this.listen()) >= 0L) {
        Thread.sleep(wait);
        this.url = this.session.url + "&p_event=refresh&p_id=" + this.session.sessionId;
      }
    }
    catch (Throwable t) {
      this.deliver(4, t);
    }
  }

  /**
   * Reads one answer; returns the refresh wait in ms, or -1 when the stream has ended.
   */
  private long listen() throws Exception {
    HttpConnection c = (HttpConnection)Connector.open(this.url, Connector.READ);
    synchronized (this) {
      if (this.closed) {
        c.close();
        return -1L;
      }
      this.conn = c;
    }
    InputStream in = null;
    try {
      if (this.session.userAgent != null) {
        c.setRequestProperty("User-Agent", this.session.userAgent);
      }
      this.session.applyAffinity(c);
      int status = c.getResponseCode();
      if (status == 401) {
        throw new SessionExpiredException(this.session.sessionId);
      }
      if (status != 200) {
        throw new PushletException("Failed to listen due to http failure: " + status + " with device " + this.session.userAgent);
      }
      this.session.updateAffinity(c);
      in = c.openInputStream();
      while (true) {
        EventData ev = FileResource.readProperties(in);
        String name = ev.getEventName();
        if (name.equals("refresh")) {
          String w = ev.getString("p_wait");
          return w == null ? 0L : Long.parseLong(w);
        }
        if (name.equals("abort")) {
          this.deliver(3, null);
          return -1L;
        }
        if (name.equals("nack")) {
          throw new SessionExpiredException(this.session.sessionId);
        }
        if (!this.deliver(name.equals("join-listen-ack") ? 0 : name.equals("data") ? 1 : name.equals("hb") ? 2 : -1, ev)) {
          return -1L;
        }
      }
    }
    finally {
      synchronized (this) {
        if (this.conn == c) {
          this.conn = null;
        }
      }
      c.close();
      if (in != null) {
        in.close();
      }
    }
  }

  /**
   * Kinds: 0 join acknowledged, 1 data, 2 heartbeat, 3 stream end, 4 error; other kinds are ignored.
   * Returns false once closed.
   */
  private synchronized boolean deliver(int kind, Object arg) {
    if (this.closed) {
      return false;
    }
    switch (kind) {
    case 0:
      this.session.sessionId = ((EventData)arg).getString("p_id");
      this.listener.onJoined();
      break;
    case 1:
      this.listener.onData((EventData)arg);
      break;
    case 2:
      this.listener.onHeartbeat();
      break;
    case 3:
      this.listener.onAbort();
      break;
    case 4:
      this.listener.onError((Throwable)arg);
      break;
    }
    return true;
  }

  /**
   * Stops the callbacks and closes the connection, which unblocks a pending read.
   */
  public final void close() {
    HttpConnection c;
    synchronized (this) {
      this.closed = true;
      c = this.conn;
      this.conn = null;
    }
    if (c != null) {
      try {
        c.close();
      }
      catch (Exception e) {
      }
    }
  }
}
