/*
 * Callback run when a dispatched request fails or times out.
 */
package unnamed;

public interface FailureListener {
    void onFailure();
}
