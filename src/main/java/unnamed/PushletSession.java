/*
 * Keeps a client session with a pushlet server and sends it events by HTTP POST to one URL. Each
 * postEvent applies the stored server-affinity cookie and header, writes the event, checks the
 * status, captures any new affinity values from the reply headers, and parses the reply body as an
 * event. unsubscribe posts an unsubscribe event when a subscription exists, then closes that
 * subscription locally even if the server refused. Checked exceptions from postEvent reach callers
 * unwrapped through rethrow, although the method declares none.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class PushletSession {
  public String sessionId;
  public Subscription subscription;
  /**
   * A JSESSIONID name=value pair taken from a Set-Cookie reply header and sent back as the Cookie
   * request header.
   */
  private String affinityCookie;
  private String affinityHeader;
  public String url;
  public String userAgent;

  private PushletSession() {
  }

  private PushletSession(String baseUrl) {
    this.url = baseUrl;
  }

  public PushletSession(String baseUrl, String userAgent) {
    this(baseUrl);
    this.userAgent = userAgent;
  }

  /**
   * Does nothing when there is no subscription, and throws if there is no session id. A nack or
   * failed post is only logged, so the local subscription is still closed and cleared.
   */
  public final void unsubscribe() throws PushletException {
    if (this.subscription != null) {
      this.checkSession();
      EventData eventData = new EventData("unsubscribe");
      eventData.put("p_id", this.sessionId);
      try {
        PushletSession.checkResponse(this.postEvent(eventData));
      }
      catch (PushletException e) {
        PushletSession.warn("Ignoring exception while unsubscribing: ", e);
      }
      this.subscription.close();
      this.subscription = null;
    }
  }

  public static void checkResponse(EventData response) throws PushletException {
    // Only an event named "nack" counts as a refusal; any other reply passes.
    if (response.getEventName().equals("nack")) {
      throw new PushletException("Negative response: reason=" + response.getString("p_reason"));
    }
  }

  public final void checkSession() throws PushletException {
    if (this.sessionId == null) {
      throw new PushletException("Invalid pushlet session");
    }
  }

  /**
   * Posts the event to the server and returns the reply event.
   */
  public final EventData postEvent(EventData event) {
    try {
      EventData responseEvent;
      this.print("postEvent top with event ", event.toString());
      HttpConnection conn = null;
      OutputStream out = null;
      InputStream in = null;
      try {
        this.print("postEvent on ", Thread.currentThread());
        conn = (HttpConnection)Connector.open(this.url, Connector.READ_WRITE);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        if (this.userAgent != null) {
          conn.setRequestProperty("User-Agent", this.userAgent);
        }
        // Request headers, including the affinity values, are set before the body is written.
        this.applyAffinity(conn);
        out = conn.openOutputStream();
        event.writeTo(out);
        out.flush();
        // Status 401 becomes SessionExpiredException carrying the session id; any other status
        // except 200 becomes PushletException.
        int status = conn.getResponseCode();
        if (status == 401) {
          throw new SessionExpiredException(this.sessionId);
        }
        if (status != 200) {
          throw new PushletException("Failed to send due to http failure: " + status + " with device " + this.userAgent);
        }
        // Affinity values are taken only from a 200 reply, because both error statuses throw
        // above.
        this.updateAffinity(conn);
        in = conn.openInputStream();
        responseEvent = FileResource.readProperties(in);
        this.print("postEvent reply event ", responseEvent);
      }
      catch (PushletException e) {
        // PushletException and its subclasses pass through unchanged instead of being wrapped by
        // the Throwable handler below.
        throw e;
      }
      catch (Throwable t) {
        this.print("postEvent error in post event ", t);
        // SecurityException keeps its type; every other failure is wrapped in a PushletException
        // carrying its text.
        if (t instanceof SecurityException) {
          throw (SecurityException)t;
        }
        throw new PushletException("Error in postEvent: " + t);
      }
      finally {
        // Each close has its own try, so a failure closing one resource does not skip the others.
        try {
          if (conn != null) {
            conn.close();
          }
        }
        catch (IOException e) {
        }
        try {
          if (out != null) {
            out.close();
          }
        }
        catch (IOException e) {
        }
        try {
          if (in != null) {
            in.close();
          }
        }
        catch (IOException e) {}
      }
      this.print("postEvent complete for event ", event.toString());
      return responseEvent;
    }
    catch (Throwable thrown) {
      // Any throwable leaves postEvent unwrapped, including the checked PushletException.
      throw PushletSession.rethrow(thrown);
    }
  }

  public final void updateAffinity(HttpConnection conn) throws IOException {
    String oldAffinity = this.affinityCookie;
    int i = 0;
    // Walks header indexes from 0 until getHeaderFieldKey returns null. When several cookies
    // match, the last one wins.
    for (String key = conn.getHeaderFieldKey(i); key != null; key = conn.getHeaderFieldKey(i)) {
      String str;
      int semiPos;
      String cook;
      // Keeps the text before the first ';' when it starts with JSESSIONID; for example,
      // "JSESSIONID=abc; Path=/" stores "JSESSIONID=abc". A Set-Cookie value without ';' is
      // ignored.
      if (key.equalsIgnoreCase("set-cookie") && (semiPos = (str = conn.getHeaderField(i)).indexOf(';')) != -1 && (cook = str.substring(0, semiPos)).startsWith("JSESSIONID")) {
        this.affinityCookie = cook;
      }
      ++i;
    }
    // Compares references only to decide whether to log, and print does nothing.
    if (oldAffinity != this.affinityCookie) {
      this.print("affinity cookie changed from ", oldAffinity, " to ", this.affinityCookie);
    }
    String str;
    // The affinity header is replaced whenever the reply carries it, and kept otherwise.
    if ((str = conn.getHeaderField("X-Xumii-Affinity")) != null) {
      this.print("affinity header changed from ", this.affinityHeader, " to ", str);
      this.affinityHeader = str;
    }
  }

  public final void applyAffinity(HttpConnection conn) throws IOException {
    if (this.affinityCookie != null) {
      conn.setRequestProperty("Cookie", this.affinityCookie);
    }
    if (this.affinityHeader != null) {
      conn.setRequestProperty("X-Xumii-Affinity", this.affinityHeader);
    }
  }

  // Debug trace; intentionally does nothing.
  private void print(Object msg1, Object msg2, Object msg3, Object msg4) {
  }

  // Debug trace; intentionally does nothing.
  private void print(Object msg1, Object msg2) {
  }

  public static void warn(String msg, Throwable t) {
    // Writes to standard error with a millisecond timestamp, and adds the stack trace when a
    // throwable is given.
    System.err.println(System.currentTimeMillis() + " | 40 | PushletClient | - WARN - " + msg + " ex=" + t);
    if (t != null) {
      t.printStackTrace();
    }
  }

  // Rethrows any throwable, checked or not, without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked at run time, so the original throwable is thrown as is. The
    // RuntimeException return type lets callers write "throw rethrow(x)".
    throw (T)thrown;
  }
}
