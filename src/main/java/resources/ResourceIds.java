/*
 * Holds a single integer resource ID constant.
 */
package resources;

public final class ResourceIds {
  /** Resource ID. */
  public static final int resourceId = 2131297027;
}
