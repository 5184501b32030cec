/*
 * Touch pad layouts, stored in Settings by id; FIXED_FLOAT's 0 is the default.
 */
package client.options;

public enum TouchPadStyle
{
	FIXED_FLOAT(0), RIGHT(1), LEFT(2);

	public final int id;

	TouchPadStyle(int id)
	{
		this.id = id;
	}
}
