package com.brisario.hearthstonemarkerkotlin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class color {
    public static final int black = 2131099733;

    public static final int color_75A0EF = 2131099918;

    public static final int color_CE7FF9 = 2131100004;

    public static final int color_F3C147 = 2131100058;

    public static final int white = 2131100696;

    private color() {}
  }

  public static final class drawable {
    public static final int accel_search_icon = 2131230923;

    private drawable() {}
  }

  public static final class string {
    public static final int module_rarity_common = 2131822180;

    public static final int module_rarity_epic = 2131822181;

    public static final int module_rarity_free = 2131822182;

    public static final int module_rarity_legendary = 2131822183;

    public static final int module_rarity_rare = 2131822184;

    private string() {}
  }
}
