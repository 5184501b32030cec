package client.options;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * A change of a widget, handed to its callers with the widget that changed.
 */
public abstract class ChangeAction extends ChangeListener
{
	@Override
	public final void changed(ChangeEvent event, Actor actor)
	{
		changed(event, new UiWidget(actor));
	}

	public abstract void changed(ChangeEvent event, UiWidget actor);
}
