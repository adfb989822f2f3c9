/*
 * Shows one community as a list row drawn as a bubble: a status icon, the community's own image
 * and its name. The status icon and the text depend on whether ContactManager reports the
 * community as active. An active community shows two style images and "Adding <name>" in place of
 * the bare name.
 */
package unnamed;

import com.valrivel.shared.communities.CommunityDescriptor;

public final class CommunityItem extends FlaggedScreen {
    public final CommunityDescriptor community;
    /**
     * Loaded in the constructor; paint tries again while it is still null.
     */
    private NativeImage icon;

    public CommunityItem(CommunityDescriptor community) {
        this.community = community;
        setPosition(new CommunityRowLayout(this));
        icon = StatusIcons.communityImage(this.community);
        setVisible(true);
    }

    protected final int getRowHeight(int width) {
        // The row height depends on both images, so it follows the active state as well.
        return BubbleRenderer.getBubbleHeight(selectIcon(), icon);
    }

    public final void paint(GraphicsContext g, int width, int height) {
        NativeImage socialIcon = selectIcon();
        String displayText;
        if (ContactManager.isCommunityActive(community)) {
            // The %0 placeholder in the template takes the community's display name.
            displayText = TextUtils.format(new Object[]{
                    "Adding %0",
                    community.getDisplayName()
            });
        } else {
            displayText = community.getDisplayName();
        }

        App.getInstance();
        if (icon == null) {
            icon = StatusIcons.communityImage(community);
        }
        BubbleRenderer.drawBubble(g, width, height, socialIcon, icon, displayText, null, repaintRequested, 0, 0);
    }

    private NativeImage selectIcon() {
        ResourceProvider styles = App.getInstance().getStyles();
        NativeImage pendingIcon;
        // Style image 35 marks an active community, and image 41 any other.
        if (ContactManager.isCommunityActive(community)) {
            pendingIcon = styles.getImageById(35);
        } else {
            pendingIcon = styles.getImageById(41);
        }
        return pendingIcon;
    }

    public final boolean equals(Object other) {
        return super.equals(other);
    }

    public final int hashCode() {
        return super.hashCode();
    }
}
