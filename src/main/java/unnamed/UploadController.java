/*
 * Contract for the upload controller: posting typed events with flags and a timeout in
 * milliseconds, sending queued messages, uploading a path from a source to a destination, and
 * start, stop, mode and state control on top of Lifecycle.
 */
package unnamed;

import com.valrivel.shared.upload.UploadDestination;
import com.valrivel.shared.upload.UploadSource;

public interface UploadController extends Lifecycle {
   void postEvent(int type, int code, Object data, int flags, long timeoutMillis);

   void send(QueuedMessage[] messages);

   int getState();

   boolean upload(String path, UploadSource source, UploadDestination destination);

   void start();

   void setMode(int mode);

   void stop();
}
