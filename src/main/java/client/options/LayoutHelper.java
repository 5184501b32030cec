package client.options;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.kotcrab.vis.ui.widget.Separator;

public class LayoutHelper
{
	public static final int hudSizeMin = 50;
	public static final int hudSizeMax = 150;

	public static void addDivider(Table table, boolean horizontal)
	{
		// Ending the row first counts its cells among the columns a horizontal divider spans.
		if (horizontal)
			table.row();
		addDivider(table, horizontal, Math.max(1, table.getColumns()));
	}

	/**
	 * A horizontal divider takes a row of its own across colspan columns; a vertical one takes one
	 * cell of the current row.
	 */
	public static void addDivider(Table table, boolean horizontal, int colspan)
	{
		// The separator's own thickness overrides the size that the table's defaults give its cells.
		Separator separator = new Separator();
		
		if (horizontal)
		{
			table.row();
			table.add(separator).growX().height(separator.getPrefHeight()).colspan(colspan).padTop(5).padBottom(5).row();
		}
		else table.add(separator).growY().width(separator.getPrefWidth()).padLeft(5).padRight(5);
	}
}
