/*
 * Wraps an ItemListAdapter of ChargeRecord items for a pinned-header list. Positions pass through
 * unchanged, and section data is added on top. A section is a run of consecutive items with equal
 * titles: rebuildSections counts the runs, buildSections fills the titles and the per-section item
 * counts, and a SectionIndex built from those arrays answers lookups. ChangeObserver reruns these
 * steps after every change the source reports. getView draws each charge row, showing the header
 * only on the first row of its section.
 */
package app.payment;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvodex.paymentuserinfo.ui.PinnedHeaderListView;

import solnefen.PayConfig;

import java.util.HashMap;

public class PinnedSectionAdapter implements ListAdapter, AdapterView.OnItemClickListener, PinnedHeaderListView.PinnedHeaderAdapter, SectionIndexer, AbsListView.OnScrollListener {
   public int sectionCount = 0;
   public String[] sectionTitles;
   /**
    * Holds the number of items in each section, as buildSections computes it.
    */
   public int[] sectionPositions;
   public ChangeObserver observer = new ChangeObserver();
   public SectionIndexer sectionIndexer;
   public final ItemListAdapter source;
   /**
    * The source's view type count plus one, set by rebuildSections; it is -1 only before the first
    * rebuild.
    */
   public int viewTypeTotal = -1;
   public LayoutInflater inflater = null;
   public AdapterView.OnItemClickListener itemClickListener = null;
   /**
    * Compared with PayConfig.pageSize in getView to choose the row labels.
    */
   public int mode = -1;

   public PinnedSectionAdapter(LayoutInflater inflater, ItemListAdapter source, int mode) {
      // the map is created but never stored
      new HashMap<>();
      this.source = source;
      this.inflater = inflater;
      // Registered before the first rebuild so that later source changes trigger refresh; source
      // has to be assigned first because rebuildSections reads it.
      source.registerDataSetObserver(this.observer);
      this.rebuildSections();
      this.sectionIndexer = new SectionIndex(this.sectionTitles, this.sectionPositions);
      this.mode = mode;
   }

   /**
    * Both steps are needed: buildSections allocates new arrays each time, and the indexer is built
    * from them.
    */
   public static void refresh(PinnedSectionAdapter adapter) {
      adapter.rebuildSections();
      adapter.sectionIndexer = new SectionIndex(adapter.sectionTitles, adapter.sectionPositions);
   }

   /**
    * Needs sectionCount from rebuildSections. It walks the source once. At each change of group
    * name it stores the title, closes the previous section's count and starts a new count, and the
    * last item closes the final section. For example, groups A,A,B,B,B give counts 2 and 3. Group
    * names must change at the same items as the headers counted earlier, or the title index runs
    * past the arrays. An empty source leaves both arrays empty.
    */
   public final void buildSections() {
      this.sectionTitles = new String[this.sectionCount];
      this.sectionPositions = new int[this.sectionCount];
      int count = this.source.getCount();
      int sectionIndex = 0;
      int position = 0;
      String prevTitle = null;

      while(true) {
         int title = sectionIndex;
         for(sectionIndex = 0; sectionIndex < count; ++sectionIndex) {
            ++position;
            String t = ((ChargeRecord)this.source.getItem(sectionIndex)).info.getGroupName();
            if(!this.isSameString(prevTitle, t)) {
               this.sectionTitles[title] = t;
               if(title == 0) {
                  this.sectionPositions[0] = 1;
               } else if(title != 0) {
                  // position has already counted the item that opens the new section, so position
                  // - 1 is the size of the section just finished.
                  this.sectionPositions[title - 1] = position - 1;
               }

               // The count restarts at 1 for the new section's first item; on the very first item
               // position is already 1.
               position = sectionIndex > 0?1:position;
               ++title;
               prevTitle = t;
            }

            // The last item closes whichever section is open; for a one-item list this gives one
            // section of size 1.
            if(sectionIndex == count - 1) {
               this.sectionPositions[title - 1] = position;
            }
         }

         return;
      }
   }

   /**
    * Null-safe equality: two nulls match, and null never matches a non-null. Because prevTitle
    * starts as null, a first item with a null title does not open a section.
    */
   public final boolean isSameString(String str1, String str2) {
      return str1 == null?str2 == null:str1.equals(str2);
   }

   /**
    * Sets header_text on the pinned header view to the title of the section that holds position.
    * Any exception, such as a missing view or an out-of-range section, is swallowed, and the
    * header keeps its earlier text.
    */
   @Override
   public void configurePinnedHeader(View v, int position, int alpha) {
      try {
         int sectionId = this.getSectionForPosition(position);
         String sectionName = (String)this.sectionIndexer.getSections()[sectionId];
         ((TextView)v.findViewById(ResourceUtil.getViewId("header_text"))).setText(sectionName);
      } catch (Exception ignored) {
         ;
      }

   }

