/*
 * Lists gifts as thumbnails, each carrying a send-gift entry with the gift and the dialog item and
 * a preview entry with a dialog item whose attachment is the gift's URI. The thumbnail whose URI
 * equals the item's attachment is selected on load. On exit, the menu bar gets a share entry for
 * the selected gift, or none.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.shared.DialogItem;
import com.valrivel.shared.gift.GiftTransferable;

public final class ShareGiftScreen extends BaseScreen {
    private final GiftTransferable[] gifts;
    private final DialogItem item;
    private ScrollableChatList menu;

    public ShareGiftScreen(GiftTransferable[] gifts,
                           DialogItem item) {
        super("ShareGiftScreen",
                                                    "Gifts");
        this.gifts = gifts;
        this.item = item;
    }
    public final void onLoad() {
		addHeader(true);
		menu = new ScrollableChatList((byte)0);
		ItemList items = new ItemList(gifts.length);
		GiftThumbnailItem currentGiftItem = null;
		// Thumbnails are added in the same order as gifts, which onExit relies on when it indexes
		// gifts by the selected index.
		for (int i = 0; i < gifts.length; i++) {
			MenuDescriptor share = new MenuDescriptor("send gift",
					13, 1,
					new Object[] { gifts[i], item });
			DialogItem previewItem;
			previewItem = new DialogItem(item);
			previewItem.attachment = gifts[i]
					.getAttachUri();
			MenuDescriptor preview = new MenuDescriptor("preview",
					13,
					2,
					previewItem);
			GiftThumbnailItem thumb = new GiftThumbnailItem(
					gifts[i], new MenuDescriptor[] {
							share, preview });
			// If several gifts match, the last one is the one selected.
			if (gifts[i].getAttachUri().equals(item.attachment))
				currentGiftItem = thumb;
			items.add(thumb);
		}
		menu
				.setModel(items);
		addChild(menu);
		setMenu(MenuHelper.getInstance()
				.backMenu(), null);
		// The menu bar starts empty; onExit fills it.
		menuBar
				.setMenuDescriptors(null);
		if (currentGiftItem != null) {
			unfocusAll();
			resetSelection();
			selectChild(currentGiftItem);
		}
		setVisible(true);
	}
	public final void paint(GraphicsContext g, int deviceWidth,
                                     int deviceHeight) {
		super.paint(g,
                             deviceWidth,
                             deviceHeight);
	}
	public final void onExit() {
		if (getSelectedIndex() >= 0) {
			// The selected index doubles as the index into gifts.
			GiftTransferable gift = gifts[getSelectedIndex()];
			menuBar
					.setMenuDescriptors(new MenuDescriptor[] { new MenuDescriptor("share "
							+ gift.displayName,
							13, 0,
							new Object[] { gift, item }) });
		} else
			menuBar
					.setMenuDescriptors(null);
	}
}
