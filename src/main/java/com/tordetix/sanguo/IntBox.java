/*
 * A mutable holder for one int that several callers can share and update.
 */
package com.tordetix.sanguo;

class IntBox {

    int value;

    IntBox() {
    }
}
