/*
 * Adapts MainController's SelectionListener by forwarding each index change to the static
 * MainController.selectIndex together with the stored target.
 */
package app.payment;

import app.payment.MainController;

/**
 * 索引监听
 */
public final class IndexListener implements MainController.SelectionListener {
    
    /**
     * 监听作用目标
     */
    public final MainController target;
    
    public IndexListener(MainController target) {
        this.target = target;
    }

    @Override
    public final void onIndexChanged(int index) {
        MainController.selectIndex(target, index);
    }
    
}
