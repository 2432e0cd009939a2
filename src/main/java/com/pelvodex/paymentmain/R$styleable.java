/*
 * Holds the RoundImageView attribute id array and the index of each attribute within it.
 */
package com.pelvodex.paymentmain;

public final class R$styleable {
    public static final int[] RoundImageView = new int[]{2130903040, 2130903041, 2130903042};
    /**
     * Indexes into that array: borderRadius at 0, borderWidth at 1, type at 2.
     */
    public static final int RoundImageView_borderRadius = 0;
    public static final int RoundImageView_borderWidth = 1;
    public static final int RoundImageView_type = 2;

    private R$styleable() {
    }
}
