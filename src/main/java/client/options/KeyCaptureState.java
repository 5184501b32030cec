package client.options;

import com.badlogic.gdx.InputAdapter;

/**
 * Pushed while the key capture dialog is open: a key press is captured and shown, and goes no further.
 */
public class KeyCaptureState extends InputAdapter
{
	@Override
	public boolean keyDown(int keycode)
	{
		Settings.setCapturedKey(keycode);
		GameClient.instance.options.refreshKeyHint();
		return true;
	}
}
