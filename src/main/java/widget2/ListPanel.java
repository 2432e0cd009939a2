/*
 * Builds a panel anchored to the bottom of the screen: a white vertical strip holding a thin gray
 * line and a ListView fed by the given adapter. A blank area fills the space above it. Taps on the
 * blank area go to clickHandler and item taps to itemClickHandler, and both handlers are built
 * from this panel. The static getters expose the listener lists that the add methods fill.
 */
package widget2;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.payment.DensityUtil;
import app.payment.Dimens;
import app.payment.PanelAdapter;
import app.payment.PanelClickListener;
import app.payment.PanelItemClickListener;

/**
 * 列表窗口布局
 *
 */
public final class ListPanel extends LinearLayout {
	
	public Context context;
	public PanelAdapter adapter;
	/**
	 * Filled only by addItemClickListener; getItemClickListeners hands out this same list object,
	 * so changes made through it affect the panel.
	 */
	public ArrayList<AdapterView.OnItemClickListener> itemClickListeners = new ArrayList<AdapterView.OnItemClickListener>();
	public ArrayList<View.OnClickListener> clickListeners = new ArrayList<View.OnClickListener>();
	/**
	 * Field initializers run before the constructor body, so both handlers already exist when the
	 * constructor attaches them to the views.
	 */
	public AdapterView.OnItemClickListener itemClickHandler = new PanelItemClickListener(this);
	public View.OnClickListener clickHandler = new PanelClickListener(this);
	
	public ListPanel(Context c, PanelAdapter adapter) {
		super(c);
		this.context = c;
		this.adapter = adapter;
		
		/*	这个relativeLayout用于放置列表窗口以及顶端的空白区域	*/
		RelativeLayout relativeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The white panel spans the full width, takes only the height it needs, and sits at the
		// bottom of the relative layout.
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		
		/*	白色面板，用于放置列表	*/
		LinearLayout whitePanel = new LinearLayout(context);
		whitePanel.setOrientation(LinearLayout.VERTICAL);
		whitePanel.setBackgroundColor(Color.WHITE);
		// The id has to be set before the ABOVE rule below reads it, because RelativeLayout places
		// views by id.
		whitePanel.setId(whitePanel.hashCode());
		relativeLayout.addView(whitePanel, relativeParams);
		
		/*	窗口顶端的空白区域	*/
		RelativeLayout.LayoutParams blankParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout blankPanel = new LinearLayout(context);
		// With ABOVE plus ALIGN_PARENT_TOP, the blank area stretches from the top of the parent
		// down to the white panel's upper edge, taking all leftover height.
		blankParams.addRule(RelativeLayout.ABOVE, whitePanel.getId());
		blankParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);   
		
		relativeLayout.addView(blankPanel, blankParams);
		blankPanel.setOnClickListener(clickHandler);
		
		//表示dp行高
		int lineHeight = DensityUtil.dip2px(context, 1.f);
		
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);	
		linearParams.topMargin = Dimens.defaultMargin;
		linearParams.bottomMargin = Dimens.defaultMargin;

		/*	初始化分界线	*/
		LinearLayout whiteSplitLine = new LinearLayout(context);
		LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
		whiteSplitLine.setBackgroundColor(Color.LTGRAY);
		whitePanel.addView(whiteSplitLine, lineParams);
		
		LinearLayout.LayoutParams ctrLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		/*	初始化ListView	*/
		ListView list = new ListView(context);
		// A null divider removes the separators between rows, so the gray line above the list is
		// the only rule drawn.
		list.setDivider(null);
		list.setAdapter(adapter);
		list.setOnItemClickListener(itemClickHandler);
		LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		whitePanel.addView(list);
		
		/*	把相对布局添加到总的布局当中	*/
		this.addView(relativeLayout);
	}
	
	
	
	public static ArrayList getItemClickListeners(ListPanel panel) {
		return panel.itemClickListeners;
	}



	public static ArrayList getClickListeners(ListPanel panel) {
		return panel.clickListeners;
	}



	/**
	 * 添加点击事件监听
	 * 
	 * @param listener
	 */
	public final void addClickListener(View.OnClickListener listener) {
		clickListeners.add(listener);
	}



	/**
	 * 添加列表项点击事件
	 * 
	 * @param listener
	 */
	public final void addItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListeners.add(listener);
	}
	
}
