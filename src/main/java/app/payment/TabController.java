/*
 * Drives up to seven tab TextViews found in a root layout. initTabs shows one tab per item, sets
 * its title and resets every tab to the normal look with a click listener for its index. A tap
 * resets every tab, gives the tapped one the selected color and background, and then tells the
 * optional OnTabClickListener. The constructor runs the whole setup, so the tabs are ready when it
 * returns.
 */
package app.payment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import solnefen.PayConfig;

/**
 * 标签处理
 *
 */
public class TabController {

    static {
        int failCount = PayConfig.failCount;
    }

    public TextView[] tabs = null;

    public OnTabClickListener tabListener = null;

    public interface OnTabClickListener {
        /**
         * 点击指定按钮的监听器
         *
         * @param index 当前选择的位置
         * @param view  当前选择的位置的view
         */
        public void onTabClick(int index, View view);
    }

    public View root = null;

    public List<String> items = null;

    /**
     * The colors are raw color ints for setTextColor, while selectedBackground is a drawable
     * resource id.
     */
    public int selectedColor = -1;

    public int selectedBackground = -1;

    public int normalColor = -1;

    public TabController(Context context, View root, List<String> items, int normalColor, int selectedColor, int selectedBackground, int screenWidth) {
        this.root = root;
        this.items = items;
        this.selectedColor = selectedColor;
        this.selectedBackground = selectedBackground;
        this.normalColor = normalColor;

        initTabs(context);
    }

    /**
     * 重设按钮
     */
    public final void resetTabs() {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(normalColor);
            tabs[i].setBackgroundResource(ResourceUtil.getDrawableId("pay_tab_unpress"));
            // New listeners are made on every reset, which every selectTab call triggers, and each
            // one captures its tab's fixed index.
            tabs[i].setOnClickListener(new TabClickListener(i));
        }
    }

    public final void initTabs(Context context) {
        // Only seven ids exist, so more than seven items runs past ids and throws
        // ArrayIndexOutOfBoundsException. Tabs beyond the item count are never touched and keep
        // their layout visibility.
        int[] ids = {ResourceUtil.getId("rb_1"), ResourceUtil.getId("rb_2"), ResourceUtil.getId("rb_3"),
                ResourceUtil.getId("rb_4"), ResourceUtil.getId("rb_5"), ResourceUtil.getId("rb_6"), ResourceUtil.getId("rb_7")};

        tabs = new TextView[items.size()];

        for (int i = 0; i < items.size(); i++) {
            tabs[i] = (TextView) findView(ids[i]);
            tabs[i].setVisibility(View.VISIBLE);
        }
        // 设置标题
        setTitles(items);

        // 重设按钮
        resetTabs();
    }

    /**
     * 从根布局中查找指定的view
     *
     * @param id
     * @return
     */
    public final View findView(int id) {
        return root.findViewById(id);
    }

    /**
     * 设置按钮的标题
     *
     * @param titles
     */
    public final void setTitles(List<String> titles) {
        for (int i = 0; i < titles.size(); i++) {
            // titles must not hold more entries than tabs, or tabs[i] runs past the array.
            tabs[i].setText(titles.get(i));
        }
    }

    /**
     * 设置点击监听器
     *
     * @param listener
     */
    public void setTabListener(OnTabClickListener listener) {
        this.tabListener = listener;
    }

    /**
     * 获取点击监听器
     *
     * @return
     */
    private OnTabClickListener getTabListener() {
        return this.tabListener;
    }

    /**
     * 选择指定的按钮
     *
     * @param index
     */
    public void selectTab(int index) {
        // 先重设
        resetTabs();
        // 再对选择的按钮进行设置
        tabs[index].setTextColor(selectedColor);
        // index must lie within 0 to tabs.length - 1.
        tabs[index].setBackgroundResource(selectedBackground);
    }

    /**
     * 按钮点击监听器
     */
    public class TabClickListener implements android.view.View.OnClickListener {

        public int index = 0;

        public TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {

            selectTab(index);
            // 通知监听器
            if (getTabListener() != null) {
                getTabListener().onTabClick(index, v);
            }

        }
    }
}
