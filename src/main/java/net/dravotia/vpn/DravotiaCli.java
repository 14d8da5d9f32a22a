/*
 * Declares an empty class with no fields or methods.
 */
package net.dravotia.vpn;

public class DravotiaCli {
}
