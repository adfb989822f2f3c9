/*
 * Draws one contact row as a bubble with avatar, status icon, name and, when the row is expanded,
 * its description, and reports the matching row height. getRowHeight and paint take the same
 * enabled and expanded branches. Both add the height of an optional strip of community icons drawn
 * below the bubble. The avatar is looked up either from the contact book's display value or from
 * the contact's raw value, chosen by alternateName. Equality and the hash code come from the
 * wrapped contact.
 */
package unnamed;

import com.valrivel.messaging.Contact;
import com.valrivel.shared.communities.CommunityDescriptor;

/**
 * represents a contact item in a contact list screen
 */
public final class ContactItem extends FlaggedScreen {
  public final Contact contact;
  private final boolean withIcon;
  /**
   * Status icon for the contact's community; it is null when the item is built without icons, and
   * paint retries the load while it stays null.
   */
  private NativeImage icon;
  public boolean highlighted;
  public boolean disabled;
  /**
   * When set, the avatar lookup uses the contact book's display value instead of the contact's raw
   * value.
   */
  public boolean alternateName;
  private ContactBook contactBook;

  public ContactItem(final Contact contact, boolean withIcon) {
    this.contact = contact;
    setPosition(new ContactRowLayout(this));
    this.withIcon = withIcon;
    // loadStatusIcon reads withIcon, so withIcon has to be assigned first.
    this.icon = loadStatusIcon();
    this.contactBook = App.getInstance().getContactBook();
    this.setVisible(true);
  }

  /**
   * Reserves 18 extra pixels for a strip of community icons. This applies only with alternateName,
   * community 8, at least one data key, and a status icon.
   */
  private int getCommunityIconsWidth() {
    int communityIconsWidth = 0;
    App.getInstance();
    
    if (alternateName && contact.getCommunityId() == 8 && contact.getDataKeys() != null && contact.getDataKeys().length != 0
                && icon != null) {
      communityIconsWidth = 18;
    }
    return communityIconsWidth;
  }

  /**
   * This must follow the same branches as paint. Rows are expanded only when not disabled
   * and focused or highlighted with a description. Outside check-box mode the description is clipped to
   * 4 lines.
   */
  protected final int getRowHeight(int width) {
    int communityIconsWidth = 0;
    communityIconsWidth += this.getCommunityIconsWidth();
    NativeImage ni = AvatarLoader.loadAvatar(this.alternateName ? contactBook.getDisplayValue(
        contact, true) : contact.getValue());
    if (!disabled && (repaintRequested || highlighted)) {
      String description = contact.getDescription();
      if (description != null && description.length() > 0) {
        if (enabled) {
          return BubbleRenderer.getTextBubbleHeight(ni, icon,
              contact.getDescription(), width)
              + communityIconsWidth;
        }
        return BubbleRenderer.measureTextBubble(ni, icon,
            contact.getDescription(), width, 4)
            + communityIconsWidth;
      }
      return BubbleRenderer.getBubbleHeight(ni, icon) + communityIconsWidth;
    }
    return BubbleRenderer.getBubbleHeight(ni, icon) + communityIconsWidth;
  }

  private NativeImage loadStatusIcon() {
    if (this.withIcon) {
      return (StatusIcons.communityImageAt(contact.getCommunityId()));
    }
    return null;
  }

  public final void paint(GraphicsContext g, int width, int height) {
    NativeImage ni = AvatarLoader.loadAvatar(this.alternateName ? contactBook.getDisplayValue(
        contact, true) : contact.getValue());
    if (icon == null) {
      icon = loadStatusIcon();
    }
    int communityIconsWidth = 0;
    communityIconsWidth += this.getCommunityIconsWidth();
    if (communityIconsWidth != 0) {
      // The strip sits inside the last 18 pixels of the row: with height 60, icons are drawn at y
      // = 60 - 18 + 8 = 52.
      int iconY = height - communityIconsWidth + 8;
      // Icons start right of the avatar, using the default avatar size when no avatar loaded; a
      // 32-pixel avatar puts the first icon at x = 3 + 32 + 6 = 41.
      int xcoord = 3 + (ni == null ? AvatarLoader.getAvatarSize() : ni.getWidth()) + 6;
      for (int i = 0; i < contact.getDataKeys().length; ++i) {
        String key = contact.getDataKeys()[i];
        // Null keys, unknown communities and communities without an image are skipped without
        // advancing x, so they leave no gaps.
        if (key == null)
          continue;
        CommunityDescriptor community;
        NativeImage communityIcon = null;
        CommunityManager communityManager = (CommunityManager) App.getInstance()
            .lookup("communities");
        community = communityManager.findByName(key);
        if (community != null) {
          communityIcon = StatusIcons.communityImage(community);
        }
        if (communityIcon == null)
          continue;
        g.drawImage(communityIcon, xcoord, iconY, 6);
        // Each drawn icon moves the next one right by its own width plus a 2-pixel gap.
        xcoord += communityIcon.getWidth() + 2;
      }
    }
    // The description is passed only when the row is expanded and the description is non-empty;
    // otherwise each branch draws the name alone. Every branch gets the height minus the strip.
    // enabled chooses the selectable bubble, which also receives the flagged state.
    if (!disabled && (repaintRequested || highlighted)) {
      String description = contact.getDescription();
      if (description != null && description.length() > 0) {
        if (enabled) {
          BubbleRenderer.drawSelectableBubble(g, width, height - communityIconsWidth, ni,
              icon, contact.getDisplayName(), description, repaintRequested,
              4, flagged, communityIconsWidth);
        }
        else {
          BubbleRenderer.drawBubble(g, width, height - communityIconsWidth, ni,
              icon, contact.getDisplayName(), description, repaintRequested,
              4, communityIconsWidth);
        }
      }
      else if (enabled) {
        BubbleRenderer.drawSelectableBubble(g, width, height - communityIconsWidth, ni,
            icon, contact.getDisplayName(), null, repaintRequested,
            4, flagged, communityIconsWidth);
      }
      else {
        BubbleRenderer.drawBubble(g, width, height - communityIconsWidth, ni,
            icon, contact.getDisplayName(), null, repaintRequested,
            4, communityIconsWidth);
      }
    }
    else if (this.enabled) {
      BubbleRenderer.drawSelectableBubble(g, width, height - communityIconsWidth, ni,
          icon, contact.getDisplayName(), null, repaintRequested,
          4, flagged, communityIconsWidth);
    }
    else {
      BubbleRenderer.drawBubble(g, width, height - communityIconsWidth, ni, icon,
          contact.getDisplayName(), null, repaintRequested,
          4, communityIconsWidth);
    }
  }

  /**
   * An item also equals the bare Contact it wraps, so a comparison against the contact itself
   * matches.
   */
  public final boolean equals(Object obj) {
    if (obj instanceof ContactItem) {
      return ((ContactItem) obj).contact.equals(contact);
    }
    else if (obj instanceof Contact) {
      return contact.equals(obj);
    }
    return false;
  }

  /**
   * Consistent with equals between two items, since both use the wrapped contact.
   */
  public final int hashCode() {
    return contact.hashCode();
  }

}
