package unnamed;

import com.valrivel.messaging.Group;

public final class GroupShowMembersScreen
  extends BaseScreen {
  private final Group group;
  private final ContactList memberModel;
  private SelectableContainer membersMenu;

  public GroupShowMembersScreen(Group paramGroup, ContactList paramContactList) {
    super("GroupShowMembersScreen", paramGroup.name);
    this.group = paramGroup;
    this.memberModel = paramContactList;
  }

  public final void onLoad() {
    addTextItem(true);
    this.membersMenu = new ScrollableChatList(this.memberModel);
    addChild(this.membersMenu);
    setCommands("group_show_members_menu");
    setVisible(true);
  }

  public final void handleCommand(int paramInt1, int paramInt2, Object paramObject) {
    switch (paramInt1)
    {
    case 4:
      switch (paramInt2)
      {
      // Command 5 is consumed here. Group-4 codes other than 5 and 18 fall through to the default
      // branch and reach the superclass.
      case 5:
        return;
      case 18:
        this.menuBar.handleCommand(4, paramInt2, paramObject);
        return;
      }

    default:
      super.handleCommand(paramInt1, paramInt2, paramObject);
    }
  }

  public final Object invokeAction(String paramString, Object[] paramArrayOfObject) {
    if (paramString.equals("GetGroupShowMembersScreenEditPayload"))
      return new Object[] { this.group };
    if (paramString.equals("IsGroupShowMembersScreenCanEdit")) {
      // Editing is offered only for an own group whose hasPermission flag is false.
      return new Boolean((this.group.isOwnGroup()) && (!this.group.hasPermission));
    }
    return super.invokeAction(paramString, paramArrayOfObject);
  }
}
