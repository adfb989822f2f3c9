/*
 * Draws a soft-key bar with a left and a right label, and turns soft-key codes 18 and 19 into
 * events. Labels and actions come either from two MenuDescriptors or from a ScreenCommands object.
 * When commands are set, they replace the descriptors for painting and win for code 19, but for
 * code 18 a left descriptor still wins. Each constructor runs layout, which sizes the bar from
 * font 3 and hides it when MenuHelper reports no command bar. paint and handleCommand share
 * findSelectedItem, so the label drawn and the event sent come from the same promoted item.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.client.framework.model.menu.MenuItem;
import com.valrivel.client.framework.model.menu.ScreenCommands;

import javax.microedition.lcdui.Graphics;

public final class CommandScreen extends Component {
   /**
    * Style source from the App singleton, used for the tiled background image 22 and the text
    * color 51.
    */
   private final ResourceProvider styles;
   private MenuDescriptor rightDescriptor;
   private MenuDescriptor leftDescriptor;
   /**
    * When non-null, supplies the labels and actions, taking over from the descriptors as described
    * in paint and handleCommand.
    */
   private ScreenCommands commands;
   /**
    * Font 3, used for the bar height in layout and for drawing and truncating labels in paint.
    */
   private final TextMeasurer font;

   /**
    * Either descriptor may be null; that side of the bar then shows no label and sends nothing.
    */
   public CommandScreen(MenuDescriptor right, MenuDescriptor left) {
      this.rightDescriptor = right;
      this.leftDescriptor = left;
      this.styles = App.getInstance().getStyles();
      this.font = App.getInstance().getStyles().getFontById(3);
      this.layout();
      // Shown even when layout hid it for lack of a command bar. The commands constructor keeps
      // layout's choice.
      this.setVisible(true);
   }

   public CommandScreen(ScreenCommands commands) {
      this.commands = commands;
      this.styles = App.getInstance().getStyles();
      this.font = App.getInstance().getStyles().getFontById(3);
      this.layout();
   }

   /**
    * Height is the font height plus 2 pixels of padding above and below; a font height of 14 gives
    * 18. With no command bar the height stays 0, which makes paint draw nothing.
    */
   private void layout() {
      int barHeight = 0;
      MenuHelper.getInstance();
      if (MenuHelper.hasCommandBar()) {
         barHeight = 2 + this.font.font.getHeight() + 2;
         this.setVisible(true);
      } else {
         this.setVisible(false);
      }

      this.setPosition(new SizedLayout(-100, barHeight));
   }

   /**
    * Replaces only the left descriptor and does not rerun layout. It still decides code 18 even
    * when commands are set.
    */
   public final void setDescriptor(MenuDescriptor descriptor) {
      this.leftDescriptor = descriptor;
   }

   public final void paint(GraphicsContext graphics, int width, int height) {
      // A bar of height 0 or less draws nothing.
      if (height > 0) {
         // The background is loaded 16 pixels wide at the full bar height and tiled across, so the
         // last tile can reach past width.
         NativeImage background = this.styles.loadImage(22, 16, height, false, true);

         for(int x = 0; x < width; x += 16) {
            graphics.drawImage(background, x, 0, 0);
         }

         // Each label gets half of the width left after the 2-pixel side margins, minus a 6-pixel
         // gap; width 240 gives 236 / 2 - 6 = 112.
         int maxWidth = (width - 2 - 2) / 2 - 6;
         graphics.setColor(this.styles.getIntById(51));
         graphics.setFont(this.font);
         String leftLabel = this.leftDescriptor == null ? null : this.leftDescriptor.label;
         String rightLabel = this.rightDescriptor == null ? null : this.rightDescriptor.label;
         // With commands, the left label is the commands label only when it has options, and the
         // single promoted item's label replaces it. The right label is the back item's label.
         if (this.commands != null) {
            leftLabel = this.commands.hasOptions() ? this.commands.label : null;
            MenuItem selected;
            if ((selected = this.findSelectedItem()) != null) {
               leftLabel = selected.label;
            }

            rightLabel = this.commands.backItem == null ? null : this.commands.backItem.label;
         }

         if (leftLabel != null) {
            graphics.drawString(TextUtils.truncate(leftLabel, maxWidth, this.font, true), 2, height, Graphics.LEFT);
         }

         if (rightLabel != null) {
            graphics.drawString(TextUtils.truncate(rightLabel, maxWidth, this.font, true), width - 2, height, Graphics.RIGHT);
         }
      }

   }

   /**
    * Requires commands to be non-null, which both callers check first. Returns the lone item, or
    * null.
    */
   private MenuItem findSelectedItem() {
      MenuItem[] items;
      // Only a single promoted item counts, and only while the bar is drawn, the same condition
      // layout uses.
      if ((items = ScreenCommands.toMenuItems(this.commands.items)).length == 1 && items[0].promoted) {
         MenuHelper.getInstance();
         if (MenuHelper.hasCommandBar()) {
            return items[0];
         }
      }

      return null;
   }

   /**
    * Only type 4 is handled and other types are dropped. Codes other than 5, 18 and 19 go to
    * super, and so does code 5 when there is no action, because the break leaves only the inner
    * switch.
    */
   public final void handleCommand(int type, int code, Object data) {
      switch(type) {
      case 4:
         MenuItem entry;
         switch(code) {
         case 5:
            if (this.commands == null || this.commands.action == null) {
               break;
            }

            ScreenCommands current;
            if ((current = this.commands).action != null) {
               // The action goes to the commands' handler with no arguments.
               current.handler.invokeAction(current.action, null);
            }

            return;
         case 18:
            // For code 18 the left descriptor wins. Otherwise a promoted item is used, or else
            // the options menu is opened as event 6, 15.
            if (this.leftDescriptor != null) {
               sendEventWithArg(this.leftDescriptor.eventType, this.leftDescriptor.eventCode, this.leftDescriptor.eventData, 10);
               return;
            }

            if (this.commands != null) {
               if ((entry = this.findSelectedItem()) != null) {
                  sendEventWithArg(entry.eventType, entry.eventCode, entry.getEventData(), 10);
                  // The item is told it was selected only after its event has been sent.
                  entry.onSelected();
                  return;
               }

               if (this.commands.hasOptions()) {
                  sendEventWithArg(6, 15, this.commands, 10);
               }

               return;
            }

            return;
         case 19:
            // For code 19 the back item of the commands takes precedence. The right descriptor is
            // used only when there are no commands.
            if (this.commands != null) {
               if ((entry = this.commands.backItem) != null) {
                  // A back item whose guard is not satisfied sends nothing and is not marked
                  // selected.
                  if (entry.guard != null && !entry.guard.isSatisfied()) {
                     return;
                  }

                  sendEventWithArg(entry.eventType, entry.eventCode, entry.getEventData(), 10);
                  entry.onSelected();
               }

               return;
            }

            if (this.rightDescriptor != null) {
               sendEventWithArg(this.rightDescriptor.eventType, this.rightDescriptor.eventCode, this.rightDescriptor.eventData, 10);
               return;
            }

            return;
         }

         super.handleCommand(4, code, data);
         break;
      default:
         break;
      }

   }

   /**
    * The bar never reports a focused child.
    */
   public final boolean hasFocusedChild() {
      return false;
   }

   public static MenuDescriptor createOptions(MenuDescriptor[] descriptors) {
      return createOptionsWith(descriptors, true);
   }

   /**
    * A null array becomes an empty one, so the popup always gets an array. The result is an
    * "Options" descriptor of type 5 and code 8 that carries the popup as its data.
    */
   public static MenuDescriptor createOptionsWith(MenuDescriptor[] descriptors, boolean flag) {
      if (descriptors == null) {
         descriptors = new MenuDescriptor[0];
      }

      PopUpMenuScreen menu = new PopUpMenuScreen(descriptors, true, flag);
      return new MenuDescriptor("Options", 5, 8, menu);
   }
}
