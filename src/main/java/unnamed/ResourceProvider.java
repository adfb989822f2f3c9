package unnamed;

/**
 * Looks up styled strings, images, integers and fonts by id, index or name.
 */
public interface ResourceProvider extends Refreshable {
	String findString(String key);
	String getStringById(int id);
	NativeImage getImageById(int id);
	NativeImage getImageAt(int index, int width, boolean condition);
	NativeImage getScaledImage(int id, int scaleMode, int scaleFactor,
			boolean condition, boolean condition2);
	String getStringAt(int index);
	String getFormattedString(int id, int dotsCount);
	int getIntAt(int index, int defaultValue);
	boolean hasFlag(int currentValue, int flag);
	Object getDefaults();
	int getIntById(int id);
	void setStore(CacheStore store);
	NativeImage getImageByName(String name);
	String getLocale();
	CurrentHolder getResourceByName(String name);
	TextMeasurer getFontById(int id);
}
