package client.options;

/**
 * What the running game shares: its context with the player, and the game server.
 */
public class AppContext
{
	public static AppContext gameContext;
	public static ServerSession server;
	private final PlayerState player;

	public AppContext(PlayerState player)
	{
		this.player = player;
	}

	public PlayerState player()
	{
		return player;
	}
}
