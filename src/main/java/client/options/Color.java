package client.options;

/**
 * The game's palette.
 */
public final class Color
{
	/** Value and highlight text. */
	public static final com.badlogic.gdx.graphics.Color t = new com.badlogic.gdx.graphics.Color(1f, 0.84f, 0.35f, 1f);
	/** An axis capture. */
	public static final com.badlogic.gdx.graphics.Color m = new com.badlogic.gdx.graphics.Color(0.45f, 0.8f, 1f, 1f);
	/** A dimmed hint. */
	public static final com.badlogic.gdx.graphics.Color a_4 = new com.badlogic.gdx.graphics.Color(1f, 1f, 1f, 0.4f);
}
