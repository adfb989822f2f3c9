package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;

/**
 * Height of one chat message: wrapped text, a footer line and spacing, raised to fit an icon when
 * there is one.
 */
final class ChatMessageItem extends ItemLayout {
    final int headerHeight;
    final int footerHeight;
    String[] wrappedLines;

    ChatMessageItem(final ConversationInfoScreen conversationInfoScreen,
            final DialogMessage dialogMessage, final int paintingHeight) {
        super(-100, paintingHeight);
        parent = conversationInfoScreen;
        headerHeight = ConversationInfoScreen.getDetailFont().font.getHeight();
        footerHeight = ConversationInfoScreen.getSubjectFont().font.getHeight();
        this.dialogMessage = dialogMessage;
    }

    private final DialogMessage dialogMessage;
    private final ConversationInfoScreen parent;

    public void onResize(final int w) {
        // Padding of 2 + 2 on each side, so text width starts at w - 8.
        final int pad = 2 + 2;
        int n0, x = w - pad - pad;

        String s0;
        if ((s0 = dialogMessage.attachment) != null) { // icon

            final int h;
            if ((h = MessageGadget.getImageSize()) > 0) {
                ConversationInfoScreen.setPendingIcon(parent,
                        ChatHandler.loadImage(s0, h, h));
                // Falls back to a style image when loading gives no image.
                if (ConversationInfoScreen.getPendingIcon(parent) == null) {
                    ConversationInfoScreen.setPendingIcon(parent,
                            App.getInstance().getStyles().getImageById(35));
                }
            }
            x -= h;
        }

        wrappedLines = TextUtils.wrapText(dialogMessage.text, ConversationInfoScreen
                .getDetailFont(), x);
        // Example: 3 lines, header 12 and footer 10 give 5 + 36 + 4 + 14 = 59.
        int detailHeight = 5 + wrappedLines.length * headerHeight + 4
                           + (footerHeight + 4);
        if (ConversationInfoScreen.getPendingIcon(parent) != null) {
            // With an icon the height is at least 5, the taller of the subject and label fonts,
            // the icon height and 4.
            if ((n0 = 5 + Math.max(ConversationInfoScreen.getSubjectFont().font.getHeight(),
                    ConversationInfoScreen.getLabelFont().font.getHeight())
                       + ConversationInfoScreen.getPendingIcon(parent).getHeight() + 4) > detailHeight) {
                detailHeight = n0;
            }
        }
        height = detailHeight;
    }
}
