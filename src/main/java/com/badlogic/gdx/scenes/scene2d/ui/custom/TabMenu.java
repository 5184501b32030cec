/*
 * Keeps tab buttons in one bar table, laid out in a single row when horizontal and one button per
 * row otherwise. setActiveButton marks only the given button as checked, and addTo puts the bar
 * into a table as a full-width row.
 */
package com.badlogic.gdx.scenes.scene2d.ui.custom;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;

/**
 * A bar of tab buttons, one of them marked as the active tab.
 */
public class TabMenu
{
	private final Table bar = new Table();
	private final Array<TextButton> buttons = new Array<TextButton>();
	private final boolean horizontal;

	public TabMenu(boolean horizontal)
	{
		this.horizontal = horizontal;
	}

	public void addButton(TextButton button)
	{
		buttons.add(button);
		bar.add(button).height(40).minWidth(120).pad(2);

		if (!horizontal)
			bar.row();
	}

	public void setActiveButton(TextButton active)
	{
		// Passing null, or a button that was never added, unchecks every tab.
		for (TextButton button : buttons)
			button.setChecked(button == active);
	}

	public void addTo(Table table)
	{
		table.add(bar).growX().row();
	}
}
