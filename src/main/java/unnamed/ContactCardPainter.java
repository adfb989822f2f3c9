/*
 * Draws a contact card with a filled background, a framed rounded panel, the avatar with kind and
 * status icons below it, and the contact's description wrapped beside the avatar. An optional
 * "Identities" caption sits in a footer strip. Colors and fonts are fetched once in the
 * constructor. The avatar is looked up in the cache store on every paint, at a size derived from
 * the panel height.
 */
package unnamed;

import com.valrivel.messaging.Contact;

public final class ContactCardPainter extends Component {
   private final int footerHeight;
   private final Contact contact;
   private final int fillColor;
   private final int accentColor;
   private final int frameColor;
   private final int textColor;
   private final TextMeasurer boldFont;
   private final TextMeasurer font;
   private final boolean showIdentities;
   private String statusText;

   public ContactCardPainter(Contact contact, boolean showIdentities) {
      this.boldFont = App.getInstance().getStyles().getFontById(51);
      this.font = App.getInstance().getStyles().getFontById(48);
      this.statusText = "No status message...";
      this.setPosition(new SizedLayout(-100, -100));
      this.contact = contact;
      this.showIdentities = showIdentities;
      // The footer strip is one bold-font line tall and is reserved only when showIdentities is
      // set.
      this.footerHeight = this.boldFont.font.getHeight();
      this.fillColor = Resources.getColor(49);
      this.accentColor = Resources.getColor(48);
      this.frameColor = Resources.getColor(53);
      this.textColor = Resources.getColor(48);
      this.setVisible(true);
   }

   public final void paint(GraphicsContext g, int width, int height) {
      int cardHeight = this.showIdentities?height - this.footerHeight:height;
      g.setColor(this.fillColor);
      g.fillRect(1, 0, width - 2, height);
      g.setColor(this.accentColor);
      g.fillRoundRect(4, 4, width - 8, cardHeight - 8, 4, 4);
      g.setColor(this.frameColor);
      g.fillRoundRect(6, 6, width - 8 - 4, cardHeight - 8 - 4, 4, 4);
      // Both inset rounded rectangles are subtracted. For example, a card height of 100 gives an
      // inner height of 84, and a width of 120 gives an inner width of 104.
      int innerHeight = cardHeight - 8 - 4 - 4;
      int innerWidth = width - 8 - 4 - 4;
      NativeImage kindIcon = StatusIcons.getKindIcon(this.contact.getKind());
      NativeImage statusIcon;
      // The avatar square fills the inner height minus a 2-pixel gap and the taller of the two
      // icons. For example, an inner height of 84 with icons 16 and 12 tall gives a side of 66.
      int avatarSize = innerHeight - 2 - Math.max((statusIcon = StatusIcons.communityImageAt(this.contact.getCommunityId())).getHeight(), kindIcon.getHeight());
      CacheStore cache = App.getInstance().getCacheStore();
      String imageUrl;
      if((imageUrl = this.contact.getImage()) == null) {
         imageUrl = "profile:blank:blank";
      }

      NativeImage avatar;
      // When no cached image is available, a stock style image is used, and a double outline in
      // the fill color is drawn around the avatar area.
      if((avatar = cache.getImage(imageUrl, avatarSize, avatarSize, "PNG", 0)) == null) {
         avatar = App.getInstance().getStyles().getImageById(11);
         g.setColor(this.fillColor);
         g.drawRect(8, 8, avatarSize, avatarSize);
         g.drawRect(9, 9, avatarSize - 2, avatarSize - 2);
      }

      // An image narrower than the square is drawn at the square's center point with anchor 3. A
      // full-size image is drawn from the top-left corner at 8,8.
      if(avatar.getWidth() < avatarSize) {
         int half = avatarSize / 2;
         g.drawImage(avatar, half + 8, half + 8, 3);
      } else {
         g.drawImage(avatar, 8, 8, 0);
      }

      int iconY = avatarSize + 8 + 2;
      g.drawImage(kindIcon, 8, iconY, 0);
      if(statusIcon != null) {
         // The status icon is right-aligned to the avatar's edge, half a kind-icon height below
         // the top of the kind icon.
         int statusY = iconY + kindIcon.getHeight() / 2;
         g.drawImage(statusIcon, avatarSize + 8 - statusIcon.getWidth(), statusY, 6);
      }

      String description;
      // A null or empty description falls back to the placeholder status text.
      String status = (description = this.contact.getDescription()) != null && !description.equals("")?description:this.statusText;
      int textX = avatarSize + 8 + 2;
      int lineHeight = this.font.font.getHeight();
      int textWidth = innerWidth - avatarSize;
      // Wrapped lines are capped at what fits in the inner height; for example, 84 pixels with a
      // 14-pixel font allows 6 lines.
      int maxLines = innerHeight / lineHeight;
      String[] lines = TextUtils.wrapText(status, this.font, textWidth, maxLines);
      g.setColor(this.textColor);
      g.setFont(this.font);

      for(int line = 0; line < lines.length; ++line) {
         g.drawString(lines[line], textX, 8 + line * lineHeight, 0);
      }

      if(this.showIdentities) {
         g.setColor(this.textColor);
         g.setFont(this.boldFont);
         g.drawString("Identities", 4, cardHeight, 0);
      }

   }
}
