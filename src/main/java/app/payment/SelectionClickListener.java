/*
 * Handles taps on a popup list item by writing the tapped position into the owning select field
 * and then closing its popup if one is present.
 */
package app.payment;

import android.view.View;
import android.widget.AdapterView;

import app.form.PopupSelectField;

/**
 * 下拉列表项点击监听器。
 * <p>
 * 作用：记录所选位置并关闭弹窗
 * </p>
 */

public final class SelectionClickListener  implements AdapterView.OnItemClickListener {
    public final PopupSelectField selector;
    
    public SelectionClickListener(PopupSelectField selector){
        this.selector  = selector;
    }
    
    /**
     * 对列表项的点击响应：记录所选位置，并关闭弹窗
     */
    @Override
	public final void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// The index is stored before the popup check, so it is recorded even when no popup exists.
		PopupSelectField.setSelectedIndex(selector, position);
		if(PopupSelectField.getPopup(selector)!=null)
			PopupSelectField.getPopup(selector).dismiss();
	}
}
