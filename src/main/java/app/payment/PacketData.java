/*
 * Holds a response's status code, message, headers and body bytes. The message-only constructor
 * marks the packet with code 1 and no body; headers stay null until setHeaders.
 */
package app.payment;

import java.util.HashMap;

public final class PacketData {

    public int code;
    public String message;
    public HashMap<String, String> headers;
    public byte[] body;

    public PacketData(int code, String message, byte[] body) {
        this.code = code;
        this.message = message;
        this.headers = null;
        this.body = body;
    }

    public PacketData(String message) {
        this.code = 1;
        this.message = message;
        this.headers = null;
        this.body = null;
    }

    public final int getCode() {
        return this.code;
    }

    public final void setBody(String str) {
        if (str != null) {
            // Encodes with the platform default charset; a null string leaves the existing body
            // unchanged.
            this.body = str.getBytes();
        }
    }

    public final void setHeaders(HashMap<String, String> map) {
        this.headers = map;
    }

    public final String getMessage() {
        return this.message;
    }

    public final HashMap<String, String> getHeaders() {
        return this.headers;
    }

    public final byte[] getBody() {
        return this.body;
    }
}
