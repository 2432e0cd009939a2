/*
 * Holds integer resource IDs for mipmap images as compile-time constants, packed like the layout
 * IDs but with type byte 0x09. blacn_iv is 2131296256, which is 0x7F090000, entry 0. Entries run
 * without gaps from 0x00 to 0x13 (2131296275), and the private constructor blocks instances.
 */
package com.pelvodex.paymentmain;

public final class R$mipmap {
    public static final int blacn_iv = 2131296256;
    public static final int exchange_dialog_btn = 2131296257;
    public static final int head_iv = 2131296258;
    public static final int img_transverse = 2131296259;
    public static final int img_vertical = 2131296260;
    public static final int jreceive_false = 2131296261;
    public static final int jreceive_true = 2131296262;
    public static final int jurisdiction = 2131296263;
    public static final int pelvodex_float_logo = 2131296264;
    public static final int pelvodex_float_logo_false = 2131296265;
    public static final int nodata_iv = 2131296266;
    public static final int receive_false = 2131296267;
    public static final int repair_bg = 2131296268;
    public static final int setup_bg = 2131296269;
    public static final int setup_outlogin = 2131296270;
    public static final int setup_switch = 2131296271;
    public static final int setup_view = 2131296272;
    public static final int u = 2131296273;
    public static final int window_shape_bg = 2131296274;
    public static final int y = 2131296275;

    private R$mipmap() {
    }
}
