package client.options;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Opens the game client in a desktop window.
 */
public class DesktopLauncher
{
	/** Arguments: the player's name, then the game server's address as host:port. */
	public static void main(String[] args)
	{
		String name = args.length > 0 ? args[0] : "Player";
		String[] address = (args.length > 1 ? args[1] : "localhost:7171").split(":");
		
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Game Client");
		config.setWindowedMode(1280, 720);
		new Lwjgl3Application(new GameClient(name, address[0], Integer.parseInt(address[1])), config);
	}
}
