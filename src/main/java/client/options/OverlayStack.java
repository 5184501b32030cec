package client.options;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;

/**
 * The input processors, the first to handle an event taking it.
 */
public class OverlayStack extends InputMultiplexer
{
	public void push(int index, InputProcessor processor)
	{
		addProcessor(index, processor);
	}

	public void pop(InputProcessor processor)
	{
		removeProcessor(processor);
	}
}
