/*
 * Drives sign-in and sign-up. It stores the mobile number, PIN and client info, posts requests
 * through the upload controller, and reacts to connection events. beginSignIn dispatches event
 * 25/0, whose handler calls onSignInResult, which posts the 10002 sign-in request. A 10002/4 reply
 * sets waiting, and 10014/7 sets loaded; the profile opens when the second of the two arrives.
 * After abortSignIn sets cancelled, 10002 replies are ignored except subcode 4, which triggers
 * another stop.
 */
package unnamed;

import com.valrivel.messaging.Contact;

public class SignInController implements Lifecycle, CommandHandler {
 private Lifecycle listener;
 public ProfileNavigator signInForm;
 public String mobileNumber;
 public String pin;
 private boolean cancelled;
 public boolean waiting;
 private ClientInfo contactInfo;
 private String clientId;
 private boolean loaded;
 public boolean signingUp;
  
 public SignInController(Lifecycle _listener) {
  listener = _listener;
  App app = App.getInstance();
  app.register("user management", this);
  // Each register call subscribes to one event code, and handleCommand has a matching case for
  // each.
  app.getConnection().register(this, 25);
  app.getConnection().register(this, 10002);
  app.getConnection().register(this, 7, 0);
  app.getConnection().register(this, 10014, 7);
  // When present, the TestLocale string is sent as the seventh sign-in argument.
  clientId = app.getStyles().findString("TestLocale");
 }
 
 private void submitCredentials(String _mobile, String _pin, String lang, boolean createSession) {
  // mobileNumber, pin and contactInfo are stored, and the upload controller resumed, before the
  // checks that may throw.
  ClientInfo ci = buildClientInfo(lang);
  mobileNumber = _mobile;
  pin = _pin;
  contactInfo = ci;
  App.getInstance().getUploadController().resume();
  // A null or empty PIN throws RuntimeException, and nothing is dispatched.
  if (pin == null || pin.length() < 1) {
   throw new RuntimeException("Invalid pin");
  }
  if (ci == null) {
   throw new RuntimeException("Missing parameters");
  }
  // The cache is partitioned by mobile number before the request goes out.
  App.getInstance().getCacheStore().setPartitionPrefix(_mobile);
  // This controller subscribes to event 25, and its handler passes this flag on to onSignInResult.
  App.getInstance().getConnection().dispatch(25, 0, new Object[] {createSession ? Boolean.TRUE : Boolean.FALSE});
 }
 
 public static void postMessage(Object args) {
  App.getInstance().getConnection().dispatch(6, 3, args);
 }
 
 public final void init() {
 }
 
 public final void close() {
  stopSignIn();
 }
 
 public final void pause() {
 }
 
 public final void resume() {
 }

 private void sendSignIn(int code, boolean createSession) {
  if (contactInfo == null) {
   // Falls back to Midp client info when no credentials were submitted first.
   contactInfo = buildClientInfo("Midp");
  }
  App.getInstance().getUploadController().postEvent(10014, 6, null, 1, 60000L);
  Object[] args;
  // The arguments are number, PIN, the three ClientInfo fields and createSession as text, followed
  // by TestLocale only when it exists.
  if (clientId != null) {
   args = new Object[] {mobileNumber, pin, contactInfo.version, contactInfo.clientId, contactInfo.platform, String.valueOf(createSession), clientId};
  }
  else {
   args = new Object[] {mobileNumber, pin, contactInfo.version, contactInfo.clientId, contactInfo.platform, String.valueOf(createSession)};
  }
  App.getInstance().getUploadController().postEvent(10002, code, args, 0, 60000L);
 }
 
 private void stopSignIn() {
  waiting = false;
  // Clears waiting and queues a 10002/1 request.
  App.getInstance().getUploadController().postEvent(10002, 1, null, 0, 10000L);
 }

 public final void abortSignIn() {
  // cancelled is set first, so replies arriving after the stop are ignored by handleCommand.
  cancelled = true;
  stopSignIn();
 }

