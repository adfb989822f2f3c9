package unnamed;

/**
 * Platform service type of the phone book reader, handed out by Settings.getService.
 */
public interface eg {
}
