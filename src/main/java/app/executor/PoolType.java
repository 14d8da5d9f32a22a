/*
 * Chooses which kind of pool ExecutorBuilder creates.
 */
package app.executor;

public enum PoolType {
    CACHED,
    FIXED,
    SCHEDULED,
    SINGLE,
    CUSTOM
}
