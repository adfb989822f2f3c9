/*
 * Wraps a platform TextBox as an app screen. The constructor looks up a named command set. onLoad
 * builds the TextBox and turns each menu item, plus an enabled back item, into a platform Command,
 * and commandAction maps a pressed Command back to its menu item. Named actions pop the screen and
 * return the typed text, optionally together with the caller's data object. Equality and hashing
 * use the text, the length limit, the command set and the title, but not data or password.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuItem;
import com.valrivel.client.framework.model.menu.ScreenCommands;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class NativeTextBoxScreen extends DisplayableScreen {
 private String text;
 private final int maxLength;
 private final ScreenCommands textBoxCommands;
 private final String textBoxTitle;
 private Hashtable commandMap;
 public Object data;
 public boolean password;
 
 public NativeTextBoxScreen(String _commands, String _title, String _initialValue) {
  // The default maximum length is 255 characters.
  this(_commands, _title, _initialValue, 255);
 }
 
 public NativeTextBoxScreen(String _commands, String _title, String _initialValue, int maxLength) {
  super("NewNativeTextBoxScreen");
  // The named resource must be a ScreenCommands, or the cast throws; its listener becomes the
  // app's action handler.
  textBoxCommands = (ScreenCommands)App.getInstance().getStyles().getResource(_commands);
  textBoxCommands.setListener(App.getInstance().actions);
  this.textBoxTitle = _title;
  this.text = _initialValue;
  this.maxLength = maxLength;
  commandMap = new Hashtable();
 }
 
 public final void onLoad() {
  // password must be set before onLoad, because the input constraints are chosen only here.
  int flags = password ? TextField.PASSWORD : 0;
  super.displayable = new TextBox(textBoxTitle, text, maxLength, TextField.ANY|flags);
  
  MenuItem[] x = ScreenCommands.toMenuItems(textBoxCommands.items);
  for (int i = 0; i < x.length; i++) {
   // Each menu item becomes an ITEM command with priority 0, and the map keeps the Command-to-item
   // link that commandAction relies on.
   Command c = new Command(x[i].label, Command.ITEM, 0);
   commandMap.put(c, x[i]);
   super.displayable.addCommand(c);
  }
  
  MenuItem backCommand = textBoxCommands.backItem;
  // The back item is added as a CANCEL command only when it exists and is enabled.
  if (backCommand != null && backCommand.isEnabled()) {
   Command c = new Command(backCommand.label, Command.CANCEL, 0);
   commandMap.put(c, backCommand);
   super.displayable.addCommand(c);
  }
  
  // This screen is the listener, so presses on these platform commands arrive in commandAction.
  super.displayable.setCommandListener(this);
 }
 
 public final void commandAction(Command c, Displayable d) {
  // Commands not found in the map are ignored.
  MenuItem command = (MenuItem)commandMap.get(c);
  if (command != null) {
   if (command.hasEvent()) {
    // An item that carries an event dispatches it before its own onSelected runs.
    App.getInstance().getConnection().dispatch(command.eventType, command.eventCode, command.getEventData());
   }
   command.onSelected();
  }
 }
 public final Object invokeAction(String name, Object[] args) {
  if (name.equals("GetNativeTextboxString")) {
   // The pop is requested through an event before the text is read from the TextBox.
   UiEvents.popScreen();
   return ((TextBox)super.displayable).getString();
  }
  if (name.equals("GetNativeTextboxStringAndData")) {
   UiEvents.popScreen();
   TextBox view = (TextBox)super.displayable;
   // Returns {text, data}; ChatScreen's SendText puts the contact in data.
   return new Object[] {view.getString(), data};
  }
  if (name.equals("NativeTextBoxCancel")) {
   UiEvents.popScreen();
   return null;
  }
  return super.invokeAction(name, args);
 }
 public final int hashCode() {
  int prime = 31;
  int result = 1;
  // The hash mirrors equals: the same four fields, combined with the 31 multiplier, with null
  // counting as 0.
  result = prime * result + (text == null ? 0 : text.hashCode());
  result = prime * result + maxLength;
  result = prime * result + (textBoxCommands == null ? 0 : textBoxCommands.hashCode());
  result = prime * result + (textBoxTitle == null ? 0 : textBoxTitle.hashCode());
  return result;
 }
 public final boolean equals(Object obj) {
  if (this == obj) {
   return true;
  }
  if (obj == null) {
   return false;
  }
  // Requires an exact class match.
  if (getClass() != obj.getClass()) {
   return false;
  }
  NativeTextBoxScreen other = (NativeTextBoxScreen)obj;
  if (text == null) {
   if (other.text != null) {
    return false;
   }
  } else if (!text.equals(other.text)) {
   return false;
  }
  if (maxLength != other.maxLength) {
   return false;
  }
  if (textBoxCommands == null) {
   if (other.textBoxCommands != null) {
    return false;
   }
  } else if (!textBoxCommands.equals(other.textBoxCommands)) {
   return false;
  }
  if (textBoxTitle == null) {
   if (other.textBoxTitle != null) {
    return false;
   }
  } else if (!textBoxTitle.equals(other.textBoxTitle)) {
   return false;
  }
  return true;
 }
}
