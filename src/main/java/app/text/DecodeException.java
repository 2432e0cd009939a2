/*
 * An IOException subtype whose cause-taking constructors attach the cause through initCause.
 */
package app.text;

import java.io.IOException;

public final class DecodeException extends IOException {
    private static final long serialVersionUID = 1;

    public DecodeException(String str) {
        super(str);
    }

    public DecodeException(String str, Throwable th) {
        super(str);
        initCause(th);
    }

    public DecodeException(Throwable th) {
        // Takes the no-argument superclass constructor, so getMessage returns null here.
        initCause(th);
    }
}
