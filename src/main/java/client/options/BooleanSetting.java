/*
 * A boolean option kept in the shared Preferences under its key; get falls back to defaultValue
 * until something is stored, and set and reset write and flush at once.
 */
package client.options;

/**
 * A stored on/off option.
 */
public class BooleanSetting
{
	final String key;
	final boolean defaultValue;

	public BooleanSetting(String key, boolean defaultValue)
	{
		this.key = key;
		this.defaultValue = defaultValue;
	}

	public boolean get()
	{
		return Settings.preferences().getBoolean(key, defaultValue);
	}

	public void set(boolean value)
	{
		Settings.preferences().putBoolean(key, value).flush();
	}

	public void reset()
	{
		set(defaultValue);
	}
}
