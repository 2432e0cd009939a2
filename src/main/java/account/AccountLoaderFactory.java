package account;

/**
 * Hands out the shared AccountLoader.
 */
public class AccountLoaderFactory {
    private static final AccountLoader LOADER = new AccountLoader();

    public static AccountLoader getAccountLoader() {
        return LOADER;
    }
}
