package client.options;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * Base of the menu panels: the skin they build with and the stage their dialogs open on.
 */
public abstract class MenuPanel
{
	protected Skin skin;
	protected Stage stage;

	public abstract void buildMenu(Table top);
}
