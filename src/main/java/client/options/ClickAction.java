package client.options;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A click on a widget; callers override clicked(InputEvent, float, float).
 */
public class ClickAction extends ClickListener
{
}
