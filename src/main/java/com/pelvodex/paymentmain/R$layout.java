/*
 * Holds integer resource IDs for layout files as compile-time constants that other code refers to
 * by name. Each value packs a package byte, a type byte and a 16-bit entry index, and every ID
 * here has 0x7F08 in its top half, so only the low half varies. The class has no state or
 * behavior. Because static final int fields are inlined at each use, a changed value here only
 * reaches callers that are recompiled.
 */
package com.pelvodex.paymentmain;

/**
 * Declared final and holding only static constants, so nothing can subclass it and no instance is
 * ever needed to read a value.
 */
public final class R$layout {
    /**
     * Worked value: 2131230720 minus 0x7F000000 (2130706432) leaves 524288, which is 0x80000, so
     * this ID is 0x7F080000, entry 0 of type 0x08. Every later field adds its entry index to this
     * same base. Since the top byte is 0x7F, each int stays positive and well below
     * Integer.MAX_VALUE.
     */
    public static final int activity_giftbag_details = 2131230720;
    public static final int activity_new_verification = 2131230721;
    public static final int activity_qr_code = 2131230722;
    public static final int activity_verification = 2131230723;
    public static final int activity_window = 2131230724;
    /**
     * The entry indices are not contiguous. activity_window above is 0x7F080004 and this one is
     * 0x7F080006, with no field holding 0x7F080005. Never derive an ID by adding an offset to a
     * neighbor; use the named constant.
     */
    public static final int continue_code_adapter_layout = 2131230726;
    public static final int continue_code_dialog_layout = 2131230727;
    public static final int coupon_dialog = 2131230728;
    public static final int gifbag_dialog = 2131230729;
    public static final int item_float = 2131230730;
    public static final int jurisdiction_dialog_view = 2131230731;
    public static final int layout_activity = 2131230732;
    public static final int layout_giftbag = 2131230733;
    public static final int layout_introduction = 2131230734;
    public static final int layout_openservice = 2131230735;
    /**
     * layout_openservice above is entry 0x0F and this one is 0x11 (2131230737 − 2131230720 = 17),
     * so 0x10 has no constant. Indices therefore cannot be counted from position in the list.
     */
    public static final int loading_dialog = 2131230737;
    /**
     * Entry 0x18 (2131230744 − 2131230720 = 24). The six entries 0x12 through 0x17 after
     * loading_dialog have no field, so the values rise down the file without forming a dense 0..n
     * range.
     */
    public static final int mmy_activity_game_gift = 2131230744;
    public static final int mmy_activity_update_id_card = 2131230745;
    public static final int mmy_dialog_captcha = 2131230746;
    public static final int mmy_dialog_game_gift = 2131230747;
    public static final int mmy_dialog_verify_phone_number_when_update_id_card = 2131230748;
    public static final int mmy_item_dialog_game_gift = 2131230749;
    public static final int mmy_item_game_activity = 2131230750;
    public static final int mmy_item_game_gift = 2131230751;
    public static final int mmy_item_game_giftbag = 2131230752;
    public static final int mmy_item_game_introduction = 2131230753;
    public static final int mmy_item_game_openservice = 2131230754;
    public static final int mmy_item_hot_activity = 2131230755;
    public static final int mmy_item_logged = 2131230756;
    public static final int mmy_item_other = 2131230757;
    public static final int mmy_layout_game_gift = 2131230758;
    public static final int mo9_activity_container = 2131230759;
    public static final int mo9_activity_pay = 2131230760;
    public static final int mo9_activity_webview = 2131230761;
    public static final int mo9_common_title = 2131230762;
    public static final int mo9_customprogressdialog = 2131230763;
    public static final int mo9_customprogressdialog_with_button = 2131230764;
    public static final int mo9_fragment_forget_pwd_phone = 2131230765;
    public static final int mo9_fragment_forget_pwd_pincode = 2131230766;
    public static final int mo9_fragment_one_key_register = 2131230767;
    public static final int mo9_fragment_register = 2131230768;
    /**
     * Names do not stay alphabetical even where values rise by one. These two take 0x31 and 0x32,
     * while mycoupon_item, which sorts earlier by name, takes 0x33. Do not rely on name order to
     * find or predict an ID.
     */
    public static final int pelvodex_layout_login_title = 2131230769;
    public static final int pelvodex_layout_pay_title = 2131230770;
    public static final int mycoupon_item = 2131230771;
    public static final int pay_bind_phone = 2131230772;
    public static final int paycenter_activity_about_us = 2131230773;
    public static final int paycenter_activity_accountnumber_login_new = 2131230774;
    public static final int paycenter_activity_bind_check = 2131230775;
    public static final int paycenter_activity_bind_show = 2131230776;
    public static final int paycenter_activity_charge_record = 2131230777;
    public static final int paycenter_activity_feed_back = 2131230778;
    public static final int paycenter_activity_fine_game = 2131230779;
    public static final int paycenter_activity_foot = 2131230780;
    public static final int paycenter_activity_goalipay = 2131230781;
    public static final int paycenter_activity_item = 2131230782;
    public static final int paycenter_activity_login_new = 2131230783;
    public static final int paycenter_activity_message_login_new = 2131230784;
    public static final int paycenter_activity_mini_browser_main = 2131230785;
    public static final int paycenter_activity_pay_center_bindmail = 2131230786;
    public static final int paycenter_activity_pay_center_bindphone = 2131230787;
    public static final int paycenter_activity_pay_center_complete_info = 2131230788;
    public static final int paycenter_activity_pay_center_email = 2131230789;
    public static final int paycenter_activity_pay_center_modify_pwd = 2131230790;
    public static final int paycenter_activity_pay_center_regist = 2131230791;
    public static final int paycenter_activity_pay_center_usercenter = 2131230792;
    public static final int paycenter_activity_pay_main = 2131230793;
    public static final int paycenter_activity_question = 2131230794;
    public static final int paycenter_activity_rolldetail = 2131230795;
    public static final int paycenter_activity_sucess = 2131230796;
    public static final int paycenter_activity_usercenter = 2131230797;
    public static final int paycenter_charge_record_month = 2131230798;
    public static final int paycenter_charge_record_week = 2131230799;
    public static final int paycenter_detail_roll_item = 2131230800;
    public static final int paycenter_detail_roll_layout = 2131230801;
    public static final int paycenter_dialog_bind_phone = 2131230802;
    public static final int paycenter_dialog_bind_phone_validpassword = 2131230803;
    public static final int paycenter_dialog_bindphone = 2131230804;
    public static final int paycenter_dialog_complete = 2131230805;
    public static final int paycenter_dialog_framework = 2131230806;
    public static final int paycenter_dialog_login_email = 2131230807;
    public static final int paycenter_fqs_dialog = 2131230808;
    public static final int paycenter_game_update_dialog = 2131230809;
    public static final int paycenter_gridview_pay_channel_item = 2131230810;
    public static final int paycenter_item_about_us = 2131230811;
    public static final int paycenter_item_bank = 2131230812;
    public static final int paycenter_item_choice = 2131230813;
    public static final int paycenter_item_finegame = 2131230814;
    public static final int paycenter_layout__continue_mayicoin = 2131230815;
    public static final int paycenter_layout__frist_mayicoin = 2131230816;
    public static final int paycenter_layout_account_cancel_pay = 2131230817;
    public static final int paycenter_layout_alipay = 2131230818;
    public static final int paycenter_layout_choice_item = 2131230819;
    public static final int paycenter_layout_clearmemory_float = 2131230820;
    public static final int paycenter_layout_common_edittext = 2131230821;
    public static final int paycenter_layout_common_title = 2131230822;
    /**
     * From mmy_activity_game_gift (0x18) down to showview_dialog (0x96), every field is exactly
     * one above the previous. For example, this one is 2131230823, entry 0x67. A new hand-written
     * constant that reuses a value already here would make two names impossible to tell apart by
     * any comparison on the int.
     */
    public static final int paycenter_layout_dialog_content = 2131230823;
    public static final int paycenter_layout_dialog_content_new = 2131230824;
    public static final int paycenter_layout_float = 2131230825;
    public static final int paycenter_layout_float_normal = 2131230826;
    public static final int paycenter_layout_float_tv = 2131230827;
    public static final int paycenter_layout_float_ucenter = 2131230828;
    public static final int paycenter_layout_junnet_card = 2131230829;
    public static final int paycenter_layout_mayicoin = 2131230830;
    public static final int paycenter_layout_mo9 = 2131230831;
    public static final int paycenter_layout_mumayiroll = 2131230832;
    public static final int paycenter_layout_prepaid_card = 2131230833;
    public static final int paycenter_layout_prepaid_choice = 2131230834;
    public static final int paycenter_layout_top = 2131230835;
    public static final int paycenter_layout_unionpay = 2131230836;
    public static final int paycenter_layout_unionpay2 = 2131230837;
    public static final int paycenter_layout_usercenter = 2131230838;
    public static final int paycenter_layout_usercenter_top = 2131230839;
    public static final int paycenter_layout_wechatpay = 2131230840;
    public static final int paycenter_list_section = 2131230841;
    public static final int paycenter_loading = 2131230842;
    public static final int paycenter_login_baddialog = 2131230843;
    public static final int paycenter_login_username_item = 2131230844;
    public static final int paycenter_main_header = 2131230845;
    public static final int paycenter_mini_browser_menu = 2131230846;
    public static final int paycenter_popupwindow_logintype = 2131230847;
    public static final int paycenter_progressbar = 2131230848;
    public static final int paycenter_question_item = 2131230849;
    public static final int paycenter_roll_detail_layout_top = 2131230850;
    public static final int paycenter_roll_record_item = 2131230851;
    public static final int paycenter_section_list_item = 2131230852;
    public static final int paycenter_simple_spinner_down_item = 2131230853;
    public static final int paycenter_spinner_item = 2131230854;
    public static final int paycenter_tab_layout = 2131230855;
    public static final int paycenter_textview_dialog = 2131230856;
    public static final int paycenter_update_dialog = 2131230857;
    public static final int paycenter_usercenter_question_bottom = 2131230858;
    public static final int paycenter_webview = 2131230859;
    public static final int paycenter_xlistview_footer = 2131230860;
    /**
     * The payeco group fills entries 0x8D through 0x95 (2131230861 to 2131230869) within that same
     * unbroken run.
     */
    public static final int payeco_plugin_credit_keyboard = 2131230861;
    public static final int payeco_plugin_credit_keyboard_land = 2131230862;
    public static final int payeco_plugin_hxkeyboard = 2131230863;
    public static final int payeco_plugin_hxkeyboard_land = 2131230864;
    public static final int payeco_plugin_keyboard = 2131230865;
    public static final int payeco_plugin_keyboard_land = 2131230866;
    public static final int payeco_plugin_record = 2131230867;
    public static final int payeco_plugin_vedio = 2131230868;
    public static final int payeco_plugin_wait_dialog = 2131230869;
    public static final int showview_dialog = 2131230870;
    /**
     * Last and highest entry, 0x7F080098 (2131230872 − 2131230720 = 152). showview_dialog above is
     * 0x96, so 0x97 has no constant, matching the other skips in this class.
     */
    public static final int tab_layout_view = 2131230872;

    /**
     * Private and empty, so no code outside the class can create an instance. All access goes
     * through the static fields.
     */
    private R$layout() {
    }
}
