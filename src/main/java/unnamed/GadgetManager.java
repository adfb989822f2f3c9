/*
 * Manages the app's gadgets, ChatHandler objects kept by string id, decides which one is current
 * and shows its screen among three layered screen slots. It registers for connection commands 1,
 * 4, 5, 6 and 7: keys go to the topmost screen, screen events drive painting, resizing, overlays
 * and pausing, and gadget sub-commands open, push, pop, close or create gadgets and show menus and
 * prompts. Navigation state is a saved pair {gadget id, args array or live screen} plus a history
 * stack of earlier pairs, kept in step by pushGadget, openGadget and popGadget. A scheduler task
 * repeats while the current screen has a focused child.
 */
package unnamed;

import com.valrivel.client.framework.gadget.GadgetDescriptor;
import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.client.framework.model.menu.ScreenCommands;
import com.valrivel.messaging.Contact;
import com.valrivel.shared.DialogItem;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Display;

public final class GadgetManager implements Lifecycle, Resources2, CommandHandler {
  private final App app = App.getInstance();
  /**
   * Slot 0 holds the background, slot 1 the current gadget's screen and slot 2 an overlay such as
   * a pop-up menu; the highest filled slot receives input.
   */
  private BaseScreen[] screens = new BaseScreen[3];
  private final Hashtable gadgets;
  private ChatHandler currentGadget;
  private final MidletCanvas canvas;
  private int width;
  private int height;
  private final Display display;
  private CancellableAction animationTask;
  /**
   * A negative value from styles turns off the backlight flash on key presses.
   */
  private final int backlightTimeout;
  private boolean backlightEnabled = true;

  /**
   * Holds earlier savedState pairs; pushGadget adds to it, popGadget and sub-command 9 take from
   * it.
   */
  private final Stack history;

  /**
   * No code in this class changes it, so isEnabled reports true.
   */
  private static boolean enabled = true;

  /**
   * Pair of {gadget id, Object[] args or BaseScreen} for what is shown now; openGadget compares
   * its id with the target's to tell whether the gadget changes.
   */
  private Object savedState;

  private boolean paused;

  /**
   * Creates each descriptor's gadget honoring enabledByDefault, then starts on "MainGadget", which
   * must be created here because it is dereferenced at once. savedState is seeded with that id and
   * the start screen's title so the first navigation has a pair to compare and push.
   */
  public GadgetManager(MidletCanvas platform_canvas) {
    this.canvas = platform_canvas;
    width = canvas.getWidth();
    height = canvas.getHeight();
    display = Display.getDisplay(AppMidlet.instance);
    backlightTimeout = app.getStyles().getInt(0, 21);

    gadgets = new Hashtable();
    GadgetDescriptor[] descriptors = (GadgetDescriptor[]) app.getStyles().getGadgetDescriptors();
    for(int i=0; i<descriptors.length; i++) {
      createGadget(descriptors[i], true);
    }

    currentGadget = (ChatHandler) gadgets.get("MainGadget");

    currentGadget.setEnabled(true);

    BaseScreen startScreen = currentGadget.currentScreen();

    setScreen(startScreen);

    updateAnimationStatus();

    BaseScreen bg = new BackgroundScreen();
    bg.onLoad();

    screens[0] = bg;
    screens[1] = startScreen;

    history = new Stack();

    String title = startScreen.getTitle();

    savedState = new Object[] {"MainGadget", new Object[] {title}};

    app.getConnection().register(this, 1);
    app.getConnection().register(this, 4);
    app.getConnection().register(this, 5);
    app.getConnection().register(this, 6);
    app.getConnection().register(this, 7);
  }

  /**
   * Linear search over the styles' descriptors; null when no id matches.
   */
  private GadgetDescriptor findDescriptor(String gadgetId) {
    GadgetDescriptor[] descriptors = (GadgetDescriptor[]) app.getStyles().getGadgetDescriptors();
    for(int i=0; i<descriptors.length; i++) {
      GadgetDescriptor gd = descriptors[i];
      if(gd.id.equals(gadgetId)) return gd;
    }
    return null;
  }

