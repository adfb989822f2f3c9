/*
 * Shows a received gift: a header, an optional "From" line with the sender's name, the gift's
 * animation, the optional message, then a back menu and an Options submenu that forwards the
 * gift's attach URI with the message.
 */
package unnamed;

import com.valrivel.messaging.Contact;
import com.valrivel.shared.gift.GiftTransferable;

public final class ViewGiftScreen extends BaseScreen {
    private final String message;
    private final Contact sender;
    private final GiftTransferable gift;

    public ViewGiftScreen(GiftTransferable gift, Contact sender, String text) {
        super("ViewGiftScreen", gift.displayName);
        this.gift = gift;
        this.sender = sender;
        this.message = text;
    }

    public final void onLoad() {

        addHeader(true);

        // Without a sender the animation is the first child after the header.
        if (this.sender != null) {
            String label = "From " + this.sender.getDisplayName();
            TextItem header = new TextItem(label, -100, 0, false);
            header.centered = true;
            header.getPosition().paddingLeft = 2;
            header.getPosition().marginTop = 2;
            addChild(header);
        }

        // Always added, between the sender line and the message.
        addChild(new BigImage(gift.animImage, gift.frames));

        // A null message adds no text item but is still passed to the forward menu.
        if (this.message != null) {
            TextItem text = new TextItem(this.message, -100, 0, true);
            text.centered = true;
            text.getPosition().paddingLeft = 2;
            text.getPosition().marginTop = 2;
            addChild(text);
        }

        setMenu(MenuHelper.getInstance().backMenu(), MenuHelper.createSubMenu("Options", MenuHelper.forwardMenuFor(this.gift.getAttachUri(), this.message)));
    }
}
