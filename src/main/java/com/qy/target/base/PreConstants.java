/*
 * Holds four key-prefix strings, each ending in an underscore so that a suffix can be appended.
 */
package com.qy.target.base;

public class PreConstants {

    public static final String POSITION_COLOR = "position_color_";
    public static final String POSITION_ALPHA = "position_alpha_";
    public static final String POSITION_IMG = "position_img_re_";
    public static final String POSITION_SIZE = "position_size_";

}
