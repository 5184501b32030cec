package client.options;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;

/**
 * Counts the connected controllers, and while a controller binding is being captured hands it the
 * buttons and axes used.
 */
public class ControllerManager extends ControllerAdapter
{
	private static final ControllerManager instance = new ControllerManager();
	public int connectedCount;
	private int heldButton = -1;

	public static ControllerManager get()
	{
		return instance;
	}

	@Override
	public void connected(Controller controller)
	{
		connectedCount++;
	}

	@Override
	public void disconnected(Controller controller)
	{
		connectedCount--;
	}

	/** A button held while another is pressed is the modifier. */
	@Override
	public boolean buttonDown(Controller controller, int buttonCode)
	{
		int modifier = heldButton;
		
		if (heldButton == -1)
			heldButton = buttonCode;
		
		if (Settings.getPendingAction() == null)
			return false;
		
		Settings.setCapturedModifier(modifier);
		Settings.setCapturedButton(buttonCode);
		GameClient.instance.options.refreshModifierLabels();
		return true;
	}

	@Override
	public boolean buttonUp(Controller controller, int buttonCode)
	{
		if (buttonCode == heldButton)
			heldButton = -1;
		
		return false;
	}

	/** An axis pushed past half way replaces the captured buttons. */
	@Override
	public boolean axisMoved(Controller controller, int axisCode, float value)
	{
		if (Settings.getPendingAction() == null || Math.abs(value) < 0.5f)
			return false;
		
		Settings.setCapturedModifier(-1);
		Settings.setCapturedButton(-1);
		Settings.setCapturedAxis(axisCode);
		GameClient.instance.options.refreshModifierLabels();
		return true;
	}
}
