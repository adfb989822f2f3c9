package unnamed;

/**
 * Animated bar of four fading blocks bouncing back and forth.
 */
public final class PulseBar extends Component {
	private int color, bgColor, fgColor;
	private int[] barLevels = new int[4];
	private int step = 1;

	public PulseBar(int color, int height)
	{
		super(height);

		this.color = 	color;

		bgColor = Resources.getColor(51);
		fgColor = Resources.getColor(50);

		this.setVisible(true);
	}

	public final void paint(GraphicsContext g, int width, int height) {
		// With width 176, maxWidth is 17 and the track is 170 px, so the integer division can
		// leave a gap on the right.
		int maxWidth = width * 10 / 100;
		int totalWidth = maxWidth * 10; 

		// Each paint advances the animation. Levels shift toward index 0, which forms the trail,
		// and only the last block moves.
		for (int i = 1; i < barLevels.length; ++i)
			barLevels[i - 1] = barLevels[i];
		
		barLevels[barLevels.length - 1] += step;

		// The last block bounces between levels 0 and 9 by reversing step.
		if (barLevels[barLevels.length - 1] >= 10) {
			barLevels[barLevels.length - 1] = 9;   
			step = -step;
		}
		else if (barLevels[barLevels.length - 1] < 0) {
			barLevels[barLevels.length - 1] = 0;
			step = -step;
		}

		g.setColor(bgColor);
		g.fillRect(0, 0, totalWidth, height);
		g.setColor(fgColor);
		g.drawRect(0, 0, totalWidth - 1, height - 1);

		//Add +63 to the level of fade for every bar			  
		int fadeLevel = 63;

		int fgr = (color >> 16) & 0xff;
		int fgg = (color >> 8) & 0xff;
		int fgb = color & 0xff;

		int bgr = (bgColor >> 16) & 0xff;
		int bgg = (bgColor >> 8) & 0xff;
		int bgb = bgColor & 0xff;			

		for (int i = 0; i < barLevels.length; ++i)	{
			int 	red, green, blue, inv;				

			// fadeLevel values 63, 126, 189 and 252 give inv 192, 129, 66 and 3. Index 0 mixes in
			// the most background, and the last block is almost the pure color.
			inv = 255 - fadeLevel;

			red = fgr + ((bgr * inv) >> 8);
			if (red > 255) red = 255;
			green = fgg + ((bgg * inv) >> 8);
			if (green > 255) green = 255;
			blue = fgb + ((bgb * inv) >> 8);
			if (blue > 255) blue = 255;
			g.setColor((red << 16) | (green << 8) | blue);

			int x = barLevels[i] * maxWidth;
			// Clamped so blocks stay inside the one-pixel border. At level 9 with maxWidth 17, x
			// is 153 and the width shrinks to 16.
			if (x < 1) x = 1;

			int barWidth = maxWidth;
			if (x + barWidth >= totalWidth - 1)
			{
				barWidth = totalWidth - 1 - x;	
			}

			g.fillRect(x, 1, barWidth, height - 2);

			fadeLevel += 63;
		}
	}                    

	/**
	 * The gadget should be set as not interactive.
	 * Otherwise it exclusively owns key press events.
	 * It can only be false
	 * 
	 * @return If you do not want the gadget to respond to key and touch events returns false.
	 */
	public final boolean hasFocusedChild() {
		return false;
	}

	/**
	 * The gadget should returns true if it has any animations.
	 * 
	 * @return If you paint the gadget with some animation (for example through a timer), returns true
	 */
	public final boolean isAnimated() {
		return true;
	}
}
