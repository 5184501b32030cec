/*
 * Holds the player's options as Boolean, Int and Float setting fields, each reading and writing
 * its own Preferences key, plus static state for the key and controller mappings. The instance
 * fields are reached through current(), which creates the single instance on first use; the map,
 * touch pad and walk options are static and have static accessors. Mappings are loaded from
 * Preferences on first access, cached, and written back after every change. Binding capture keeps
 * a pending action and the captured inputs in static fields: set the target, let the input
 * listeners fill in the capture, then apply or cancel.
 */
package client.options;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.VisUI;
import com.riot.client.utils.ControllerButtonCombo;

/**
 * The player's options, stored in libGDX Preferences so they survive a restart, and the key or
 * controller binding being captured.
 */
public class Settings
{
	/**
	 * Created lazily by current(); nothing else assigns it.
	 */
	private static Settings current;

	public final BooleanSetting changeDirectionWithWeapon = new BooleanSetting("changeDirectionWithWeapon", true);
	public final BooleanSetting attackWithWeapon = new BooleanSetting("attackWithWeapon", true);
	public final BooleanSetting nextTargetOnSpells = new BooleanSetting("nextTargetOnSpells", false);
	public final BooleanSetting highlightTargetControls = new BooleanSetting("highlightTargetControls", true);
	public final BooleanSetting lastTargetControls = new BooleanSetting("lastTargetControls", true);
	public final BooleanSetting useAimOnSpells = new BooleanSetting("useAimOnSpells", true);
	public final BooleanSetting forceAimOnArea = new BooleanSetting("forceAimOnArea", false);
	public final BooleanSetting showConfirmInStore = new BooleanSetting("showConfirmInStore", true);
	public final BooleanSetting closeWindowAfterStore = new BooleanSetting("closeWindowAfterStore", false);
	public final BooleanSetting holdToConfirmDrop = new BooleanSetting("holdToConfirmDrop", true);
	public final BooleanSetting immersiveMode = new BooleanSetting("immersiveMode", false);
	public final BooleanSetting walkWithNumPad = new BooleanSetting("walkWithNumPad", false);
	public final BooleanSetting genericSticks = new BooleanSetting("genericSticks", false);

	public final BooleanSetting showDynamicDamage = new BooleanSetting("showDynamicDamage", true);
	public final BooleanSetting cameraDamageEffects = new BooleanSetting("cameraDamageEffects", true);
	public final BooleanSetting expEffects = new BooleanSetting("expEffects", true);
	public final BooleanSetting lightEffects = new BooleanSetting("lightEffects", true);
	public final BooleanSetting explosionEffects = new BooleanSetting("explosionEffects", true);
	public final BooleanSetting destinationCellEffects = new BooleanSetting("destinationCellEffects", true);
	public final BooleanSetting itemsOnFloorEffects = new BooleanSetting("itemsOnFloorEffects", true);
	public final BooleanSetting itemsGottenEffects = new BooleanSetting("itemsGottenEffects", true);
	public final BooleanSetting lootGottenText = new BooleanSetting("lootGottenText", true);
	public final BooleanSetting spellEffectSize = new BooleanSetting("spellEffectSize", true);
	public final BooleanSetting mapAntialiasing = new BooleanSetting("mapAntialiasing", false);

