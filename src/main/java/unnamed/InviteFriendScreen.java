/*
 * Shows a form with a friend-name field and a phone field, and maps its LCDUI commands to menu
 * items loaded from a styles resource. The constructor loads the ScreenCommands by screen name and
 * wires them to the app's actions. onLoad builds the form and one Command per item, keeping a
 * Command-to-MenuItem map that commandAction uses to dispatch. The "InviteFriendScreenAction"
 * action builds a contact in community 4 from the field values, uploads it and leaves the screen.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuItem;
import com.valrivel.client.framework.model.menu.ScreenCommands;
import com.valrivel.messaging.Contact;
import com.valrivel.shared.communities.CommunityDescriptor;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class InviteFriendScreen extends DisplayableScreen {
    /**
     * Filled by onLoad and keyed by the Command objects created there; commandAction reads it.
     */
    private Hashtable menuItems;
    private Form form;
    private TextField nameField;
    private TextField phoneField;
    private final ScreenCommands commands;
    private final String title;
    
    public final void onLoad() {
        form = new Form(title);
        super.displayable = form;
        nameField = new TextField("Friend name", "", 20, TextField.ANY);
        phoneField = new TextField("Phone", "", 15, TextField.PHONENUMBER);
        form.append(nameField);
        form.append(phoneField);
        MenuItem[] items = ScreenCommands.toMenuItems(commands.items);
        int n = 0;
        while (n < items.length) {
            Command cmd = new Command(items[n].label, Command.ITEM, 0);
            menuItems.put(cmd, items[n]);
            super.displayable.addCommand(cmd);
            ++n;
        }
        MenuItem finishItem;
        // The back item becomes a CANCEL command only if it exists and is enabled.
        if ((finishItem = commands.backItem) != null && finishItem.isEnabled()) {
            Command c = new Command(finishItem.label, Command.CANCEL, 0);
            menuItems.put(c, finishItem);
            super.displayable.addCommand(c);
        }
        super.displayable.setCommandListener(this);
    }
    
    public InviteFriendScreen(String screen, String title) {
        super("InviteFriendScreen");
        commands = (ScreenCommands) App.getInstance().getStyles().getResource(screen);
        commands.setListener(App.getInstance().actions);
        this.title = title;
        menuItems = new Hashtable();
    }
    
    public final Object invokeAction(String action, Object[] args) {
        if (action.equals("InviteFriendScreenAction")) {
            // Needs a community with id 4 to have been delivered already, because the contact's
            // community id is read from that descriptor.
            CommunityDescriptor desc = ((CommunityManager) App.getInstance().lookup("communities")).findById(4);
            // The field values are read when the action runs, so onLoad must have created the
            // fields first.
            Contact temp = new Contact(nameField.getString(), phoneField.getString(), desc.getId());
            App.getInstance().getUploadController().postEvent(10001, 4, new Object[] { temp }, 1, 15000L);
            Component.sendEvent(3, 5, temp);
            UiEvents.popScreen();
            return null;
        }
        return super.invokeAction(action, args);
    }
    
    public final void commandAction(Command cmd, Displayable displayable) {
        // A Command that onLoad did not create has no mapped item and is ignored.
        MenuItem item = (MenuItem) menuItems.get(cmd);
        if (item != null) {
            // The item's event is dispatched on the connection before onSelected runs.
            if (item.hasEvent()) App.getInstance().getConnection().dispatch(item.eventType, item.eventCode, item.getEventData());
            item.onSelected();
        }
    }
}