   @Override
   public boolean areAllItemsEnabled() {
      return this.source.areAllItemsEnabled();
   }

   /**
    * Identity mapping. Every position-based call goes through it, so positions here equal source
    * positions and no header rows are inserted.
    */
   public Integer boxPosition(int position) {
      return position;
   }

   /**
    * Shares the instance lock with getItem and rebuildSections, so these calls wait for a running
    * rebuild to finish.
    */
   @Override
   public synchronized int getCount() {
      return this.source.getCount();
   }

   @Override
   public synchronized Object getItem(int position) {
      int boxedPosition = this.boxPosition(position).intValue();
      return this.source.getItem(boxedPosition);
   }

   @Override
   public long getItemId(int position) {
      return this.source.getItemId(this.boxPosition(position).intValue());
   }

   @Override
   public int getItemViewType(int position) {
      return this.source.getItemViewType(this.boxPosition(position).intValue());
   }

   /**
    * Returns 0 when there is no indexer or the position is negative, 2 for the last row before the
    * next section starts, and 1 otherwise. For example, if section 1 starts at 5, position 4
    * returns 2.
    */
   @Override
   public int getPinnedType(int position) {
      if(this.sectionIndexer == null) {
         return 0;
      } else {
         if(position >= 0) {
            int section = this.getSectionForPosition(position);
            int nextSectionPosition = this.getPositionForSection(section + 1);
            if(nextSectionPosition != -1 && position == nextSectionPosition - 1) {
               return 2;
            }
         } else {
            return 0;
         }

         return 1;
      }
   }

   @Override
   public int getPositionForSection(int section) {
      return this.sectionIndexer == null?-1:this.sectionIndexer.getPositionForSection(section);
   }

   @Override
   public int getSectionForPosition(int position) {
      return this.sectionIndexer == null?-1:this.sectionIndexer.getSectionForPosition(position);
   }

   @Override
   public Object[] getSections() {
      // With no indexer, one empty title is returned so callers always get a non-empty array.
      return this.sectionIndexer == null?new String[]{""}:this.sectionIndexer.getSections();
   }

