package client.options;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

/**
 * Makes Escape close the window through its remove(), then runs onClose when one is given.
 */
public class DialogHelper
{
	public DialogHelper(final Window window, final Runnable onClose)
	{
		window.addListener(new InputListener()
		{
			@Override
			public boolean keyDown(InputEvent event, int keycode)
			{
				if (keycode != Keys.ESCAPE)
					return false;
				
				window.remove();
				
				if (onClose != null)
					onClose.run();
				
				return true;
			}
		});
	}
}
