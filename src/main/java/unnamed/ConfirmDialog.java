/*
 * A two-button WarningScreen that sends an event chosen by the caller and then closes. The
 * constructor stores an event type and code for each button, plus a payload that goes only with
 * the ok event.
 */
package unnamed;

public final class ConfirmDialog extends WarningScreen {
   /**
    * Event type and code sent for code 19, always with null data.
    */
   private final int cancelType;
   private final int cancelCode;
   /**
    * Event type and code sent for code 18, together with payload.
    */
   private final int okType;
   private final int okCode;
   private final Object payload;

   public ConfirmDialog(String message, String cancelLabel, String okLabel, int cancelType, int cancelCode, int okType, int okCode, Object payload) {
      super(message, cancelLabel, okLabel);
      this.cancelType = cancelType;
      this.okType = okType;
      this.cancelCode = cancelCode;
      this.okCode = okCode;
      this.payload = payload;
   }

   /**
    * Code 18 sends the ok event with the payload, and code 19 sends the cancel event with no
    * data. Both then refresh and go back. Code 5 is swallowed.
    */
   public final void handleCommand(int type, int code, Object data) {
      switch(type) {
      case 4:
         switch(code) {
         case 5:
            return;
         case 18:
            Component.sendEventWithArg(this.okType, this.okCode, this.payload, 10);
            UiEvents.requestRefresh();
            Component.goBack();
            return;
         case 19:
            Component.sendEventWithArg(this.cancelType, this.cancelCode, null, 10);
            UiEvents.requestRefresh();
            Component.goBack();
            return;
         default:
            super.handleCommand(4, code, data);
            return;
         }
      // Types other than 4 reach super with their own type, so only type-4 codes 5, 18 and 19 are
      // intercepted.
      default:
         super.handleCommand(type, code, data);
      }
   }
}
