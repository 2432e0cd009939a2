/*
 * Shows one game's icon, name and gift list in a dialog and lets the user copy gift codes. Each
 * onStart shows the loading view and asks the account service for the gifts of gameId; the result
 * is posted through the icon view to the UI thread and handed to showGameInfo, which fills the
 * header and GiftAdapter. setGameId sets the id that query uses and creates the adapter's map of
 * copied positions, so it belongs before the dialog starts. A copy click copies the code, reports
 * it through AccountManager and switches the button background.
 */
package app.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvodex.paymentuserinfo.ui.Loading;
import com.pelvodex.paymentuserinfo.ui.MyListView;

import account.AccountManager;
import account.AccountServiceFactory;
import account.DataCallback;
import app.data.ApkGiftList;
import solnefen.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description : 游戏礼包对话框
 */
public class GameGiftDialog extends BaseDialog {

    /**
     * 游戏标识
     */
    public String gameId = "";
    /**
     * 游戏图标
     */
    public ImageView icon;
    /**
     * 游戏名称
     */
    public TextView gameName;

    /**
     * Created in the constructor and used by showGameInfo to fetch the game icon.
     */
    public final ImageLoader imageLoader;

    /**
     * 等待游戏礼包加载
     */
    public Loading loadingView;
    /**
     * 礼包数据适配器
     */
    public final GiftAdapter giftAdapter = new GiftAdapter();

    public GameGiftDialog(Context context) {
        super(context);
        // The layout must be set before bindViews, which looks up every child view in it and calls
        // setAdapter on the list without a null check.
        setContentLayout("mmy_dialog_game_gift");
        imageLoader = new ImageLoader();
        bindViews();
    }

    /**
     * 显示游戏礼包信息
     */
    public final void showGameInfo(ApkGiftList apkGiftList) {
        // The loading view is hidden before the icon request, whether or not the icon later loads.
        if(null != loadingView) {
            loadingView.setVisibility(View.GONE);
        }
        // Request id 0 and the game's apk id go with the icon value; the callback either sets a
        // bitmap with corners rounded by 10 or falls back to the pay_finegame_icon background.
        imageLoader.loadWhenReady(0, apkGiftList.getApkIcon(),
                new ImageLoader.ImageCallback() {
                    @Override
                    public void onLoaded(Integer loaderId, Drawable drawable) {
                        if (null != icon) {
                            // The cast expects the loader to return a BitmapDrawable; a null
                            // drawable leaves the icon unchanged.
                            BitmapDrawable bd = (BitmapDrawable) drawable;
                            if (bd != null) {
                                final Bitmap bitmap = bd.getBitmap();
                                icon.setImageBitmap(BitmapUtils.roundBitmap(bitmap, 10));
                            }
                        }
                    }
                    @Override
                    public void onFailure(Integer loaderId) {
                        if (null != icon) {
                            icon.setBackgroundResource(ResourceUtil
                                    .getDrawableId("pay_finegame_icon"));
                        }
                    }
                }, apkGiftList.getApkId());
        gameName.setText(apkGiftList.getApkName());
        // An empty or null gift list clears the previously shown gifts.
        giftAdapter.setGifts(apkGiftList.getGifts());
    }

