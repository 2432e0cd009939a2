/*
 * Runnable that sends msg, encoded with the platform default charset, under key as a type-1
 * PacketData through a new HttpExecutor.
 */
package app.payment;

public final class ByteSendTask implements Runnable {
    public final String key;
    public final String msg;

    public ByteSendTask(String key, String msg) {
        this.key = key;
        this.msg = msg;
    }

    @Override // java.lang.Runnable
    public final void run() {
        new HttpExecutor(new PacketData(1, this.key, this.msg.getBytes())).execute();
    }
}
