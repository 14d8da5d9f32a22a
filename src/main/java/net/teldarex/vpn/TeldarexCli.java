/*
 * Declares a public class with no fields or methods.
 */
package net.teldarex.vpn;

public class TeldarexCli {
}
