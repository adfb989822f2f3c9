/*
 * Draws one forward target as a list bubble with an avatar, an optional kind icon and the target's
 * display name. The constructor picks the images once through initAvatar, and paint repeats that
 * pick while the avatar is still null. Enabled rows use the selectable bubble, which also shows
 * the flagged state; disabled rows use the plain bubble. Row height comes from the same renderer,
 * based on the icon and avatar.
 */
package unnamed;

import com.valrivel.messaging.Contact;
import com.valrivel.messaging.Group;
import com.valrivel.shared.wall.WallTransferrable;

public final class ContactListItem
  extends FlaggedScreen {
  public ForwardItem target;
  private NativeImage avatar;
  private NativeImage icon;

  public ContactListItem(ForwardItem target) {
    this.target = target;
    this.enabled = true;
    setPosition(new MeasuredRowItem(this));
    initAvatar();
    setVisible(true);
  }

  public final void paint(GraphicsContext g, int width, int height) {
    if (this.avatar == null)
      initAvatar();
    if (this.enabled)
      BubbleRenderer.drawSelectableBubble(g, width, height, this.icon, this.avatar, this.target.getDisplayName(), null, this.repaintRequested, 0, this.flagged, 0);
    else
      BubbleRenderer.drawBubble(g, width, height, this.icon, this.avatar, this.target.getDisplayName(), null, this.repaintRequested, 0, 0);
  }

  protected final int getRowHeight(int width) {
    return BubbleRenderer.getBubbleHeight(this.icon, this.avatar);
  }

  /**
   * A target that is not a Contact, Group or WallTransferrable leaves both images unchanged, which
   * on the first call means null.
   */
  private void initAvatar() {
    CommunityManager communityManager = (CommunityManager) App.getInstance().lookup("communities");
    if ((this.target instanceof Contact)) {
      Contact contact = (Contact)this.target;
      this.avatar = StatusIcons.communityImageAt(contact.getCommunityId());
      this.icon = StatusIcons.getKindIcon(contact.getKind());
    } else {
      if ((this.target instanceof Group)) {
        this.avatar = StatusIcons.communityImage(communityManager.findOwnCommunity());
        this.icon = null;
      } else if ((this.target instanceof WallTransferrable)) {
        this.avatar = StatusIcons.communityImage(communityManager.findOwnCommunity());
        this.icon = null;
      }
    }
  }
}
