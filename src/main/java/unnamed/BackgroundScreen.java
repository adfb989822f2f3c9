/*
 * Paints a screen-filling background that is either a solid color or a tiled image. The image
 * arrives as a decoded NativeImage or as a URL. It comes through a type 5, event 10 command or
 * through the SetBackgroundImg and SetBackgroundImgUrl actions. Both paths end in setImage or
 * setImageUrl, which keep at most one of the two fields set. A URL is resolved lazily in paint
 * through the cache store.
 */
package unnamed;

public final class BackgroundScreen extends BaseScreen implements ActionHandler {
   private NativeImage image;
   private String imageUrl;

   public BackgroundScreen() {
      super("BackgroundScreen");
      // Subscribes to type 5, event 10 commands so that handleCommand receives background changes.
      App.getInstance().getConnection().register(this, 5, 10);
      App.getInstance().actions.addProvider(this);
   }

   public final void onLoad() {
      this.setVisible(true);
   }

   public final void handleCommand(int type, int event, Object arg) {
      if(type == 5 && event == 10) {
         // Any argument that is not a NativeImage is treated as a URL string.
         if(arg instanceof NativeImage) {
            this.setImage((NativeImage)arg);
         } else {
            this.setImageUrl((String)arg);
         }
      }

   }

   private void setImage(NativeImage image) {
      this.imageUrl = null;
      this.image = image;
   }

   private void setImageUrl(String imageUrl) {
      this.imageUrl = imageUrl;
      this.image = null;
   }

   public final void paint(GraphicsContext g, int width, int height) {
      // If getImage returns null, the load is retried on every paint.
      if(this.image == null && this.imageUrl != null) {
         this.image = App.getInstance().getCacheStore().getImage(this.imageUrl, -1, -1, "PNG", 1);
      }

      if(this.image == null) {
         g.setColor(Resources.getColor(53));
         g.fillRect(0, 0, width, height);
      } else {
         // Tiles from the top-left corner. For example, a 40x30 image on a 100x70 area is drawn at
         // x 0, 40 and 80 and at y 0, 30 and 60, with the last column and row overhanging the
         // edge.
         for(int y = 0; y < height; y += this.image.getHeight()) {
            for(int x = 0; x < width; x += this.image.getWidth()) {
               g.drawImage(this.image, x, y, 0);
            }
         }
      }

   }

   public final Object invokeAction(String name, Object[] args) {
      if(name.equals("SetBackgroundImg")) {
         this.setImage((NativeImage)args[0]);
         return null;
      } else if(name.equals("SetBackgroundImgUrl")) {
         this.setImageUrl((String)args[0]);
         return null;
      } else {
         throw new IllegalArgumentException(this.getClass().getName() + ".runObjMethod: no method of name " + name + " exists");
      }
   }
}
