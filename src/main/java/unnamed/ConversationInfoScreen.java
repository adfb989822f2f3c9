/*
 * Detail view of one dialog message: a subject truncated to leave room for the time, text lines
 * wrapped by a ChatMessageItem, and an optional icon. The constructor builds a menu only when the
 * message has an attachment, with image and forward entries plus a reply entry unless the contact
 * is an identity or the attachment is a location. Fonts are static and reloaded by every
 * constructor. An icon set through setPendingIcon is drawn on the next paint only and then
 * cleared.
 */
package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.client.system.contacts.IdentityContact;
import com.valrivel.messaging.Contact;

import javax.microedition.lcdui.Graphics;

public final class ConversationInfoScreen extends Component {

    private final DialogMessage dialogMessage;

    private final ChatMessageItem detailState;
    private int backgroundColor;
    private int textColor;
    private int borderColor;

    static private TextMeasurer subjectFont;
    static private TextMeasurer detailFont;
    static private TextMeasurer labelFont;

    // icon drawn once on the next paint
    private NativeImage pendingIcon;

    public ConversationInfoScreen(DialogMessage dialogMessage, int width, int height) {
        subjectFont = App.getInstance().getStyles().getFontById(18);
        detailFont = App.getInstance().getStyles().getFontById(21);
        labelFont = App.getInstance().getStyles().getFontById(30);
        this.dialogMessage = dialogMessage;

        // The item is built with the height passed in and becomes the component's position.
        detailState = new ChatMessageItem(this, this.dialogMessage, height);
        setPosition(detailState);

        backgroundColor = Resources.getColor(51);
        textColor = Resources.getColor(48);
        borderColor = Resources.getColor(52);

        // Stays null when the message has no attachment, so no menu entries are built for it.
        MenuDescriptor[] items = null;

		String action = dialogMessage.attachment;
        Contact contact = dialogMessage.contact;
        {
			MenuHelper.getInstance();

			if (action != null) {
				MenuDescriptor forward = MenuHelper.forwardMenu(dialogMessage.text, action);
				
				MenuDescriptor photo = MenuHelper.imageMenu(contact, dialogMessage.text, action);
				
				MenuDescriptor reply;
				if (!(contact instanceof IdentityContact) && !action.startsWith("locations:")) { // not for identity contacts or location events
					reply = MenuHelper.replyMenu(MenuHelper.dialogItemFrom(dialogMessage));
				} else {
					reply = null;
				}

				if (reply != null) {
					// Entries are ordered image, forward, then reply.
					items = new MenuDescriptor[]{photo, forward, reply};
				} else {
					items = new MenuDescriptor[]{photo, forward};
				}
			}
		}
		setMenuDescriptors(items);

        setVisible(true);
    }

    public final void paint(GraphicsContext g, final int w, final int h) {
        // Text is wrapped on the first paint, at the paint width.
        if (detailState.wrappedLines == null) {
            detailState.onResize(w);
        }

        // BACKGROUND
        g.setColor(backgroundColor);
        g.fillRect(0, 0, w, h);

        if (repaintRequested) {
            g.setColor(borderColor);
            g.drawRoundRect(2, 3, w - 2 - 2, h - 3 - 2, 4, 4);
        }

        // top border
        int lineColor = Resources.getColor(49);
        g.setColor(lineColor);
        g.drawLine(0, 0, w - 1, 0);

        g.setColor(textColor);

        final int xMargin = 4;
        final int yMargin = 4;

        int currentY = 5;
        // subject row
        final String timeString = StringPair.timeAgo(dialogMessage.time);
        int timeStringWidth = labelFont.stringWidth(timeString);
        // The subject gets the width minus the time width and three margins; e.g. w 240 and time
        // width 40 give 240 - 4 - 4 - 40 - 4 = 188.
        int adjustedWidth = w - xMargin - xMargin - timeStringWidth - xMargin;
        g.setFont(subjectFont);
        String head = dialogMessage.getSubject();
        String truncated = TextUtils.truncate(head, adjustedWidth, subjectFont, true);
        g.drawString(truncated, xMargin, currentY, 0);
        g.setFont(labelFont);
        // Moves the time so its baseline lines up with the subject's; e.g. baselines at 14 and 11
        // shift the time down by 3.
        int baselineFix = subjectFont.font.getBaselinePosition() - labelFont.font.getBaselinePosition();
        int timeY = baselineFix + currentY;
        g.drawString(timeString, w - timeStringWidth - xMargin, timeY, 0);

        // The body starts below the subject height plus one margin.
        currentY += detailState.subjectHeight + yMargin;
        // main text lines
        String[] lines = detailState.wrappedLines;
        if (lines != null) {
            g.setFont(detailFont);
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], xMargin, currentY, 0);
                currentY += detailState.lineHeight;
            }
        }

        if (pendingIcon != null) {
            // The icon is centred between the time row and the bottom margin; e.g. timeY 5, label
            // height 12 and h 60 give minY 17 and midY (60 - 17 - 4) / 2 + 17 = 36.
            int minY = timeY + labelFont.font.getHeight();
            int midY = (h - minY - yMargin) / 2 + minY;

            g.drawImage(pendingIcon, w - xMargin, midY, Graphics.RIGHT | Graphics.VCENTER);
        }

        // Cleared after every paint, so an icon must be set again for each paint that should show
        // it.
        pendingIcon = null;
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
        return isVisible();
    }

    static TextMeasurer getDetailFont() {
        return detailFont;
    }

    static TextMeasurer getSubjectFont() {
        return subjectFont;
    }

    /**
     * Sets the icon for the next paint and returns it.
     */
    static NativeImage setPendingIcon(ConversationInfoScreen screen, NativeImage icon) {
        screen.pendingIcon = icon;
        return icon;
    }

    static NativeImage getPendingIcon(ConversationInfoScreen screen) {
        return screen.pendingIcon;
    }

    static TextMeasurer getLabelFont() {
        return labelFont;
    }

}
