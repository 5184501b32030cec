/*
 * Lists the bindable actions, each with a stable id, a libGDX key code and a controller button
 * number as defaults; Settings builds its default mappings from these and stores bindings by id.
 */
package client.options;

import com.badlogic.gdx.Input.Keys;

/**
 * The actions that keys and controller buttons are bound to, with their default key and controller
 * button (-1 leaves the action unbound by default).
 */
public enum ControllerAction
{
	/**
	 * The button numbers index Settings' button names: 11, 13, 12 and 14 read "Up", "Left", "Down"
	 * and "Right", and these four have no default key.
	 */
	BUTTON_UP(0, -1, 11),
	BUTTON_LEFT(1, -1, 13),
	BUTTON_DOWN(2, -1, 12),
	BUTTON_RIGHT(3, -1, 14),
	BUTTON_NEXT_TARGET(4, Keys.SPACE, -1),
	BUTTON_LAST_TARGET(5, Keys.Z, 7),
	BUTTON_NEXT_HIGHLIGHTED_TARGET(6, Keys.X, 8),
	BUTTON_HIGHLIGHTED_TARGET(7, Keys.C, -1),
	TOP_HUD_MINI_MAP(8, Keys.M, 4),
	TOP_HUD_FULL_MAP(9, Keys.N, -1),
	TOP_HUD_BATTLE_LIST(10, Keys.B, 6),
	TOP_HUD_ATTACK_MODE(11, Keys.Q, -1),
	TOP_HUD_CHASE_MODE(12, Keys.E, -1),
	LEFT_HUD_BUTTON_1(13, Keys.NUM_1, 9),
	LEFT_HUD_BUTTON_2(14, Keys.NUM_2, -1),
	LEFT_HUD_BUTTON_3(15, Keys.NUM_3, -1),
	LEFT_HUD_BUTTON_4(16, Keys.NUM_4, -1),
	LEFT_HUD_BUTTON_5(17, Keys.NUM_5, -1),
	RIGHT_HUD_BUTTON_VOCATION(18, Keys.R, 0),
	RIGHT_HUD_BUTTON_GET(19, Keys.G, 1),
	RIGHT_HUD_BUTTON_1(20, Keys.NUM_6, 2),
	RIGHT_HUD_BUTTON_2(21, Keys.NUM_7, 3),
	RIGHT_HUD_BUTTON_3(22, Keys.NUM_8, 10);

	/**
	 * Stored bindings are keyed by this id, not by the enum's ordinal.
	 */
	public final int id;
	final int defaultKey;
	final int defaultButton;

	ControllerAction(int id, int defaultKey, int defaultButton)
	{
		this.id = id;
		this.defaultKey = defaultKey;
		this.defaultButton = defaultButton;
	}
}
