/*
 * Screen listing a group's members from a ContactList model, in a scrollable list built by onLoad.
 * In family 4, command 5 is swallowed, 18 goes to the menu bar, and other commands fall through to
 * the base class.
 */
package unnamed;

import com.valrivel.messaging.Group;

public final class GroupMemberListScreen
  extends BaseScreen {
  private final Group group;
  private final ContactList memberModel;
  private SelectableContainer membersMenu;

  public GroupMemberListScreen(Group group, ContactList memberModel) {
    super("GroupShowMembersScreen", group.name);
    this.group = group;
    this.memberModel = memberModel;
  }

  public final void onLoad() {
    addHeader(true);
    this.membersMenu = new ScrollableChatList(this.memberModel);
    addChild(this.membersMenu);
    setCommands("group_show_members_menu");
    setVisible(true);
  }

  public final void handleCommand(int family, int command, Object data) {
    switch (family)
    {
    case 4:
      switch (command)
      {
      case 5:
        return;
      case 18:
        this.menuBar.handleCommand(4, command, data);
        return;
      }

    default:
      super.handleCommand(family, command, data);
    }
  }

  /**
   * Answers two named queries from the group: an edit payload array holding it, and a Boolean for
   * whether editing is allowed. Other actions go to the base class.
   */
  public final Object invokeAction(String action, Object[] args) {
    if (action.equals("GetGroupShowMembersScreenEditPayload"))
      return new Object[] { this.group };
    if (action.equals("IsGroupShowMembersScreenCanEdit")) {
      // Editing is offered only for an own group whose hasPermission flag is false.
      return new Boolean((this.group.isOwnGroup()) && (!this.group.hasPermission));
    }
    return super.invokeAction(action, args);
  }
}
