/*
 * Four-pixel-high, full-width bar: end-cap images 31 and 32 sit at the two corners, a blue fill
 * runs between them below the top row, and a gray line runs along the top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TitleBarItem extends Component {

	public TitleBarItem() {
		setPosition(new SizedLayout(-100, 4));
	}
	
	/** @inheritDoc */
	public final void paint(GraphicsContext g, int width, int height) {

		NativeImage leftEnd = Resources.getImage(31);	
		NativeImage rightEnd = Resources.getImage(32);	
		
		g.drawImage(leftEnd, 0, 0, 0);
		g.drawImage(rightEnd, width, 0, Graphics.TOP | Graphics.RIGHT);
		
		g.setColor(0x38, 0x80, 0xF6);
		
		// Width 240 with 6-pixel caps fills 228 pixels.
		g.fillRect(leftEnd.getWidth(), 1, width - leftEnd.getWidth() - rightEnd.getWidth(), height - 1);
		g.setColor(176, 176, 176);
		g.drawLine(leftEnd.getWidth(), 0, width - rightEnd.getWidth() - 1, 0);
	}

}
