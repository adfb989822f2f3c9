package unnamed;

import java.util.Hashtable;

/**
 * Loads square avatar images of one fixed side.
 */
public final class AvatarLoader
{
	private static final int AVATAR_SIZE = 32;

	private AvatarLoader()
	{
	}

	public static int getAvatarSize()
	{
		return AVATAR_SIZE;
	}

	/**
	 * Through the image's provider or the image cache; null while the image is not loaded yet.
	 */
	public static NativeImage loadAvatar(String imageId)
	{
		return ChatHandler.loadImage(imageId, AVATAR_SIZE, AVATAR_SIZE);
	}

	/**
	 * The avatar whose image id avatars holds under key, or null.
	 */
	public static NativeImage findAvatar(Hashtable avatars, Integer key)
	{
		return loadAvatar((String) avatars.get(key));
	}
}
