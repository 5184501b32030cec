/*
 * A float option kept in the shared Preferences, with get, set and reset working as in
 * BooleanSetting.
 */
package client.options;

/**
 * A stored number with the range its slider offers.
 */
public class FloatSetting
{
	final String key;
	final float defaultValue;
	/**
	 * These are slider bounds only; set stores the value it is given without clamping it to them.
	 */
	public final float min, max;

	public FloatSetting(String key, float defaultValue, float min, float max)
	{
		this.key = key;
		this.defaultValue = defaultValue;
		this.min = min;
		this.max = max;
	}

	public float get()
	{
		return Settings.preferences().getFloat(key, defaultValue);
	}

	public void set(float value)
	{
		Settings.preferences().putFloat(key, value).flush();
	}

	public void reset()
	{
		set(defaultValue);
	}
}
