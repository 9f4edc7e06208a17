/*
 * Contract for scheduled tasks: nextWakeTime does one step of work and returns the next wake time
 * in milliseconds.
 */
package unnamed;

public interface TimedUpdate {
    public long nextWakeTime();
}
