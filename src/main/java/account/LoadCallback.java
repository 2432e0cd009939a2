package account;

/**
 * Result of one form POST of AccountLoader: the body text, or the error.
 */
public interface LoadCallback {
    void onLoaded(Object body);

    void onLoadError(Object error);
}
