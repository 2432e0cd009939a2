/*
 * Controls a row of up to seven tab TextViews, found by fixed ids inside a container, with one tab
 * per label. init shows and labels a view for each label, then resetTabStyles gives every tab the
 * unselected colour, the unpressed background and a click listener. A click restyles all the tabs,
 * highlights the clicked one and only then tells the optional TabSelectListener.
 */
package app.payment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import solnefen.PayConfig;

import java.util.List;

public class TabSelector
{

	public TextView[] tabViews = null;
	public TabSelectListener listener = null;
	public View container = null;
	public List<String> labels = null;

	/**
	 * The -1 defaults are always overwritten by the constructor.
	 */
	public int selectedTextColor = -1;
	public int selectedBackground = -1;
	public int unselectedTextColor = -1;

	static
	{
		// Reads the config value once when the class loads
		int failCount = PayConfig.failCount;
	}
	
	public class TabClickListener implements View.OnClickListener 
	{
		
		/**
		 * Each listener keeps its own tab position, set when resetTabStyles attaches it.
		 */
		public int index = 0;
		
		public TabClickListener(int index) 
		{
			this.index = index;
		}
		@Override
		public void onClick(View v) 
		{
			// Restyling happens before the listener runs, so the listener already sees the new
			// highlight.
			selectTab(index);
			if (getListener()!=null)
			{
				getListener().onTabClick(index, v);
			}
		}
	}
	
	public interface TabSelectListener
	{
		public void onTabClick(int index, View v);
	}
	
	public TabSelector(Context context, View container, List<String> labels, int unselectedTextColor, int selectedTextColor, int selectedBackground, int labelTextSize)
	{
		this.container = container;
		this.labels = labels;
		this.selectedTextColor = selectedTextColor;
		this.selectedBackground = selectedBackground;
		this.unselectedTextColor = unselectedTextColor;
		init(context);
	}
	
	public final View findChildView(int id)
	{
		return container.findViewById(id);
	}
	
	public final void resetTabStyles()
	{
		for (int i=0; i<tabViews.length; i++)
		{
			tabViews[i].setTextColor(unselectedTextColor);
			tabViews[i].setBackgroundResource(ResourceUtil.getDrawableId("pay_tab_unpress"));
			// Listeners are attached again on every reset, each holding its own position.
			tabViews[i].setOnClickListener(new TabClickListener(i));
		}
	}
	
	public final void init(Context context) 
	{
		int[] buttonIds = { 
				ResourceUtil.getId("rb_1"),
				ResourceUtil.getId("rb_2"),
				ResourceUtil.getId("rb_3"),
				ResourceUtil.getId("rb_4"),
				ResourceUtil.getId("rb_5"),
				ResourceUtil.getId("rb_6"),
				ResourceUtil.getId("rb_7") };

		// There are only seven ids, so more than seven labels makes buttonIds[i] throw; each id
		// must also exist in the container, or the view lookup gives null.
		tabViews = new TextView[labels.size()];
		for (int i = 0; i < labels.size(); i++) 
		{
			tabViews[i] = (TextView) findChildView(buttonIds[i]);
			tabViews[i].setVisibility(View.VISIBLE);
		}
		setLabels(labels);
		resetTabStyles();
	}
	
	/**
	 * Must not be given more labels than init sized tabViews for; with fewer labels, the remaining
	 * tabs keep their old text.
	 */
	public final void setLabels(List<String> labels) 
	{
		for (int i = 0; i < labels.size(); i++) 
		{
			tabViews[i].setText(labels.get(i));
		}
	}
	
	public void setListener(TabSelectListener listener) 
	{
		this.listener = listener;
	}
	
	/**
	 * The index must be below the number of labels given to the constructor.
	 */
	public void selectTab(int index) 
	{
		resetTabStyles();	
		tabViews[index].setTextColor(selectedTextColor);
		// selectedBackground is a drawable resource id, while the two colour fields hold colour
		// values.
		tabViews[index].setBackgroundResource(selectedBackground);
	}
	
	private TabSelectListener getListener() 
	{
		return listener;
	}
	
}