	public final BooleanSetting activeChargingHud = new BooleanSetting("activeChargingHud", true);
	public final BooleanSetting cooldownHud = new BooleanSetting("cooldownHud", true);
	public final BooleanSetting taskHud = new BooleanSetting("taskHud", true);
	public final BooleanSetting missionHud = new BooleanSetting("missionHud", true);
	public final BooleanSetting usingItemInfo = new BooleanSetting("usingItemInfo", true);
	public final BooleanSetting centerChatMessages = new BooleanSetting("centerChatMessages", true);
	public final BooleanSetting markNewChat = new BooleanSetting("markNewChat", true);
	public final BooleanSetting manaBar = new BooleanSetting("manaBar", true);
	public final BooleanSetting hpManaArcs = new BooleanSetting("hpManaArcs", false);
	public final BooleanSetting expBarHud = new BooleanSetting("expBarHud", true);
	public final IntSetting expBarX = new IntSetting("expBarX", -1);
	public final IntSetting expBarY = new IntSetting("expBarY", -1);
	public final IntSetting expBarW = new IntSetting("expBarW", 300);
	public final IntSetting expBarH = new IntSetting("expBarH", 12);
	/**
	 * These slider bounds come from SliderRanges; arcDistance runs from 0 to 50 with 10 as its
	 * default.
	 */
	public final FloatSetting arcSize = new FloatSetting("arcSize", 1f, SliderRanges.arcSizeMin, SliderRanges.arcSizeMax);
	public final FloatSetting arcDistance = new FloatSetting("arcDistance", 10f, SliderRanges.arcDistanceMin, SliderRanges.arcDistanceMax);

	/**
	 * IntSettings carry no range; only the FloatSettings here record their slider bounds.
	 */
	public final IntSetting hudSize = new IntSetting("hudSize", 100);
	public final FloatSetting hudTransparency = new FloatSetting("hudTransparency", 0.8f, SliderRanges.transparencyMin, SliderRanges.transparencyMax);
	public final FloatSetting hudStatusTransparency = new FloatSetting("hudStatusTransparency", 0.8f, SliderRanges.transparencyMin, SliderRanges.transparencyMax);
	public final FloatSetting cameraDistance = new FloatSetting("cameraDistance", 1f, SliderRanges.distanceMin, SliderRanges.distanceMax);
	public final IntSetting volume = new IntSetting("volume", 80);
	public final IntSetting hudClickVolume = new IntSetting("hudClickVolume", 50);
	public final IntSetting footstepsVolume = new IntSetting("footstepsVolume", 50);
	/**
	 * Some ranges are given inline rather than taken from SliderRanges, for example 0.5 to 2 for
	 * the interface scale.
	 */
	public final FloatSetting interfaceScale = new FloatSetting("interfaceScale", 1f, 0.5f, 2f);
	public final FloatSetting otherSpellTransparency = new FloatSetting("otherSpellTransparency", 1f, 0.1f, 1f);
	public final FloatSetting lootHudTransparency = new FloatSetting("lootHudTransparency", 0.8f, SliderRanges.transparencyMin, SliderRanges.transparencyMax);
	public final FloatSetting miniMapTransparency = new FloatSetting("miniMapTransparency", 1f, 0.2f, 1f);
	public final FloatSetting fullMapTransparency = new FloatSetting("fullMapTransparency", 1f, 0.2f, 1f);
	public final BooleanSetting disableBattleList = new BooleanSetting("disableBattleList", false);
	public final BooleanSetting disableLootHud = new BooleanSetting("disableLootHud", false);

	public final IntSetting pointingArrowTransparency = new IntSetting("pointingArrowTransparency", 50);
	public final IntSetting padTransparency = new IntSetting("padTransparency", 50);
	public final FloatSetting padDiagonalTolerance = new FloatSetting("padDiagonalTolerance", 0.3f, 0.15f, 0.45f);
	public final FloatSetting padSize = new FloatSetting("padSize", 2f, 1f, 3f);
	public final BooleanSetting fasterMovement = new BooleanSetting("fasterMovement", false);
	public final BooleanSetting dragWalkDisabled = new BooleanSetting("dragWalkDisabled", false);

