/*
 * Lets the user tick which contacts belong to a group. The model shows contacts with check boxes.
 * Each activation starts the model, flags the rows of current members and registers for connection
 * events; deactivation stops the model and unregisters. Typing in the Find field refilters the
 * list. Connection event family 10, command 5 sends the whole ticked state to the upload
 * controller and closes the screen.
 */
package unnamed;

import com.valrivel.messaging.Contact;
import com.valrivel.messaging.ContactId;
import com.valrivel.messaging.Group;

public final class GroupMembersScreen extends BaseScreen {
  private final Group group;
  private final FilteredContactModel members;
  private SelectableContainer list;
  private static final Boolean DEFAULT_OPTION = Boolean.FALSE;

  public GroupMembersScreen(Group group) {
    super("GroupEditMembersScreen", "Add Member");
    this.group = group;
    this.members = new FilteredContactModel(2052, null, 1);
    members.showCheckBoxes();
  }

  public final void onLoad() {
    addHeader(true);
    addPlainLabel("Find: ");

    list = new ScrollableChatList(members);
    list.setTitle("Loading...");
    addChild(list);

    setCommands("group_edit_members_menu");
    
    setVisible(true);
  }

  public final void setActive(boolean active) {
    super.setActive(active);
    if (active) {
      members.start();
      for (int i = 0; i < this.group.members.size(); ++i) {
        ContactId memberId = (ContactId)this.group.members.elementAt(i);
        int gi = this.members.indexOf(memberId);
        // A member absent from the filtered model returns -1 and is left alone.
        if (gi != -1) {
          ((ContactItem)this.members.get(gi)).markFlagged();
        }
      }

      App.getInstance().getConnection().register(this, 10, 5);
    }
    else {
      this.members.stop();
      App.getInstance().getConnection().unregister(this);
    }
  }

  public final void paint(GraphicsContext g, int width, int height) {
    // The status text and the empty-list title are refreshed on every paint rather than when the
    // data changes.
    FriendChatScreen.updateStatusText(this.labelItem, (ScrollableChatList)this.list);
    if (this.list.isEmpty()) {
      this.list.setTitle("You currently have no contacts in your Chatloop friend list. Add friends and share the fun");
    }
    super.paint(g, width, height);
  }

  public final void handleCommand(int family, int command, Object data) {
    switch (family) {
      case 4: {
        switch (command) {
          case 5: {
            FlaggedScreen sel = (FlaggedScreen)this.list.getSelectedChild();
            if (sel != null) {
              sel.toggleFlag();
              Component.goBack();
              return;
            }
            break;
          }
          case 7: {
            return;
          }
          case 8:
          case 9:
          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 20: {
            // Editing keys go to the Find input. The filter is then reapplied from its text, and
            // focus is reset by selecting the first focusable child and stepping once forward.
            TextInputComponent input = this.labelItem.input;
            input.handleCommand(4, command, data);
            members.setFilterName(input.getText());
            this.selectFirstFocusable();
            this.selectNextFocusable();
            Component.goBack();
            return;
          }
          default: {
            super.handleCommand(family, command, data);
            break;
          }
        }
        break;
      }
      case 10: {
        if (command == 5) {
          // Three parallel arrays with one slot per contact in the model: with 3 contacts, index 1
          // of each holds the second contact's alias, group type and ticked flag.
          String[] names = new String[this.members.size()];
          Boolean[] toEdit = new Boolean[names.length];
          String[] communities = new String[names.length];
          for (int i = 0; i < this.members.size(); ++i) {
            ContactItem component = (ContactItem) this.members.get(i);
            Contact contact = component.contact;
            names[i] = contact.getAlias();
            communities[i] = contact.getGroupType();
            toEdit[i] = component.isFlagged() ? Boolean.TRUE : Boolean.FALSE;
          }
          Object[] messageParams = new Object[] { this.group.id,
              this.group.name, communities, names, toEdit, DEFAULT_OPTION };
          // Every contact in the model is sent, ticked or not, together with the group id and name
          // and DEFAULT_OPTION.
          App.getInstance().getUploadController().postEvent(10006,
                  5, messageParams, 1, 60000L);
          UiEvents.popScreen();
          return;
        }
        break;
      }
      default: {
        super.handleCommand(family, command, data);
        break;
      }
    }
  }
}
