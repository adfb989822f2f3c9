/*
 * Shows a pop-up with a fixed "Information" title above the given message and a two-entry menu bar
 * labelled with the cancel and confirm texts. onLoad builds the parts, and paint resizes the
 * layout on each call to fit the title and message. Type 4 commands 5 and 18 close it, and when a
 * caller has set resultCode they first send the result fields as an event.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;

public class WarningScreen extends BaseScreen {
   private SelectableContainer layout;
   private ArrowItem titleLabel;
   private CommandScreen buttons;
   private HeaderLabel messageText;
   private String confirmLabel;
   private String cancelLabel;
   private final String message;
   /**
    * While it stays Integer.MIN_VALUE, closing sends no event; callers set the three result fields
    * before closing.
    */
   public int resultCode = Integer.MIN_VALUE;
   public int resultParam = Integer.MIN_VALUE;
   public Object resultData;

   public WarningScreen(String text) {
      // One-choice form with no cancel label and "Ok" as the confirm label.
      this(text, null, "Ok");
   }

   public WarningScreen(String text, String cancel, String confirm) {
      super("PopUpWarningScreen");
      this.confirmLabel = confirm;
      this.cancelLabel = cancel;
      this.message = text;
   }

   public final void onLoad() {
      this.messageText = new HeaderLabel(this.message);
      this.titleLabel = new ArrowItem("Information");
      this.titleLabel.setBackground(Resources.getColor(48));
      this.titleLabel.setTextColor(Resources.getColor(51));
      this.titleLabel.centered = true;
      this.layout = new ScrollableChatList((byte)0);
      this.layout.addChild(this.titleLabel);
      this.layout.addChild(this.messageText);
      this.addChild(this.layout);
      MenuDescriptor cancelMenu = new MenuDescriptor(this.cancelLabel, Integer.MIN_VALUE, Integer.MIN_VALUE, null);
      MenuDescriptor confirmMenu = new MenuDescriptor(this.confirmLabel, Integer.MIN_VALUE, Integer.MIN_VALUE, null);
      this.buttons = new CommandScreen(cancelMenu, confirmMenu);
      this.setMenuBar(this.buttons);
      this.layout.getPosition().marginRight = -100;
      this.setVisible(true);
   }

   public void handleCommand(int type, int command, Object data) {
      switch (type) {
         case 4:
            switch (command) {
               // Both commands close the screen the same way, forwarding the result and then
               // leaving via closeMenu and goBack.
               case 5:
               case 18:
                  UiEvents.requestRefresh();
                  if (this.resultCode != Integer.MIN_VALUE) {
                     Component.sendEventWithArg(this.resultCode, this.resultParam, this.resultData, 10);
                  }

                  UiEvents.closeMenu();
                  Component.goBack();
                  break;
               default:
                  super.handleCommand(4, command, data);
            }
            break;
         default:
            super.handleCommand(type, command, data);
      }

   }

   public final void paint(GraphicsContext gc, int width, int height) {
      // The message is resized to the width before its preferred height is read, so wrapping
      // matches the current width.
      this.messageText.getPosition().onResize(width);
      int titleHeight = this.titleLabel.getPosition().getPreferredHeight(0);
      int messageHeight = this.messageText.getPosition().getPreferredHeight(0);
      this.layout.getPosition().height = titleHeight + messageHeight;
      // Screen height is the layout height plus the menu bar's preferred height.
      this.getPosition().height = this.layout.getPosition().height + this.buttons.getPosition().getPreferredHeight(0);
      super.paint(gc, width, height);
   }

   public final boolean isVisible() {
      return true;
   }
}
