/*
 * Extends FailureListener with a single no-argument focusPrevious() notification, sent when data arrives.
 */
package unnamed;

public interface Callback extends FailureListener
{
	public void focusPrevious();

}
