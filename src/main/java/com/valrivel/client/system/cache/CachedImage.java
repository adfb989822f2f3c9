package com.valrivel.client.system.cache;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

import unnamed.App;
import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.ImageCache;
import unnamed.MediaFactory;
import unnamed.NativeImage;
import unnamed.Platform;
import unnamed.RapObject;
import unnamed.ResourceProvider;

/**
 * One image URL with the sizes held of it. Sizes loaded from jar:/// or file:/// are kept decoded
 * only; sizes received from the server keep their encoded bytes, which are saved and decoded
 * again when needed. A size of -1 means the image's own.
 */
public final class CachedImage implements CacheableItem
{
	private String url;
	private int type;
	private String alias;
	private final Platform clock;
	private long touchedAt;
	/** Object[] {Integer width, Integer height, byte[] data or null, Integer original width, Integer original height, NativeImage or null} */
	private final Vector sizes = new Vector();

	public CachedImage(String url, int type, ResourceProvider styles, Platform clock)
	{
		this.url = url;
		this.type = type;
		this.clock = clock;
	}

	public CachedImage(RapObject stored, ResourceProvider styles, Platform clock)
	{
		this.clock = clock;
		fromDictionary(stored);
	}

	public final String getUrl()
	{
		return url;
	}

	public final void setAlias(String url)
	{
		alias = url;
	}

	/**
	 * touch(true) marks a load as pending (or just failed), touch(false) clears the mark.
	 */
	public final void touch(boolean now)
	{
		touchedAt = now ? clock.currentTimeMillis() : 0;
	}

	/**
	 * True for ImageCache.cacheTimeoutMs after touch(true), so a pending or failed load is not
	 * started again at every paint.
	 */
	public final boolean isFresh()
	{
		return touchedAt != 0 && clock.currentTimeMillis() - touchedAt < ImageCache.cacheTimeoutMs;
	}

	public final NativeImage findExactImage(int width, int height, boolean unused)
	{
		Object[] size = find(width, height);
		return size == null ? null : decode(size);
	}

	/**
	 * The largest held size that fits in width x height, else with larger the smallest one above
	 * it; decode also allows sizes kept only as bytes. With nothing held, the alias is asked.
	 */
	public final NativeImage findImage(int width, int height, boolean larger, boolean decode)
	{
		NativeImage image = nearest(width, height, larger, decode);
		if (image == null && alias != null)
		{
			CachedImage other = ((ImageCache) App.getInstance().getCacheStore()).findImage(alias);
			if (other != null)
			{
				image = other.nearest(width, height, larger, decode);
			}
		}
		return image;
	}

	private NativeImage nearest(int width, int height, boolean larger, boolean decode)
	{
		long wanted = (long) width * height;
		Object[] below = null;
		Object[] above = null;
		for (int i = 0; i < sizes.size(); i++)
		{
			Object[] size = (Object[]) sizes.elementAt(i);
			if (size[5] == null && (!decode || size[2] == null))
			{
				continue;
			}
			long area = area(size);
			if (width < 0 || area <= wanted)
			{
				if (below == null || area > area(below)) below = size;
			}
			else if (above == null || area < area(above))
			{
				above = size;
			}
		}
		if (below == null && larger)
		{
			below = above;
		}
		return below == null ? null : decode(below);
	}

	private static long area(Object[] size)
	{
		return (long) ((Integer) size[0]).intValue() * ((Integer) size[1]).intValue();
	}

