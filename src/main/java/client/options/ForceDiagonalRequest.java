/*
 * Request line carrying the diagonal choice, such as "FORCE_DIAGONAL true".
 */
package client.options;

public class ForceDiagonalRequest extends Request
{
	public ForceDiagonalRequest(boolean forceDiagonal)
	{
		super("FORCE_DIAGONAL " + forceDiagonal);
	}
}
