/*
 * An int option kept in the shared Preferences; get returns defaultValue until set, and set and
 * reset flush at once.
 */
package client.options;

/**
 * A stored whole number.
 */
public class IntSetting
{
	final String key;
	final int defaultValue;

	public IntSetting(String key, int defaultValue)
	{
		this.key = key;
		this.defaultValue = defaultValue;
	}

	public int get()
	{
		return Settings.preferences().getInteger(key, defaultValue);
	}

	public void set(int value)
	{
		Settings.preferences().putInteger(key, value).flush();
	}

	public void reset()
	{
		set(defaultValue);
	}
}
