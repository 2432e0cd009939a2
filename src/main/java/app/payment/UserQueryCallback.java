package app.payment;

/**
 * What ConfigProvider.getConfig hands out: the SDK's shared HTTP requester.
 */
public interface UserQueryCallback {
}
