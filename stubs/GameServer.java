/*
 * A plain stand-in for the game's server, which is not part of this project: it listens on a port
 * of this machine and prints each request line that a client sends, answering nothing.
 *
 * Run: java stubs/GameServer.java PORT
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class GameServer
{
	public static void main(String[] args) throws IOException
	{
		int port = Integer.parseInt(args[0]);
		
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress()))
		{
			System.out.println("Listening on " + server.getLocalSocketAddress());
			
			while (true)
			{
				Socket client = server.accept();
				new Thread(() -> print(client)).start();
			}
		}
	}

	private static void print(Socket client)
	{
		try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)))
		{
			String line;
			
			while ((line = in.readLine()) != null)
				System.out.println(line);
		}
		catch (IOException e)
		{
		}
	}
}