	/**
	 * Static settings, reached through the static accessors below rather than through current().
	 */
	static final BooleanSetting miniMapHidden = new BooleanSetting("miniMapHidden", false);
	static final BooleanSetting fullMapHidden = new BooleanSetting("fullMapHidden", false);
	/**
	 * Defaults to SliderRanges.miniMapDefault, which is 10, 10.
	 */
	static final IntSetting miniMapX = new IntSetting("miniMapX", SliderRanges.miniMapDefault.x);
	static final IntSetting miniMapY = new IntSetting("miniMapY", SliderRanges.miniMapDefault.y);
	static final IntSetting fullMapX = new IntSetting("fullMapX", -1);
	static final IntSetting fullMapY = new IntSetting("fullMapY", -1);
	/**
	 * Stores a TouchPadStyle id, not the enum; FIXED_FLOAT's 0 is the default.
	 */
	static final IntSetting touchPadStyle = new IntSetting("touchPadStyle", TouchPadStyle.FIXED_FLOAT.id);
	/**
	 * 2, the dynamic style, is the default.
	 */
	static final IntSetting walkStyle = new IntSetting("walkStyle", 2);

	/** The texture filter kept for the map. */
	static TextureFilter mapFilter = TextureFilter.Nearest;

	/**
	 * Loaded on first access by their getters and replaced whole by the reset and preset methods;
	 * each list maps an action id to a ControllerButtonCombo.
	 */
	private static BindingList<ControllerButtonCombo> controllerBindings, keyBindings;

	/**
	 * Non-null while a controller or key binding is being captured; ControllerManager captures
	 * nothing while pendingAction is null.
	 */
	private static ControllerAction pendingAction, pendingKeyAction;
	/**
	 * -1 means nothing captured.
	 */
	private static int capturedButton = -1, capturedModifier = -1, capturedAxis = -1, capturedKey = -1;

	/**
	 * Indexed by controller button code; the directions at 11 to 14 match ControllerAction's
	 * default buttons.
	 */
	private static final String[] buttonNames = { "A", "B", "X", "Y", "Back", "Guide", "Start", "L3", "R3", "L1", "R1", "Up", "Down", "Left", "Right" };
	private static final String[] axisNames = { "Left X", "Left Y", "Right X", "Right Y", "L2", "R2" };

	public static Settings current()
	{
		if (current == null)
			current = new Settings();
		
		return current;
	}

	/**
	 * Every setting goes through this one Preferences name, so keys must be unique across all the
	 * settings here.
	 */
	static Preferences preferences()
	{
		return Gdx.app.getPreferences("client.options");
	}

	public static boolean isMiniMapHidden()
	{
		return miniMapHidden.get();
	}

	public static void setMiniMapHidden(boolean hidden)
	{
		miniMapHidden.set(hidden);
	}

	public static boolean isFullMapHidden()
	{
		return fullMapHidden.get();
	}

	public static void setFullMapHidden(boolean hidden)
	{
		fullMapHidden.set(hidden);
	}

	public static void setMiniMapPosition(int x, int y)
	{
		miniMapX.set(x);
		miniMapY.set(y);
	}

	/** -1, -1 is the full map's default place. */
	public static void setFullMapPosition(int x, int y)
	{
		fullMapX.set(x);
		fullMapY.set(y);
	}

	public static int touchPadStyle()
	{
		return touchPadStyle.get();
	}

	public static void setTouchPadStyle(int id)
	{
		touchPadStyle.set(id);
	}

	/** 1 classic, 2 dynamic, 3 constant. */
	public static int walkStyle()
	{
		return walkStyle.get();
	}

	public static void setWalkStyle(int style)
	{
		walkStyle.set(style);
	}

	public static void applyClassicEffects()
	{
		applyEffects(false);
	}

	public static void applyAdvancedEffects()
	{
		applyEffects(true);
	}

	/** The classic preset turns the added effects off; the advanced one turns them all on. */
	private static void applyEffects(boolean advanced)
	{
		Settings s = current();
		// Eight effects are switched; destinationCellEffects, lootGottenText and mapAntialiasing
		// keep their values.
		BooleanSetting[] effects = { s.showDynamicDamage, s.cameraDamageEffects, s.expEffects, s.lightEffects, s.explosionEffects, s.itemsOnFloorEffects, s.itemsGottenEffects, s.spellEffectSize };
		
		for (BooleanSetting effect : effects)
			effect.set(advanced);
	}