 public final void startSignUp(String mobile, String pin, String name, String email) {
  String version = "Midp";
  String optionalPhone = "";
  UploadController requestQueue = App.getInstance().getUploadController();
  requestQueue.resume();
  String part;
  if ("Midp".equals(version)) {
   part = "midlet";
  }
  else if ("Android".equals(version)) {
   part = "android";
  }
  else {
   part = "unknown";
  }
  mobileNumber = mobile;
  this.pin = pin;
  contactInfo = buildClientInfo(version);
  // signingUp stays true until a queued 10002 result with subcode 1 arrives in case 7.
  signingUp = true;
  // The 10002/30 request carries the mobile number, PIN, two ClientInfo fields, name, null, an
  // empty phone and the platform part.
  requestQueue.postEvent(10002, 30, new Object[] {
   mobile,
   pin,
   contactInfo.version,
   contactInfo.clientId,
   name,
   null,
   optionalPhone,
   part
  }, 0, 60000L);
 }
 
 public static String errorMessage(Object args) {
  if (args instanceof Integer) {
   // Integers 18 to 23 map to fixed texts and any other integer to "Unknown Error"; for example,
   // 21 gives "Unable to sign up". A non-Integer is cast to String.
   switch ((Integer)args) {
    case 18: return "Invalid mobile number";
    case 19: return "Mobile number too long";
    case 20: return "Invalid PIN";
    case 21: return "Unable to sign up";
    case 22: return "Mobile number already used. Please choose another.";
    case 23: return "Quillo is not accepting new sign ups at this time.";
   }
   return "Unknown Error";
  }
  return (String)args;
 }
 
 public static boolean hasRecentSession() {
  App app = App.getInstance();
  UserSettings dp = app.getCacheStore().getUserSettings();
  String number = dp.getUserId();
  String name = dp.getPin();
  // A missing timestamp counts as 0, so the session is treated as older than seven days.
  Long ts = (Long)dp.store.load("settings", "l", false);
  long last = ts != null ? ts.longValue() : 0;
  long now = app.getPlatform().currentTimeMillis();
  // a stored session stays valid for seven days
  return number.length() != 0 && name.length() != 0 && now - last <= 604800000L;
 }
 
 public static boolean needsSignUp() {
  String num;
  App app = App.getInstance();
  // An empty or missing stored user id falls back to the UserID style string; sign-up is needed
  // only when both are missing or empty.
  if ((num = app.getCacheStore().getUserSettings().getUserId()) == null || num.length() == 0) {
      num = app.getStyles().findString("UserID");
  }
  boolean signup = num == null || num.length() == 0;
  return signup;
 }
 
 private static ClientInfo buildClientInfo(String version) {
  ResourceProvider p = App.getInstance().getStyles();
  return new ClientInfo(version, p.findString("MIDlet-Version"), p.findString("XumiiClientID"));
 }
 
