package account;

/**
 * Told when the stored login users change.
 */
public interface ActionListener {
    void onAction();
}
