/*
 * Plain data holder for a group of three entries, each made of a text, an int image value and an
 * int color value, stored in fields suffixed one, two and three. Every getter and setter reads or
 * writes its own field directly, with no checks or conversion. Until they are set, the int fields
 * stay 0 and the text fields stay null, so callers should handle those defaults. Because the
 * values are individual fields and not an array, adding a fourth entry means adding three new
 * fields and six new accessors.
 */
package com.qy.target.bean;

public class GroupData {
    private String text_one;
    private String text_two;
    private String text_three;
    private int img_one;
    private int img_two;
    private int img_three;
    private int color_one;
    private int color_two;
    private int color_three;

    public int getColor_one() {
        return color_one;
    }

    public int getColor_three() {
        return color_three;
    }

    public int getColor_two() {
        return color_two;
    }

    public int getImg_one() {
        return img_one;
    }

    public int getImg_three() {
        return img_three;
    }

    public int getImg_two() {
        return img_two;
    }

    public String getText_one() {
        return text_one;
    }

    public String getText_three() {
        return text_three;
    }

    public String getText_two() {
        return text_two;
    }

    public void setColor_one(int color_one) {
        this.color_one = color_one;
    }

    public void setColor_three(int color_three) {
        this.color_three = color_three;
    }

    public void setColor_two(int color_two) {
        this.color_two = color_two;
    }

    public void setImg_one(int img_one) {
        this.img_one = img_one;
    }

    public void setImg_three(int img_three) {
        this.img_three = img_three;
    }

    public void setImg_two(int img_two) {
        this.img_two = img_two;
    }

    public void setText_one(String text_one) {
        this.text_one = text_one;
    }

    public void setText_three(String text_three) {
        this.text_three = text_three;
    }

    public void setText_two(String text_two) {
        this.text_two = text_two;
    }
}
