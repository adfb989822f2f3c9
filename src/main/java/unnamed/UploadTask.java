package unnamed;

import java.util.Random;

public abstract class UploadTask {
   protected String selectedType;
   private PayloadBuilder encoder;
   private boolean active = false;

   protected UploadTask(String[] types, PayloadBuilder encoder) {
      // Picks one type at random. An empty array makes nextInt throw IllegalArgumentException.
      this.selectedType = types[(new Random()).nextInt(types.length)];
      this.encoder = encoder;
      // Tasks start active, and only setActive clears the flag.
      this.active = true;
   }

   public abstract void execute(QueuedMessage[] messages);

   protected final byte[] encode(QueuedMessage[] messages) {
      return this.encoder.build(messages);
   }

   protected abstract void prepare();

   protected abstract boolean validate(QueuedMessage[] messages) throws TransportException;

   protected abstract int getProgress();

   protected abstract void finish();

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