	public static void applyAntialiasing()
	{
		// Only mapFilter is updated, so call this again after changing mapAntialiasing for the new
		// filter to take effect.
		mapFilter = current().mapAntialiasing.get() ? TextureFilter.Linear : TextureFilter.Nearest;
	}

	public static BindingList<ControllerButtonCombo> controllerBindings()
	{
		// Cached after the first load, so later changes to the stored string are not read back.
		if (controllerBindings == null)
			controllerBindings = loadBindings("controllerBindings", false);
		
		return controllerBindings;
	}

	public static BindingList<ControllerButtonCombo> keyBindings()
	{
		if (keyBindings == null)
			keyBindings = loadBindings("keyBindings", true);
		
		return keyBindings;
	}

	/**
	 * A mapping is stored as "id,button,modifier;" entries; with none stored the defaults apply.
	 */
	private static BindingList<ControllerButtonCombo> loadBindings(String key, boolean keys)
	{
		// An absent key gives the defaults. A present but empty string splits into one empty
		// entry, which is skipped, so the result is an empty list with every action unbound.
		String stored = preferences().getString(key, null);
		
		if (stored == null)
			return defaultBindings(keys);
		
		BindingList<ControllerButtonCombo> list = new BindingList<ControllerButtonCombo>();
		
		for (String entry : stored.split(";"))
		{
			if (entry.isEmpty())
				continue;
			
			// For example "0,11,-1" binds action id 0 to button 11 with no modifier, and "13,9,10"
			// binds id 13 to button 9 pressed while 10 is held.
			String[] values = entry.split(",");
			// add replaces an earlier entry with the same id, so a duplicated id keeps its last
			// value.
			list.add(Integer.parseInt(values[0]), new ControllerButtonCombo(Integer.parseInt(values[1]), Integer.parseInt(values[2])));
		}
		
		return list;
	}

	private static void saveBindings(String key, BindingList<ControllerButtonCombo> list)
	{
		StringBuilder stored = new StringBuilder();
		
		for (BindingList.BindingEntry<ControllerButtonCombo> e : list)
			stored.append(e.key).append(',').append(e.value.button).append(',').append(e.value.buttonModifier).append(';');
		
		preferences().putString(key, stored.toString()).flush();
	}

	/** An action with no default is left out, so it is unbound. */
	private static BindingList<ControllerButtonCombo> defaultBindings(boolean keys)
	{
		BindingList<ControllerButtonCombo> list = new BindingList<ControllerButtonCombo>();
		
		for (ControllerAction action : ControllerAction.values())
		{
			// For example BUTTON_NEXT_TARGET has SPACE as its key and -1 as its button, so it
			// appears only in the key list.
			int button = keys ? action.defaultKey : action.defaultButton;
			
			if (button != -1)
				list.add(action.id, new ControllerButtonCombo(button, -1));
		}
		
		return list;
	}

	public static void resetControllerMapping()
	{
		// Replacing the cached list and then saving keeps the cache and Preferences in step.
		controllerBindings = defaultBindings(false);
		saveBindings("controllerBindings", controllerBindings);
	}

	public static void resetKeyMapping()
	{
		keyBindings = defaultBindings(true);
		saveBindings("keyBindings", keyBindings);
	}

	/** The default keys, with W A S D on UP LEFT DOWN RIGHT. */
	public static void applyWasdMapping()
	{
		keyBindings = defaultBindings(true);
		// The four directions have no default key, so these adds append new entries rather than
		// replace existing ones.
		keyBindings.add(ControllerAction.BUTTON_UP.id, new ControllerButtonCombo(Keys.W, -1));
		keyBindings.add(ControllerAction.BUTTON_LEFT.id, new ControllerButtonCombo(Keys.A, -1));
		keyBindings.add(ControllerAction.BUTTON_DOWN.id, new ControllerButtonCombo(Keys.S, -1));
		keyBindings.add(ControllerAction.BUTTON_RIGHT.id, new ControllerButtonCombo(Keys.D, -1));
		saveBindings("keyBindings", keyBindings);
	}

