package unnamed;

/**
 * The help gadget under the class name that GadgetManager loads for the "help" item.
 */
public class fe extends HelpGadget {
}
