/*
 * Static helpers that turn UI requests into connection events. Screen changes go out as event 6
 * and dialog-level actions as event 5. Every helper except dismissDialog uses dispatchWithPriority
 * with priority 10. Screens travel as two-element arrays: either {name, args} from packArgs or
 * {null, screen}.
 */
package unnamed;

public final class UiEvents {
   
 private UiEvents() {
 }
 
 public static void postScreen(String screen, Object[] args) {
  Object[] fa = packArgs(screen, args);
  App.getInstance().getConnection().dispatchWithPriority(6, 6, fa, 10);
 }

 public static void postDialog(BaseScreen sa) {
  // A null name with the screen object in the second slot, the same shape packArgs builds for a
  // name.
  Object[] si = new Object[] {null, sa};
  App.getInstance().getConnection().dispatchWithPriority(6, 6, si, 10);
 }

 public static void postBanner(BaseScreen sa) {
  Object[] si = new Object[] {null, sa};
  App.getInstance().getConnection().dispatchWithPriority(6, 18, si, 10);
 }

 public static void postAlert(String scr, Object[] args) {
  Object[] fa = packArgs(scr, args);
  App.getInstance().getConnection().dispatchWithPriority(6, 7, fa, 10);
 }

 public static void popScreen() {
  App.getInstance().getConnection().dispatchWithPriority(6, 9, null, 10);
 }

 public static void showHome() {
  App.getInstance().getConnection().dispatchWithPriority(6, 10, null, 10);
 }

 public static void closeMenu() {
  App.getInstance().getConnection().dispatchWithPriority(5, 6, null, 10);
 }

 public static void requestRefresh() {
  App.getInstance().getConnection().dispatchWithPriority(5, 8, null, 10);
 }

 public static void dismissDialog() {
  // The only helper sent without a priority value.
  App.getInstance().getConnection().dispatch(5, 5, null);
 }

 public static void showText(String text) {
  // Wraps the text in a WarningScreen and sends it like any other notice.
  showNotice(new WarningScreen(text));
 }

 public static void showNotice(WarningScreen notice) {
  // Notices, prompts and requestRefresh all use event 5/8 and differ only in payload: a
  // WarningScreen, a ConfirmDialog or null.
  App.getInstance().getConnection().dispatchWithPriority(5, 8, notice, 10);
 }

 public static void showPrompt(String message, String cancelLabel, String okLabel, int cancelType, int cancelCode, int okType, int okCode, Object payload) {
  // Cancel and OK each carry their own type and code; the payload, such as SignInController's
  // {null, screen}, is handed to the dialog.
  ConfirmDialog prompt = new ConfirmDialog(message, cancelLabel, okLabel, cancelType, cancelCode, okType, okCode, payload);
  App.getInstance().getConnection().dispatchWithPriority(5, 8, prompt, 10);
 }

 public static void goBack() {
  App.getInstance().getConnection().dispatchWithPriority(5, 1, null, 10);
 }

 public static void closeAll() {
  App.getInstance().getConnection().dispatchWithPriority(5, 0, null, 10);
 }
 
 public static Object[] packArgs(String scr, Object[] args) {
  // Slot 0 holds the screen name and slot 1 its arguments.
  Object[] si = new Object[2];
  si[0] = scr;
  si[1] = args;
  return si;
 }
 
}
