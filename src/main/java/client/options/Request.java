package client.options;

/**
 * A request to the game server, sent as one text line.
 */
public class Request
{
	private final String line;

	public Request(String line)
	{
		this.line = line;
	}

	@Override
	public String toString()
	{
		return line;
	}
}
