package unnamed;

import java.util.Random;

public abstract class Transport {
   protected String serverUrl;
   private PayloadBuilder encoder;
   private boolean active = false;

   protected Transport(String[] servers, PayloadBuilder encoder) {
      // Picks one server at random. An empty array makes nextInt throw IllegalArgumentException.
      this.serverUrl = servers[(new Random()).nextInt(servers.length)];
      this.encoder = encoder;
      // Transports start active, and only setActive clears the flag.
      this.active = true;
   }

   public abstract void send(QueuedMessage[] messages);

   protected final byte[] encode(QueuedMessage[] messages) {
      return this.encoder.build(messages);
   }

   protected abstract void stop();

   protected abstract boolean publish(QueuedMessage[] messages) throws TransportException;

   protected abstract int join();

   protected abstract void leave();

   public final void setActive(boolean active) {
      this.active = active;
   }

   public final boolean getActive() {
      return this.active;
   }

   /**
    * Cancels the task before pausing the upload controller, switching it to mode 5 and posting to
    * the connection.
    */
   protected void abortTransfer(TransferTask task) {
      task.cancel();
      App app = App.getInstance();
      UploadController controller = app.getUploadController();
      controller.pause();
      controller.setMode(5);
      app.getConnection().dispatch(6, 19, null);
   }
}
