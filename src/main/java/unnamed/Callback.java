/*
 * Extends FailureListener with a single no-argument onDataReceived() notification, sent when data arrives.
 */
package unnamed;

public interface Callback extends FailureListener
{
	public void onDataReceived();

}
