/*
 * A selectable channel row whose constructor picks a header image by matching the lower-cased
 * channel name against three names and loads a font. paint draws a highlight when repaintRequested
 * is set, then the image and the text. getRowHeight sizes the row from the taller of the font and
 * the image.
 */
package unnamed;

import com.valrivel.shared.media.Channel;

public final class ChannelView extends SelectionScreen {
	public Channel channel;
	NativeImage header;
	TextMeasurer font;
	
	public ChannelView(Channel channel) {
		this.channel = channel;
		// Any other name leaves header null, so paint and getRowHeight skip the image.
		if (this.channel.getName().toLowerCase().equals("featured")) {
			this.header = App.getInstance().getStyles().getImageById(38);
		}
		else if (this.channel.getName().toLowerCase().equals("most viewed")) {
		       this.header = App.getInstance().getStyles().getImageById(39);
		}
		else if (this.channel.getName().toLowerCase().equals("top rated")) {
			this.header = App.getInstance().getStyles().getImageById(40);
		}
		this.font = App.getInstance().getStyles().getFontById(18);
		this.setPosition(new WrappedTextLayout(this));
	}
	
	protected final void onSelect(int option) {
		// Options 1 and 2 send event 5 with argument 1 or 0; values other than 1, 2 and 5 do
		// nothing.
		switch (option) {
		case 1:
			Component.sendEventWithArg(5, 1, null, 10);
			break;
		case 5:
			openOptionsMenu();
			break;
		case 2:
			Component.sendEventWithArg(5, 0, null, 10);
			break;
		}
	}
	
	public final void paint(GraphicsContext g, int width, int height) {
		int startX;
		if (this.repaintRequested == true) {
			startX = 1;
			if (this.header != null) {
				// The highlight starts past the image plus a 4 pixel gap, so a 20 pixel image
				// starts it at x=25.
				startX += this.header.getWidth() + 4;
			}
			g.setColor(Resources.getColor(52));
			g.fillRoundRect(startX, 1, width - startX - 1, height - 3, 10, 10);
		}
		g.setColor(Resources.getColor(49));
		g.drawLine(0, height - 1, width - 1, height - 1);
		startX = 4;
		WrappedTextLayout content;
		if (this.header != null) {
			g.drawImage(this.header, startX, height/2, 6);
			startX += this.header.getWidth() + 4;
		}
		if (this.repaintRequested == true) {
			g.setColor(Resources.getColor(80));
		}
		else {
			g.setColor(Resources.getColor(48));
		}
		content = (WrappedTextLayout) this.getPosition();
		g.setFont(this.font);
		g.drawString(content.text, startX, height, 4);
	}
	
	public final int getRowHeight(int row) {
		int height = this.font.font.getHeight();
		int iconHeight = 0;
		if (this.header != null) {
			iconHeight = this.header.getHeight();
		}
		// A 2 pixel pad above and below, so a 16 pixel font with a 20 pixel image gives 24.
		return 2 + Math.max(height, iconHeight) + 2;  
	}

}
