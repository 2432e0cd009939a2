/*
 * A Runnable whose run does nothing, usable wherever a callback is required but no work is wanted.
 */
package app.payment;

public  class CallbackSet implements Runnable {

    @Override
    public void run() {
    }

}