  /**
   * Only "MainGadget" and "GiftGadget" yield an instance here; the "PhotoGadget" branch creates
   * none. With inDefault true the descriptor must be enabled by default, and a gift gadget also
   * needs the current time past its startTime.
   */
  private ChatHandler createGadget(GadgetDescriptor descriptor, boolean inDefault) {
    String id = descriptor.id;
    long now = app.getPlatform().currentTimeMillis();
    ChatHandler chatHandler = null;

    if("MainGadget".equals(id)) {
      if(!inDefault || descriptor.enabledByDefault)
        chatHandler = new ChatGadget(descriptor);
    } else if("PhotoGadget".equals(id)) {
      if(!inDefault || descriptor.enabledByDefault) {
        if(now > descriptor.startTime) {
        }
      }
    } else if("GiftGadget".equals(id)) {
      if(!inDefault || descriptor.enabledByDefault) {
        if(now > descriptor.startTime) {
          chatHandler = new GiftGadget();
        }
      }
    }

    // The disposable flag comes from the styles descriptor with the same id, not from the
    // argument; a disposable gadget is returned but not kept in the map.
    if(chatHandler != null && !findDescriptor(id).disposable) {
      gadgets.put(id, chatHandler);
    }
    return chatHandler;
  }

  private static final String DISPOSABLE_GADGET = "VideoModule";
  private static final String WALL_MODULE_ID = "WallModule";

