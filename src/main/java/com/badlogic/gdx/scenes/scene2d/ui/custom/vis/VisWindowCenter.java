package com.badlogic.gdx.scenes.scene2d.ui.custom.vis;

import com.kotcrab.vis.ui.widget.VisWindow;

/**
 * A window that centres itself when it is added to the stage.
 */
public class VisWindowCenter extends VisWindow
{
	public VisWindowCenter(String title, String styleName)
	{
		super(title, styleName);
		setCenterOnAdd(true);
	}
}
