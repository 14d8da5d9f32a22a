package com.qy.target;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static final int anim_bottom_in = 0x7f01001d;

    public static final int anim_bottom_out = 0x7f01001e;

    public static final int anim_left_in = 0x7f01001f;

    public static final int anim_left_out = 0x7f010020;

    public static final int anim_right_in = 0x7f010023;

    public static final int anim_right_out = 0x7f010024;

    public static final int anim_top_in = 0x7f010025;

    public static final int anim_top_out = 0x7f010026;
  }

  public static final class attr {
    private attr() {}

    public static final int body_type = 0x7f0400dc;

    public static final int child_count = 0x7f04012a;

    public static final int child_layout = 0x7f04012b;

    public static final int child_margin_horizontal = 0x7f04012c;

    public static final int child_margin_vertical = 0x7f04012d;

    public static final int child_values = 0x7f04012e;

    public static final int gravity = 0x7f0402af;

    public static final int is_chack = 0x7f040310;

    public static final int single_choice = 0x7f040531;
  }

  public static final class color {
    private color() {}

    public static final int color_202632 = 0x7f0600a1;

    public static final int color_black = 0x7f0600a3;

    public static final int color_red = 0x7f0600a7;

    public static final int color_theme9 = 0x7f0600a8;

    public static final int color_white = 0x7f0600b9;

    public static final int sight_color_size_text = 0x7f060346;

    public static final int text_color = 0x7f060350;
  }

  public static final class drawable {
    private drawable() {}

    public static final int bg_checked = 0x7f0800d2;

    public static final int bg_checked_color = 0x7f0800d3;

    public static final int bg_selected = 0x7f0800db;

    public static final int bg_unchecked = 0x7f0800dd;

    public static final int bg_unselected = 0x7f0800de;

    public static final int bottomview_bg = 0x7f0800e9;

    public static final int check_bg = 0x7f0800f2;

    public static final int icon_sight_1 = 0x7f0801f8;

    public static final int icon_sight_2 = 0x7f0801f9;

    public static final int icon_sight_3 = 0x7f0801fa;

    public static final int icon_sight_4 = 0x7f0801fb;

    public static final int icon_sight_5 = 0x7f0801fc;

    public static final int icon_type_1 = 0x7f080211;

    public static final int icon_type_2 = 0x7f080212;

    public static final int icon_type_3 = 0x7f080213;

    public static final int seek_bar_bg = 0x7f0802dd;

    public static final int seek_bar_thumb = 0x7f0802de;

    public static final int shape_addgame_listdialogbg = 0x7f0802e1;

    public static final int shape_crop_single_or_mult = 0x7f0802e2;

    public static final int shape_save_btn_bg = 0x7f0802e8;

    public static final int sight_bg_size_text = 0x7f0802e9;

    public static final int sight_ic_check = 0x7f0802ea;
  }

  public static final class id {
    private id() {}

    public static final int crb_alpha = 0x7f090253;

    public static final int crb_color = 0x7f090254;

    public static final int crb_icon = 0x7f090255;

    public static final int crb_size = 0x7f090256;

    public static final int iv_back = 0x7f09039e;

    public static final int iv_check = 0x7f09039f;

    public static final int iv_game_bg = 0x7f0903a3;

    public static final int iv_icon = 0x7f0903a4;

    public static final int iv_one = 0x7f0903a8;

    public static final int iv_preview_sight = 0x7f0903ac;

    public static final int iv_select = 0x7f0903ae;

    public static final int iv_target = 0x7f0903af;

    public static final int iv_three = 0x7f0903b0;

    public static final int iv_two = 0x7f0903b1;

    public static final int lyt_item = 0x7f0903fd;

    public static final int rg_red_or_green = 0x7f0904fb;

    public static final int rl_one = 0x7f090506;

    public static final int rl_three = 0x7f090507;

    public static final int rl_two = 0x7f090509;

    public static final int save_btn = 0x7f090517;

    public static final int seek_bar = 0x7f09053a;

    public static final int seek_bar_alpha = 0x7f09053b;

    public static final int seek_bar_size = 0x7f09053c;

    public static final int tv_name = 0x7f090695;

    public static final int tv_one = 0x7f090697;

    public static final int tv_text = 0x7f09069c;

    public static final int tv_three = 0x7f09069d;

    public static final int tv_two = 0x7f0906a1;

    public static final int v_checked_circle = 0x7f0906b7;

    public static final int v_color = 0x7f0906b8;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_front_sight_set = 0x7f0c0034;

    public static final int child_card = 0x7f0c00b7;

    public static final int item_sight_color = 0x7f0c011c;

    public static final int item_sight_icon = 0x7f0c011d;

    public static final int item_sight_size = 0x7f0c011e;

    public static final int layout_with_text_seek_bar = 0x7f0c014f;

    public static final int target_layout = 0x7f0c01de;

    public static final int view_radio_group = 0x7f0c01f8;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int icon_back = 0x7f0e0009;

    public static final int icon_game_bg = 0x7f0e000a;

    public static final int icon_ok_black = 0x7f0e000b;

    public static final int icon_ok_white = 0x7f0e000c;

    public static final int icon_selected = 0x7f0e000d;

    public static final int icon_set_bg = 0x7f0e000e;

    public static final int icon_sight_custom_color = 0x7f0e000f;

    public static final int icon_unselected = 0x7f0e0012;
  }

  public static final class string {
    private string() {}

    public static final int front_sight_alpha = 0x7f1101a9;

    public static final int front_sight_color = 0x7f1101aa;

    public static final int front_sight_custom = 0x7f1101ac;

    public static final int front_sight_custom_color = 0x7f1101ad;

    public static final int front_sight_preview = 0x7f1101ae;

    public static final int front_sight_save = 0x7f1101af;

    public static final int front_sight_select = 0x7f1101b0;

    public static final int front_sight_settings = 0x7f1101b1;

    public static final int front_sight_size = 0x7f1101b2;

    public static final int front_sight_size_big = 0x7f1101b3;

    public static final int front_sight_size_middle = 0x7f1101b4;

    public static final int front_sight_size_small = 0x7f1101b5;
  }

  public static final class style {
    private style() {}

    public static final int BottomViewTheme_Defalut = 0x7f120111;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] MultiLineRadioGroup = { 0x7f04012a, 0x7f04012b, 0x7f04012c, 0x7f04012d, 0x7f04012e, 0x7f0402af, 0x7f040310, 0x7f040531 };

    public static final int MultiLineRadioGroup_child_count = 0;

    public static final int MultiLineRadioGroup_child_layout = 1;

    public static final int MultiLineRadioGroup_child_margin_horizontal = 2;

    public static final int MultiLineRadioGroup_child_margin_vertical = 3;

    public static final int MultiLineRadioGroup_child_values = 4;

    public static final int MultiLineRadioGroup_gravity = 5;

    public static final int MultiLineRadioGroup_is_chack = 6;

    public static final int MultiLineRadioGroup_single_choice = 7;

    public static final int[] SelRadioGroup = { 0x7f0400dc };

    public static final int SelRadioGroup_body_type = 0;
  }
}
