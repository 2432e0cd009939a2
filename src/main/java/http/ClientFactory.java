/*
 * Turns a kind number into a requester by delegating to that requester class's getInstance, so
 * repeated calls for one kind get whatever that method hands out; the four constants are the only
 * accepted kinds.
 */
package http;

import client.SecureClient;

/**
 * Hands out the shared requester of a kind: 1 Apache GET, 2 Apache POST, 3 URL GET, 4 URL POST.
 */
public class ClientFactory {
    public static final int APACHE_GET = 1;
    public static final int APACHE_POST = 2;
    public static final int URL_GET = 3;
    public static final int URL_POST = 4;

    public static SecureClient getClient(int type) {
        switch (type) {
            case APACHE_GET:
                return ApacheGetRequester.getInstance();
            case APACHE_POST:
                return ApachePostRequester.getInstance();
            case URL_GET:
                return UrlGetRequester.getInstance();
            case URL_POST:
                return UrlPostRequester.getInstance();
            default:
                // Any other number, including 0 or a negative one, is refused here; there is no
                // fallback requester.
                throw new IllegalArgumentException("No requester of type " + type);
        }
    }
}
