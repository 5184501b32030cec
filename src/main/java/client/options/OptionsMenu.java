/*
 * Builds a tabbed options screen in scene2d and ties each widget directly to a setting, a player
 * flag or a server request. buildMenu creates the tab buttons and one shared content table. Each
 * build*Tab method stores its key in currentTab, highlights its button, then clears and refills
 * that table, so a later buildMenu reopens the same tab. Controller and keyboard bindings are
 * edited in modal capture dialogs: opening one starts a pending capture held in Settings. The
 * public refreshModifierLabels and refreshKeyHint redraw the dialog label from that capture, and
 * Apply commits it and refreshes the gold labels kept in controllerBindings or keyBindings.
 */
package client.options;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.custom.TabMenu;
import com.badlogic.gdx.scenes.scene2d.ui.custom.vis.DimDialogs;
import com.badlogic.gdx.scenes.scene2d.ui.custom.vis.VisWindowCenter;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.dialog.ConfirmDialogListener;
import com.kotcrab.vis.ui.util.dialog.InputDialogAdapter;
import com.riot.client.utils.ControllerButtonCombo;

/**
 * Extends MenuPanel and fills its inherited skin and stage in the constructor; every dialog in
 * this class is added to that stage.
 */
public class OptionsMenu extends MenuPanel
{
	/**
	 * Used only by the Terms and Rules button in the General tab.
	 */
	SettingsNavigator navigator;
	/**
	 * Read once at construction; listeners read its chat, supporter and message flags and raise
	 * its dirty flags so the HUD lays itself out again.
	 */
	PlayerState player;
	
	private TextButton generalTab, appearanceTab;
	private TextButton hudTab, interfaceTab;
	private TextButton controllerTab;
	private TextButton touchPadTab;
	private TextButton accountButton;
	private TextButton classicEffectsButton, advancedEffectsButton;
	/**
	 * Holds one of "General", "GamePlay" (the Appearance button), "HUD", "Interface", "Controller"
	 * or "Touch Pad"; stays null until a tab is first built.
	 */
	private String currentTab = null;
	/**
	 * Maps each action id to the label beside its button; created only once buildControllerTab
	 * gets past its supporter and controller checks, and stays null until then.
	 */
	private BindingList<Label> controllerBindings;
	/**
	 * Shared between controller capture dialogs; the dialog's remove override sets both to null so
	 * the next dialog creates fresh labels.
	 */
	Label buttonLabel, modifierLabel;
	/**
	 * Rebuilt each time the key mapping dialog opens, so refreshKeyLabels only updates labels in
	 * the most recent dialog.
	 */
	private BindingList<Label> keyBindings;
	/**
	 * Label of the open key capture dialog; set to null when that dialog is removed.
	 */
	Label keyLabel;
	/**
	 * Space below each slider row, used by both slider helpers.
	 */
	private int rowPadding = 15;
	private int sliderPadTop = 8;
	/**
	 * Gap above each checkbox except the first one in its table; see addBooleanOption.
	 */
	private int checkBoxPad = 8;
	/**
	 * Recreated on every buildMenu; highlightTab always targets the newest instance.
	 */
	private TabMenu tabMenu;
	
	/**
	 * The player is captured here, so a menu built before a player exists keeps a null player;
	 * listeners use this reference instead of looking it up again.
	 */
	public OptionsMenu(Stage stage, SettingsNavigator settingsNavigator) 
	{
		this.skin = VisUI.getSkin();
		this.player = AppContext.gameContext.player();
		this.navigator = settingsNavigator;
		this.stage = stage;
	}

