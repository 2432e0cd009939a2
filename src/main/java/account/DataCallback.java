package account;

/**
 * Result of an SDK API call read into its data type, or the message of its failure.
 */
public interface DataCallback<T> {
    void onData(T data);

    void onDataError(String message);
}
