/*
 * Holds two integer resource ids as compile-time constants that callers inline when they are
 * compiled.
 */
package app.resources;

public final class ResourceIds {
    public static final int resourceIdFirst = 0x7f09038a;
    public static final int resourceIdSecond = 0x7f0904aa;
}
