/*
 * Lays out one chat message row for the conversation screen. On each resize it wraps the message
 * text to the width left after padding and any attachment image, then sets the row height from the
 * wrapped lines or from the icon, whichever is taller. Font heights are read once in the
 * constructor. The attachment icon is stored on the parent screen as its pending icon, and the
 * height check reads it back from there.
 */
package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;

final class ChatMessageItem extends ItemLayout {
    /**
     * Height of one wrapped detail line, read from the parent's detail font at construction.
     */
    final int lineHeight;
    final int subjectHeight;
    String[] wrappedLines;

    ChatMessageItem(final ConversationInfoScreen conversationInfoScreen,
            final DialogMessage dialogMessage, final int paintingHeight) {
        super(-100, paintingHeight);
        parent = conversationInfoScreen;
        lineHeight = ConversationInfoScreen.getDetailFont().font.getHeight();
        subjectHeight = ConversationInfoScreen.getSubjectFont().font.getHeight();
        this.dialogMessage = dialogMessage;
    }

    private final DialogMessage dialogMessage;
    private final ConversationInfoScreen parent;

    public void onResize(final int w) {
        final int pad = 2 + 2;
        // x is the text width after padding on both sides; for example, w 100 gives 92 before any
        // image width is taken off.
        int withIcon, x = w - pad - pad;

        String attachment;
        if ((attachment = dialogMessage.attachment) != null) { // icon

            final int h;
            // An icon is loaded only when the gadget reports a positive image size. If loading
            // returns null, style image 35 takes its place, so the parent still has an icon to
            // measure.
            if ((h = MessageGadget.getImageSize()) > 0) {
                ConversationInfoScreen.setPendingIcon(parent,
                        ChatHandler.loadImage(attachment, h, h));
                if (ConversationInfoScreen.getPendingIcon(parent) == null) {
                    ConversationInfoScreen.setPendingIcon(parent,
                            App.getInstance().getStyles().getImageById(35));
                }
            }
            // Any message with an attachment gives up the image size from its text width, whether
            // or not an icon was stored.
            x -= h;
        }

        wrappedLines = TextUtils.wrapText(dialogMessage.text, ConversationInfoScreen
                .getDetailFont(), x);
        // Example: 3 lines, line height 12 and subject height 10 give 5 + 36 + 4 + 14 = 59.
        int detailHeight = 5 + wrappedLines.length * lineHeight + 4
                           + (subjectHeight + 4);
        // The check reads the parent's shared pending icon, not a field of this message.
        if (ConversationInfoScreen.getPendingIcon(parent) != null) {
            if ((withIcon = 5 + Math.max(ConversationInfoScreen.getSubjectFont().font.getHeight(),
                    ConversationInfoScreen.getLabelFont().font.getHeight())
                       + ConversationInfoScreen.getPendingIcon(parent).getHeight() + 4) > detailHeight) {
                detailHeight = withIcon;
            }
        }
        height = detailHeight;
    }
}
