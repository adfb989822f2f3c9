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
   // If the lookup fails, marker stays null and the import still runs without it.
   marker = app.getStyles().getValue(2, 37);
  }
  catch (RuntimeException e) {
  }
  Vector prompts = app.getExitPrompts();
  // The marker is in the exit prompts only for the duration of the import.
  if (marker != null && prompts != null) {
   prompts.addElement(marker);
  }
  PhoneBookImport.importContacts();
  if (marker != null && prompts != null) {
   prompts.removeElement(marker);
  }
 }
}
