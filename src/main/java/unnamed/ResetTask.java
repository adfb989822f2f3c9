package unnamed;

/**
 * Marks the PhoneBookImportTask that imports the phone book after a reset of the contacts.
 */
public final class ResetTask {
}
