package unnamed;

/**
 * The MIDlet that the JAD names: AppMidlet with its public no-argument constructor.
 */
public final class ClientMidlet extends AppMidlet {
}
