/*
 * Lookup contract for strings, ints, booleans, images, fonts and named resources by key, id or
 * index, plus setStore to attach a CacheStore. Component reads it from the App styles.
 */
package unnamed;

public interface ResourceProvider extends Lifecycle {
	String findString(String key);
	String getStringById(int id);
	NativeImage getImageById(int id);
	NativeImage getImage(int index, int width, boolean condition);
	NativeImage loadImage(int id, int scaleMode, int scaleFactor,
			boolean condition, boolean condition2);
	String getStringAt(int index);
	String getValue(int id, int dotsCount);
	int getInt(int index, int defaultValue);
	boolean getBoolean(int currentValue, int flag);
	Object getGadgetDescriptors();
	int getIntById(int id);
	void setStore(CacheStore store);
	NativeImage getResourceImage(String name);
	String getPlatformName();
	Transferrable getResource(String name);
	TextMeasurer getFontById(int id);
}
