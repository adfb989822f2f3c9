package unnamed;

/**
 * The device and MIDlet services the application uses: properties, screen size, memory, time,
 * permissions, connections, platform requests and platform service objects.
 */
public interface Platform {
	void exit();
	String getSystemProperty(String key);
	int getScreenWidth();
	boolean platformRequest(String url, boolean forceRedirect) throws java.io.IOException;
	int getPermission(String permission);
	Object getService(Class svc);
	Object openConnection(String url) throws java.io.IOException;
	long currentTimeMillis();
	void vibrate();
	long getTotalMemory();
	String getJadProperty(String key);
	long getFreeMemory();
	int getScreenHeight();
	long getUsedMemory();
	int getVersion();
}
