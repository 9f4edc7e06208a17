/*
 * Declares one query that implementers answer to report whether they are enabled.
 */
package unnamed;

public abstract interface Checkable {
  public abstract boolean isEnabled();
}
