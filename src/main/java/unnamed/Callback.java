/*
 * Extends FailureListener with a single no-argument update() notification.
 */
package unnamed;

public interface Callback extends FailureListener
{
	public void update();

}
