/*
 * Lists style resource ids as int constants in a non-instantiable holder class. The names fall
 * into groups by prefix: generic themes and dialogs, line and text styles, mo9 inputs, paycenter
 * dialogs, tabs and text, payeco and plugin layouts, progress bars, tip text, and user_center
 * pages. Callers read a field by its exact name to get the int id of that style.
 */
package com.pelvodex.paymentmain;

/**
 * Final with a private constructor, so the class only serves as a namespace for its constants and
 * can't be instantiated or subclassed.
 */
public final class R$style {
    /**
     * Each field is a constant variable set from a literal, so the Java compiler inlines its value
     * into every class that reads it; changing a value here takes effect only after those classes
     * are recompiled.
     */
    public static final int ActivityDialog = 2131427328;
    public static final int AppBaseTheme = 2131427329;
    public static final int AppTheme = 2131427330;
    public static final int CustomDialog = 2131427331;
    public static final int CustomProgressDialog = 2131427332;
    public static final int MyDialogTopRight = 2131427333;
    /**
     * These two fields are listed alphabetically, so their values run out of numeric order
     * (Theme_Transparent is 2131427338, Theme_UPPay is 2131427337); look ids up by name, never by
     * position.
     */
    public static final int Theme_Transparent = 2131427338;
    public static final int Theme_UPPay = 2131427337;
    public static final int activeLineStyle = 2131427339;
    public static final int body_black = 2131427340;
    public static final int dialog_style = 2131427341;
    public static final int dialogstyle = 2131427342;
    public static final int dottedLineStyle = 2131427343;
    public static final int fullHeightDialog = 2131427344;
    public static final int headerbar = 2131427345;
    /**
     * From here on the values rise by one per field in declaration order, e.g.
     * mo9_btn_pin_code_txt is 2131427346 and mo9_btn_register_txt is 2131427347.
     */
    public static final int mo9_btn_pin_code_txt = 2131427346;
    public static final int mo9_btn_register_txt = 2131427347;
    public static final int mo9_input_register = 2131427348;
    public static final int myTransparent = 2131427349;
    /**
     * The paycenter group runs to paycenter_ui_base_style; even entries named for tab heights are
     * style ids like the rest, not dimension values.
     */
    public static final int paycenter_ck_style = 2131427350;
    public static final int paycenter_dialog = 2131427351;
    public static final int paycenter_dialogstyle = 2131427352;
    public static final int paycenter_dialogstyle_new = 2131427353;
    public static final int paycenter_notitle_dialog_style = 2131427354;
    public static final int paycenter_rb_style = 2131427355;
    public static final int paycenter_tab_button_normal_style = 2131427356;
    public static final int paycenter_tab_button_pressed_style = 2131427357;
    public static final int paycenter_tab_height_40 = 2131427358;
    public static final int paycenter_tab_height_44 = 2131427359;
    /**
     * Text styles follow the pattern paycenter_text_<number>_<word>; the number and word are only
     * part of the name, and the int itself says nothing about what the style sets.
     */
    public static final int paycenter_text_10_dark_gray = 2131427360;
    public static final int paycenter_text_11_white = 2131427361;
    public static final int paycenter_text_12_big_black = 2131427362;
    public static final int paycenter_text_12_green = 2131427363;
    public static final int paycenter_text_12_light_black = 2131427364;
    public static final int paycenter_text_14_bright_gray = 2131427365;
    public static final int paycenter_text_14_dark_gray = 2131427366;
    public static final int paycenter_text_14_gray = 2131427367;
    public static final int paycenter_text_14_litle_black = 2131427368;
    public static final int paycenter_text_14_realwhite = 2131427369;
    public static final int paycenter_text_14_white = 2131427370;
    public static final int paycenter_text_14_white_shadow_black = 2131427371;
    public static final int paycenter_text_15_blue = 2131427372;
    public static final int paycenter_text_15_green = 2131427373;
    public static final int paycenter_text_15_white = 2131427374;
    public static final int paycenter_text_16_big_black = 2131427375;
    public static final int paycenter_text_16_bright_red = 2131427376;
    public static final int paycenter_text_16_dark_gray = 2131427377;
    public static final int paycenter_text_16_gray = 2131427378;
    public static final int paycenter_text_16_orange = 2131427379;
    public static final int paycenter_text_16_realwhite = 2131427380;
    public static final int paycenter_text_16_white = 2131427381;
    public static final int paycenter_text_16_white_shadow_black = 2131427382;
    public static final int paycenter_text_18_big_black = 2131427383;
    public static final int paycenter_text_18_gray = 2131427384;
    public static final int paycenter_text_18_green = 2131427385;
    public static final int paycenter_text_18_white = 2131427386;
    public static final int paycenter_text_24_dark_gray = 2131427387;
    public static final int paycenter_text_24_orange = 2131427388;
    public static final int paycenter_text_34_white = 2131427389;
    public static final int paycenter_text_34_white_shadow_black = 2131427390;
    /**
     * These numbered entries carry no descriptive suffix, so the style resource itself has to be
     * read to know what each one applies.
     */
    public static final int paycenter_text_style_3 = 2131427391;
    public static final int paycenter_text_style_4 = 2131427392;
    public static final int paycenter_text_style_5 = 2131427393;
    public static final int paycenter_text_style_6 = 2131427394;
    public static final int paycenter_text_style_7 = 2131427395;
    public static final int paycenter_top_tab_style = 2131427396;
    public static final int paycenter_ui_base_style = 2131427397;
    /**
     * The payeco and plugin prefixes are part of the field names, and code refers to these fields
     * by exactly these names.
     */
    public static final int payeco_fullHeightDialog = 2131427398;
    public static final int payeco_keyboardDigitButton_hx = 2131427399;
    public static final int pluginButtonSingle = 2131427400;
    public static final int pluginNormalInputRight = 2131427401;
    public static final int pluginNormalLayout = 2131427402;
    public static final int pluginNormalText2 = 2131427403;
    public static final int pluginPasswordButton = 2131427404;
    public static final int pluginTextName = 2131427405;
    public static final int pluginTextvalue = 2131427406;
    public static final int pluginTitleLayout = 2131427407;
    public static final int pluginTitleText = 2131427408;
    public static final int progressbar = 2131427409;
    public static final int progressbarupdate = 2131427410;
    /**
     * Near-identical names such as tip_gray2, tip_gray_16 and tip16_gray are distinct fields with
     * distinct ids, so pick them by exact spelling.
     */
    public static final int tip16_gray = 2131427411;
    public static final int tip18_gray = 2131427412;
    public static final int tip18_green = 2131427413;
    public static final int tip20_green = 2131427414;
    public static final int tip22_gray = 2131427415;
    public static final int tip24_gray = 2131427416;
    public static final int tip_gray = 2131427417;
    public static final int tip_gray2 = 2131427418;
    public static final int tip_gray_16 = 2131427419;
    public static final int tip_white = 2131427420;
    /**
     * The user_center styles close the list; user_center_url holds the highest id here,
     * 2131427430.
     */
    public static final int user_center = 2131427421;
    public static final int user_center_about_us = 2131427422;
    public static final int user_center_about_us_20 = 2131427423;
    public static final int user_center_charge_sum = 2131427424;
    public static final int user_center_charge_time = 2131427425;
    public static final int user_center_charge_tip = 2131427426;
    public static final int user_center_charge_type = 2131427427;
    public static final int user_center_fine_game_title = 2131427428;
    public static final int user_center_subject = 2131427429;
    public static final int user_center_url = 2131427430;

    /**
     * Blocks instantiation; the class is only used through its static fields.
     */
    private R$style() {}
}
