package unnamed;

/**
 * Animation from a horizontal strip of equal frames, loaded through the image cache; each paint
 * shows the next frame, centred. Its height is the strip's once loaded.
 */
public final class BigImage extends Component
{
	private final String url;
	private final int frames;
	private NativeImage strip;
	private int frame;

	public BigImage(String url, int frames)
	{
		this.url = url;
		this.frames = Math.max(1, frames);
		setPosition(new SizedLayout(-100, 0));
		load();
	}

	private void load()
	{
		strip = App.getInstance().getCacheStore().getImage(url, -1, -1, "PNG", 0);
		if (strip != null)
		{
			getPosition().height = strip.getHeight();
		}
	}

	public final void paint(GraphicsContext g, int width, int height)
	{
		if (strip == null)
		{
			load();
			if (strip == null)
			{
				return;
			}
		}
		int frameWidth = strip.getWidth() / frames;
		g.drawRegion(strip, frame * frameWidth, frameWidth, strip.getHeight(), width / 2, height / 2, 3);
		frame = (frame + 1) % frames;
	}
}
