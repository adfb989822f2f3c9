package unnamed;

/**
 * Command handler is an object capable of handling inputs from
 * different UI objects.
 */
public interface CommandHandler {

    /**
     * Handles the specified command.
     *
     * @param command command type
     * @param param   command parameter
     * @param object  command data object
     */
    void handleCommand(int command, int param, Object object);
}
