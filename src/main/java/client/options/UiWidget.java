package client.options;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * The widget that changed.
 */
public class UiWidget
{
	public final Actor actor;

	public UiWidget(Actor actor)
	{
		this.actor = actor;
	}
}
