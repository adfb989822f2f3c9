package unnamed;

/**
 * The signed-in user's settings, kept in the "settings" partition of the cache store that holds
 * this object (set by ImageCache.setUserSettings): user id, PIN, the remember-PIN flag "f", the last
 * sign-in time "l" and, per user, the groups tab "g".
 */
public final class UserSettings
{
	public CacheStore store;

	private void put(String key, Object value, boolean perUser)
	{
		store.store("settings", key, value, perUser);
	}

	/**
	 * "" when none is stored.
	 */
	private String getText(String key)
	{
		String text = (String) store.load("settings", key, false);
		return text == null ? "" : text;
	}

	public final String getUserId()
	{
		return getText("u");
	}

	public final void setUserId(String userId)
	{
		put("u", userId, false);
	}

	public final String getPin()
	{
		return getText("p");
	}

	public final void setPin(String pin)
	{
		put("p", pin, false);
	}

	/**
	 * Whether the PIN is remembered.
	 */
	public final void setRememberPin(boolean remember)
	{
		put("f", remember ? Boolean.TRUE : Boolean.FALSE, false);
	}

	public final void setLastSignInTime(long time)
	{
		put("l", new Long(time), false);
	}

	public final void setLoggedOut(boolean loggedOut)
	{
		put("o", loggedOut ? Boolean.TRUE : Boolean.FALSE, false);
	}

	public final void setGroupsTab(int index)
	{
		put("g", new Integer(index), true);
	}
}