  public final void handleCommand(int commandId, int subId, Object data) {
    switch (commandId) {
      case 1:
        if (currentGadget != null) {
          currentGadget.handleCommand(commandId, subId, data);
        }
        return;

      case 6: // gadget
        {
          switch (subId) {
            // Wall, video and gift modules are created only when absent, so repeated 6/4 commands
            // keep the existing ones.
            case 4:
              {
                ((MainApp) app).getStatusLine().setText("");

                if (gadgets.get(WALL_MODULE_ID) == null) {
                  // create wall module
                  gadgets.put(WALL_MODULE_ID, new WallModule((String) data));
                }

                if(gadgets.get(DISPOSABLE_GADGET) == null) {
                  VideoModule vm = new VideoModule();
                  gadgets.put(DISPOSABLE_GADGET, vm);
                  vm.refreshAll();
                }
                if(gadgets.get("GiftGadget") == null) {
                  // inDefault false skips the enabledByDefault check, leaving only the start-time
                  // test.
                  GadgetDescriptor gd = new GadgetDescriptor("GiftGadget", false, false, "", 0, "Gifts", "OMG!");
                  createGadget(gd, false);
                }
                break;
              }
            case 7:
              openGadget(data);
              return;

            // Clearing history makes the opened gadget the root, so popGadget then has nowhere to
            // go back to.
            case 8:
              history.removeAllElements();
              openGadget(data);
              return;

            // With null data the latest history entry is reopened, even when it names the current
            // gadget, unlike popGadget.
            case 9: {
              Object node = data;
              if(node == null) {
                node = history.pop();
              }
              openGadget(node);
              return;
            }
            case 10:
              popGadget();
              return;
            // Pushes the live current screen so going back restores it as it was; sub-command 6
            // pushes the saved args instead.
            case 18:
              pushGadget(data, true);
              return;
            case 6:
              pushGadget(data, false);
              return;
            // Replaces the saved pair without navigating, changing what a later push stores.
            case 16:
              savedState = data;
              return;

            case 15:
              showMenu(data, subId);
              return;

            case 1:
              UiEvents.showText((String)data);
              return;

            case 17:
              UiEvents.showText((String)data);
              return;

            case 13:
            case 14:
              showMenu(data, subId);
              return;

            case 12:
              showMenu(data, subId);
              return;

            // data is the index of the next exit prompt; each Ok reissues 6/2 with index plus one,
            // and reaching the prompt count closes the app. With two prompts: 0 shows the first, 1
            // the second, 2 closes.
            case 2:
              MainApp mainApp = (MainApp) app;
              
              Vector prompts = mainApp.getExitPrompts();
              int count = ((Integer) data).intValue();
              if (count == prompts.size()) {
                UiEvents.requestRefresh();
                mainApp.close();
              } else {
                UiEvents.showPrompt((String) prompts.elementAt(count), "Cancel", "Ok", -1, -1, 6, 2, new Integer(count + 1));
              }
              return;
            // Calls onClose on the gadget stored under the id and drops it from the map; an
            // unknown id is ignored.
            case 11:
              String id = (String)data;

              ChatHandler gadget = (ChatHandler) gadgets.get(id);
              if (gadget != null) {
                gadget.onClose();
                gadgets.remove(id);
              }
              return;

            // data is {request, fallback}; the app closes when platformRequest returns true, and
            // an IOException shows the fallback text.
            case 3:
              Object[] textfallback = (Object[])data;
              String text = (String) textfallback[0];
              String fallback = (String) textfallback[1];
              try {
                if(app.getPlatform().platformRequest(text, false)) {
                  App.getInstance().close();
                }
              } catch (IOException e) {
                UiEvents.showText(fallback);
              }
              return;

            // The prompt's Ok sends 6/20, which closes the upload controller below.
            case 19:
              UiEvents.showPrompt(App.getInstance().getStyles().getValue(2, 36), null, "Ok", -1, -1, 6, 20, null);
              return;

            case 20:
              App.getInstance().getUploadController().close();
              return;
            default:
              if (currentGadget != null) {
                currentGadget.handleCommand(commandId, subId, data);
              }
              return;
          }
          return;
        }
      // With slot 1 on top the key goes to the current gadget rather than its screen; an overlay
      // in slot 2 gets it directly. Each key also flashes the backlight and records the input
      // time.
      case 4: // key
        int top = topScreenIndex();
        if (top == 1 && currentGadget != null) {
          currentGadget.handleCommand(4, subId, data);
        } else {
          screens[top].handleCommand(4, subId, data);
        }

        if (backlightEnabled && backlightTimeout >= 0) {
          display.flashBacklight(backlightTimeout);
        }

        lastInputTime = System.currentTimeMillis();
        return;
      case 5: // screen
        handleScreenEvent(subId, data);
        return;
      // A current PhotoGadget does not receive these other commands.
      default:
        if (currentGadget != null && !(currentGadget instanceof PhotoGadget)) {
          currentGadget.handleCommand(commandId, subId, data);
        }
        return;
    }
  }

  /**
   * Picks the menu constructor by sub-command 12, 13, 15 or 14 and sends it as screen event 5/8 at
   * priority 10, which places it in overlay slot 2.
   */
  private void showMenu(Object data, int subId) {

    PopUpMenuScreen menuScreen;
    if (subId == 12) {
      menuScreen = new PopUpMenuScreen((MenuDescriptor[])data, false);
    } else if (subId == 13) {
      menuScreen = new PopUpMenuScreen((MenuDescriptor[])data, true);
    } else if (subId == 15) {
      menuScreen = new PopUpMenuScreen((ScreenCommands)data);
    } else {
      menuScreen = new PopUpMenuScreen((MenuDescriptor[])data, true, false);
    }

    app.getConnection().dispatchWithPriority(5, 8, menuScreen, 10);

  }

  public final WallModule getWallModule() {
    return (WallModule) gadgets.get(WALL_MODULE_ID);
  }

