/*
 * Shared constants: the slider bounds that Settings gives its FloatSettings, the mini map's
 * default position, and the error message type.
 */
package client.options;

import com.badlogic.gdx.math.GridPoint2;

public class SliderRanges
{
	public static final float transparencyMin = 0f;
	public static final float transparencyMax = 1f;
	public static final float distanceMin = 0.5f;
	public static final float distanceMax = 2f;
	public static final float arcSizeMin = 0.5f;
	public static final float arcSizeMax = 2f;
	public static final float arcDistanceMin = 0f;
	public static final float arcDistanceMax = 50f;

	/**
	 * Read by Settings as the defaults of miniMapX and miniMapY.
	 */
	public static final GridPoint2 miniMapDefault = new GridPoint2(10, 10);

	/** The message type of an error for Settings.showMessage. */
	public static final int errorType = 1;
}