    /**
     * 绑定组件
     */
    public final void bindViews() {
        // icon and loadingView are null-checked where they are used later, but the list and the
        // close button are used at once here.
        icon = (ImageView) findViewById(ResourceUtil.getId("iv_game_icon"));
        gameName = (TextView) findViewById(ResourceUtil.getId("tv_game_name"));
        loadingView = (Loading) findViewById(ResourceUtil
                .getId("loading_wait"));
        MyListView lv = (MyListView) findViewById(ResourceUtil
                .getId("lv_game_gift"));
        lv.setAdapter(giftAdapter);

        TextView tvClose = (TextView) findViewById(ResourceUtil
                .getId("tv_close"));
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 加载游戏礼包详细信息
     */
    public final void loadGameInfo() {
        // Used without a null check, unlike the other places, so bindViews must have found
        // loading_wait.
        loadingView.setVisibility(View.VISIBLE);
        //加载游戏礼包详细信息数据
        AccountServiceFactory.getAccountService(getContext().getApplicationContext()).queryGameGifts(gameId, new DataCallback<ApkGiftList>() {
            @Override
            public void onDataError(final String error) {
                //显示错误提示
                if (null != GameGiftDialog.this.icon) {
                    GameGiftDialog.this.icon.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShortToast(getContext(), error);
                            if(null != loadingView) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onData(final ApkGiftList apkGiftList) {
                // A null result returns early and leaves the loading view showing.
                if(apkGiftList == null) {
                    return;
                }
                if (null != GameGiftDialog.this.icon) {
                    GameGiftDialog.this.icon.post(new Runnable() {
                        @Override
                        public void run() {
                            showGameInfo(apkGiftList);
                        }
                    });
                }
            }
        });
    }

    /**
     * Also resets the adapter's copied positions, since they belong to the previous game.
     */
    public void setGameId(String gameId) {
        this.gameId = gameId;
        this.giftAdapter.setGameId(gameId);
    }

    public void setGiftFilter(String filter) {
        giftAdapter.setFilter(filter);
    }

    /**
     * Every start reloads, so reopening the dialog shows the loading view again and refreshes the
     * gifts.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadGameInfo();
    }

    /**
     * 游戏礼包数据适配器
     */
    public static class GiftAdapter extends BaseAdapter {
        /**
         * Filled only by setGifts, which replaces the whole list.
         */
        public final List<ApkGiftList.GiftItem> gifts = new ArrayList<ApkGiftList.GiftItem>();
        public String gameId = "";
        /**
         * "1" is the only filter value getView checks; with any other value every copy button gets
         * the copied background.
         */
        public String filter = "1";
        //在内存中记录已复制的礼包位置
        public Map<Integer,Boolean> copiedStates;

        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when position is at or past the end rather than throwing.
            if (gifts.size() > position) {
                return gifts.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its old content until the fields below overwrite it; a null
            // item leaves that old content in place.
            if (null == convertView) {
                convertView = View.inflate(parent.getContext(), ResourceUtil
                        .getLayoutId("mmy_item_dialog_game_gift"), null);
            }

            if (position < getCount()) {

	            final ApkGiftList.GiftItem data = gifts.get(position);

                if (null != data) {
    	            TextView title = (TextView) convertView
    	                    .findViewById(ResourceUtil.getId("tv_gift_name"));
    	            title.setText(data.getGiftName());
    	            TextView description = (TextView) convertView
    	                    .findViewById(ResourceUtil.getId("tv_gift_des"));
    	            description.setText(data.getDescription());
                	
    	            TextView endTime = (TextView) convertView
                            .findViewById(ResourceUtil.getId("tv_gift_end_time"));
                    endTime.setText(data.getLowerTime());
                    
                    final TextView code = (TextView) convertView
    	                    .findViewById(ResourceUtil.getId("tv_exchange_code"));
    	            code.setText(data.getCode());
    	            final ImageButton copy = (ImageButton) convertView
                            .findViewById(ResourceUtil.getId("btn_copy"));
    	            //进行复制的操作
    	            copy.setOnClickListener(new View.OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
							Context context = v.getContext();
	                    	// copyText reports whether the copy worked; only a successful copy
	                    	// reports the gift to the server and marks the row.
	                    	if(ToolUtil.copyText(context, code.getText())) {
	                    		//上报复制的礼包
	                    		copyToClipboard(context, data.getGiftId(), data.getCodeId(), copy);
	                    		copy.setBackgroundResource(ResourceUtil.getDrawableId("mmy_game_gift_dialog_copy_false"));
	                    		//作记录
	                    		if (data.getStatus().equals("0") && copiedStates != null ) {
									// Recorded only for status "0" gifts, keyed by list position,
									// and only once setGameId has created the map.
									copiedStates.put(position, true);
								}
	                    	}else {
	                    		ToastUtils.showShortToast(v.getContext(), "复制失败！");
	                    		copy.setBackgroundResource(ResourceUtil.getDrawableId("mmy_game_gift_dialog_copy"));
	                    		if (data.getStatus().equals("0") && copiedStates != null ) {
	                    			 // Removing the position makes the row show the copy
	                    			 // background again when it is rebound.
	                    			 copiedStates.remove(position);
								}
							}
    					} 
    				});
    	            //填充背景图片(已领取与未领取的都带上背景图片)
    	            int backgroundId = ResourceUtil.getDrawableId("mmy_game_gift_dialog_copy_false");
    	            //未领取的礼包按内存中的复制记录选择背景
    	            if (filter.equals("1") && data.getStatus().equals("0")) {
    	            	// Example: with filter "1" and status "0", a position copied earlier gets
    	            	// copy_false, and one not in the map gets copy; any other filter or status
    	            	// keeps copy_false.
    	            	if(copiedStates != null && copiedStates.containsKey(position)) {
    	            		backgroundId = ResourceUtil.getDrawableId("mmy_game_gift_dialog_copy_false");
    	            	}else {
    	            		backgroundId = ResourceUtil.getDrawableId("mmy_game_gift_dialog_copy");
						}
					}
    	            copy.setBackgroundResource(backgroundId);
                }
            }
            return convertView;
        }

        /**
         * 复制礼包
         */
        public final void copyToClipboard(final Context context, String giftId, String codeId, final ImageButton relevancBtn) {
            // Reads gameId at click time, not at the time the row was bound.
            String gameId = this.gameId;
            // The toasts reflect only the server report, because the clipboard copy has already
            // succeeded before this is called.
            AccountManager.getInstance(context).reportGameBox(gameId, giftId, codeId, new DataCallback<String>() {

                @Override
                public void onDataError(String message) {
                    ToastUtils.showShortToast(context, "复制失败！");
                }

                @Override
                public void onData(String result) {
                    ToastUtils.showShortToast(context, "复制成功！");
                }
            });
        }

        public void setGameId(String gameId) {
            this.gameId = gameId;
            // The old map is cleared and then replaced by a new HashMap, so copied positions never
            // carry over to another game.
            if (copiedStates != null && copiedStates.size() > 0) {
            	//清空
				copiedStates.clear();
			}
            this.copiedStates = new HashMap<Integer, Boolean>();
        }

        /**
         * Null or empty input clears the current list and the display.
         */
        public void setGifts(List<ApkGiftList.GiftItem> gifts) {
            // In both branches the list is cleared and the adapter notified; non-empty input is
            // copied in, so later changes to the caller's list do not show.
            if(null == gifts || gifts.isEmpty()) {
                this.gifts.clear();
                notifyDataSetChanged();
                return;
            }
            this.gifts.clear();
            this.gifts.addAll(gifts);
            notifyDataSetChanged();
        }

        /**
         * Takes effect on the next getView, since no notifyDataSetChanged is sent here.
         */
        public void setFilter(String filter) {
            this.filter = filter;
        }
    }
}
