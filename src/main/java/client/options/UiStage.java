package client.options;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * The game's scene2d stage.
 */
public class UiStage extends Stage
{
	public UiStage(Viewport viewport, Batch batch)
	{
		super(viewport, batch);
	}
}
