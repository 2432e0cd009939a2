/*
 * Holds int ids for two XML resources, named for file paths and network security config.
 */
package com.pelvodex.paymentmain;

public final class R$xml {
    public static final int pelvodex_file_paths = 2131558400;
    public static final int pelvodex_network_security_config = 2131558401;

    private R$xml() {
    }
}
