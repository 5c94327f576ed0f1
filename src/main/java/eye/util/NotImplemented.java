/*
 * Unchecked Error subclass; only the message-only constructor wraps its message in single quotes.
 */
package eye.util;

public class NotImplemented extends Error
{

	public NotImplemented()
	{
		super();
	}

	public NotImplemented(String message)
	{
		super("'" + message + "'");
	}

	public NotImplemented(String message, Throwable cause)
	{
		super(message, cause);
	}

	public NotImplemented(Throwable cause)
	{
		super(cause);
	}
}
