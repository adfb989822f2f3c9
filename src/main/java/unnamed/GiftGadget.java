/*
 * Serves as the chat provider registered under "gift" and keeps a shared list of gift
 * transferables. Connection commands are turned into gift screens. The constructor registers for
 * codes 13, 10012 and 7 and posts an upload event for 10012. A 10012/1 reply appends its items to
 * the list. Code 13 drives the user flow: subcode 0 opens the share screen with a copy of the
 * list, 1 attaches the chosen gift to a dialog and asks for message text, and 2 finds a received
 * gift by uri and shows it. Any other code is passed to ChatHandler.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.messaging.Contact;
import com.valrivel.shared.DialogItem;
import com.valrivel.shared.gift.GiftTransferable;

import java.util.Enumeration;
import java.util.Vector;

public final class GiftGadget extends ChatHandler {
    
    /**
     * Static, so all instances share it. Each construction replaces it with an empty Vector,
     * dropping any gifts collected earlier.
     */
    private static Vector gifts;
    
    public GiftGadget() {
        gifts = new Vector();
        App lc = App.getInstance();
        lc.getConnection().register(this, 13);
        lc.getConnection().register(this, 10012);
        lc.getConnection().register(this, 7);
        lc.getUploadController().postEvent(10012, 0, null, 1, 600000);
        ChatHandler.registerProvider("gift", this);
    }
    
    protected final void onAccept() {}
    
    protected final void onCancel() {}
    
    protected final void onRefresh() {}
    
    /**
     * The uri is matched case-insensitively. If no gift matches, a null preview is passed to
     * getImage.
     */
    public final NativeImage createIcon(String uri, int width, int height) {
        CacheStore syscache = App.getInstance().getCacheStore();
        String preview = null;
        // The first gift whose attach uri matches wins.
        for (Enumeration e = gifts.elements(); e.hasMoreElements();) {
            GiftTransferable transferable = (GiftTransferable) e.nextElement();
            if (transferable.getAttachUri().equalsIgnoreCase(uri)) {
                preview = transferable.prevImage;
                break;
            }
        }
        return syscache.getImage(preview, width, height, true, "PNG", 0, false);
    }
    
    public final MenuDescriptor createMenuItem(String uri, Contact contact, String text1) {
        DialogItem dialog = new DialogItem(contact.getGroupType(), contact.getAlias(), null, null, text1, uri);
        // The 13 and 2 here match the code and subcode that handleCommand treats as viewing a
        // received gift, with this DialogItem as the argument.
        return new MenuDescriptor("open gift", 13, 2, dialog);
    }
    
    public final void handleArgs(Object[] args) {
        // The first argument must be a BaseScreen, otherwise the cast throws.
        this.screen = (BaseScreen) args[0];
    }
    
    public final void handleCommand(int code, int subcode, Object args) {
        switch (code) {
          case 10012:
          switch (subcode) {
            case 1: {
                Object[] transfers = (Object[]) args;
                // Items are appended without checking for duplicates, so a repeated delivery lists
                // the same gift twice.
                for (int i = 0; i < transfers.length; i++) gifts.addElement(transfers[i]);
            }
            return;
          }
          return;
          case 13:
            switch (subcode) {
              case 0: {
                // Copies the list into an array, so the share screen gets a snapshot that later
                // additions do not change.
                GiftTransferable[] items = new GiftTransferable[gifts.size()];
                gifts.copyInto(items);
                UiEvents.postScreen("GiftGadget", new Object[]{ new ShareGiftScreen(items, (DialogItem) args) });
                return;
              }
              case 1: {
                // args is a two-element array: the chosen gift first, then the dialog it is
                // attached to.
                Object[] pair = (Object[]) args;
                GiftTransferable giftAttach = (GiftTransferable) pair[0];
                DialogItem dialog = (DialogItem) pair[1];
                // Stores the gift's uri in the dialog; subcode 2 later matches received dialogs
                // against this same uri.
                dialog.attachment = giftAttach.getAttachUri();
                NativeTextBoxScreen screen = new NativeTextBoxScreen("share_item_text_menu", "Enter Message:", giftAttach.displayName);
                screen.data = dialog;
                UiEvents.postAlert("MainGadget", new Object[]{"NewNativeTextBoxScreen", screen});
                return;
              }
              case 2: {
                  GiftTransferable prepared = null;
                  DialogItem dia = (DialogItem) args;
                  for (Enumeration e = gifts.elements(); e.hasMoreElements();) {
                     GiftTransferable gift = (GiftTransferable) e.nextElement();
                     // This match is exact and case-sensitive, unlike the one in createIcon.
                     if (gift.getAttachUri().equals(dia.attachment)) {
                         prepared = gift;
                         break;
                     }
                }
               
                if (prepared == null) {
                    UiEvents.showText("Sorry, we couldn't find the gift.");
                    return;
                }
                
                // The sender is looked up by the dialog's fromName and fromId, and the result is
                // passed on without a null check.
                Contact contact = ((MainApp)App.getInstance()).getContactBook().findContactByNumber(dia.fromName, dia.fromId);
                UiEvents.postScreen("GiftGadget", new Object[]{ new ViewGiftScreen(prepared, contact, dia.text) });
              }
              return;
            }
            return;
          case 7:
            // Only a queued message with code 10012 shows the text. Every case under code 7
            // returns without reaching super.
            if (subcode == 0) {
                QueuedMessage msg = (QueuedMessage) args;
                if (msg.code == 10012) {
                    UiEvents.showText("Sorry, Chatterly was unable to make a data connection to send your messages.");
                }
            }
            return;
        }
        // Only codes other than 10012, 13 and 7 reach the superclass.
        super.handleCommand(code, subcode, args);
    }
    
    public final String getTitle() {
        return "GiftGadget";
    }
}
