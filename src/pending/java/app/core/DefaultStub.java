/*
 * Declares a final class that implements Handler2 and declares no members of its own.
 */
package app.core;

public final class DefaultStub implements Handler2 {
}