   @Override
   public View getView(int position, View convertView, final ViewGroup parent) {
      String prevDate = null;
      String prevChargeType = null;
      View infoview = convertView;
      // convertView is reused when given. Every visibility below is set on each bind, so a
      // recycled row keeps no state from its earlier item.
      if(convertView == null) {
         infoview = this.inflater.inflate(ResourceUtil.getLayoutId("paycenter_section_list_item"), (ViewGroup)null);
      }

      ChargeRecord infoview1 = (ChargeRecord)this.source.getItem(position);
      if(infoview1 != null) {
         TextView date = (TextView)infoview.findViewById(ResourceUtil.getViewId("header"));
         TextView chargetime = (TextView)infoview.findViewById(ResourceUtil.getViewId("example_text_chargesum"));
         TextView chargename = (TextView)infoview.findViewById(ResourceUtil.getViewId("example_text_chargetype"));
         TextView orderno = (TextView)infoview.findViewById(ResourceUtil.getViewId("example_text_orderno"));
         TextView datetime = (TextView)infoview.findViewById(ResourceUtil.getViewId("tv_date"));
         TextView chargetime1 = (TextView)infoview.findViewById(ResourceUtil.getViewId("tv_chargetime"));
         TextView chargetype2 = (TextView)infoview.findViewById(ResourceUtil.getViewId("tv_chargetype"));
         TextView chargeMoneyTextview = (TextView)infoview.findViewById(ResourceUtil.getViewId("tv_sum"));
         View dashLineView = infoview.findViewById(ResourceUtil.getViewId("view_dash_line"));
         View solidLineView = infoview.findViewById(ResourceUtil.getViewId("view_solid_line"));
         // The charge sum, charge type, order number and charge time views are optional in the
         // layout and are skipped when missing.
         if(chargetime != null) {
            chargetime.setText(String.valueOf(infoview1.info.getChargeSum()));
         }

         if(chargename != null) {
            chargename.setText(infoview1.info.getChargeType());
         }

         if(orderno != null) {
            orderno.setText(infoview1.info.getOrderNo());
         }

         if(date != null) {
            date.setText(infoview1.header);
         }

         if(chargetime1 != null) {
            chargetime1.setText(infoview1.info.getChargeTime());
         }

         // When mode equals PayConfig.pageSize, the labels read game name and amount spent;
         // otherwise they read recharge method and recharge amount. The else branch also runs when
         // tv_chargetype is missing, so the layout must contain tv_chargetype and tv_sum.
         if(chargetype2 != null && this.mode == PayConfig.pageSize) {
            chargetype2.setText("游戏名称: ");
            chargeMoneyTextview.setText("消费金额：");
         } else {
            chargetype2.setText("充值方式: ");
            chargeMoneyTextview.setText("充值金额：");
         }

         // A row shows its header only when the indexer says it is the first position of its
         // section.
         if(this.getPositionForSection(this.getSectionForPosition(position)) == position) {
            infoview.findViewById(ResourceUtil.getViewId("header_parent")).setVisibility(View.VISIBLE);
            date.setVisibility(View.VISIBLE);
         } else {
            infoview.findViewById(ResourceUtil.getViewId("header_parent")).setVisibility(View.GONE);
            date.setVisibility(View.GONE);
         }

         datetime.setText(infoview1.info.getDate());
         if(position > 0) {
            ChargeRecord infoview2 = (ChargeRecord)this.source.getItem(position - 1);
            prevDate = infoview2.info.getDate();
            prevChargeType = infoview2.header;
         }

         // The first row shows its date and no line. A row whose date and header match the
         // previous row's hides its date with INVISIBLE, which keeps the date's space, and shows a
         // dashed line. Any other difference shows the date and a solid line.
         if(position == 0) {
            datetime.setVisibility(View.VISIBLE);
            dashLineView.setVisibility(View.GONE);
            solidLineView.setVisibility(View.GONE);
         } else if(infoview1.info.getDate().trim().equals(prevDate) && infoview1.header.equals(prevChargeType)) {
            datetime.setVisibility(View.INVISIBLE);
            dashLineView.setVisibility(View.VISIBLE);
            solidLineView.setVisibility(View.GONE);
         } else if(infoview1.info.getDate().trim().equals(prevDate) && !infoview1.header.equals(prevChargeType)) {
            datetime.setVisibility(View.VISIBLE);
            dashLineView.setVisibility(View.GONE);
            solidLineView.setVisibility(View.VISIBLE);
         } else if(!infoview1.info.getDate().trim().equals(prevDate) && infoview1.header.equals(prevChargeType)) {
            datetime.setVisibility(View.VISIBLE);
            dashLineView.setVisibility(View.GONE);
            solidLineView.setVisibility(View.VISIBLE);
         } else if(!infoview1.header.equals(prevChargeType)) {
            datetime.setVisibility(View.VISIBLE);
            dashLineView.setVisibility(View.GONE);
            solidLineView.setVisibility(View.VISIBLE);
         }
      }

      return infoview;
   }

   @Override
   public int getViewTypeCount() {
      return this.viewTypeTotal;
   }

   @Override
   public boolean hasStableIds() {
      return this.source.hasStableIds();
   }

   public final synchronized void rebuildSections() {
      this.viewTypeTotal = this.source.getViewTypeCount() + 1;
      this.sectionCount = 0;
      int sectionIndex = 0;
      String prevTitle = null;
      int count = this.source.getCount();

      while(true) {
         if(sectionIndex >= count) {
            this.buildSections();
            return;
         }

         ChargeRecord r = (ChargeRecord)this.source.getItem(sectionIndex);
         if(!this.isSameString(prevTitle, r.header)) {
            ++this.sectionCount;
            prevTitle = r.header;
         }

         ++sectionIndex;
      }
   }

   @Override
   public void registerDataSetObserver(DataSetObserver observer) {
      // Outside observers are attached to the source directly, so they hear the same changes that
      // trigger refresh through ChangeObserver.
      this.source.registerDataSetObserver(observer);
   }

   @Override
   public void unregisterDataSetObserver(DataSetObserver observer) {
      this.source.unregisterDataSetObserver(observer);
   }

   public class ChangeObserver extends DataSetObserver {
      @Override
      public void onChanged() {
         super.onChanged();
         PinnedSectionAdapter.refresh(PinnedSectionAdapter.this);
      }

      @Override
      public void onInvalidated() {
         super.onInvalidated();
         PinnedSectionAdapter.refresh(PinnedSectionAdapter.this);
      }
   }

   @Override
   public boolean isEmpty() {
      return this.source.isEmpty();
   }

   @Override
   public boolean isEnabled(int position) {
      return this.source.isEnabled(this.boxPosition(position).intValue());
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if(this.itemClickListener != null) {
         this.itemClickListener.onItemClick(parent, view, this.boxPosition(position).intValue(), id);
      }

   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      if(view instanceof PinnedHeaderListView) {
         ((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem);
      }

      // totalCount is static, so it holds the item count of whichever PinnedHeaderListView was
      // scrolled last, shared by all of them.
      PinnedHeaderListView.totalCount = totalItemCount;
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
   }
}
