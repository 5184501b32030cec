/*
 * Request with the fixed line "WAR_MODE", carrying no arguments.
 */
package client.options;

public class WarModeRequest extends Request
{
	public WarModeRequest()
	{
		super("WAR_MODE");
	}
}
