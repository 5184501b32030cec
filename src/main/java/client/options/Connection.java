package client.options;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The TCP connection to the game server. It connects on the first request, and again on the next
 * request after a failure or a close.
 */
public class Connection
{
	private final String host;
	private final int port;
	private Socket socket;
	private Writer out;

	public Connection(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	/** Writes the request as one line; throws when the server cannot be reached. */
	public void send(Request request) throws IOException
	{
		try
		{
			if (socket == null)
			{
				socket = new Socket(host, port);
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			}
			
			out.write(request + "\n");
			out.flush();
		}
		catch (IOException e)
		{
			close();
			throw e;
		}
	}

	public void close()
	{
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException e)
		{
		}
		
		socket = null;
	}
}
