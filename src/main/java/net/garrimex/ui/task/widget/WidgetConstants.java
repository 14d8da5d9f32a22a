/*
 * Declares a final class with no members, holding no state or behavior.
 */
package net.garrimex.ui.task.widget;

public final class WidgetConstants {
}
