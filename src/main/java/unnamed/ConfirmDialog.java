package unnamed;

public final class ConfirmDialog extends WarningScreen {
   private final int leftType;
   private final int leftCode;
   private final int rightType;
   private final int rightCode;
   private final Object payload;

   public ConfirmDialog(String title, String text, String label, int leftType, int leftCode, int rightType, int rightCode, Object payload) {
      super(title, text, label);
      this.leftType = leftType;
      this.rightType = rightType;
      this.leftCode = leftCode;
      this.rightCode = rightCode;
      this.payload = payload;
   }

   /**
    * Code 18 sends the right event with the payload, and code 19 sends the left event with no
    * data. Both then refresh and go back. Code 5 is swallowed.
    */
   public final void handleCommand(int type, int code, Object data) {
      switch(type) {
      case 4:
         switch(code) {
         case 5:
            return;
         case 18:
            Component.sendEventWithArg(this.rightType, this.rightCode, this.payload, 10);
            UiEvents.requestRefresh();
            Component.goBack();
            return;
         case 19:
            Component.sendEventWithArg(this.leftType, this.leftCode, null, 10);
            UiEvents.requestRefresh();
            Component.goBack();
            return;
         default:
            super.handleCommand(4, code, data);
            return;
         }
      default:
         super.handleCommand(type, code, data);
      }
   }
}
