package unnamed;

/**
 * Marks the TrackedTask that flushes the stored data after a reset of the contacts.
 */
public final class ResetTask {
}
