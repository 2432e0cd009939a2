/*
 * Fetches a payment channel from a server, then opens the payment screen. startPay stores the
 * context, creates a PayHandler bound to the main looper and posts a message that shows a progress
 * dialog, then builds an Intent for MMYPayMain carrying the product fields. requestPayChannel asks
 * UrlConfig.payTypeUrl for the channel, caches the reply in PrefsStore and adds the channel to the
 * Intent. When PayConfig.sandboxEnabled is set, continueToPay first fetches the current user's
 * coin balance and adds it as well, or sends 0.0 when there is no user or uid. Success paths
 * dismiss the dialog before starting the activity, while failures of the channel request post
 * PLUGIN_LOAD_FAILED, so dialog and toast work runs on the main thread.
 */
package payment2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelvodex.paymentpay.MMYPayMain;

import account.AccountLoaderFactory;
import account.AccountServiceFactory;
import account.ResponseCallback;

import solnefen.PrefsStore;
import solnefen.PayConfig;
import solnefen.PayLogger;
import solnefen.UrlConfig;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 代理加载类，用于加载支付插件，获取支付通道信息
 */
public class PayLauncher
{
	/**
	 * 代理加载类
	 */
	public static PayLauncher instance = null;
	/**
	 * 支付页面Context
	 */
	public Context context = null;
	/**
	 * 代理类事件处理器
	 */
	public PayHandler handler = null;
	/**
	 * 用于显示支付插件加载ProgressDialog
	 */
	public ProgressDialog progressDialog = null;
	/**
	 * 是否处于忙碌状态
	 */
	public static boolean busy = false;

	/**
	 * 获取类实例对象
	 */
	public static PayLauncher getInstance()
	{
		// 如果实例为空，则新建一个实例
		if (instance == null)
		{
			// Created on the first call and reused afterwards; the public constructor still allows
			// separate instances, each with its own handler and dialog.
			instance = new PayLauncher();
		}
		// 否则直接将实例返回
		return instance;
	}

	/**
	 * 构造函数
	 */
	public PayLauncher()
	{

	}

	/**
	 * 代理支付，对外接口
	 * 
	 * @param ctx
	 *            Context
	 * @param productName
	 *            产品名称
	 * @param productPrice
	 *            产品价格
	 * @param productDesc
	 *            产品描述
	 */
	public void startPay(Context ctx, String productName, String productPrice, String productDesc)
	{
		// 获取上下文
		this.context = ctx;
		// 创建代理类事件处理器，用于显示ProgressDialog
		this.handler = new PayHandler(ctx);
		// 通过事件处理器发送显示ProgressDialog的消息
		this.handler.sendEmptyMessage(PayEventCode.SHOW_PROGRESSDIALOG);
		// 初始化当前没有正在忙碌
		busy = false;
		// 创建Intent，用于启动新的Activity
		Intent it = new Intent(ctx, MMYPayMain.class);
		// 传递产品名称
		it.putExtra("productName", productName);
		// 传递产品价格
		it.putExtra("productPrice", productPrice);
		// 传递产品描述
		it.putExtra("productDesc", productDesc);
		// Android requires this flag when startActivity is called from a Context that is not an
		// Activity, and ctx may be any Context.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// 进入支付流程
		this.startPayFlow(ctx, it);
	}

