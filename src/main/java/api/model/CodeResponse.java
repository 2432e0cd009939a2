/*
 * Holds a reply of an int status field, a message and one code string, each returned unchanged by
 * its getter.
 */
package api.model;

import java.io.Serializable;

public class CodeResponse implements Serializable {
    public int xsta;
    public String message;
    public String data_code;

    public String getDataCode() {
        return data_code;
    }

    public String getMessage() {
        return message;
    }

    public int getXsta() {
        return xsta;
    }
}
