package unnamed;

import java.io.IOException;

public final class PhotoLinks {
	private PhotoLinks() {}
	
	/**
	 * filePath must be non-null.
	 */
	public static String buildUploadLink(String filePath, String targetUserId) {
		String photoPath = filePath;
		if (filePath.startsWith("file://")) {
			photoPath = photoPath.substring("file://".length());
		}
		
		return buildPhotoUrl("upload", targetUserId, photoPath);
	}
	
	public static String buildPhotoUrl(String   tab,
			String    targetUserId, String    photoPath) {
		// tab is inserted as is; only the user id and path are encoded.
		return "photos:photo?s=" + tab
				 + "&u=" + encodeUrlParam(targetUserId)
				 + "&p=" + encodeUrlParam(photoPath);
	}
	
	private static String encodeUrlParam(String param) {
		try {
			return OpenMapAction.urlEncode(param);
		} catch (IOException e) {
			return param;
		}
	}
}
