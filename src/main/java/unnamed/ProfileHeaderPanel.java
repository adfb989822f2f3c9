/*
 * Paints a profile header for one contact from the contact book. It draws a blue frame between two
 * corner images, a filled inner panel with a grey bottom rule, the avatar at the left, and then
 * the display name and up to two wrapped description lines. The fonts are chosen once in the
 * constructor and decide the fixed height.
 */
package unnamed;

import com.valrivel.messaging.Contact;

public final class ProfileHeaderPanel extends Component {
	private TextMeasurer nameFont;
	private TextMeasurer statusFont;

	public ProfileHeaderPanel() {
		nameFont = App.getInstance().getStyles().getFontById(33);
		statusFont = App.getInstance().getStyles().getFontById(36);
		// The text block is 5 top padding, one name line, two status lines and 2 bottom padding.
		// With a 16 px name font and a 14 px status font that is 5+16+28+2 = 51, and the panel
		// takes the larger of this and the avatar block.
		int th = 5 + nameFont.font.getHeight() + (statusFont.font.getHeight() << 1) + 2;
		int nh = 5 + AvatarLoader.getAvatarSize() + 2;
		setPosition(new SizedLayout(-100, Math.max(nh, th)));
	}

	public final void paint(GraphicsContext gc, int w, int h) {
		NativeImage startImg = Resources.getImage(29);
		NativeImage endImg = Resources.getImage(30);
		Contact person = App.getInstance().getContactBook().findIdentity(8);
		gc.setColor(48, 128, 240);
		// The blue band fills the top strip between the two corner images; the side strips below
		// are filled next, so together they frame the inner panel.
		gc.fillRect(startImg.getWidth(), 0, w - startImg.getWidth() - endImg.getWidth(), startImg.getHeight());
		gc.drawImage(startImg, 0, 0, 0);
		gc.drawImage(endImg, w, 0, 24);
		gc.fillRect(0, startImg.getHeight(), startImg.getWidth(), h - startImg.getHeight());
		gc.fillRect(w - endImg.getWidth(), endImg.getHeight(), endImg.getWidth(), h - endImg.getHeight());
		gc.setColor(Resources.getColor(53));
		// The inner fill stops one pixel short of the bottom so the grey line drawn next stays
		// visible.
		gc.fillRect(startImg.getWidth(), startImg.getHeight(), w - startImg.getWidth() - endImg.getWidth(), h - startImg.getHeight() - 1);
		gc.setColor(179, 179, 179);
		gc.drawLine(startImg.getWidth(), h - 1, w - endImg.getWidth() - 1, h - 1);
		NativeImage icon = null;
		// With no contact, no avatar is drawn and both text fields fall back to empty strings. A
		// contact without an image uses the blank profile id.
		if (person != null) {
			String iconId = person.getImage();
			if (iconId == null) iconId = "profile:blank:blank";
			icon = AvatarLoader.loadAvatar(iconId);
		}
		if (icon != null) {
			// The avatar's y is 5 plus half the space between the top and bottom padding; for h =
			// 51 that is 5 + 44/2 = 27.
			gc.drawImage(icon, 6, 5 + (h - 5 - 2) / 2, 6);
		}
		// The text starts 3 px right of the avatar column and keeps a 6 px right margin, so its
		// width is w minus x minus 6.
		int x = 6 + AvatarLoader.getAvatarSize() + 3;
		int textWidth = w - x - 6;
		String displayName = TextUtils.truncate(person == null ? "" : person.getDisplayName(), textWidth, nameFont, true);
		int y = 5;
		gc.setColor(0);
		gc.setFont(nameFont);
		gc.drawString(displayName, x, y, 0);
		y += nameFont.font.getHeight();
		// The description is wrapped to at most 2 lines, matching the two status lines reserved in
		// the height.
		String[] lines = TextUtils.wrapText(person == null ? "" : person.getDescription(), statusFont, textWidth, 2);
		gc.setFont(statusFont);
		for (int i = 0; i < lines.length; i++) {
			gc.drawString(lines[i], x, y, 0);
			y += statusFont.font.getHeight();
		}
	}
}