	@Override
	public final void buildMenu(Table top)
	{
		top.clear();

		Table root = new Table(skin);
		root.setFillParent(true);
		
		tabMenu = new TabMenu(true);
		
		// Final so every tab listener captures the same table; each tab builder clears it before
		// refilling it.
		final Table tabContent = new Table();
		
		generalTab = new TextButton("General", skin, "bar-btn-submenu");
		appearanceTab = new TextButton("Appearance", skin, "bar-btn-submenu");
		hudTab = new TextButton("HUD", skin, "bar-btn-submenu");
		interfaceTab = new TextButton("Interface", skin, "bar-btn-submenu");
		controllerTab = new TextButton("Controller", skin, "bar-btn-submenu");
		touchPadTab = new TextButton("Touch Pad", skin, "bar-btn-submenu");
		
		// A click rebuilds the tab from scratch, so its widgets reread the current settings
		// instead of showing stale values.
		generalTab.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{	
				buildGeneralTab(tabContent);
			}
		});
		
		appearanceTab.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{	
				buildGamePlayTab(tabContent);
			}
		});
		
		hudTab.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{	
				buildHudTab(tabContent);
			}
		});
		
		interfaceTab.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{	
				buildInterfaceTab(tabContent);
			}
		});
		
		controllerTab.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{	
				buildControllerTab(tabContent);
			}
		});
		
		touchPadTab.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{	
				buildTouchPadTab(tabContent);
			}
		});
		
		tabMenu.addButton(generalTab);
		tabMenu.addButton(appearanceTab);
		tabMenu.addButton(hudTab);
		tabMenu.addButton(interfaceTab);
		tabMenu.addButton(touchPadTab);
		tabMenu.addButton(controllerTab);
		
		// Reopens the last tab. The strings must match those the builders assign, for example
		// "GamePlay" for the Appearance button; an unmatched string builds nothing and leaves the
		// content empty.
		if (currentTab != null)
		{
			if (currentTab.equals("General"))
				buildGeneralTab(tabContent);
			
			if (currentTab.equals("GamePlay"))
				buildGamePlayTab(tabContent);
			
			if (currentTab.equals("HUD"))
				buildHudTab(tabContent);
			
			if (currentTab.equals("Controller"))
				buildControllerTab(tabContent);
			
			if (currentTab.equals("Touch Pad"))
				buildTouchPadTab(tabContent);
			
			if (currentTab.equals("Interface"))
				buildInterfaceTab(tabContent);
		}
		else buildGeneralTab(tabContent);

		// The tab bar is added to root before the content cell, so the content lies in the next
		// cell of the same row.
		tabMenu.addTo(root);
		root.add(tabContent).padTop(10).grow();
		
		
		top.add(root).top().center().growX();
	}
	
	/**
	 * Maps currentTab to its button. Each builder calls this after setting currentTab, so a tab
	 * opened from code rather than by a click is still highlighted.
	 */
	private void highlightTab()
	{
		if (currentTab != null)
		{
			if (currentTab.equals("General"))
				tabMenu.setActiveButton(generalTab);
			
			if (currentTab.equals("HUD"))
				tabMenu.setActiveButton(hudTab);
			
			if (currentTab.equals("GamePlay"))
				tabMenu.setActiveButton(appearanceTab);
			
			if (currentTab.equals("Controller"))
				tabMenu.setActiveButton(controllerTab);
			
			if (currentTab.equals("Touch Pad"))
				tabMenu.setActiveButton(touchPadTab);
			
			if (currentTab.equals("Interface"))
				tabMenu.setActiveButton(interfaceTab);
		}
	}
	
	/**
	 * The warning and scroll pane are added before the supporter and controller checks, so each
	 * refusal message appears inside the scroll pane. On either early return, controllerBindings
	 * keeps whatever an earlier build left in it.
	 */
	final void buildControllerTab(Table content)
	{
		currentTab = "Controller";
		highlightTab();
		
		content.clear();
		
		Table innerTable = new Table(skin);
		ScrollPane scrollPane = new ScrollPane(innerTable, skin, "list");
	
		// Scrolls vertically only; the three binding columns must fit the width.
		scrollPane.setScrollingDisabled(true, false);
		scrollPane.setFadeScrollBars(false);
		scrollPane.setScrollbarsVisible(true);
		scrollPane.setFlingTime(0.2f);
		scrollPane.setOverscroll(false, false);
		
		Label warningLbl = new Label("Warning: This feature is experimental and may not be compatible with your controller.", skin);
		warningLbl.setAlignment(Align.center);
		content.add(warningLbl).padBottom(10).width(800).center().row();
		content.add(scrollPane).grow().expand();
		
		// Non-supporters see only a message, and no binding rows or labels are created.
		if (!player.supporter)
		{
			innerTable.add(new Label("This feature is only available for supporters.", skin));
			return;
		}
		
		// A count of zero or less counts as no controller; the tab is not rebuilt when a
		// controller is plugged in later, so the user must click the tab again.
		if (ControllerManager.get().connectedCount <= 0)
		{
			innerTable.add(new Label("No controller has been detected.", skin));
			return;
		}
		
		Table frame = new Table();
		Table specialsTable = new Table();
		Table hudTable = new Table();
		Table bottomHudTable = new Table();
		
		// Used only for the reset button, which ends up 200 by 40 (width plus 50).
		final float width = 150;
		final float height = 40;
		
		// Three columns separated by vertical dividers: left HUD, specials, right HUD.
		frame.add(hudTable).expandX().top();
		LayoutHelper.addDivider(frame, false);
		frame.add(specialsTable).expandX().top();
		LayoutHelper.addDivider(frame, false);
		frame.add(bottomHudTable).expandX().top();
		
		specialsTable.add(new Label("Specials", skin)).row();
		hudTable.add(new Label("Left HUD", skin)).row();
		bottomHudTable.add(new Label("Right HUD", skin)).row();
		
		// A new list for each build, so it must exist before the addControllerBinding calls below,
		// which add to it.
		controllerBindings = new BindingList<Label>();
		
		// Each call adds a button and its binding label as one row of the given column.
		addControllerBinding("Atk Next Target", ControllerAction.BUTTON_NEXT_TARGET, specialsTable);
		addControllerBinding("Mini Map", ControllerAction.TOP_HUD_MINI_MAP, specialsTable);
		addControllerBinding("Full Map", ControllerAction.TOP_HUD_FULL_MAP, specialsTable);
		addControllerBinding("Battle List", ControllerAction.TOP_HUD_BATTLE_LIST, specialsTable);
		LayoutHelper.addDivider(specialsTable, true, 2);
		addControllerBinding("Atk Last Target", ControllerAction.BUTTON_LAST_TARGET, specialsTable);
		addControllerBinding("Next HL Target", ControllerAction.BUTTON_NEXT_HIGHLIGHTED_TARGET, specialsTable);
		addControllerBinding("Atk HL Target", ControllerAction.BUTTON_HIGHLIGHTED_TARGET, specialsTable);
		LayoutHelper.addDivider(specialsTable, true, 2);
		addControllerBinding("Attack Mode", ControllerAction.TOP_HUD_ATTACK_MODE, specialsTable);
		addControllerBinding("Chase Mode", ControllerAction.TOP_HUD_CHASE_MODE, specialsTable);
		addControllerBinding("Button 1", ControllerAction.LEFT_HUD_BUTTON_1, hudTable);
		addControllerBinding("Button 2", ControllerAction.LEFT_HUD_BUTTON_2, hudTable);
		addControllerBinding("Button 3", ControllerAction.LEFT_HUD_BUTTON_3, hudTable);
		addControllerBinding("Button 4", ControllerAction.LEFT_HUD_BUTTON_4, hudTable);
		addControllerBinding("Button 5", ControllerAction.LEFT_HUD_BUTTON_5, hudTable);
		addControllerBinding("Button Weapon", ControllerAction.RIGHT_HUD_BUTTON_VOCATION, bottomHudTable);
		addControllerBinding("Button Loot", ControllerAction.RIGHT_HUD_BUTTON_GET, bottomHudTable);
		addControllerBinding("Button 1", ControllerAction.RIGHT_HUD_BUTTON_1, bottomHudTable);
		addControllerBinding("Button 2", ControllerAction.RIGHT_HUD_BUTTON_2, bottomHudTable);
		addControllerBinding("Button 3", ControllerAction.RIGHT_HUD_BUTTON_3, bottomHudTable);
		
		innerTable.add(frame).grow().row();
		
		LayoutHelper.addDivider(innerTable, true);

		
		Table footer = new Table();
		TextButton applyDefaultBtn = new TextButton("Use default mapping", skin, "regular");
		applyDefaultBtn.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				// The dialog hands back the Integer paired with the chosen text, so Yes gives 1
				// and No gives 0; only 1 resets.
				DimDialogs.showConfirmDialog(stage, "Reset Controller Mapping", 
						"Do you want to reset the controller mapping default values?",
						new String[] { "Yes", "No" }, new Integer[] { 1, 0 }, 
						new ConfirmDialogListener()
				{
					public void result(Object obj)
					{
						int res = (Integer)obj;
						
						if (res == 1)
						{
							// Resets the stored mapping first, then redraws the labels from it.
							Settings.resetControllerMapping();
							refreshControllerLabels();
						}
					}
				});
			}
		});
		
		footer.add(applyDefaultBtn).size(width + 50, height);
		
		// The footer already holds the reset button, so this checkbox gets the 8 pixel top
		// padding.
		addBooleanOption(footer, "Use Generic Sticks", Settings.current().genericSticks);
		
		innerTable.add(footer);
		
		// Runs after every row exists, so each label shows the binding stored for its action.
		refreshControllerLabels();
	}
	
	/**
	 * For each row, looks up the binding by action id. Example: a modifier and a button give "mod
	 * + button" text; a button alone gives its label; a missing binding or a button of -1 with no
	 * modifier gives an empty label.
	 */
	final void refreshControllerLabels()
	{
		if (controllerBindings == null)
			return;
		
		for (BindingList.BindingEntry<Label> e : controllerBindings)
		{
			ControllerButtonCombo bind = Settings.controllerBindings().get(e.key);
			
			if (bind == null)
			{
				e.value.setText("");
				continue;
			}
			
			if (bind.hasModifier())
				e.value.setText(Settings.buttonLabel(bind.buttonModifier) + " + " + Settings.buttonLabel(bind.button));
			else
			if (bind.button != -1)
				e.value.setText(Settings.buttonLabel(bind.button));
			else e.value.setText("");
		}
	}
	
	/**
	 * Needs controllerBindings already created, since the row's label is registered there under
	 * action.id. The button opens a modal capture dialog for this one action.
	 */
	private void addControllerBinding(String label, final ControllerAction action, Table table)
	{
		TextButton btn;
		
		btn = new TextButton(label, skin, "regular");
		
		btn.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				/* Captura de botao pelo controle  */
				
			    final VisWindowCenter dialog = new VisWindowCenter("Type the key", "dialog") {
			    	
			    	@Override
			    	public boolean remove() {
			    	    // Clear the pending binding and drop the capture labels.
			    		cancelBindingCapture();
			    		buttonLabel = null;
			    		modifierLabel = null;
			    	    return super.remove();
			    	}
			    };
			    
			    new DialogHelper(dialog, null);
			    
				// Clears any earlier capture before naming the new target, then seeds the capture
				// with the existing binding, so Apply with no new input keeps the current
				// combination.
				cancelBindingCapture();
				Settings.setControllerTarget(action);

				ControllerButtonCombo bind = Settings.controllerBindings().get(action.id);
				
				if (bind != null)
				{
					Settings.setCapturedModifier(bind.buttonModifier);
					Settings.setCapturedButton(bind.button);
				}

				dialog.setWidth(500);
			    dialog.setHeight(250);
			    dialog.setPosition(-270f + 500f, 113f + 50);
			    dialog.getTitleLabel().setAlignment(Align.center);
			    
			    dialog.setModal(true);
			    dialog.setResizable(false);
			    dialog.setMovable(false);
			    
			    dialog.center();
			    
			    Table inner = new Table();
			    Label labelInfo = new Label("Click the button on the controller to bind this action. You can hold an Modifier Button to combine two buttons for the same action. (Ex: R1 + X).", skin);
			    labelInfo.setWrap(true);
			    inner.add(labelInfo).width(450).colspan(2).row();
			    
			    // The texts set here are placeholders until refreshModifierLabels runs.
			    if (buttonLabel == null || modifierLabel == null)
			    {
			    	modifierLabel = new Label("Modifier: R1", skin);
			    	buttonLabel = new Label("Button: X", skin);
			    }
			    
			    inner.add().growY().row();
			    inner.add(modifierLabel).colspan(2).row();
			    inner.add(buttonLabel).colspan(2).row();
			    
			    // Adds the extra note only for the next-target action.
			    if (action == ControllerAction.BUTTON_NEXT_TARGET)
			    {
			    	Label labelWarning = new Label("In some controllers this action is already covered by buttons R2 or L2. But you can add other combination if you want.", skin);
			    	labelWarning.setWrap(true);
			    	labelWarning.setColor(Color.GOLD);
			    	inner.add(labelWarning).padTop(10).width(450).colspan(2).row();
			    }
			    
			    inner.add().growY().row();
			    
			    dialog.add(inner).grow().row();
			    
			    Table buttons = new Table();

				TextButton applyBtn = new TextButton("Apply", skin);
				TextButton resetBtn = new TextButton("Clear Keys", skin);
				TextButton cancelBtn = new TextButton("Cancel", skin);
				
				resetBtn.addListener(new ClickListener()
				{
					// -1 is the no-button value; refreshModifierLabels shows it as a prompt, and
					// Apply then stores the cleared combination.
					public void clicked(InputEvent event, float x, float y)
					{
						Settings.setCapturedButton(-1);
						Settings.setCapturedModifier(-1);
					}
				});
				
				applyBtn.addListener(new ClickListener()
				{
					public void clicked(InputEvent event, float x, float y)
					{
						// Commits only while a capture is pending. The binding is applied before
						// dialog.remove, because remove cancels the capture.
						if (Settings.getPendingAction() != null)
						{
							Settings.applyBinding();
							refreshControllerLabels();
						}
						
						dialog.remove();
					}
				});

				cancelBtn.addListener(new ClickListener()
				{
					public void clicked(InputEvent event, float x, float y)
					{
						dialog.remove();
					}
				});
				
				buttons.add(applyBtn).size(150, 40).padRight(20).bottom();
				buttons.add(resetBtn).size(150, 40).padRight(20).bottom();
				buttons.add(cancelBtn).size(150, 40).bottom();

				dialog.add(buttons);
				
				// Added to the stage last, after all its content and buttons exist.
				stage.addActor(dialog);
			}
		});
		
		table.add(btn).size(150, 40).pad(5);
		Label lbl = new Label("", skin);
		lbl.setColor(Color.GOLD);
		controllerBindings.add(action.id, lbl);
		table.add(lbl).size(50, 40).pad(5).row();
	}
	
	/**
	 * Does nothing while no action is pending. A captured button wins over an axis: a captured
	 * button of -1 with an axis of 0 or more shows the axis in sky blue; with neither, a gray
	 * prompt is shown.
	 */
	public final void refreshModifierLabels()
	{
		if (Settings.getPendingAction() == null)
			return;
		
		if (buttonLabel != null)
		{
			if (Settings.getCapturedButton() >= 0)
			{
				buttonLabel.setText("Button: " + Settings.buttonLabel(Settings.getCapturedButton()));
				buttonLabel.setColor(Color.GOLD);
			}
			else if (Settings.getCapturedAxis() >= 0)
			{
				buttonLabel.setText("Axis: " + Settings.axisLabel(Settings.getCapturedAxis()));
				buttonLabel.setColor(Color.SKY);
			}
			else
			{
				buttonLabel.setText("Press a button");
				buttonLabel.setColor(Color.GRAY);
			}
		}
		
		if (modifierLabel != null)
		{
			if (Settings.getCapturedModifier() >= 0)
			{
				modifierLabel.setText("Modifier: " + Settings.buttonLabel(Settings.getCapturedModifier()));
				modifierLabel.setColor(Color.GOLD);
			}
			else
			{
				modifierLabel.setText("Hold a button for modifier");
				modifierLabel.setColor(Color.GRAY);
			}
		}
	}
	
	/**
	 * Routes through Settings so that the dialog's remove override and the dialog setup both use
	 * one call.
	 */
	static void cancelBindingCapture()
	{
		Settings.cancelBindingCapture();
	}

	/**
	 * Two columns. innerTable2 defaults to colspan 2, so sliders span the full width, while
	 * checkboxes and reset buttons override it to colspan 1 so they sit two per row.
	 */
	final void buildInterfaceTab(Table mainTable)
	{
		currentTab  = "Interface";
		highlightTab();

		mainTable.clear();
		
		Table innerTable1 = new Table(skin);
		innerTable1.defaults().height(25).width(400);
		
		Table innerTable2 = new Table(skin);
		innerTable2.defaults().height(25).width(400).colspan(2);
		
		mainTable.add(innerTable1).padRight(10).top();
		LayoutHelper.addDivider(mainTable, false);
		mainTable.add(innerTable2).padLeft(10).top();
		
		// Integer slider with step 1 between the HUD size limits from LayoutHelper.
		addIntSliderOption(innerTable1, "HUD Size", Settings.current().hudSize, LayoutHelper.hudSizeMin, LayoutHelper.hudSizeMax);
		
		addFloatSliderOption(innerTable1, "HUD Transparency", Settings.current().hudTransparency, SliderRanges.transparencyMin, SliderRanges.transparencyMax, 0.05f);
		addFloatSliderOption(innerTable1, "HUD Status Transparency", Settings.current().hudStatusTransparency, SliderRanges.transparencyMin, SliderRanges.transparencyMax, 0.05f);
		addFloatSliderOption(innerTable1, "Camera Distance", Settings.current().cameraDistance, SliderRanges.distanceMin, SliderRanges.distanceMax, 0.01f);
		
		addIntSliderOption(innerTable1, "Volume", Settings.current().volume, 0, 100);
		addIntSliderOption(innerTable1, "HUD Click Volume", Settings.current().hudClickVolume, 0, 100);
		addIntSliderOption(innerTable1, "Footsteps Volume", Settings.current().footstepsVolume, 0, 100);
		
		// These two sliders take their limits from the setting objects themselves rather than from
		// SliderRanges.
		addFloatSliderOption(innerTable2, "Interface Scaling", Settings.current().interfaceScale, Settings.current().interfaceScale.min, Settings.current().interfaceScale.max, 0.1f);
		addFloatSliderOption(innerTable2, "Spells of Others Transp.", Settings.current().otherSpellTransparency, Settings.current().otherSpellTransparency.min, Settings.current().otherSpellTransparency.max, 0.05f);
		addFloatSliderOption(innerTable2, "Loot HUD Transparency", Settings.current().lootHudTransparency, SliderRanges.transparencyMin, SliderRanges.transparencyMax, 0.05f);
		// The callback runs after each write, including the one caused when the slider is first
		// given the stored value, so the HUD and battle list are redrawn with the new
		// transparency.
		addFloatSliderOption(innerTable2, "Mini Map Transparency", Settings.current().miniMapTransparency, 0.2f, 1.0f, 0.05f, new ActionCallback() 
		{
			@Override
			public void run()
			{
				player.hudLayoutDirty = true;
				player.battleListDirty = true;
			}
		});
		
		addFloatSliderOption(innerTable2, "Full Map Transparency", Settings.current().fullMapTransparency, 0.2f, 1.0f, 0.05f, new ActionCallback() 
		{
			@Override
			public void run()
			{
				player.hudLayoutDirty = true;
			}
		});
		
		final CheckBox battleListCheck = new CheckBox("Disable Battle List", skin);
	    // Checked before the listener is attached, so this initial sync does not fire it. The
	    // listener flips the stored value instead of copying isChecked, so it stays in step only
	    // through real toggles.
	    battleListCheck.setChecked(Settings.current().disableBattleList.get());
		battleListCheck.addListener(new ChangeListener() 
		{
			public void changed (ChangeEvent event, Actor actor) 
			{
				Settings.current().disableBattleList.set(!Settings.current().disableBattleList.get());
				player.battleListDirty = true;
			}
		});
		battleListCheck.align(Align.left);
		// Width 200 and colspan 1 with no row(), so the next checkbox shares this row.
		innerTable2.add(battleListCheck).padTop(checkBoxPad).padBottom(checkBoxPad).colspan(1).width(200);
		
		final CheckBox fullLootCheck = new CheckBox("Disable Loot HUD", skin);
		fullLootCheck.setChecked(Settings.current().disableLootHud.get());
		fullLootCheck.addListener(new ChangeListener() 
		{
			public void changed (ChangeEvent event, Actor actor) 
			{
				Settings.current().disableLootHud.set(!Settings.current().disableLootHud.get());
			}
		});
		fullLootCheck.align(Align.left);
		innerTable2.add(fullLootCheck).padTop(checkBoxPad).padBottom(checkBoxPad).colspan(1).width(200).row();
		
		final CheckBox miniMapCheck = new CheckBox("Disable Mini Map", skin);
		// Same toggle pattern as the battle list: the listener inverts the stored flag and marks
		// the HUD layout dirty.
		miniMapCheck.setChecked(Settings.isMiniMapHidden());
		miniMapCheck.addListener(new ChangeListener() 
		{
			public void changed (ChangeEvent event, Actor actor) 
			{
				Settings.setMiniMapHidden(!Settings.isMiniMapHidden());
				player.hudLayoutDirty = true;
			}
		});
		miniMapCheck.align(Align.left);
		innerTable2.add(miniMapCheck).padTop(checkBoxPad).padBottom(checkBoxPad).colspan(1).width(200);
		
		final CheckBox fullMapDisableCheck = new CheckBox("Disable Full Map", skin);
		fullMapDisableCheck.setChecked(Settings.isFullMapHidden());
		fullMapDisableCheck.addListener(new ChangeListener() 
		{
			public void changed (ChangeEvent event, Actor actor) 
			{
				Settings.setFullMapHidden(!Settings.isFullMapHidden());
				player.hudLayoutDirty = true;
			}
		});
		fullMapDisableCheck.align(Align.left);
		innerTable2.add(fullMapDisableCheck).padTop(checkBoxPad).padBottom(checkBoxPad).colspan(1).width(200).row();
		
		TextButton mResetMiniMapButton = new TextButton("Reset Mini Map Position", skin, "regular");
		mResetMiniMapButton.addListener(new ClickListener() 
		{
			public void clicked (InputEvent event, float x, float y) 
			{
				// Yes (1) moves the mini map back to SliderRanges.miniMapDefault and marks the HUD
				// layout dirty.
				DimDialogs.showConfirmDialog(stage, "Reset Mini Map Position", 
						"Do you want to reset the Mini Map position to the default location?",
						new String[] { "Yes", "No" }, new Integer[] { 1, 0 }, 
						new ConfirmDialogListener()
				{
					public void result(Object obj)
					{
						int res = (Integer)obj;
						
						if (res == 1)
						{
							Settings.setMiniMapPosition(SliderRanges.miniMapDefault.x, SliderRanges.miniMapDefault.y);
							player.hudLayoutDirty = true;
						}
					}
				});
			}
		});
		
		innerTable2.add(mResetMiniMapButton).size(195, 38).padRight(5).colspan(1);

		TextButton mResetFullMapButton = new TextButton("Reset Full Map Position", skin, "regular");
		mResetFullMapButton.addListener(new ClickListener() 
		{
			public void clicked (InputEvent event, float x, float y) 
			{
				DimDialogs.showConfirmDialog(stage, "Reset Full Map Position", 
						"Do you want to reset the Full Map position to the default location?",
						new String[] { "Yes", "No" }, new Integer[] { 1, 0 }, 
						new ConfirmDialogListener()
				{
					public void result(Object obj)
					{
						int res = (Integer)obj;
						
						if (res == 1)
						{
							// Unlike the mini map reset, this passes -1 for both coordinates
							// rather than a stored default point.
							Settings.setFullMapPosition(-1, -1);
							player.hudLayoutDirty = true;
						}
					}
				});
			}
		});
		
		innerTable2.add(mResetFullMapButton).size(195, 38).padLeft(5).colspan(1).row();
	}

	/**
	 * Sliders go in the left column; checkboxes and the touch pad style group go in the right
	 * column.
	 */
	final void buildTouchPadTab(Table mainTable)
	{
		currentTab  = "Touch Pad";
		highlightTab();

		mainTable.clear();
		
		Table innerTable1 = new Table(skin);
		innerTable1.defaults().height(25).width(400);
		
		Table innerTable2 = new Table(skin);
		innerTable2.defaults().height(25).width(400);
		
		mainTable.add(innerTable1).padRight(10).top();
		LayoutHelper.addDivider(mainTable, false);
		mainTable.add(innerTable2).padLeft(10).top();
		
		// Integer sliders from 0 to 100 with step 1.
		addIntSliderOption(innerTable1, "Pointing Arrow Transparency", Settings.current().pointingArrowTransparency, 0, 100);
		addIntSliderOption(innerTable1, "Pad Transparency", Settings.current().padTransparency, 0, 100);
		
		addFloatSliderOption(innerTable1, "Pad Diagonal Tolerance", Settings.current().padDiagonalTolerance, 0.15f, 0.45f, 0.01f);
		// Step 0.2 from 1 to 3, so the slider stops at 1.0, 1.2 and so on up to 3.0.
		addFloatSliderOption(innerTable1, "Pad Size", Settings.current().padSize, 1f, 3f, 0.2f);
		
		final CheckBox checkBox = new CheckBox("Force Diagonal Movement", skin);
		// Shows the player's flag, but the listener only sends a request and does not change the
		// flag here; if sending fails, the checkbox stays toggled and only an error message is
		// shown.
		checkBox.setChecked(player.forceDiagonal);
		checkBox.addListener(new ChangeListener() 
		{
			public void changed (ChangeEvent event, Actor actor) 
			{
				boolean checked = checkBox.isChecked();
				
				// A failed send is shown.
				try
				{
					ForceDiagonalRequest request = new ForceDiagonalRequest(checked);
					AppContext.server.connection.send(request);
				}
				catch (Exception e)
				{
					Settings.showMessage("The request could not be sent to the server.", SliderRanges.errorType);
				}
			}
		});
		checkBox.align(Align.left);
		innerTable2.add(checkBox).row();
		
		addBooleanOption(innerTable2, "Use Faster and Less Precise Movement", Settings.current().fasterMovement);
		
		addBooleanOption(innerTable2, "Disable Walk by Dragging Screen", Settings.current().dragWalkDisabled);
		
		Label touchStyleLabel = new Label("Touch Pad Style", skin);
		final CheckBox floatingCheck = new CheckBox("Float", skin);
		final CheckBox rightCheck = new CheckBox("Fixed Right", skin);
		final CheckBox leftCheck = new CheckBox("Fixed Left", skin);
		
		// Checked before the group exists. When the ButtonGroup is built with its default of
		// exactly one checked box, it keeps the matching box checked; if none matches, the first
		// box added (floating) is checked instead. No listener is attached yet, so nothing is
		// written at build.
		floatingCheck.setChecked(Settings.touchPadStyle() == TouchPadStyle.FIXED_FLOAT.id);
		rightCheck.setChecked(Settings.touchPadStyle() == TouchPadStyle.RIGHT.id);
		leftCheck.setChecked(Settings.touchPadStyle() == TouchPadStyle.LEFT.id);
		
		ButtonGroup<CheckBox> buttonGroup = new ButtonGroup<CheckBox>(floatingCheck, leftCheck, rightCheck);
		
		innerTable2.add(touchStyleLabel).padTop(checkBoxPad).row();
		
		// A ChangeListener also fires on uncheck. When the user switches style, the group first
		// unchecks the old box, whose listener writes its own id, and then checks the new box,
		// whose id is written last and is the one kept.
		floatingCheck.addListener(new ChangeListener() 
		{
			public void changed (ChangeEvent event, Actor actor) 
			{
				Settings.setTouchPadStyle(TouchPadStyle.FIXED_FLOAT.id);
			}
		});
		
		floatingCheck.align(Align.left);
		
		rightCheck.addListener(new ChangeListener() 
		{
			public void changed (ChangeEvent event, Actor actor) 
			{
				Settings.setTouchPadStyle(TouchPadStyle.RIGHT.id);
			}
		});
		
		rightCheck.align(Align.left);

		leftCheck.addListener(new ChangeListener() 
		{
			public void changed (ChangeEvent event, Actor actor) 
			{
				Settings.setTouchPadStyle(TouchPadStyle.LEFT.id);
			}
		});
		
		leftCheck.align(Align.left);
		
		Table inner = new Table();
		
		inner.add(floatingCheck).growX().left().row();
		inner.add(leftCheck).growX().padTop(checkBoxPad).left();
		inner.add(rightCheck).growX().padTop(checkBoxPad).left();
		
		innerTable2.add(inner).growX().expandX().padTop(20).row();
		
		// Restates the exactly-one rule, so a click on the checked box cannot leave no style
		// selected.
		buttonGroup.setMaxCheckCount(1);
		buttonGroup.setMinCheckCount(1);
	}
	
	/**
	 * The left column holds behaviour checkboxes; the right column holds action buttons, immersive
	 * mode and the chat audience boxes.
	 */
	final void buildGeneralTab(Table mainTable)
	{
		currentTab  = "General";
		highlightTab();

		mainTable.clear();
		
		Table innerTable1 = new Table(skin);
		innerTable1.defaults().height(25).width(400);
		
		Table innerTable2 = new Table(skin);
		innerTable2.defaults().height(40).width(400);
		
		mainTable.add(innerTable1).padRight(10).top();
		LayoutHelper.addDivider(mainTable, false);
		mainTable.add(innerTable2).padLeft(10).top();
		
		addBooleanOption(innerTable1, "Change Direction With Weapon Button", Settings.current().changeDirectionWithWeapon);
		addBooleanOption(innerTable1, "Attack With Weapon Button", Settings.current().attackWithWeapon);
		addBooleanOption(innerTable1, "Next Target when casting spells (Supporter)", Settings.current().nextTargetOnSpells);
		addBooleanOption(innerTable1, "Highlight Target Controls", Settings.current().highlightTargetControls);
		addBooleanOption(innerTable1, "Last Target Controls", Settings.current().lastTargetControls);
		addBooleanOption(innerTable1, "Use Aim on Spells When Not Targeted", Settings.current().useAimOnSpells);
		addBooleanOption(innerTable1, "Force Aim on Area Spells", Settings.current().forceAimOnArea);
		addBooleanOption(innerTable1, "Show Confirm in Store Supply Purchase", Settings.current().showConfirmInStore);
		addBooleanOption(innerTable1, "Close Window after Store Supply Purchase", Settings.current().closeWindowAfterStore);
		addBooleanOption(innerTable1, "Hold button to confirm Item Drop", Settings.current().holdToConfirmDrop);
		

		
		final CheckBox publicMessageCheck = new CheckBox("Public", skin);
		final CheckBox privateMessageCheck = new CheckBox("Private", skin);
		final CheckBox friendsMessageCheck = new CheckBox("Friends", skin);
		
		// Checked before the listeners are attached, so showing the player's state sends nothing;
		// after that, every toggle sends all three states in one call.
		publicMessageCheck.setChecked(player.chatPublic);
		privateMessageCheck.setChecked(player.chatPrivate);
		friendsMessageCheck.setChecked(player.chatFriends);
		
		publicMessageCheck.addListener(new ChangeListener() 
		{
			public void changed (ChangeEvent event, Actor actor) 
			{
				AppContext.server.setChatAudience(publicMessageCheck.isChecked(), privateMessageCheck.isChecked(), friendsMessageCheck.isChecked());
			}
		});
		
		publicMessageCheck.align(Align.left);
		
		privateMessageCheck.addListener(new ChangeListener() 
		{
			public void changed (ChangeEvent event, Actor actor) 
			{
				AppContext.server.setChatAudience(publicMessageCheck.isChecked(), privateMessageCheck.isChecked(), friendsMessageCheck.isChecked());
			}
		});
		
		privateMessageCheck.align(Align.left);

		friendsMessageCheck.addListener(new ChangeListener() 
		{
			public void changed (ChangeEvent event, Actor actor) 
			{
				AppContext.server.setChatAudience(publicMessageCheck.isChecked(), privateMessageCheck.isChecked(), friendsMessageCheck.isChecked());
			}
		});
		
		friendsMessageCheck.align(Align.left);
		
		// With chat disabled, the boxes still show the stored values but cannot be changed, and
		// the heading says so.
		if (player.chatDisabled)
		{
			publicMessageCheck.setDisabled(true);
			privateMessageCheck.setDisabled(true);
			friendsMessageCheck.setDisabled(true);
		}

		Table inner = new Table(skin);

		Label taLabel = new Label("Allow Chat Messages From: " + (player.chatDisabled ? " (disabled) " : ""), skin);
		taLabel.setColor(Color.GOLD);
		inner.add(taLabel).colspan(3).row();
		inner.add(publicMessageCheck).padRight(50);
		inner.add(privateMessageCheck).padRight(50);
		inner.add(friendsMessageCheck);

		TextButton keyBindingBtn = new TextButton("Key Mapping", skin, "regular");

		keyBindingBtn.addListener(new ClickListener()
		{
			public void clicked (InputEvent event, float x, float y) 
			{
				openKeyMappingDialog();
			}
		});
		
		// Flow: confirm dialog, then a name prompt, then a request. The disabled state lives only
		// on this button, so rebuilding the tab creates an enabled one again; the click handler
		// checks isDisabled itself before showing anything.
		final TextButton warButton = new TextButton("Activate War Mode", skin, "regular");

		warButton.addListener(new ClickListener()
		{
			public void clicked (InputEvent event, float x, float y) 
			{
				if (warButton.isDisabled())
					return;
				
				DimDialogs.showConfirmDialog(stage, "Activate War Mode", 
						"Do you really want to activate War Mode? It will last for 7 days.\n \n" +
								"When you have war mode enabled:\n" + 
								" - You wont receive a skull mark for attacking other players that also have War Mode on.\n" + 
								" - You wont receive frag for killing other player that also have War Wode on.\n" + 
								" - Your opponent will receive 25% increase in death penalty.\n" + 
								" - If your opponent is also in war mode, penalty will be increased by approximately 50%. ",
						new String[] { "Yes", "No" }, new Integer[] { 1, 0 }, 
						new ConfirmDialogListener()
				{
					public void result(Object obj)
					{
						int res = (Integer)obj;
						
						if (res == 1)
						{
							DimDialogs.showInputDialogTop(stage, "Please enter your name to confirm", null,
									null, new InputDialogAdapter() {
								public void finished (String input) 
								{
									// Unblocks game input first, on every path through this
									// handler, whether the name matches or not.
									GameClient.instance.setInputBlocked(false);
									
									// The name check ignores case; null, empty or any other text
									// only shows an error and sends nothing.
									if (input != null 
											&& input.isEmpty() == false 
											&& input.equalsIgnoreCase(player.name()))
									{
										// A failed send is shown and leaves the button enabled, so it can be retried.
										try
										{
											WarModeRequest request = new WarModeRequest();
											AppContext.server.connection.send(request);
										}
										catch (Exception e)
										{
											Settings.showMessage("The request could not be sent to the server.", SliderRanges.errorType);
											return;
										}
										
										// Disabled only once the request has been sent.
										warButton.setDisabled(true);
									}
									else Settings.showMessage("You need to enter your actual name to confirm.", SliderRanges.errorType);
								}
							});
						}
					}
				});
			}
		});
		
		TextButton termsButton = new TextButton("Terms and Rules", skin, "regular");

		termsButton.addListener(new ClickListener() 
		{
			public void clicked (InputEvent event, float x, float y) 
			{
				navigator.openTermsAndRules();
			}
		});
		
		// Kept in a field, unlike the other buttons in this tab, and replaced on each General tab
		// build.
		accountButton = new TextButton("Account", skin, "regular");

		accountButton.addListener(new ClickListener() {
			public void clicked (InputEvent event, float x, float y) 
			{
				String msg = "Click continue to login to another account.\n"
						+ "Warning: You will lose more energy points if you are in combat!";
				
				DimDialogs.showConfirmDialog(stage, "Account", msg,
						new String[] { "Continue", "Cancel" }, new Integer[] { 1, 0 }, 
						new ConfirmDialogListener()
				{
					public void result(Object obj)
					{
						int res = (Integer)obj;
						
						// continue
						if (res == 1)
						{
							// Only Continue (1) logs out; Cancel (0) does nothing.
							AppContext.server.logout();
						}
					}
				});
			}
		});
		
		innerTable2.add(keyBindingBtn).padTop(10).row();

		innerTable2.add(warButton).padTop(10).row();
			
		innerTable2.add(termsButton).padTop(10).row();
		
		innerTable2.add(accountButton).padTop(10).row();
		
		LayoutHelper.addDivider(innerTable2, true);
			
		addBooleanOption(innerTable2, "Use Immersive Mode (Requires App Restart)", Settings.current().immersiveMode);
			
		innerTable2.add(inner ).padTop(10).padBottom(10).row();
		
	}
	

	/**
	 * Same as the four-argument overload with no callback.
	 */
	private void addBooleanOption(Table innerTable, String msg, final BooleanSetting setting)
	{
		addBooleanOption(innerTable, msg, setting, null);
	}

	/**
	 * The box is checked before its listener is attached, so building writes nothing. Each later
	 * change copies isChecked into the setting and then runs the optional callback. The first
	 * child gets 0 top padding and later ones get checkBoxPad: in a fresh table the first checkbox
	 * gets 0, the second 8.
	 */
	private void addBooleanOption(Table innerTable, String msg, final BooleanSetting setting, final ActionCallback action)
	{
		final CheckBox checkBox = new CheckBox(msg, skin);
		checkBox.setChecked(setting.get());
		checkBox.addListener(new ChangeListener()
		{
			public void changed(ChangeEvent event, Actor actor)
			{
				setting.set(checkBox.isChecked());
				
				if (action != null)
					action.run();
			}
		});
		
		checkBox.align(Align.left);
		int padTop = innerTable.hasChildren() ? checkBoxPad : 0;
		innerTable.add(checkBox).padTop(padTop).left().row();
	}
	
	/**
	 * The listener is attached before setValue, so if the stored value differs from the slider's
	 * starting value (min), the change event writes back the value the slider accepted after
	 * clamping. Example: a stored volume of 130 on a 0..100 slider is written back as 100.
	 */
	private void addIntSliderOption(Table pane, String labelText, final IntSetting setting, float min, float max)
	{
		Table div = new Table(skin);
		
		Label label = new Label(labelText, skin);
		label.setAlignment(Align.right);
		div.add(label).left().width(190).padRight(10);
	
		// Step 1 keeps values whole, so the int cast loses nothing.
		final ProgressBar slider = new Slider(min, max, 1, false, skin);
		slider.addListener(new ChangeListener()
		{
			public void changed(ChangeEvent event, Actor actor)
			{
				setting.set((int) slider.getValue());
			}	
		});
		
		slider.setValue(setting.get());
		
		div.add(slider).width(200).row();
		
		pane.add(div).padBottom(rowPadding).padTop(sliderPadTop).growX().row();
	}

	/**
	 * Same as the callback overload with no callback.
	 */
	private void addFloatSliderOption(Table pane, String labelText, final FloatSetting setting, float min, float max, float step)
	{
		addFloatSliderOption(pane, labelText, setting, min, max, step, null);
	}
	
	/**
	 * Same layout as the int version, with a 190 wide right-aligned label and a 200 wide slider.
	 * setValue clamps and snaps to the step, and that value is written back: with step 0.05, a
	 * stored 0.33 becomes 0.35 (0.33 / 0.05 = 6.6, rounded to 7). The callback runs for that write
	 * too.
	 */
	private void addFloatSliderOption(Table pane, String labelText, final FloatSetting setting, float min, float max, float step, final ActionCallback action)
	{
		Table div = new Table(skin);
		
		Label label = new Label(labelText, skin);
		label.setAlignment(Align.right);
		div.add(label).left().width(190).padRight(10);
		
		ProgressBar slider = new Slider(min, max, step, false, skin);
		
		slider.addListener(new ChangeListener()
		{
			public void changed(ChangeEvent event, Actor actor)
			{
				setting.set(slider.getValue());
				
				if (action != null)
					action.run();
			}	
		});
		
		slider.setValue(setting.get());
		
		div.add(slider).width(200).row();
		pane.add(div).padBottom(rowPadding).padTop(sliderPadTop).growX().row();
	}
	
	/**
	 * Hook run after a checkbox or slider has written its setting, used to mark HUD state dirty or
	 * apply a change at once.
	 */
	interface ActionCallback
	{
		void run();
	}
	
	/**
	 * Opens a 960 by 576 modal, centred window listing keyboard bindings in the same three columns
	 * as the controller tab, plus four movement rows. keyBindings is replaced first, so only this
	 * window's labels are refreshed afterwards.
	 */
	final void openKeyMappingDialog()
	{
	    final VisWindowCenter dialog = new VisWindowCenter("Key Mapping", "dialog") {
	    	
	    	@Override
	    	public boolean remove() {
	    	    return super.remove();
	    	}
	    };
	    
	    new DialogHelper(dialog, null);

		dialog.setWidth(960);
	    dialog.setHeight(576);
	    dialog.setPosition(0, 0);
	    dialog.getTitleLabel().setAlignment(Align.center);
	    
	    dialog.setModal(true);
	    dialog.setResizable(false);
	    dialog.setMovable(false);
	    
	    dialog.center();
	    
	    dialog.addCloseButton();
	    
		Table innerTable = new Table(skin);
		ScrollPane scrollPane = new ScrollPane(innerTable, skin, "list");
	
		scrollPane.setScrollingDisabled(true, false);
		scrollPane.setFadeScrollBars(false);
		scrollPane.setScrollbarsVisible(true);
		scrollPane.setFlingTime(0.2f);
		scrollPane.setOverscroll(false, false);
		
		// The scroll pane takes the top of the window and grows horizontally; scrolling is
		// vertical only.
		dialog.add(scrollPane).top().expand().growX().padRight(5).padTop(10);
		dialog.row();
		
		Table frame = new Table();
		Table specialsTable = new Table();
		Table hudTable = new Table();
		Table bottomHudTable = new Table();
		
		frame.add(hudTable).expand().top();
		LayoutHelper.addDivider(frame, false);
		frame.add(specialsTable).expand().top();
		LayoutHelper.addDivider(frame, false);
		frame.add(bottomHudTable).expand().top();
		
		specialsTable.add(new Label("Specials", skin)).row();
		hudTable.add(new Label("Left HUD", skin)).row();
		bottomHudTable.add(new Label("Right HUD", skin)).row();
		
		// Must be created before the addKeyBinding calls below, which register their labels in it.
		keyBindings = new BindingList<Label>();
		addKeyBinding("UP", ControllerAction.BUTTON_UP, specialsTable);
		addKeyBinding("LEFT", ControllerAction.BUTTON_LEFT, specialsTable);
		addKeyBinding("DOWN", ControllerAction.BUTTON_DOWN, specialsTable);
		addKeyBinding("RIGHT", ControllerAction.BUTTON_RIGHT, specialsTable);
		LayoutHelper.addDivider(specialsTable, true, 2);
		addKeyBinding("Atk Next Target", ControllerAction.BUTTON_NEXT_TARGET, specialsTable);
		addKeyBinding("Mini Map", ControllerAction.TOP_HUD_MINI_MAP, specialsTable);
		addKeyBinding("Full Map", ControllerAction.TOP_HUD_FULL_MAP, specialsTable);
		addKeyBinding("Battle List", ControllerAction.TOP_HUD_BATTLE_LIST, specialsTable);
		LayoutHelper.addDivider(specialsTable, true, 2);
		addKeyBinding("Atk Last Target", ControllerAction.BUTTON_LAST_TARGET, specialsTable);
		addKeyBinding("Next HL Target", ControllerAction.BUTTON_NEXT_HIGHLIGHTED_TARGET, specialsTable);
		addKeyBinding("Atk HL Target", ControllerAction.BUTTON_HIGHLIGHTED_TARGET, specialsTable);
		LayoutHelper.addDivider(specialsTable, true, 2);
		addKeyBinding("Attack Mode", ControllerAction.TOP_HUD_ATTACK_MODE, specialsTable);
		addKeyBinding("Chase Mode", ControllerAction.TOP_HUD_CHASE_MODE, specialsTable);
		addKeyBinding("Button 1", ControllerAction.LEFT_HUD_BUTTON_1, hudTable);
		addKeyBinding("Button 2", ControllerAction.LEFT_HUD_BUTTON_2, hudTable);
		addKeyBinding("Button 3", ControllerAction.LEFT_HUD_BUTTON_3, hudTable);
		addKeyBinding("Button 4", ControllerAction.LEFT_HUD_BUTTON_4, hudTable);
		addKeyBinding("Button 5", ControllerAction.LEFT_HUD_BUTTON_5, hudTable);
		addKeyBinding("Button Weapon", ControllerAction.RIGHT_HUD_BUTTON_VOCATION, bottomHudTable);
		addKeyBinding("Button Loot", ControllerAction.RIGHT_HUD_BUTTON_GET, bottomHudTable);
		addKeyBinding("Button 1", ControllerAction.RIGHT_HUD_BUTTON_1, bottomHudTable);
		addKeyBinding("Button 2", ControllerAction.RIGHT_HUD_BUTTON_2, bottomHudTable);
		addKeyBinding("Button 3", ControllerAction.RIGHT_HUD_BUTTON_3, bottomHudTable);
		
		innerTable.add(frame).grow().row();
		
		LayoutHelper.addDivider(innerTable, true);
		
		Table footer = new Table();
		TextButton showDefaultKeysBtn = new TextButton("Show Default Keys", skin, "regular");
		showDefaultKeysBtn.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				// Static text listing keys that work regardless of mapping; nothing here reads
				// them from the bindings.
				DimDialogs.showOKDialog(stage, "Default Keys", "This keys are enabled by default and will always work, even with chat on: \n" +
						"\n" +
						"Movement: \n" + 
						"    UP, DOWN, LEFT, RIGHT\n" +
						" \n" + 
						"HUD Actions:\n" +
						"    F1, F2, F3, F4, F5, F6, F7, F8\n" +
						" \n" + 
						"Show hide chat:\n" +
						"    ESC\n" +
						" \n" + 
						"Change Direction:\n" +
						"    CTRL, SHIFT\n" +
						" \n" + 
						"Toggle Fullscreen:\n" +
						"    ALT+ENTER\n");
			}
		});
		
		footer.add(showDefaultKeysBtn).pad(10).size(200, 40);
		
		TextButton applyDefaultMappingBtn = new TextButton("Apply Default Mapping", skin, "regular");
		applyDefaultMappingBtn.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				// Yes (1) resets the keyboard mapping through Settings.resetKeyMapping and then
				// redraws the labels.
				DimDialogs.showConfirmDialog(stage, "Reset Controller Mapping", 
						"Do you want to reset the controller mapping default values?",
						new String[] { "Yes", "No" }, new Integer[] { 1, 0 }, 
						new ConfirmDialogListener()
				{
					public void result(Object obj)
					{
						int res = (Integer)obj;
						
						if (res == 1)
						{
							Settings.resetKeyMapping();
							refreshKeyLabels();
						}
					}
				});
			}
		});
		
		footer.add(applyDefaultMappingBtn).pad(10).size(200, 40);
		
		
		TextButton applyWasdMappingBtn = new TextButton("Apply WASD Mapping", skin, "regular");
		applyWasdMappingBtn.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				DimDialogs.showConfirmDialog(stage, "Reset Controller Mapping", 
						"Do you want to reset the controller mapping default values?",
						new String[] { "Yes", "No" }, new Integer[] { 1, 0 }, 
						new ConfirmDialogListener()
				{
					public void result(Object obj)
					{
						int res = (Integer)obj;
						
						if (res == 1)
						{
							// Replaces the key mapping with the WASD layout from Settings and
							// redraws the labels.
							Settings.applyWasdMapping();
							refreshKeyLabels();
						}
					}
				});
			}
		});
		
		footer.add(applyWasdMappingBtn).pad(10).size(200, 40);
		
		addBooleanOption(footer, "Walk with Num Pad", Settings.current().walkWithNumPad);
		
		
		innerTable.add(footer);
		
		stage.addActor(dialog);
		
		// Runs after the dialog is on the stage and every row exists, so each label shows the
		// stored key.
		refreshKeyLabels();
	}
	
	/**
	 * The button opens a capture dialog for one action. A fresh KeyCaptureState is inserted at
	 * index 0 of the overlay processors while the dialog is open, and the remove override takes it
	 * out again, so every close path must go through remove.
	 */
	private void addKeyBinding(String label, final ControllerAction action, Table table)
	{
		TextButton btn;
		
		btn = new TextButton(label, skin, "regular");
		
		btn.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				final KeyCaptureState captureState = new KeyCaptureState();

				final VisWindowCenter dialog = new VisWindowCenter("Type the key", "dialog") {

					@Override
					public boolean remove() {

						// Clear the pending key binding and stop capturing keys.
						clearKeyCapture();
						keyLabel = null;

						GameClient.instance.getOverlays().removeProcessor(captureState);
						return super.remove();
					}
				};

				new DialogHelper(dialog, null);
				
				GameClient.instance.getOverlays().addProcessor(0, captureState);

			    
			    
			    dialog.setWidth(500);
			    dialog.setHeight(250);
			    dialog.setPosition(-270f + 500f, 113f + 50);
			    dialog.getTitleLabel().setAlignment(Align.center);
			    
			    dialog.setModal(true);
			    dialog.setResizable(false);
			    dialog.setMovable(false);
			    
			    dialog.center();

				// Clears before naming the target, then seeds only the bound key, not a modifier,
				// so Apply with no new key keeps the current key.
				clearKeyCapture();
				Settings.setKeyBindingTarget(action);

				ControllerButtonCombo bind = Settings.keyBindings().get(action.id);

				if (bind != null)
				{
					Settings.setCapturedKey(bind.button);
				}

			    
			    Table inner = new Table();
			    Label labelInfo = new Label("Type a key to bind this action.", skin);
			    labelInfo.setWrap(true);
			    inner.add(labelInfo).width(450).colspan(2).row();
			    
			    // Normally null here, because remove clears it; the label text is then set by
			    // refreshKeyHint.
			    if (keyLabel == null)
			    	keyLabel = new Label("", skin);
			    
			    inner.add().growY().row();
			    inner.add(keyLabel).colspan(2).row();
			    
			    inner.add().growY().row();
			    
			    dialog.add(inner).grow().row();
			    
			    Table buttons = new Table();

				TextButton applyBtn = new TextButton("Apply", skin);
				TextButton resetBtn = new TextButton("Clear Keys", skin);
				TextButton cancelBtn = new TextButton("Cancel", skin);
				
				resetBtn.addListener(new ClickListener()
				{
					public void clicked(InputEvent event, float x, float y)
					{
						// -1 marks no key; isDuplicateKey lets any key of 0 or less through, so
						// Apply stores the cleared binding.
						Settings.setCapturedKey(-1);
					}
				});
				
				applyBtn.addListener(new ClickListener()
				{
					public void clicked(InputEvent event, float x, float y)
					{
						if (Settings.getPendingKeyAction() != null)
						{
							// A rejected key keeps the dialog open with the capture still pending,
							// so the user can type another key.
							if (isDuplicateKey())
							{
								DimDialogs.showOKDialog(stage, "Duplicated Key", "This key is already in use.");
								return;
							}
							
							// Applied before dialog.remove, because remove clears the capture.
							Settings.applyKeyBinding();

							refreshKeyLabels();
						}
						
						dialog.remove();
					}
				});

				cancelBtn.addListener(new ClickListener()
				{
					public void clicked(InputEvent event, float x, float y)
					{
						dialog.remove();
					}
				});
				
				buttons.add(applyBtn).size(150, 40).padRight(20).bottom();
				buttons.add(resetBtn).size(150, 40).padRight(20).bottom();
				buttons.add(cancelBtn).size(150, 40).bottom();

				dialog.add(buttons);
				
				stage.addActor(dialog);
			}
		});
		
		table.add(btn).size(150, 40).pad(5);
		Label lbl = new Label("", skin);
		lbl.setColor(Color.GOLD);
		keyBindings.add(action.id, lbl);
		table.add(lbl).size(50, 40).pad(5).row();
	}
	
	/**
	 * Routes through Settings so that the dialog setup and the remove override share one call.
	 */
	static void clearKeyCapture()
	{
		Settings.clearKeyCapture();
	}
	
	/**
	 * Reserved keys are checked before the pending action, so they are refused even without one.
	 * Only the button is compared, and the entry for the pending action itself is skipped.
	 * Example: capturing a key already bound to another action returns true, while capturing the
	 * key this action already has returns false.
	 */
	static boolean isDuplicateKey()
	{
		ControllerAction pendingAction = Settings.getPendingKeyAction();
		int key = Settings.getCapturedKey();
		
		// F1 to F8 are reserved for HUD actions
		if (key >= Keys.F1 && key <= Keys.F8)
			return true; 
		
		// arrow keys are reserved for movement
		if (key == Keys.UP || key == Keys.DOWN 
				|| key == Keys.RIGHT || key == Keys.LEFT)
			return true; 
		
		// reserved codes
		if (key == 2000 || key == 2001)
			return true;
		
		if (pendingAction == null)
			return false;
		
		// Zero or less (for example -1 after Clear Keys) never counts as a duplicate.
		if (key <= 0)
			return false;
		
		BindingList<ControllerButtonCombo> bindings = Settings.keyBindings();

		for (BindingList.BindingEntry<ControllerButtonCombo> e : bindings)
		{
			if (e.key == pendingAction.id)
				continue;
			
			if (e.value == null)
				continue;
			
			if (e.value.button == key )
				return true;
		}
		
		return false;
	}
	
	/**
	 * Same rules as refreshControllerLabels, but it reads the keyboard bindings and uses keyboard
	 * labels.
	 */
	final void refreshKeyLabels()
	{
		if (keyBindings == null)
			return;
		
		for (BindingList.BindingEntry<Label> e : keyBindings)
		{
			ControllerButtonCombo bind = Settings.keyBindings().get(e.key);
			
			if (bind == null)
			{
				e.value.setText("");
				continue;
			}
			
			if (bind.hasModifier())
				e.value.setText(Settings.keyLabel(bind.buttonModifier) + " + " + Settings.keyLabel(bind.button));
			else
			if (bind.button != -1)
				e.value.setText(Settings.keyLabel(bind.button));
			else e.value.setText("");
		}
	}
	
	/**
	 * Does nothing without a pending key action; any key of 0 or more is shown in gold, and a
	 * negative one shows a gray prompt.
	 */
	public final void refreshKeyHint()
	{
		if (Settings.getPendingKeyAction() == null)
			return;
		
		if (keyLabel != null)
		{
			if (Settings.getCapturedKey() >= 0)
			{
				keyLabel.setText("Button: " + Settings.keyLabel(Settings.getCapturedKey()));
				keyLabel.setColor(Color.GOLD);
			}
			else
			{
				keyLabel.setText("Press a button");
				keyLabel.setColor(Color.GRAY);
			}
		}
	}

	/**
	 * Builds the tab behind the Appearance button; its key is "GamePlay", which buildMenu and
	 * highlightTab must match.
	 */
	final void buildGamePlayTab(Table mainTable)
	{
		currentTab  = "GamePlay";
		highlightTab();

		mainTable.clear();
		
		Table innerTable1 = new Table(skin);
		innerTable1.defaults().height(25).width(400);
		
		Table innerTable2 = new Table(skin);
		innerTable2.defaults().height(25).width(400);
		
		mainTable.add(innerTable1).padRight(10).top();
		LayoutHelper.addDivider(mainTable, false);
		mainTable.add(innerTable2).padLeft(10).top();
		
		addBooleanOption(innerTable1, "Show Dynamic Damage Effects", Settings.current().showDynamicDamage);

		addBooleanOption(innerTable1, "Show Camera Damage Effects", Settings.current().cameraDamageEffects);
		addBooleanOption(innerTable1, "Show Exp Effects", Settings.current().expEffects);
		addBooleanOption(innerTable1, "Show Light Effects", Settings.current().lightEffects);
		addBooleanOption(innerTable1, "Show Damage and Death Explosion Effects", Settings.current().explosionEffects);
		addBooleanOption(innerTable1, "Show Destination Cell Effects", Settings.current().destinationCellEffects);
		addBooleanOption(innerTable1, "Show Items on The Floor Effects", Settings.current().itemsOnFloorEffects);
		addBooleanOption(innerTable1, "Show Items Gotten Effects", Settings.current().itemsGottenEffects);
		addBooleanOption(innerTable1, "Show Loot Gotten Text", Settings.current().lootGottenText);
		
		addBooleanOption(innerTable2, "Show Increase Spell Effects Size", Settings.current().spellEffectSize);
		
		// The callback applies antialiasing as soon as the box changes, not only on the next
		// launch.
		addBooleanOption(innerTable2, "Map Antialiasing", Settings.current().mapAntialiasing, new ActionCallback() 
		{
			@Override
			public void run()
			{
				Settings.applyAntialiasing();
			}
		});
		
		LayoutHelper.addDivider(innerTable2, true);
		
		
		final CheckBox classicWalk = new CheckBox("Classic", skin);
		final CheckBox dynamicWalk = new CheckBox("Dynamic", skin);
		final CheckBox constantWalk = new CheckBox("Constant", skin);
		
		// The group is built before any listener exists, so its default rule checks Classic
		// silently here.
		ButtonGroup<CheckBox> walkGroup = new ButtonGroup<CheckBox>(classicWalk, dynamicWalk, constantWalk);
		
		// Each listener writes its own style id (1, 2 or 3) without checking isChecked, so it also
		// fires when its box is unchecked.
		classicWalk.addListener(new ChangeListener() 
		{
			public void changed (ChangeEvent event, Actor actor) 
			{
				Settings.setWalkStyle(1);
			}
		});
		
		classicWalk.align(Align.left);
		
		dynamicWalk.addListener(new ChangeListener() 
		{
			public void changed (ChangeEvent event, Actor actor) 
			{
				Settings.setWalkStyle(2);
			}
		});
		
		dynamicWalk.align(Align.left);
		
		constantWalk.addListener(new ChangeListener() 
		{
			public void changed (ChangeEvent event, Actor actor) 
			{
				Settings.setWalkStyle(3);
			}
		});
		
		constantWalk.align(Align.left);
		
		// These calls fire the listeners. Example: with stored style 3, Classic ignores
		// setChecked(false) because the group keeps one box checked; Constant's setChecked(true)
		// then unchecks Classic, writing 1, and checks itself, writing 3, which is the value kept.
		// A stored value outside 1..3 leaves Classic checked and writes nothing.
		classicWalk.setChecked(Settings.walkStyle() == 1);
		dynamicWalk.setChecked(Settings.walkStyle() == 2);
		constantWalk.setChecked(Settings.walkStyle() == 3);
		
		Table inner2Table = new Table(skin);
		inner2Table.add("Walk Style").colspan(3).row();
		inner2Table.add(classicWalk).padRight(50);
		inner2Table.add(dynamicWalk).padRight(50);
		inner2Table.add(constantWalk);

		innerTable2.add(inner2Table).padTop(10).padBottom(10).row();
		
		// Restates the one-of-three rule, so a click on the checked box cannot leave no walk
		// style.
		walkGroup.setMaxCheckCount(1);
		walkGroup.setMinCheckCount(1);
		
		LayoutHelper.addDivider(innerTable2, true);
		
		classicEffectsButton = new TextButton("Use Classic Effects", skin, "regular");
		classicEffectsButton.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				DimDialogs.showConfirmDialog(stage, "Use Classic Effects", 
						"Do you want to use classic effects?",
						new String[] { "Yes", "Cancel" }, new Integer[] { 1, 0 }, 
						new ConfirmDialogListener()
				{
					public void result(Object obj)
					{
						int res = (Integer)obj;
						
						if (res == 1)
						{
							// Applies the preset, then rebuilds this tab so every checkbox shows
							// the new values; the rebuild also replaces both effect buttons.
							Settings.applyClassicEffects();
							buildGamePlayTab(mainTable);
						}
					}
				});
			}
		});
		
		innerTable2.add(classicEffectsButton).padTop(10).height(40).row();
		
		advancedEffectsButton = new TextButton("Use Advanced Effects (Recommended)", skin, "regular");
		advancedEffectsButton.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				DimDialogs.showConfirmDialog(stage, "Use Advanced Effects", 
						"Do you want to use advanced effects?",
						new String[] { "Yes", "Cancel" }, new Integer[] { 1, 0 }, 
						new ConfirmDialogListener()
				{
					public void result(Object obj)
					{
						int res = (Integer)obj;
						
						if (res == 1)
						{
							Settings.applyAdvancedEffects();
							buildGamePlayTab(mainTable);
						}
					}
				});
			}
		});
		
		innerTable2.add(advancedEffectsButton).padTop(10).height(40).row();
	}

	/**
	 * Left column: HUD info checkboxes and the death message request. Right column: mana, arc and
	 * exp bar options.
	 */
	final void buildHudTab(Table mainTable)
	{
		currentTab  = "HUD";
		highlightTab();

		mainTable.clear();
		
		Table innerTable1 = new Table(skin);
		innerTable1.defaults().height(25).width(400);
		
		Table innerTable2 = new Table(skin);
		innerTable2.defaults().height(25).width(400);
		
		mainTable.add(innerTable1).padRight(10).top();
		LayoutHelper.addDivider(mainTable, false);
		mainTable.add(innerTable2).padLeft(10).top();
		
		addBooleanOption(innerTable1, "Show Active Charging on HUD", Settings.current().activeChargingHud);
		addBooleanOption(innerTable1, "Show Cooldown on HUD", Settings.current().cooldownHud);
		
		// The callback marks the task HUD dirty on each toggle, so it appears or disappears
		// without waiting for another change.
		addBooleanOption(innerTable1, "Show Task on Hud", Settings.current().taskHud, new ActionCallback() 
		{
			@Override
			public void run()
			{
				player.taskHudDirty = true;
			}
		});
		
		addBooleanOption(innerTable1, "Show Mission on Hud", Settings.current().missionHud, new ActionCallback() 
		{
			@Override
			public void run()
			{
				player.missionHudDirty = true;
			}
		});
		
		addBooleanOption(innerTable1, "Show Using Item Info", Settings.current().usingItemInfo);
		addBooleanOption(innerTable1, "Show Center Chat Messages", Settings.current().centerChatMessages);
		addBooleanOption(innerTable1, "Mark New Chat Messages", Settings.current().markNewChat);

		final CheckBox deathMessagesCheck = new CheckBox("Receive Death Messages", skin);
	    // Shows the player's flag, but a toggle only sends a request; if sending fails, the box
	    // stays toggled and an error message is shown.
	    deathMessagesCheck.setChecked(player.showDeathMessages);
		deathMessagesCheck.addListener(new ChangeListener() 
		{
			public void changed (ChangeEvent event, Actor actor) 
			{
				boolean checked = deathMessagesCheck.isChecked();
				
				// A failed send is shown.
				try
				{
					DeathMessagesRequest request = new DeathMessagesRequest(checked);
					AppContext.server.connection.send(request);
				}
				catch (Exception e)
				{
					Settings.showMessage("The request could not be sent to the server.", SliderRanges.errorType);
				}
			}
		});
		deathMessagesCheck.align(Align.left);
		innerTable1.add(deathMessagesCheck).height(25).padTop(checkBoxPad).row();
		
		addBooleanOption(innerTable2, "Show Mana Bar", Settings.current().manaBar);
		
		addBooleanOption(innerTable2, "Show HP And Mana Arcs", Settings.current().hpManaArcs);
		// Arc size snaps to 0.05 steps and arc distance to whole steps, within the SliderRanges
		// limits.
		addFloatSliderOption(innerTable2, "Arc Size", Settings.current().arcSize, SliderRanges.arcSizeMin, SliderRanges.arcSizeMax, 0.05f);
		addFloatSliderOption(innerTable2, "Arc Distance", Settings.current().arcDistance, SliderRanges.arcDistanceMin, SliderRanges.arcDistanceMax, 1.0f);
		
		LayoutHelper.addDivider(innerTable2, true);
		
		addBooleanOption(innerTable2, "Show Exp Bar Hud", Settings.current().expBarHud);
		
		TextButton mResetExpButton = new TextButton("Reset Exp Bar Position", skin, "regular");
		mResetExpButton.addListener(new ClickListener() 
		{
			public void clicked (InputEvent event, float x, float y) 
			{
				DimDialogs.showConfirmDialog(stage, "Reset Exp Bar Position", 
						"Do you want to reset the Exp Bar position to the default location?",
						new String[] { "Yes", "No" }, new Integer[] { 1, 0 }, 
						new ConfirmDialogListener()
				{
					public void result(Object obj)
					{
						int res = (Integer)obj;
						
						if (res == 1)
						{
							// Resets position and size together, then marks the layout dirty so
							// the bar is placed again.
							Settings.current().expBarX.reset();
							Settings.current().expBarY.reset();
							Settings.current().expBarW.reset();
							Settings.current().expBarH.reset();
							player.hudLayoutDirty = true;
						}
					}
				});
			}
		});
		
		innerTable2.add(mResetExpButton).size(195, 38).padTop(10).padRight(5).left().row();
	}
}
