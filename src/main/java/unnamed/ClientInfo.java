package unnamed;

/**
 * The client's platform, version and id, sent with every sign-in and sign-up.
 */
public final class ClientInfo {
	public final String platform;
	public final String version;
	public final String clientId;

	public ClientInfo(String platform, String version, String clientId) {
		this.platform = platform;
		this.version = version;
		this.clientId = clientId;
	}
}
