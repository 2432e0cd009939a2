package app.payment;

/**
 * 互动
 */
public interface ConfirmCallback {

    /**
     * 确定
     */
    public void onConfirm();

    /**
     * 取消
     */
    public void onCancel();
}
