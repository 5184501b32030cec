package client.options;

/**
 * The player as the game server last told the client.
 */
public class PlayerState
{
	/** A purchase status: nothing in this client sets it. */
	public boolean supporter;
	public boolean forceDiagonal;
	public boolean chatPublic = true, chatPrivate = true, chatFriends = true;
	public boolean chatDisabled;
	public boolean showDeathMessages = true;
	public boolean hudLayoutDirty, battleListDirty, taskHudDirty, missionHudDirty;
	private final String name;

	public PlayerState(String name)
	{
		this.name = name;
	}

	public String name()
	{
		return name;
	}
}
