/*
 * A selectable row for one photo album, drawn as a bubble with an icon and the album title. When
 * repaintRequested is set, the row gains a second line with the photo count, and getRowHeight
 * sizes the row to match. Selection commands become events or open the options menu.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.shared.media.PhotoAlbum;

public final class PhotoAlbumItem extends SelectionScreen {
   private PhotoAlbum album;

   public PhotoAlbumItem(PhotoAlbum album, MenuDescriptor[] descriptors) {
      super(descriptors);
      this.album = album;
      // The layout is created with the height measured for width 0, before any real width is
      // known.
      this.setPosition(new AlbumRowLayout(this, this.getRowHeight(0)));
      this.setVisible(true);
   }

   protected final int getRowHeight(int width) {
      NativeImage icon = Resources.getImage(10);
      return this.repaintRequested?BubbleRenderer.measureTextBubble(icon, null, this.getCountLabel(), width, 2):BubbleRenderer.measureTextBubble(icon, null, null, width, 1);
   }

   private String getCountLabel() {
      int count = this.album.photoCount;
      // Pluralizes the count: 1 gives "1 photo", while 0 and 3 give "0 photos" and "3 photos".
      return "" + count + " photo" + (count != 1?"s":"");
   }

   public final void paint(GraphicsContext g, int width, int height) {
      NativeImage icon = Resources.getImage(10);
      if(this.repaintRequested) {
         BubbleRenderer.drawBubble(g, width, height, icon, null, this.album.title, this.getCountLabel(), this.repaintRequested, 2, 0);
      } else {
         BubbleRenderer.drawBubble(g, width, height, icon, null, this.album.title, null, this.repaintRequested, 0, 0);
      }
   }

   /**
    * Commands 1 and 2 send type 5 events with ids 1 and 0 and argument 10. Command 5 opens the
    * options menu. Others are ignored.
    */
   protected final void onSelect(int command) {
      switch(command) {
      case 1:
         Component.sendEventWithArg(5, 1, null, 10);
         return;
      case 2:
         Component.sendEventWithArg(5, 0, null, 10);
         return;
      case 5:
         this.openOptionsMenu();
      default:
      }
   }
}
