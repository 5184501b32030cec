/*
 * Records player choices on the PlayerState and sends them to the game server over the Connection.
 * A failed send is dropped, so callers never see the IOException.
 */
package client.options;

import java.io.IOException;

/**
 * The game server as the client sees it. These requests fail quietly.
 */
public class ServerSession
{
	public final Connection connection;
	private final PlayerState player;

	public ServerSession(PlayerState player, Connection connection)
	{
		this.player = player;
		this.connection = connection;
	}

	public void setChatAudience(boolean chatPublic, boolean chatPrivate, boolean chatFriends)
	{
		// The local state is updated before the send, so it holds even when the server cannot be
		// reached.
		player.chatPublic = chatPublic;
		player.chatPrivate = chatPrivate;
		player.chatFriends = chatFriends;
		sendQuietly(new Request("CHAT_AUDIENCE " + chatPublic + " " + chatPrivate + " " + chatFriends));
	}

	public void logout()
	{
		sendQuietly(new Request("LOGOUT"));
		// Closing sets the socket to null, so a later request reconnects.
		connection.close();
	}

	private void sendQuietly(Request request)
	{
		try
		{
			connection.send(request);
		}
		catch (IOException e)
		{
		}
	}
}