	public static void setControllerTarget(ControllerAction action)
	{
		// Starts controller capture; ControllerManager then fills in the captured button, modifier
		// or axis.
		pendingAction = action;
	}

	public static ControllerAction getPendingAction()
	{
		return pendingAction;
	}

	/** The input captured last is the one shown, so a button clears a captured axis. */
	public static void setCapturedButton(int button)
	{
		capturedButton = button;
		// The modifier is set separately and is left as it is.
		capturedAxis = -1;
	}

	public static int getCapturedButton()
	{
		return capturedButton;
	}

	public static void setCapturedModifier(int modifier)
	{
		capturedModifier = modifier;
	}

	public static int getCapturedModifier()
	{
		return capturedModifier;
	}

	public static void setCapturedAxis(int axis)
	{
		capturedAxis = axis;
	}

	public static int getCapturedAxis()
	{
		return capturedAxis;
	}

	public static void applyBinding()
	{
		// Needs a pending action, whose id is read directly; the captured button and modifier are
		// stored as they stand, and the capture is not cleared here.
		controllerBindings().add(pendingAction.id, new ControllerButtonCombo(capturedButton, capturedModifier));
		// The getter on the line above has already loaded the list, so the field is non-null here.
		saveBindings("controllerBindings", controllerBindings);
	}

	public static void cancelBindingCapture()
	{
		pendingAction = null;
		// Clearing pendingAction ends capture in ControllerManager; the chained assignment sets
		// all three inputs to -1.
		capturedButton = capturedModifier = capturedAxis = -1;
	}

	public static void setKeyBindingTarget(ControllerAction action)
	{
		// Starts key capture; KeyCaptureState records the next key pressed through setCapturedKey.
		pendingKeyAction = action;
	}

	public static ControllerAction getPendingKeyAction()
	{
		return pendingKeyAction;
	}

	public static void setCapturedKey(int key)
	{
		capturedKey = key;
	}

	public static int getCapturedKey()
	{
		return capturedKey;
	}

	public static void applyKeyBinding()
	{
		// Key bindings never carry a modifier; like applyBinding, this needs a pending action and
		// leaves clearing to clearKeyCapture.
		keyBindings().add(pendingKeyAction.id, new ControllerButtonCombo(capturedKey, -1));
		saveBindings("keyBindings", keyBindings);
	}

	public static void clearKeyCapture()
	{
		pendingKeyAction = null;
		capturedKey = -1;
	}

	public static String buttonLabel(int button)
	{
		// For example 12 gives "Down", while 20, past the end of the table, gives "Button 20";
		// negative codes also get the generic label.
		return button >= 0 && button < buttonNames.length ? buttonNames[button] : "Button " + button;
	}

	public static String axisLabel(int axis)
	{
		// For example 4 gives "L2", while 6 and above give "Axis 6" and so on.
		return axis >= 0 && axis < axisNames.length ? axisNames[axis] : "Axis " + axis;
	}

	public static String keyLabel(int key)
	{
		return Keys.toString(key);
	}

	/**
	 * Shows the text in the middle of the game's stage for a few seconds; an error in red.
	 */
	public static void showMessage(String text, int type)
	{
		Stage stage = GameClient.instance.stage;
		Label label = new Label(text, VisUI.getSkin());
		// Type 1, SliderRanges.errorType, picks the skin's "vis-red"; any other type shows in
		// gold.
		label.setColor(type == SliderRanges.errorType ? VisUI.getSkin().getColor("vis-red") : Color.GOLD);
		// Centred across the width, with its bottom edge at half the stage height.
		label.setPosition((stage.getWidth() - label.getPrefWidth()) / 2, stage.getHeight() / 2);
		// The label stays for 3 seconds, fades over 1 second, then removes itself, 4 seconds in
		// all.
		label.addAction(Actions.sequence(Actions.delay(3f), Actions.fadeOut(1f), Actions.removeActor()));
		stage.addActor(label);
	}
}
