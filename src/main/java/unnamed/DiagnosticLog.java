/*
 * Prints the current stack trace to standard error and returns at once.
 */
package unnamed;

public final class DiagnosticLog
{
	public static void waitForever()
	{
		try
		{
			// fails at once; the caught exception's stack trace shows the caller
			((Object) null).wait();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
