/*
 * Holds three string constants, each naming one kind of hook tool.
 */
package com.melbezo.mobile.acclerater.model;

public class HookToolType {

    public final static String TOOL_SEVEN_KNIGHTS_TRANSLATION = "seven_knights_translation";
    public final static String TOOL_FAST_FIGHTING_TOOL = "fast_fighting_tool";
    public final static String TOOL_REAL_TIME_TRANSLATION = "real_time_translation";
}
