package unnamed;

/**
 * Settings access: lookups by key, plus keyless single-value accessors.
 */
public interface Settings {
	void clear();
	String getString(String key);
	int getIntSetting();
	boolean getBoolean(String key, boolean defaults) throws java.io.IOException;
	int getIntByKey(String key);
	Object getService(Class svc);
	Object getObject(String key) throws java.io.IOException;
	long getLongValue();
	void flush();
	long getLongSetting();
	String getStringOrDefault(String key);
	long getLastUpdate();
	int getIntValue();
	long getUsedMemory();
	int getVersion();
}