	/**
	 * 支付流程
	 * 
	 * @param ctx
	 *            Context
	 * @param it
	 *            Intent
	 */
	private void startPayFlow(Context ctx, Intent it)
	{
		// Passes today's day of month, e.g. 15 on the 15th, which is stored under the key
		// "isTodayFirst" once a valid reply arrives. An exception while starting the request is
		// only printed, and no handler message is sent.
		try
		{
			// 获取当前日期
			Calendar instance = Calendar.getInstance();
			// 请求支付通道
			this.requestPayChannel(ctx, "isTodayFirst", "payType", instance.get(Calendar.DAY_OF_MONTH), PrefsStore.getInstance(ctx), it);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 请求获取支付方式信息
	 * 
	 * @param ctx
	 *            上下文
	 * @param isTodayFirstKey
	 *            是否是今日首次获取支付通道标识符的Key
	 * @param payTypeKey
	 *            支付方式缓存键
	 * @param dayOfMonth
	 *            当天时间
	 * @param prefs
	 *            信息缓存
	 * @param it
	 *            Intent
	 */
	private void requestPayChannel(final Context ctx, final String isTodayFirstKey, final String payTypeKey, final int dayOfMonth, final PrefsStore prefs, final Intent it)
	{
		// The request sends pay_channel=pay_channel; the reply's field of the same name is read in
		// onResponse.
		String paramName = "pay_channel";
		String paramValue = "pay_channel";
		// Names and values are parallel arrays matched by index, so both must keep the same length
		// and order.
		String[] paramNames = new String[] { paramName };
		String[] paramValues = new String[] { paramValue };

		// The callbacks read handler through the enclosing instance when they run, so a later
		// startPay on the same instance changes the handler they post to.
		AccountLoaderFactory.getAccountLoader().request(ctx, UrlConfig.payTypeUrl, paramNames, paramValues, new ResponseCallback()
		{
			// Expects the reply as a String; any other type fails the cast and reaches the catch
			// below, which reports PLUGIN_LOAD_FAILED.
			@Override
			public void onResponse(Object obj)
			{
				// Example: a reply {"pay_channel":"x"} is cached whole under "payType", and "x"
				// goes into the Intent as payType. The prefs writes come before the JSON parse, so
				// a non-blank reply that is not JSON, or lacks pay_channel, is still cached and
				// then reported as a failure.
				try
				{
					// 解析支付方式信息
					String pays = (String) obj;
					// 日志输出获取的支付方式
					PayLogger.getInstance().debug("pay_type:" + pays);
					// 如果正常获取到了支付方式
					if (pays != null && !pays.equals("") && pays.trim().length() > 0)
					{
						// 缓存是否是今日首次访问支付流程
						prefs.putInt(isTodayFirstKey, dayOfMonth);
						// 缓存支付方式
						prefs.putString(payTypeKey, pays);
						// 获取具体支付通道
						String payChannel = new JSONObject(pays).getString("pay_channel");
						// 传递具体支付通道给Activity
						it.putExtra("payType", payChannel);
						// 如果开启该标志，先获取蚂蚁币再进入支付
						if (PayConfig.sandboxEnabled)
						{
							// 执行支付流程，获取已有蚂蚁币
							continueToPay(PayLauncher.this, ctx, it);
						}
						// 否则直接进入支付
						else
						{
							// 关闭ProgressDialog
							PayLauncher.this.handler.sendEmptyMessage(PayEventCode.DISMISS_PROGRESSDIALOG);
							// 执行支付流程
							ctx.startActivity(it);
						}
					}
					// 如果未获取到支付方式
					else
					{
						// 通知主线程解析支付方式失败
						PayLauncher.this.handler.sendEmptyMessage(PayEventCode.PLUGIN_LOAD_FAILED);
					}
				}
				catch (Exception e)
				{
					// Logs the cast or parse error, then posts the same failure message as an
					// empty reply, so the toast appears and the dialog is removed.
					PayLogger.getInstance().error("MMYInstance", e);
					// 通知主线程解析支付方式失败
					PayLauncher.this.handler.sendEmptyMessage(PayEventCode.PLUGIN_LOAD_FAILED);
				}
			}

			// On a request error nothing is cached and the payment activity is not started.
			@Override
			public void onResponseError(Object obj)
			{
				// 通知主线程加载支付插件失败
				PayLauncher.this.handler.sendEmptyMessage(PayEventCode.PLUGIN_LOAD_FAILED);
			}
		});
	}

	/**
	 * 继续支付，进入支付页面，但是会先请求一次蚂蚁币
	 * 
	 * @param pipayWrapper
	 *            代理加载类
	 * @param activity
	 *            Activity
	 * @param intent
	 *            Intent
	 */
	private void continueToPay(final PayLauncher pipayWrapper, final Context activity, final Intent intent)
	{
		// 如果用户信息不为空
		if (PayConfig.currentUser != null && PayConfig.currentUser.getUid() != null)
		{
			// 请求MMY币信息
			AccountServiceFactory.getAccountService(activity).requestMaYiCoin(PayConfig.currentUser.getUid(), new ResponseCallback()
			{
				/**
				 * 请求正常返回
				 */
				@Override
				public void onResponse(Object obj)
				{
					// 如果返回不为空
					if (obj != null)
					{
						// 输出日志
						PayLogger.getInstance().debug("\u83b7\u53d6\u8682\u8681\u5e01:" + obj);
						// The reply must be a Double to unbox. Example: 12.5 is cached on the user
						// as "12.5" and sent as mayi_coin 12.5; -3.0 leaves the cached value
						// unchanged and sends 0.0.
						double doubleValue = (Double) obj;
						// 如果蚂蚁币大于等于0，则正常传递参数
						if (doubleValue >= 0.0)
						{
							// 将MMY币缓存到用户信息
							PayConfig.currentUser.setMaYiCoin(String.valueOf(doubleValue));
							// 传递蚂蚁币
							intent.putExtra("mayi_coin", doubleValue);
							// 输出日志
							PayLogger.getInstance().debug("mayicoin:" + doubleValue);
						}
						// 如果蚂蚁币小于0，则将蚂蚁币传递为0
						else
						{
							// 传递蚂蚁币
							intent.putExtra("mayi_coin", 0.0);
							// 输出日志
							PayLogger.getInstance().debug("\u83b7\u53d6\u8682\u8681\u5e01\u5931\u8d25");
						}
					}
					// 如果返回为空，则将蚂蚁币传递为0
					else
					{
						// 传递蚂蚁币
						intent.putExtra("mayi_coin", 0.0);
						// 输出日志
						PayLogger.getInstance().debug("\u83b7\u53d6\u8682\u8681\u5e01\u5931\u8d25");
					}
					// 关闭ProgressDialog
					getHandler(pipayWrapper).sendEmptyMessage(PayEventCode.DISMISS_PROGRESSDIALOG);
					// 执行支付流程
					activity.startActivity(intent);
				}

				/**
				 * 请求错误或者网络不通
				 */
				@Override
				public void onResponseError(Object obj)
				{
					// 传递蚂蚁币
					intent.putExtra("mayi_coin", 0.0);
					// 输出日志
					PayLogger.getInstance().debug("\u83b7\u53d6\u8682\u8681\u5e01\u5931\u8d25");
					// 关闭ProgressDialog
					getHandler(pipayWrapper).sendEmptyMessage(PayEventCode.DISMISS_PROGRESSDIALOG);
					// 执行支付流程
					activity.startActivity(intent);
				}
			});
		}
		// 如果用户信息为空，则执行支付流程
		else
		{
			// 关闭ProgressDialog
			this.handler.sendEmptyMessage(PayEventCode.DISMISS_PROGRESSDIALOG);
			// 传递蚂蚁币
			intent.putExtra("mayi_coin", 0.0);
			// 执行支付流程
			activity.startActivity(intent);
		}
	}

	/**
	 * 获取事件处理器
	 * 
	 * @param target
	 * @return
	 */
	public static PayHandler getHandler(final PayLauncher target)
	{
		// These static accessors read or write the fields of the given instance; the inner
		// PayHandler uses them to reach its enclosing launcher's state.
		return target.handler;
	}

	/**
	 * 获取Context
	 * 
	 * @param target
	 * @return
	 */
	public static Context getContext(final PayLauncher target)
	{
		return target.context;
	}

	/**
	 * 获取progressDialog
	 * 
	 * @param target
	 * @return
	 */
	public static ProgressDialog getProgressDialog(final PayLauncher target)
	{
		return target.progressDialog;
	}

	/**
	 * 设置progressDialog
	 * 
	 * @param target
	 * @param progressDialog
	 * @return
	 */
	public static ProgressDialog setProgressDialog(final PayLauncher target, final ProgressDialog progressDialog)
	{
		// Returns the value just stored, which is null when dismissProgress clears it.
		target.progressDialog = progressDialog;
		return target.progressDialog;
	}

	/**
	 * 跨线程事件标示
	 */
	protected class PayEventCode
	{
		/**
		 * 显示ProgressDialog事件标示
		 */
		public static final int SHOW_PROGRESSDIALOG = 199;

		/**
		 * 关闭ProgressDialog事件标示
		 */
		public static final int DISMISS_PROGRESSDIALOG = 200;

		/**
		 * 加载插件失败事件标示
		 */
		public static final int PLUGIN_LOAD_FAILED = 202;
	}

	/**
	 * 负责添加和删除ProgressDialog
	 * 
	 */
	public class PayHandler extends Handler
	{
		/**
		 * 构造函数
		 */
		public PayHandler(Context context)
		{
			// Binding to the main looper makes handleMessage run on the UI thread, even when the
			// network callbacks post from another thread.
			super(context.getMainLooper());
		}

		/**
		 * 处理事件
		 */
		@Override
		public void handleMessage(Message msg)
		{
			// An exception from building or showing the dialog or toast is logged by its message
			// only and is not rethrown.
			try
			{
				// Codes other than the three in PayEventCode match no case and only reach
				// super.handleMessage.
				switch (msg.what)
				{
				// 显示progressDialog
				case PayEventCode.SHOW_PROGRESSDIALOG:
				{
					// 创建progressDialog
					setProgressDialog(PayLauncher.this, new ProgressDialog(getContext(PayLauncher.this)));
					// 自定义Progressdialog标题
					getProgressDialog(PayLauncher.this).setTitle("\u63d0\u793a");
					// 弹出正在加载支付插件提示
					getProgressDialog(PayLauncher.this).setMessage("\u6b63\u5728\u52a0\u8f7d\u652f\u4ed8\u63d2\u4ef6..");
					// 设置点击屏幕不能取消
					getProgressDialog(PayLauncher.this).setCanceledOnTouchOutside(false);
					// 显示该Dialog
					getProgressDialog(PayLauncher.this).show();
					// Outside touches cannot cancel the dialog; the launcher removes it with a
					// DISMISS_PROGRESSDIALOG or PLUGIN_LOAD_FAILED message.
					break;
				}
				// 关闭ProgressDialog
				case PayEventCode.DISMISS_PROGRESSDIALOG:
				{
					// 关闭progressDialog
					dismissProgress();
					break;
				}
				// 插件加载失败
				case PayEventCode.PLUGIN_LOAD_FAILED:
				{
					// 显示失败信息
					Toast.makeText(getContext(PayLauncher.this), "\u83b7\u53d6\u652f\u4ed8\u63d2\u4ef6\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u5e76\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
					// 关闭progressDialog
					dismissProgress();
					// On this path the toast uses the context stored by startPay, and no payment
					// activity is started.
					break;
				}
				}
				// 处理消息
				super.handleMessage(msg);
			}
			catch (Exception szException)
			{
				// 日志打印
				PayLogger.getInstance().debug(szException.getMessage());
			}
		}

		/**
		 * 关闭progressDialog
		 */
		public final void dismissProgress()
		{
			// The null check lets dismissProgress run when no dialog was shown or one was already
			// cleared. The reference is nulled either way, so repeated calls do nothing further.
			if (getProgressDialog(PayLauncher.this) != null)
			{
				if (getProgressDialog(PayLauncher.this).isShowing())
				{
					// 关闭progressDialog
					getProgressDialog(PayLauncher.this).dismiss();
				}
			}
			// 设置当前progressDialog为空
			setProgressDialog(PayLauncher.this, null);
		}
	}
}
