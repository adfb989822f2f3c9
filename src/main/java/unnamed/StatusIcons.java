package unnamed;

import com.valrivel.shared.communities.CommunityDescriptor;

/**
 * Community icons, loaded through the image cache, and the contact kind icons of the styles.
 */
public final class StatusIcons
{
	/** style image of kind 0; the kinds 0-7 follow in order */
	private static final int FIRST_KIND_IMAGE = 12;

	private StatusIcons()
	{
	}

	/**
	 * null while the image is not loaded yet.
	 */
	public static NativeImage communityImage(CommunityDescriptor community)
	{
		if (community == null)
		{
			return null;
		}
		return App.getInstance().getCacheStore().getImage(community.getImageId(), -1, -1, "PNG", 0);
	}

	public static NativeImage communityImageAt(int communityId)
	{
		return communityImage(CommunityManager.getCommunityById(communityId));
	}

	public static NativeImage getKindIcon(byte kind)
	{
		return App.getInstance().getStyles().getImageById(FIRST_KIND_IMAGE + kind);
	}
}
