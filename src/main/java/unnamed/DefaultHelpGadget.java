package unnamed;

/**
 * The help gadget that GadgetManager loads for the "help" item.
 */
public class DefaultHelpGadget extends HelpGadget {
}
