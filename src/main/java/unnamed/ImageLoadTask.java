package unnamed;

import com.valrivel.client.system.cache.CachedImage;

/**
 * Loads a jar:/// or file:/// image of the cache on the timer thread, marked pending until then,
 * and reports it the way a server image reply is reported: event 1/0 {url, image} and a repaint
 * (5/5), or 1/1 url.
 */
final class ImageLoadTask extends TimedAction
{
	private final CachedImage image;
	private final int width;
	private final int height;
	private final boolean fallback;
	private final EventBus events;

	public ImageLoadTask(ImageCache cache, CachedImage image, int width, int height, boolean fallback, EventBus events)
	{
		super(-1, image, (short) 4);
		this.image = image;
		this.width = width;
		this.height = height;
		this.fallback = fallback;
		this.events = events;
		image.touch(true);
	}

	public final void runAction()
	{
		NativeImage loaded = image.loadImage(width, height, fallback);
		if (loaded == null)
		{
			events.dispatch(1, 1, image.getUrl());
			return;
		}
		events.dispatch(1, 0, new Object[] {image.getUrl(), loaded});
		events.dispatch(5, 5, null);
	}
}
