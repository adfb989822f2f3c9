package unnamed;

/**
 * Navigation state a screen hands back through BaseScreen.getMenu: the selection kept across a
 * gadget switch, and the data the screen is reopened with.
 */
public final class Payload {
    public int selection;
    public Object data;
}
