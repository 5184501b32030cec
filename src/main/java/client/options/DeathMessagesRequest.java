/*
 * Request line carrying the death-message choice, such as "DEATH_MESSAGES false".
 */
package client.options;

public class DeathMessagesRequest extends Request
{
	public DeathMessagesRequest(boolean showDeathMessages)
	{
		super("DEATH_MESSAGES " + showDeathMessages);
	}
}