 public final void handleCommand(int code, int command, Object args) {
  boolean authenticationSuccess;
  switch (code) {
   case 25: {
    if (command == 0) {
     authenticationSuccess = false;
     if (args != null) {
      Object[] fa = (Object[])args;
      // When args is null the flag stays false; the value becomes createSession for the sign-in
      // request.
      authenticationSuccess = (Boolean)fa[0];
     }
     this.onSignInResult(authenticationSuccess);
    }
    break;
   }
   case 10002: {
    // After an abort, only subcode 4 is acted on, and it sends another stop instead of completing
    // sign-in.
    if (cancelled) {
     if (command == 4) {
      stopSignIn();
     }
     break;
    }
    switch (command) {
     case 4: {
      // On success the number is broadcast, logged-out is cleared and the time is recorded. The
      // profile opens now if 10014/7 has already arrived; otherwise case 10014 opens it.
      App.getInstance().getConnection().dispatch(6, 4, mobileNumber);
      UserSettings settings = App.getInstance().getCacheStore().getUserSettings();
      settings.setLoggedOut(false);
      settings.setLastSignInTime(System.currentTimeMillis());
      waiting = true;
      if (loaded) {
       signInForm.openProfile();
      }
      break;
     }
     case 5: {
      int errorCode = (Integer)args;
      switch (errorCode) {
       // Codes 14 and 15 show a Retry / Sign Up prompt whose payload carries a new SignUpScreen.
       case 14:
       case 15: {
        UiEvents.showPrompt("Invalid Mobile Number or PIN, please try again. To create a new account click \"Sign Up\"", "Retry", "Sign Up", -1, -1, 6, 6, new Object[] {null, new SignUpScreen(this.signInForm.secondaryState, SignInForm.lastMobileNumber)});
        break;
       }
       case 22: {
        SignInGadget.postMessage(this.signInForm.primaryState, "Your number is already in use.");
        break;
       }
       default: {
        SignInGadget.postMessage(this.signInForm.primaryState, "Unknown");
       }
      }
      // Whatever the error code, the form is deactivated, the sign-in screen is posted again and
      // pending state is cleared.
      this.signInForm.primaryState.active = false;
      UiEvents.postScreen("MainGadget", new Object[] {"SignInScreen"});
      SignInGadget.clearPending(this.signInForm.primaryState);
      break;
     }
     case 6: {
      this.listener.close();
      this.waiting = false;
      break;
     }
     case 7: {
      App.getInstance().getUploadController().stop();
      // The sign-in screen and message are shown only when a form exists and is not active.
      if (this.signInForm != null && !this.signInForm.primaryState.active) {
       UiEvents.postScreen("MainGadget", new Object[] {"SignInScreen"});
       UiEvents.showText(App.getInstance().getStyles().getValue(2, 100));
      }
      this.waiting = false;
      break;
     }
     case 8: {
      this.waiting = false;
      break;
     }
     case 9:
     case 10: {
      break;
     }
     case 11: {
      Object[] fa = (Object[])args;
      App.getInstance().getConnection().dispatch(5, 13, Boolean.FALSE);
      String gw = (String)fa[1];
      String title = (String)fa[2];
      boolean enabled = (Boolean)fa[3];
      int negCode = -1;
      int negAction = -1;
      Object[] promptArgs = new Object[] {gw, "Platform Request Failed"};
      // When fa[3] is false, the cancel button gets type 18 and code 1; otherwise both are -1.
      if (!enabled) {
       negCode = 18;
       negAction = 1;
      }
      UiEvents.showPrompt(title, "Cancel", "Ok", negCode, negAction, 18, 2, promptArgs);
      break;
     }
     case 12: {
      this.onReset();
      break;
     }
     case 13: {
      UiEvents.popScreen();
      UiEvents.showText(errorMessage(args));
      break;
     }
     case 28: {
      this.waiting = true;
      break;
     }
     case 33: {
      Object[] fa = (Object[])args;
      String firstName = (String)fa[0];
      ContactBook contacts = App.getInstance().getContactBook();
      Contact con = contacts.findIdentity(firstName);
      // The identity is removed only when a form exists and fa[1] is true.
      if (this.signInForm != null && ((Boolean)fa[1]).booleanValue()) {
       contacts.removeIdentity(con);
      }
      break;
     }
     case 34: {
      // Resubmits the stored number and PIN with Android client info and createSession false.
      this.submitCredentials(this.mobileNumber, this.pin, "Android", false);
      break;
     }
    }
    break;
   }
   case 7: {
    if (command != 0) break;
    QueuedMessage result = (QueuedMessage)args;
    // Only queued results for 10002 are handled here. Subcode 0 reports a time-out to the user;
    // subcode 1 closes the listener once and marks the controller cancelled.
    if (result.code != 10002) break;
    switch (result.subcode) {
     case 0: {
      SignInGadget.postMessage(this.signInForm.primaryState, "Sign in timed out. Please try again.");
      UiEvents.postScreen("MainGadget", new Object[] {"SignInScreen"});
      this.signInForm.primaryState.active = false;
      break;
     }
     case 1: {
      if (!this.cancelled) {
       this.listener.close();
       // Setting cancelled keeps a second subcode-1 result from closing the listener again.
       this.cancelled = true;
      }
      this.signingUp = false;
      break;
     }
    }
    break;
   }
   case 10014: {
    if (command != 7) break;
    this.loaded = true;
    // Until sign-in succeeds, opening the profile waits for case 10002/4.
    if (!this.waiting) break;
    this.signInForm.openProfile();
    break;
   }
  }
 }
 
 public final void onSignInResult(boolean createSession) {
  // Clears any earlier abort, so replies to this new request are handled.
  this.cancelled = false;
  this.sendSignIn(0, createSession);
 }
 
 public final void resumeSignIn() {
  // Resends only when an earlier success left waiting set; it clears waiting and sends with code
  // 27.
  if (waiting) {
   waiting = false;
   sendSignIn(27, false);
  }
 }
 
 /**
  * Subclass hook that runs before credentials are submitted; empty here.
  */
 protected void prepare(String number) {
 }
 
 public final void beginSignIn(String number, String pin, boolean createSession) {
  prepare(number);
  submitCredentials(number, pin, "Midp", createSession);
 }
 
 /**
  * Subclass hook called on 10002/12; empty here.
  */
 protected void onReset() {
 }

}
