/*
 * Shows one group as a title bar with its name and, if showAccess is set, a Public or Private
 * label. While repaintRequested is set, the row grows to two lines with the owner name.
 * DynamicHeightLayout reads computeRowHeight on each height query, so the height follows that
 * flag. Selection modes 1 and 2 send an event, and mode 5 opens the options menu.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.messaging.Group;

public final class GroupItem extends SelectionScreen {
  /**
   * The wider of the two label widths, measured once by the first item built and shared by all, so
   * the right column keeps one width whichever label shows.
   */
  private static int publicLabelWidth;
  public Group group;
  public boolean showAccess;

  public GroupItem(Group group, MenuDescriptor[] menus) {
    super(menus);
    this.group = group;
    setPosition(new DynamicHeightLayout(this, computeRowHeight()));
    this.setVisible(true);
    if (publicLabelWidth == 0) {
      publicLabelWidth = Math.max(BubbleRenderer.smallFont.stringWidth("Public"),
          BubbleRenderer.smallFont.stringWidth("Private"));
    }
  }

  /**
   * A focused row is expanded and shows the owner name as its body.
   */
  final int computeRowHeight() {
    return repaintRequested ? BubbleRenderer.getTitleAndSubtitleHeight() : BubbleRenderer
        .getTitleBarHeight();
  }

  public final void paint(GraphicsContext g, int width, int height) {
    String title = group.name;
    String body = group.ownerName;
    String rightText = group.isPublic ? "Public"
        : "Private";
    if (!showAccess) {
      rightText = null;
    }
    if (repaintRequested) {
      BubbleRenderer.drawTwoLineTitleBar(g, width, height, title, body,
          rightText, publicLabelWidth);
    }
    else {
      BubbleRenderer.drawTitleBar(g, width, height, title, rightText,
          publicLabelWidth);
    }
  }

  protected final void onSelect(int mode) {
    // Any other mode is ignored.
    switch (mode) {
      case 1: {
        Component.sendEventWithArg(5, 1, null,
            10);
        break;
      }
      case 2: {
        Component.sendEventWithArg(5, 0, null,
            10);
        break;
      }
      case 5: {
        openOptionsMenu();
        break;
      }
    }
  }

  public final boolean equals(Object obj) {
    if (obj instanceof GroupItem) {
      return ((GroupItem) obj).group.equals(group);
    }
    if (obj instanceof Group) {
      return group.equals(obj);
    }
    return false;
  }

  public final int hashCode() {
    return super.hashCode();
  }

  /**
   * Builds the single "open" entry, whose parameters name the group chat screen and carry this
   * group.
   */
  public static MenuDescriptor[] buildMenus(Group group) {
    MenuDescriptor menuOpen = new MenuDescriptor("open",
    		6, 6, new Object[] { "MainGadget", new Object[] { "GroupChatScreen", group,
                  null } });
    return new MenuDescriptor[] { menuOpen };
  }

}
