/*
 * Draws one wall post as a row and opens its options menu. The inherited repaintRequested flag
 * chooses the layout. When it is set, paint draws an expanded card with title, age and detail
 * lines; otherwise it draws a compact avatar-and-title row, and getRowHeight returns the height
 * that matches. The poster's contact, avatar and attachment thumbnail are resolved lazily in paint
 * and kept once found, and the text row held as the layout object supplies the label, title and
 * details. onSelect builds the menu according to whether the poster is in the contact book and
 * whether the post has an attachment.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.client.system.contacts.IdentityContact;
import com.valrivel.messaging.Contact;
import com.valrivel.shared.theme.Theme;
import com.valrivel.shared.wall.WallPostTransferrable;
import com.valrivel.shared.wall.WallTransferrable;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WallPostGadget extends SelectionScreen {
    /**
     * The fonts are static and each constructor call assigns them again, so all instances share
     * the most recent lookup.
     */
    static TextMeasurer fontTitle;
    private static TextMeasurer fontDate;
    static TextMeasurer fontBody;
    private static Theme defaultTheme;
    Contact contact;
    /**
     * Loaded on the first paint after contact is known, then kept.
     */
    private NativeImage avatarImage;
    /**
     * Loaded on paint while it is null, so a load that returns null is tried again on later
     * paints.
     */
    private NativeImage attachmentImage;
    public final WallPostTransferrable post;
    private final String attachmentUrl;
    private final WallTransferrable wall;

    public WallPostGadget(WallTransferrable wall, WallPostTransferrable post) {
        this.wall = wall;
        this.post = post;
        ResourceProvider ui = App.getInstance().getStyles();
        fontTitle = ui.getFontById(18);
        fontDate = ui.getFontById(30);
        fontBody = ui.getFontById(21);
        // Built once and shared by every instance. paint falls back to it when
        // WallModule.findTheme returns no theme for the wall.
        if (defaultTheme == null) {
            int primary = Resources.getColor(80);
            int accent = Resources.getColor(80);
            int border = Resources.getColor(47);
            int bg = Resources.getColor(51);
            int textC = Resources.getColor(47);
            defaultTheme = new Theme("default", primary, accent, border, bg, textC);
        }
        // Null if the poster is not in the contact book yet; paint and onSelect look it up again.
        contact = findContact(this.post.poster, this.post.community);
        attachmentUrl = post.attachment;
        // The position must stay a TextRowItem, because paint and getRowHeight cast getPosition()
        // to it.
        TextRowItem item = new TextRowItem(this);
        setPosition(item);
    }

    private static Contact findContact(String poster, String community) {
        MainApp app = (MainApp) App.getInstance();
        return app.getContactBook().findContactByNumber(poster, community);
    }

    public final void paint(GraphicsContext g, int width, int height) {
        if (contact == null) {
            contact = findContact(post.poster, post.community);
            // The row's text is reloaded for this width once the contact is first found.
            if (contact != null) {
                TextRowItem stats = (TextRowItem) getPosition();
                stats.loadText(width);
            }
        }
        // Looked up by wall title on every paint; a null result falls back to defaultTheme.
        Theme theme = WallModule.findTheme(wall.title);
        if (avatarImage == null && contact != null) {
            avatarImage = AvatarLoader.loadAvatar(contact.getImage());
        }
        if (attachmentUrl != null && attachmentImage == null) {
            int thumbSize = AvatarLoader.getAvatarSize();
            attachmentImage = ChatHandler.loadImage(attachmentUrl, thumbSize, thumbSize);
        }

        Theme t = theme != null ? theme : defaultTheme;

        // A marked row draws expanded, and getRowHeight gives it the taller height so the extra
        // lines fit.
        if (repaintRequested) {
            int primary = t.primaryColor;
            g.setColor(t.borderWidth);
            g.fillRoundRect(0, 0, width, height, 10, 10);
            int inset = 8;
            int border = width - inset;
            g.setColor(Resources.getColor(53));
            // The inner panel is inset by 4 on each side. For width 240 it starts at 4 and is 232
            // wide, after which border drops to 228.
            g.fillRect(inset / 2, inset / 2, border, height - inset);
            border -= inset / 2;
            int avatarSize = AvatarLoader.getAvatarSize();

            if (avatarImage != null) {
                g.drawImage(avatarImage, inset, inset, 0);
            }

            int attachInset = 4;
            if (attachmentImage != null) {
                // The thumbnail is anchored by its bottom-left corner, 8 above the bottom edge, in
                // the same column as the avatar.
                g.drawImage(attachmentImage, inset, height - attachInset - attachInset, Graphics.LEFT | Graphics.BOTTOM);
            }

            // Text goes to the right of the avatar column. With avatar size 40 and width 240,
            // contentLeft is 48 and contentWidth is 188, and text starts at 52 after the extra 4.
            int contentLeft = avatarSize + inset;
            int contentWidth = border - avatarSize;

            g.setColor(Resources.getColor(52));
            g.fillRoundRect(contentLeft + 1, attachInset + 1, contentWidth - 2, height - inset - 2, 10, 10);
            contentLeft += attachInset;
            TextRowItem stats = (TextRowItem) getPosition();
            int cursorY = inset;
            g.setColor(primary);
            g.setFont(fontTitle);
            g.drawString(stats.readLabel(width), contentLeft, cursorY, 0);
            cursorY += fontTitle.font.getHeight();

            if (post.timestamp > 0) {
                // The full "Posted … ago" text is used when it fits in the width from
                // TextRowItem.offsetFor; otherwise the shorter "… old" form is truncated to that
                // width.
                int right = TextRowItem.offsetFor(width);
                g.setFont(fontDate);
                String dateText = StringPair.timeAgo(post.timestamp);
                String dateLabel = "Posted " + dateText + " ago";
                if (fontDate.stringWidth(dateLabel) > right) {
                    String shortLabel = dateText + " old";
                    dateLabel = TextUtils.truncate(shortLabel, right, fontDate, true);
                }
                g.drawString(dateLabel, contentLeft, cursorY, 0);
            }
            // The date line's height is reserved even without a timestamp. This keeps the detail
            // lines in place and matches getRowHeight, which always counts it.
            cursorY += fontDate.font.getHeight();

            String[] extras;
            // Each detail string takes one body-font line.
            if ((extras = stats.details) != null) {
                g.setFont(fontBody);
                for (int r = 0; r < extras.length; r++) {
                    g.drawString(extras[r], contentLeft, cursorY, 0);
                    cursorY += fontBody.font.getHeight();
                }
            }
        } else {
            int highlight = t.accentColor;
            g.setColor(t.borderWidth);
            g.fillRoundRect(0, 0, width, height, 10, 10);
            int inset = 8;
            g.setColor(Resources.getColor(53));
            g.fillRect(inset / 2, inset / 2, width - inset, height - inset);
            int avatarSize = AvatarLoader.getAvatarSize();
            // Text starts to the right of the avatar: 8 + 40 + 4 = 52 for avatar size 40.
            int left = inset + (avatarSize + inset / 2);
            if (avatarImage != null) {
                g.drawImage(avatarImage, inset, height / 2, Graphics.LEFT | Graphics.VCENTER);
            }
            int cursorY = inset;
            TextRowItem stats = (TextRowItem) getPosition();
            g.setColor(highlight);
            g.setFont(fontTitle);
            g.drawString(stats.readLabel(width), left, cursorY, 0);
            cursorY += fontTitle.font.getHeight();
            // Whether a message exists decides if the second line is drawn, but the text drawn is
            // the row's title.
            if (post.message != null) {
                g.setFont(fontBody);
                g.drawString(stats.title, left, cursorY, 0);
            }
        }
    }

    protected final void onSelect(int id) {
        // Id 5 builds and opens the options menu; ids 1 and 2 send event 5 with codes 1 and 0.
        switch (id) {
            case 5: {
                // The lookup is tried again, since the poster may have been added after
                // construction.
                if (contact == null) {
                    contact = findContact(post.poster, post.community);
                }
                Contact target = contact;
                String attachment = post.attachment;
                String message = post.message;
                MenuDescriptor[] menu;
                // Without a contact, the menu is null.
                if (target == null) {
                    menu = null;
                } else {
                    MenuHelper.prepare();
                    Vector items = new Vector();
                    ContactBook contacts = App.getInstance().getContactBook();
                    MenuDescriptor postItem = MenuHelper.postItem(message, attachment);
                    // A known contact always gets the chat, wall, call and profile items, and with
                    // an attachment these are joined by the post items and a details item.
                    // callMenuItem and wallMenuItem return null outside community id 8, and those
                    // nulls go into the array unchanged.
                    if (contacts.isContact(target)) {
                        if (attachment != null) {
                            items.addElement(MenuHelper.contactPostItem(target, message, attachment));
                            items.addElement(chatMenuItem(target));
                            items.addElement(wallMenuItem(target));
                            items.addElement(callMenuItem(target));
                            items.addElement(profileMenuItem(target));
                            items.addElement(postItem);
                            items.addElement(MenuHelper.toMenuItem(
                                    MenuHelper.postDetails(target, wall, message, attachment, post.timestamp)));
                        } else {
                            items.addElement(chatMenuItem(target));
                            items.addElement(wallMenuItem(target));
                            items.addElement(callMenuItem(target));
                            items.addElement(profileMenuItem(target));
                        }
                        menu = new MenuDescriptor[items.size()];
                        items.copyInto(menu);
                    } else if (attachment == null) {
                        menu = null;
                    } else {
                        items.addElement(MenuHelper.contactPostItem(target, message, attachment));
                        if (!(target instanceof IdentityContact)) {
                            items.addElement(profileMenuItem(target));
                        }
                        items.addElement(postItem);
                        menu = new MenuDescriptor[items.size()];
                        items.copyInto(menu);
                    }
                }
                // The menu, which may be null, is set before the options menu opens.
                setMenuDescriptors(menu);
                openOptionsMenu();
                break;
            }
            case 1:
                Component.sendEventWithArg(5, 1, null, 10);
                break;
            case 2:
                Component.sendEventWithArg(5, 0, null, 10);
                break;
        }
    }

    /**
     * This must mirror paint. Expanded: title + date + 16 + one body line per detail, so 20 + 16 +
     * 16 + 3 × 18 = 106; this reads details.length, so details must be set. With an attachmentUrl the
     * height is at least 8 + avatar + 4 + attachment + 8, so 100 for two 40px images. Compact: the
     * larger of the avatar image height and the avatar size, plus 16, so 56 for 40.
     */
    public final int getRowHeight(int width) {
        int height;
        // Both branches must follow paint; the expanded branch reads the same details array that
        // paint draws.
        if (repaintRequested) {
            TextRowItem stats = (TextRowItem) getPosition();
            int extraLines = stats.details.length;
            height = fontTitle.font.getHeight() + fontDate.font.getHeight();
            int inset = 8;
            height += inset + inset / 2 + inset / 2;
            height += extraLines * fontBody.font.getHeight();
            // With an attachment, the row is at least tall enough for the avatar and thumbnail
            // stacked. Loaded image heights are used once available, so the height can change
            // after the images load.
            if (attachmentUrl != null) {
                height = Math.max(height, inset + (avatarImage != null ? avatarImage.getHeight() : AvatarLoader.getAvatarSize())
                        + inset / 2 + (attachmentImage != null ? attachmentImage.getHeight() : AvatarLoader.getAvatarSize())
                        + inset / 2 + inset / 2);
            }
        } else {
            // Compact rows use the taller of the loaded avatar and the nominal avatar size.
            height = Math.max(avatarImage != null ? avatarImage.getHeight() : 0, AvatarLoader.getAvatarSize())
                    + 8 + 4 + 4;
        }
        return height;
    }

    private static MenuDescriptor profileMenuItem(Contact contact) {
        // The intent names the target gadget and a nested screen name, with the contact as its
        // argument.
        Object[] intent = {
                "MainGadget",
                new Object[]{"ContactProfileScreen", contact, null}
        };
        return new MenuDescriptor("profile", 6, 6, intent);
    }

    private static MenuDescriptor chatMenuItem(Contact contact) {
        Object[] intent = {
                "MainGadget",
                new Object[]{"ChatScreen", contact, null}
        };
        return new MenuDescriptor("chat", 6, 6, intent);
    }

    private static MenuDescriptor callMenuItem(Contact contact) {
        MenuDescriptor menu;
        // Only contacts whose community, found by their group type, has id 8 get a call item. The
        // number dialled is the alias with a leading plus, as a tel: URI.
        if (contact != null && ((CommunityManager) App.getInstance()
                .lookup("communities")).findByName(contact.getGroupType()).getId() == 8) {
            String digits = contact.getAlias();
            String phoneNumber = '+' + digits;
            menu = new MenuDescriptor("call", 6, 3, new Object[]{
                    "tel:" + phoneNumber,
                    "Can't call"
            });
        } else {
            menu = null;
        }
        return menu;
    }

    private static MenuDescriptor wallMenuItem(Contact contact) {
        MenuDescriptor item;
        // Uses the same community test as callMenuItem. The screen arguments are packed for
        // WallModule, and the alias is passed as the wall id.
        if (contact != null && ((CommunityManager) App.getInstance()
                .lookup("communities")).findByName(contact.getGroupType()).getId() == 8) {
            String id = contact.getAlias();

            Object[] intent = {
                    "WallScreen",
                    id,
                    null
            };
            intent = UiEvents.packArgs("WallModule", intent);
            item = new MenuDescriptor("wall", 6, 6, intent);
        } else {
            item = null;
        }
        return item;
    }
}
