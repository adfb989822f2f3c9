package unnamed;

import java.util.Vector;

public final class PhoneBookImportTask extends TimedAction {
 public PhoneBookImportTask(Object poll) {
  super(0, poll, (short)5);
 }
 
 public final void runAction() {
  App app = App.getInstance();
  String marker = null;
  try {
   // If the lookup fails, marker stays null and the flush still runs without it.
   marker = app.getStyles().getValue(2, 37);
  }
  catch (RuntimeException e) {
  }
  Vector menus = app.createMenus();
  // The marker is in the menus only for the duration of the flush.
  if (marker != null && menus != null) {
   menus.addElement(marker);
  }
  PhoneBookImport.importContacts();
  if (marker != null && menus != null) {
   menus.removeElement(marker);
  }
 }
}
