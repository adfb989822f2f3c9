/*
 * Draws one dialog message as a row: kind icon, community image, sender name, time and wrapped
 * body lines, placed by a DialogMessageLayout held as the component's position. Its single menu
 * entry, "chat", jumps to the chat with the message's contact. The fonts are static and reloaded
 * by every constructor, so all rows share the last fonts loaded; static getters expose them.
 */
package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.messaging.Contact;

import javax.microedition.lcdui.Graphics;

public final class ContactChatScreen extends Component {

    private final DialogMessage dialogMessage;
    private final DialogMessageLayout chatState;
    private int backgroundColor;
    private int textColor;
    private int borderColor;

    private static TextMeasurer nameFont;
    private static TextMeasurer textFont;
    private static TextMeasurer timeFont;

    public ContactChatScreen(DialogMessage dialogMessage) {
        // Font ids 18, 21 and 30 serve name, body and time text.
        nameFont = App.getInstance().getStyles().getFontById(18);
        textFont = App.getInstance().getStyles().getFontById(21);
        timeFont = App.getInstance().getStyles().getFontById(30);
        this.dialogMessage = dialogMessage;
        chatState = new DialogMessageLayout(this, this.dialogMessage);
        // The layout also becomes the component's position, which paint reads back.
        setPosition(chatState);
        backgroundColor = Resources.getColor(51);
        textColor = Resources.getColor(48);
        borderColor = Resources.getColor(52);
        // The jump carries the contact at index 1 and this message at index 2, the layout
        // createChatScreen reads.
        MenuDescriptor[] items = new MenuDescriptor[]{new MenuDescriptor("chat", 6, 6,
                new Object[]{"MainGadget", new Object[]{"ChatScreen",
                        this.dialogMessage.contact, this.dialogMessage}})};
        setMenuDescriptors(items);
        setVisible(true);
    }

    public final void paint(GraphicsContext g, int width, int height) {
        final Contact contact = dialogMessage.contact;
        // Nothing is drawn for a null contact, since instanceof is false for null.
        if (!(contact instanceof Contact)) {
            return;
        }
        NativeImage icon = StatusIcons.getKindIcon(dialogMessage.contact.getKind());
        // draw item
        if (chatState.bodyLines == null) {
            // Body lines are wrapped lazily on the first paint, at that paint's width.
            chatState.onResize(width);
        }
        DialogMessageLayout model = (DialogMessageLayout) getPosition();
        // BACKGROUND
        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);
        // A rounded border is drawn only while a repaint is requested, starting near the icon
        // area's edge.
        if (repaintRequested) {
            g.setColor(borderColor);
            g.drawRoundRect(model.iconAreaWidth - 2, 3, width - 2 - 2, height - 3 - 2, 4, 4);
        }
        g.drawImage(icon, model.iconX, model.iconY, 0);
        // The community image is centred on the layout's icon-centre x and text-centre y.
        g.drawImage(StatusIcons.communityImageAt(dialogMessage.contact
                .getCommunityId()), model.iconCenterX,
                model.textCenterY, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(textColor);

        g.setFont(nameFont);
        // Name, time and body all start at iconAreaWidth, to the right of the icons.
        g.drawString(model.nameText, model.iconAreaWidth,
                model.nameY, 0);
        // time
        g.setFont(timeFont);
        g.drawString(model.timeText, model.timeX, model.baselineY, Graphics.LEFT | Graphics.BASELINE);

        // lines of message text
        int currentY = model.contentTop;
        g.setFont(textFont);
        String[] lines = model.bodyLines;
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], model.iconAreaWidth, currentY, 0);
            // Message lines are spaced by the text font height.
            currentY += textFont.font.getHeight();
        }
        // row divider
        g.setColor(Resources.getColor(49));
        // The divider sits on the item's last pixel row.
        g.drawLine(0, height - 1, width - 1, height - 1);
    }

    /**
     * Type 4 codes 1, 2 and 5 mark the message read; 1 and 2 send event (5, 1) or (5, 0), and 5
     * opens the options menu. Other types are dropped.
     */
    public final void handleCommand(int type, int code, Object args) {
        switch (type) {
            case 4:
                switch (code) {
                    case 1:
                        dialogMessage.read = true;
                        Component.sendEventWithArg(5, 1, null, 10);
                        return;
                    case 2:
                        dialogMessage.read = true;
                        Component.sendEventWithArg(5, 0, null, 10);
                        return;
                    case 5:
                        dialogMessage.read = true;
                        openOptionsMenu();
                        return;
                    default:
                        super.handleCommand(4, code, args);
                        return;
                }
            default:
                break;
        }
    }

    public final boolean hasFocusedChild() {
        // Focus follows visibility.
        return isVisible();
    }

    static TextMeasurer getTextFont() {
        return textFont;
    }

    static TextMeasurer getNameFont() {
        return nameFont;
    }

    static TextMeasurer getTimeFont() {
        return timeFont;
    }

}
