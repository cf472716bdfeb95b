/*
 * Takes a MainDisplay in its constructor but keeps nothing and does nothing.
 */
package unnamed;

public final class EmptyHelper {
  public EmptyHelper(MainDisplay gamecanvas) { }
}