	/**
	 * Loads a jar:/// or file:/// image now, scaled to width x height (one side -1 keeps the
	 * proportions). On failure, with fallback, the nearest held size.
	 */
	public final NativeImage loadImage(int width, int height, boolean fallback)
	{
		NativeImage image = null;
		try
		{
			MediaFactory media = MediaFactory.getInstance();
			if (url.startsWith("jar:///"))
			{
				image = media.loadImageResource(url.substring(6));
			}
			else
			{
				InputConnection connection = (InputConnection) Connector.open(url, Connector.READ);
				InputStream in = connection.openInputStream();
				try
				{
					image = media.loadImage(in);
				}
				finally
				{
					in.close();
					connection.close();
				}
			}
			int w = image.getWidth();
			int h = image.getHeight();
			int originalWidth = w;
			int originalHeight = h;
			if (width > 0 && height > 0)
			{
				w = width;
				h = height;
			}
			else if (width > 0)
			{
				h = h * width / w;
				w = width;
			}
			else if (height > 0)
			{
				w = w * height / h;
				h = height;
			}
			if (w != image.getWidth() || h != image.getHeight())
			{
				image = media.scaleImage(image, w, h);
			}
			remove(width, height);
			sizes.addElement(new Object[] {new Integer(width), new Integer(height), null, new Integer(originalWidth), new Integer(originalHeight), image});
			touch(false);
		}
		catch (Exception e)
		{
			image = null;
			touch(true);
		}
		if (image == null && fallback)
		{
			image = findImage(width, height, true, true);
		}
		return image;
	}

	/**
	 * Keeps the encoded image the server sent for width x height.
	 */
	public final void putImage(int width, int height, byte[] data, int originalWidth, int originalHeight)
	{
		touch(false);
		remove(width, height);
		sizes.addElement(new Object[] {new Integer(width), new Integer(height), data, new Integer(originalWidth), new Integer(originalHeight), null});
	}

	private Object[] find(int width, int height)
	{
		for (int i = 0; i < sizes.size(); i++)
		{
			Object[] size = (Object[]) sizes.elementAt(i);
			if (((Integer) size[0]).intValue() == width && ((Integer) size[1]).intValue() == height)
			{
				return size;
			}
		}
		return null;
	}

	private void remove(int width, int height)
	{
		Object[] size = find(width, height);
		if (size != null)
		{
			sizes.removeElement(size);
		}
	}

	private static NativeImage decode(Object[] size)
	{
		if (size[5] == null && size[2] != null)
		{
			byte[] data = (byte[]) size[2];
			size[5] = MediaFactory.getInstance().decodeImage(data, data.length);
		}
		return (NativeImage) size[5];
	}

	public final void releaseImages()
	{
		for (int i = sizes.size() - 1; i >= 0; i--)
		{
			Object[] size = (Object[]) sizes.elementAt(i);
			if (size[2] == null)
			{
				sizes.removeElementAt(i);
			}
			else
			{
				size[5] = null;
			}
		}
	}

	public final void clearImages()
	{
		sizes.removeAllElements();
		touchedAt = 0;
	}

	/**
	 * Only images holding bytes from the server are saved.
	 */
	public final boolean isPersistent()
	{
		for (int i = 0; i < sizes.size(); i++)
		{
			if (((Object[]) sizes.elementAt(i))[2] != null)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 2 while image data is held, 1 while a load is pending, else 0.
	 */
	public final int getPriority()
	{
		return !sizes.isEmpty() ? 2 : isFresh() ? 1 : 0;
	}

	public final int getType()
	{
		return type;
	}

	public final Dictionary toDictionary()
	{
		Dictionary current = DictionaryFactory.create();
		current.put("u", url);
		current.put("t", new Integer(type));
		if (alias != null)
		{
			current.put("a", alias);
		}
		Vector saved = new Vector();
		for (int i = 0; i < sizes.size(); i++)
		{
			Object[] size = (Object[]) sizes.elementAt(i);
			if (size[2] != null)
			{
				saved.addElement(new Object[] {size[0], size[1], size[2], size[3], size[4]});
			}
		}
		current.put("s", saved);
		return current;
	}

	public final void fromDictionary(Dictionary current)
	{
		url = (String) current.get("u");
		type = ((Integer) current.get("t")).intValue();
		alias = (String) current.get("a");
		sizes.removeAllElements();
		Vector saved = (Vector) current.get("s");
		for (int i = 0; i < saved.size(); i++)
		{
			Object[] size = (Object[]) saved.elementAt(i);
			sizes.addElement(new Object[] {size[0], size[1], size[2], size[3], size[4], null});
		}
	}

	public final String toString()
	{
		return url + " (" + sizes.size() + " sizes)";
	}
}