  /**
   * With replace the history entry keeps the live screen. Otherwise the current menu is merged
   * into the saved args first: a trailing Payload gets the current selection, or the menu is
   * appended. Example: args {title} become {title, menu}, and a later push only updates that
   * menu's selection.
   */
  private void pushGadget(Object string, boolean replace) {
    // remember the previous gadget id and its active screen
    if(replace) {
      history.push(new Object[] {((Object[]) savedState)[0], currentGadget.currentScreen()});
    } else {
      Payload menu = currentGadget.currentScreen().getMenu(); // get current screen menu
      // A live screen saved in place of args keeps its own menu selection
      if(menu != null && ((Object[]) savedState)[1] instanceof Object[]) {
        Object[] stack = (Object[]) savedState;
        Object[] screens = (Object[]) stack[1];
        if(screens[screens.length-1] instanceof Payload) {
          ((Payload)screens[screens.length-1]).selection = menu.selection;
        } else {
          Object[] extended = new Object[screens.length + 1];
          System.arraycopy(screens, 0, extended, 0, screens.length);
          extended[screens.length] = menu;
          stack[1] = extended;
        }
      }

      history.push(savedState);
    }
    openGadget(string);
  }

  /**
   * A null id means the current gadget and is written back into the array. savedState is replaced
   * before the lookup, so even an unknown id becomes the saved pair. The old gadget is disabled
   * and the new one enabled only when the id changes.
   */
  private void openGadget(Object string) {
    Object[] itemState = ((Object[])string);
    String itemID = (String) itemState[0];
    if(itemID == null) {
      itemID = currentGadget.getTitle();
      itemState[0] = itemID;
    }

    Object[] menuAndGadgetState = null;
    BaseScreen customScreen = null;

    if(itemState[1] instanceof BaseScreen) {
      customScreen = (BaseScreen)itemState[1];
    } else {
      menuAndGadgetState = (Object[])itemState[1];
    }

    boolean firstWithID = !((String) ((Object[]) savedState)[0]).equals(itemID);
    if(firstWithID) {
      currentGadget.setEnabled(false);
    }
    savedState = string;

    // A photo request carrying contacts replaces any stored PhotoGadget, which is closed and
    // removed first.
    if(itemID.equals("PhotoGadget")
       && menuAndGadgetState != null && menuAndGadgetState.length > 1 && (menuAndGadgetState[1] instanceof Contact[])) {
      // drop the previous photo gadget before a new one is created
      PhotoGadget pg = (PhotoGadget)gadgets.remove("PhotoGadget");
      if(pg != null) {
        pg.onClose();
      }
    }

    ChatHandler gadget = (ChatHandler) gadgets.get(itemID);

    if (gadget != null) {
      currentGadget = gadget;
      if(customScreen != null) {
        currentGadget.setScreen(customScreen);
      } else {
        currentGadget.handleArgs(menuAndGadgetState);
      }
    } else  if(itemID.equals("help")) {
      // On failure the current gadget stays as it was.
      try {
        // Built by reflection and kept in the map unless its styles descriptor is disposable.
        currentGadget = DefaultHelpGadget.class.newInstance();
        currentGadget.refreshAll();
        GadgetDescriptor descriptor = findDescriptor(currentGadget.getTitle());
        if(!descriptor.disposable) {
          gadgets.put(currentGadget.getTitle(), currentGadget);
        }
        currentGadget.handleArgs(menuAndGadgetState);
        currentGadget.setEnabled(true);
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    } else if(itemID.equals("PhotoGadget")) {

      // Args: [1] the Contact array, [2] the Integer index, and with exactly six entries also
      // width, height and a DialogItem; otherwise width and height stay Integer.MIN_VALUE and the
      // item null.
      if(menuAndGadgetState.length > 1 && (menuAndGadgetState[1] instanceof Contact[])) {
        Contact[] contacts = (Contact[]) menuAndGadgetState[1];
        Integer index = (Integer)menuAndGadgetState[2];

        int w = Integer.MIN_VALUE;
        int h = Integer.MIN_VALUE;

        DialogItem di = null;
        if(menuAndGadgetState.length == 6) {
          w = ((Integer)menuAndGadgetState[3]).intValue();
          h = ((Integer)menuAndGadgetState[4]).intValue();
          di =(DialogItem) menuAndGadgetState[5];
        }
        // Without MenuHelper listing the photo gadget nothing is created and the previous gadget
        // stays current.
        if (MenuHelper.getInstance().hasGadget("PhotoGadget")) {
          PhotoGadget pg = new PhotoGadget(contacts, index, w, h, di);
          gadgets.put("PhotoGadget", pg);
          pg.handleArgs(menuAndGadgetState);
          currentGadget = pg;
          currentGadget.setEnabled(true);
        }
      }
    }

    // Runs on every path, so an open that creates nothing re-shows the current gadget's screen.
    setScreen(currentGadget.currentScreen());

    if (firstWithID) {
      currentGadget.setEnabled(true);
    }
  }

  /**
   * Discards history entries for the gadget now showing and opens the first entry for another; if
   * only such entries remain, history ends empty and the screen stays.
   */
  private void popGadget() {
    String title = currentGadget.getTitle();
    Object[] item = null;
    while(!history.empty()) {
      Object[] candidate = (Object[]) history.pop();
      if(!((String)candidate[0]).equals(title)) {
        item = candidate;
        break;
      }
    }
    if(item != null) {
      openGadget(item);
    }
  }

  private void handleScreenEvent(int subId, Object data) {
    switch (subId) {
      case 7:
        int[] size = (int[]) data;
        width = size[0];
        height = size[1];
        UiEvents.dismissDialog();
        break;
      // Installs the overlay in slot 2, or clears it when data is null, and tells the slot 1
      // screen it is no longer in front.
      case 8:
        BaseScreen screen = (BaseScreen) data;
        screens[2] = screen;
        if (screen != null) {
          screen.ensureLoaded();
        }
        screens[1].onExit();
        UiEvents.dismissDialog();
        break;
      case 12:
        boolean fullscreen = ((Boolean) data).booleanValue();
        canvas.setFullScreenMode(fullscreen);
        break;
      // Other screen events go to the topmost screen, via the current gadget's screen when slot 1
      // is on top.
      default:
        int top = topScreenIndex();
        if (top == 1 && currentGadget != null) {
          currentGadget.currentScreen().handleCommand(5, subId, data);
        } else {
          screens[top].handleCommand(5, subId, data);
        }
        break;
      // Nothing is drawn while the canvas is hidden or paused, or while the current gadget shows a
      // dialog. Slots paint bottom to top, each with a full clip and translation reset to the
      // origin so one screen's offsets do not carry into the next; the buffer is then flushed and
      // its clip restored.
      case 5:
        if (!canvas.isShown() || paused) {
          return;
        }
        GraphicsContext paintContext = ((MainApp) app).getCanvas();
        if (screens != null) {
          BaseScreen current = null;
          if (currentGadget != null) {
            current = currentGadget.currentScreen();
          }
          if (current != null && !current.isDialog()) {
            for (int i=0; i<screens.length; ++i) {
              BaseScreen s = screens[i];
              if (s != null) {
                if (s.isVisible()) {
                  paintContext.setClip(0, 0, width, height);
                  paintContext.translate(-paintContext.graphics.getTranslateX(), -paintContext.graphics.getTranslateY());
                  s.paint(paintContext, width, height);
                }
              }
            }
          }
        }
        if (paintContext.canvas != null) {
          paintContext.canvas.flushGraphics();
          paintContext.graphics.setClip(0, 0, paintContext.canvas.getWidth(), paintContext.canvas.getHeight());
        }
        break;
      // Leaving the paused state also dismisses any open dialog.
      case 13:
        paused = ((Boolean) data).booleanValue();
        if (!paused) {
          UiEvents.dismissDialog();
        }
        break;
      case 9:
        updateAnimationStatus();
        break;
    }
  }

  /**
   * Dialog screens are handed to the Display as their own displayable; others draw on the canvas,
   * which becomes current again after a dialog. Canvas screens then dispatch 5/6 and 5/5 and paint
   * at once. A null screen changes nothing.
   */
  private void setScreen(BaseScreen screen) {
    if (screen == null) {
      return;
    }
    BaseScreen old = screens[1];
    screens[1] = screen;
    stopAnimation();
    if (old != null) {
      old.setActive(false);
    }
    if (screen.isDialog()) {
      DisplayableScreen dscr = (DisplayableScreen) screen;
      screen.ensureLoaded();
      if (display != null) {
        display.setCurrent(dscr.getDisplayable());
      }
      screen.setActive(true);
    } else {
      if(!MenuHelper.getInstance().isEnabled()) {
        canvas.setFullScreenMode(false);
      }
      canvas.setFullScreenMode(true);
      if (display != null && old != null && old.isDialog()) {
        display.setCurrent(canvas);
      }
      screen.ensureLoaded();
      screen.setActive(true);
      app.getConnection().dispatch(5, 6, null);
      app.getConnection().dispatch(5, 5, null);
      if (screen.hasAnyChildFocus()) {
        startAnimation();
      }
      handleScreenEvent(5, null);
    }
  }

  private void updateAnimationStatus() {
    if (currentGadget == null) {
      System.out.println("updateCurrentScreenAnimatedStatus: current gadget is null");
      return;
    }
    SelectableContainer screen = currentGadget.currentScreen();
    if (screen == null) {
      System.out.println("updateCurrentScreenAnimatedStatus: current screen is null");
      return;
    }
    if (screen.hasAnyChildFocus()) {
      startAnimation();
    } else {
      stopAnimation();
    }
  }

  /**
   * Cancels any earlier task so only one runs; first run after 200 ms, then every 200 ms.
   */
  private void startAnimation() {
    stopAnimation();
    animationTask = new CancellableAction(1, null, (short) 2);
    app.getScheduler().schedule(animationTask, 200, 200);
  }

  private void stopAnimation() {
    if (animationTask != null) {
      animationTask.cancel();
      animationTask = null;
    }
  }

  /**
   * Highest filled slot, or -1 when all are null.
   */
  private int topScreenIndex() {
    int top;
    for (top = screens.length - 1; top >= 0; --top) {
      if (screens[top] != null) {
        break;
      }
    }
    return top;
  }

  public final void init() {
    for (Enumeration e = gadgets.elements(); e.hasMoreElements();) {
      ((ChatHandler) e.nextElement()).refreshAll();
    }
  }

  /**
   * screens is nulled before gadgets close, so later paint events skip the screen loop.
   */
  public final void close() {
    currentGadget = null;
    screens = null;
    for (Enumeration e = gadgets.elements(); e.hasMoreElements();) {
      ((ChatHandler) e.nextElement()).onClose();
    }
    MenuHelper.reset();
  }

  /**
   * Only the animation stops; resume does not restart it.
   */
  public final void pause() {
    stopAnimation();
  }

  public final void resume() {
  }

  /**
   * With style flag (0, 27) the user is prompted first and Ok sends 6/3 with {request, fallback}.
   * Otherwise the request runs now, and success starts the 6/2 prompt sequence at index 0.
   */
  public static void showDialog(String message, String cancelLabel, String okLabel, String fallback, String request) {
    if(App.getInstance().getStyles().getBoolean(0, 27)) {
      UiEvents.showPrompt(message, cancelLabel, okLabel,
          Integer.MIN_VALUE, Integer.MIN_VALUE, 6, 3, new Object[] {request, fallback});
    } else {
      try {
        if(App.getInstance().getPlatform().platformRequest(request, true)) {
          UiEvents.showPrompt(message, cancelLabel, okLabel,
              Integer.MIN_VALUE, Integer.MIN_VALUE, 6, 2, new Integer(0));
        }
      } catch (IOException e) {
        // Only the immediate request shows the fallback here; the prompted path does it in
        // sub-command 3.
        UiEvents.showText(fallback);
      }
    }
  }

  /**
   * Updated on every key event handled above.
   */
  private static long lastInputTime;

  public static long getLastInputTime() {
    return lastInputTime;
  }

  public static void setLastInputTime(long time) {
    lastInputTime = time;
  }

  public static boolean isEnabled() {
    return enabled;
  }
}
