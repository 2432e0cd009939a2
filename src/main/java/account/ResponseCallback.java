package account;

/**
 * Result of an SDK server call: the reply (body text, or what AccountManager made of it) or the error.
 */
public interface ResponseCallback {
    void onResponse(Object response);

    void onResponseError(Object error);
}
