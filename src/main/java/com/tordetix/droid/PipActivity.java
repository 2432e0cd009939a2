/*
 * Hosts a MIDlet-style game inside an Android activity. On each resume, startMidlet copies the
 * bundled jad.properties into the system properties, creates the MIDlet class they name through
 * reflection and starts it; setScene then swaps the game's panels inside one FrameLayout. The
 * class also implements UiToolkit, so engine code can look up R resources by dotted name, inflate
 * layouts and run tasks on the UI thread, either blocking (post) or without waiting
 * (runOnUiThread2). onCreate runs initEngine, which wires a payment/account SDK (engine, platform)
 * whose login callback stores the uid and token and resumes the main-menu script. The lifecycle
 * methods pause and resume the MIDlet, the sound and the SDK task, and keep screenOn in step with
 * a screen receiver that forwards power changes to scene scripts.
 */
package com.tordetix.droid;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.FeatureInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mmy.sanguo.R;
import com.tordetix.sanguo.GameMainCanvas;
import com.tordetix.sanguo.GameWorld;
import com.tordetix.util.ActivityHelper;

import account.ActionCallback;
import account.ActivityResultListener;
import account.EventReporter;
import account.MessageCallback;
import account.StatusCallback;

import app.atlas.BatchCanvas;
import app.atlas.GlyphCache;
import app.scene.GameScene;
import app.scene.ScriptVm;
import app.ui.choice.UiToolkit;

import connection.LogOutputStream;

import game.util.GameUtil;
import game.util.Graphics;

import payment.PaymentCenter;
import payment.PaymentUserCenter;

import splash.SplashMessenger;

import sound.SoundPlayer;

import app.ui.MIDlet;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import app.ui.AlertKind;
import app.ui.AlertScreen;
import app.ui.Screen;
import app.ui.Config;
import app.ui.Display2;
import app.ui.Font;
import app.ui.MenuItem;
import app.ui.Panel;
import app.ui.TermSink;

import org.json.JSONException;
import org.json.JSONObject;

public class PipActivity extends Activity implements UiToolkit {
	/**
	 * Set by the constructor to the most recently constructed activity; getNetworkExtraInfo, the
	 * SDK callbacks and finishActivity reach the activity through it.
	 */
	public static PipActivity instance;
	/**
	 * Default font whose paint typeface styleText applies to text views.
	 */
	private static final Font resourceManager = Font.getDefault();
	/**
	 * Assigned from getFilesDir only on onCreate's full start path, so it stays null until that
	 * path has run.
	 */
	public static File filesDir;
    public AudioManager audioManager;
	private MIDlet midlet; 		
    /**
     * Monitor shared by post and the wrapper it queues, so the caller's wait and the wrapper's
     * notify pair up on the same object.
     */
    private Object lock = new Object();
    /**
     * Guards setScene's one-time creation of contentLayout.
     */
    private boolean contentInitialized = false;
    public static Screen currentScene;
    /**
     * Holds a menu that arrived before the MIDlet existed; createMidlet hands it over and clears
     * it.
     */
    private Menu optionsMenu; 	
    /**
     * Created in onCreate; runOnUiThread2 and post use it from background threads.
     */
    private Handler handler; 		
    /**
     * Captured in onCreate so post and runOnUiThread2 can tell whether the caller is already on
     * the UI thread.
     */
    private Thread mainThread; 	
    private View midletView; 		
    private Bundle savedState;  
    public static ProgressDialog progressDialog;
    /**
     * Bundle key under which onSaveInstanceState stores screenChanged and onCreate reads it back.
     */
    private static String screenChangedKey = "screenChanged";
    /**
     * Copied from InitActivity by applyDisplayCutout; styleText and the cutout test read these
     * values.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public FrameLayout contentLayout;
    /**
     * The panel last passed to setScene; onKeyDown checks whether it is a Screen to route the back
     * key to that screen's commands.
     */
    public Panel sceneState;
   
    /**
     * Set true by onResume, onRestart and screen-on broadcasts, and false by onPause, onStop and
     * screen-off broadcasts; onConfigurationChanged reapplies the cutout only while it is true.
     */
    public static boolean screenOn = false;
    /**
     * Set by onConfigurationChanged or restored from a bundle; while true, startMidlet does not
     * create a new MIDlet and onDestroy does not destroy the current one.
     */
    boolean screenChanged;
    public PipActivity() {
    	instance = this;

    }
	/**
	 * Refreshes the screen size first. It then copies every key of jad.properties into the System
	 * properties, adds microedition.platform and instantiates the class named by MIDlet-Class
	 * through this activity's class loader. A missing resource, an unknown class or a failed
	 * constructor becomes a RuntimeException.
	 */
	private MIDlet createMidlet() {
		applyDisplayCutout();
		Properties jadProperties = new Properties();
		try {
			jadProperties.load(this.getClass().getResourceAsStream("/jad.properties"));
		}
		catch (Exception e)
		{
			throw new RuntimeException("error loading jad.properties", e);
		}
		Properties props = System.getProperties();
		Enumeration<Object> propNames = jadProperties.keys();
		while (propNames.hasMoreElements())
		{
			Object name = propNames.nextElement();
			props.put(name, jadProperties.get(name));
		}
		// For example, device model X1 on release 12 gives "Android.X1-12".
		props.put("microedition.platform", "Android." + Build.MODEL + "-" + Build.VERSION.RELEASE);
		System.out.println("microedition.platform=" + props.getProperty("microedition.platform"));

		String midletClassName = jadProperties.getProperty("MIDlet-Class");
		
		ClassLoader classLoader = this.getClassLoader();
		// These statics are set before newInstance so that the MIDlet's constructor can already
		// reach this activity, the toolkit and the properties.
		MIDlet.DEFAULT_ACTIVITY = this;
		MIDlet.DEFAULT_TOOLKIT = this;
		MIDlet.DEFAULT_APPLICATION_PROPERTIES = jadProperties;
		MIDlet theMidlet;
		try
		{
			theMidlet = (MIDlet)Class.forName(midletClassName, true, classLoader).newInstance();
 	}
		catch (Exception e)
		{
			throw new RuntimeException("unable to load class " + midletClassName, e);
		}
		// A menu stashed by onCreateOptionsMenu is handed over once and then cleared.
		if (optionsMenu != null) {
			theMidlet.setMenu(optionsMenu);
			optionsMenu = null;
		}
		Log.v("","midletClassName="+midletClassName);
		return theMidlet;
	}

    /**
     * Returns the extra info of the mobile network, or an empty string when there is no mobile
     * network or it reports no extra info, so it never returns null; it needs instance to be set.
     */
    public static String getNetworkExtraInfo()
    {
    	ConnectivityManager cm = (ConnectivityManager)(PipActivity.instance).getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
    	if(ni == null)
    		return "";
    	String xtraInfo = ni.getExtraInfo();	
    	if(xtraInfo == null)
    		return "";
    	else
    		return xtraInfo;
	}
    /**
     * Copies the screen size from InitActivity and stops there below Android P, or when insets or
     * the cutout are unavailable (for example before the decor view is attached). Otherwise it
     * looks for a tall cutout on the left edge.
     */
    private void applyDisplayCutout() {
        screenWidth = InitActivity.screenWidth;
        screenHeight = InitActivity.screenHeight;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowInsets windowInset = getWindow().getDecorView().getRootWindowInsets();
        if(windowInset == null)
        	return;
        DisplayCutout displayCutout = windowInset.getDisplayCutout();
        if(displayCutout == null)
        	return;
        // a tall cutout at the left edge, crossing the vertical middle
        for (Rect rect : displayCutout.getBoundingRects()) {
            if (rect.left < screenWidth/50 
    			&& rect.top < screenHeight/2 
    			&& rect.bottom > screenHeight/2 ) {
            	if((rect.bottom-rect.top) > screenHeight*15/100)
            		GameUtil.putInt("", 1);
            }
        }
	}

    /**
     * Looks at the active network only. On mobile, every branch returns the extra info string
     * itself, so the result equals name whenever name is non-null; Wi-Fi gives "WIFI". No
     * available network, a mobile network with null extra info, or any other type gives an empty
     * string.
     */
    public String getNetworkType()
    {
    	ConnectivityManager cm = (ConnectivityManager)(this).getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo ni = cm.getActiveNetworkInfo();
    	if (ni != null && ni.isAvailable()) {
    	    String name = ni.getExtraInfo();
    	    if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {// 手机网络
    	        if(name!=null){
    	        if (name.equals("")) {
    	        	return "";
    	        }else if(name.equals("ctwap")){
    	        	return "ctwap";
    	        }else if(name.equals("cmnet")){
    	        	return "cmnet";
    	        }else{
    	        	Log.d("", "当前联网方式：" + name);
    	        	return name;
    	        }
    	        }
    	    } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
    	    	Log.d("", "当前联网方式：WIFI");
    	    	return "WIFI"; 
    	    }
    	}
    	Log.d("", "");
    	return "";
    }

    /**
     * Resolves a dotted name against R. Each segment but the last selects the nested class whose
     * binary name ends in "$segment", and the last segment is read as a public static int field.
     * For example, "string.str_ok" walks R to R$string and returns its str_ok value. An unknown
     * class or field throws a RuntimeException.
     */
    @Override
    public int getResourceId(String name) {
        String[] parts = name.split("\\.");
        Class<?> cls = R.class;
        for (int i = 0; i < parts.length; ++i) {
            String part = parts[i];
            if (i < parts.length-1) {
                Class<?> child = null;
                Class<?>[] kids = cls.getDeclaredClasses();
                for (int c = 0; c < kids.length; ++c) {
                    Class<?> kid = kids[c];
                    if (kid.getName().endsWith("$"+part)) {
                        child = kid;
                        break;
                    }
                }
                if (child == null)
                    throw new RuntimeException("no class "+name+"("+part+""+cls.getName());
                cls = child;
            }
            else {
                try {
                    Field field = cls.getField(part);
                    return field.getInt(null);
                }
                catch (Exception ex) {
                    throw new RuntimeException("no field "+part+""+cls.getName());
                }
            }
        }
        // Reached only when split yields no parts, for example a name of "." (trailing empty
        // strings are dropped).
        throw new RuntimeException("no resource "+name);
    }
    
    @Override
    public View inflateLayout(int layoutId) {
        LayoutInflater inflater = getLayoutInflater();
        View result = inflater.inflate(layoutId, null, false);
        return result;
    }
    
    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Runs the task inline on the UI thread; otherwise it queues a wrapper and blocks until the
     * wrapper has run. The caller holds the lock while posting and releases it only inside wait,
     * so the wrapper cannot notify before the caller is waiting. An interrupt ends the wait, and
     * the task may not have finished by then.
     */
    @Override
    public void post(final Runnable task) {
        if (Thread.currentThread() == mainThread) {
            task.run();
        }
        else {
            Runnable blockingTask = new Runnable() {
                @Override
                public void run() {
                    synchronized(lock) {
                        task.run();
                        lock.notify();
                    }
                }
            };
            synchronized(lock) {
                handler.post(blockingTask);
                try {
                    lock.wait();
                }
                catch (InterruptedException e) {
                	e.printStackTrace();
                	Log.d("", e.getMessage());
                }
            }
        }
    }

    /**
     * Non-blocking counterpart of post: the task runs inline on the UI thread or is queued, and
     * the caller continues at once.
     */
    @Override
    public void runOnUiThread2(final Runnable task) {
        if (Thread.currentThread() == mainThread)
        {
            task.run();
        }
        else
        {
            handler.post(task);
        }
    }
    
    @Override
    public void styleText(TextView text) {
    	text.setTypeface(resourceManager.getPaint().getTypeface());
        // Only a 320x240 screen, in either orientation, gets size 15; every other size gets 25.
        if ((screenWidth == 320 && screenHeight == 240) || (screenWidth == 240 && screenHeight == 320))
        	text.setTextSize(15);
        else 
        	text.setTextSize(25);
        		
    }
    
    /**
     * Forwards the script log text to SplashMessenger; the ScriptVm argument is ignored.
     */
    public void onSystemLog(ScriptVm msg, String text) {
        SplashMessenger.sendMessage(text);
    }
    
    /**
     * Called from every onResume. The first call (no MIDlet, no configuration change) creates and
     * starts the MIDlet on the UI thread and then captures the canvas view. Later calls restart
     * the existing MIDlet directly and turn a start failure into a RuntimeException.
     */
    public void startMidlet() {
    	if(midlet == null && !screenChanged) {
		    runOnUiThread(new Runnable() {
				@Override
				public void run() {	
					Log.d("tag","start createMidlet...");
					midlet = createMidlet();
					if (midlet != null) {
						try {
			    			 applyDisplayCutout();
							midlet.doStartApp();
							// Requires GameMainCanvas.instance to exist once doStartApp returns.
							midletView = GameMainCanvas.instance.getView();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
		    });
		}
		else {
			try {
    			applyDisplayCutout();
				midlet.doStartApp();
			}
			catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("couldn't start MIDlet");
			}
		}
    }

	/**
	 * Expects seven slash-separated fields: product id, order number, serial, zone, role level,
	 * role name and role id. For example, "p1/o9/s3/2/15/Hero/77" sets zone "2", name "Hero" and
	 * level 15. Fewer fields throw ArrayIndexOutOfBoundsException, and a non-numeric level throws
	 * NumberFormatException. engine and platform must already be set by initEngine.
	 */
	public void startPurchase(String param) {
		platform.init();
		String[] allData = param.split("/");
		final String proId = allData[0];
		final String orderNo = allData[1];
		final String serial = allData[2];
		final String zoneId = allData[3];
		final String roleLevel = allData[4];
		final String roleName = allData[5];
		final String roleId = allData[6];
 		
		engine.setUserArea(zoneId);
		engine.setUserName(roleName);
		engine.setUserLevel(Integer.valueOf(roleLevel));
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platform.startPay(PipActivity.this, serial, orderNo, proId);
			}
		});
	}
	
	/**
	 * Handles only request 0 with result 1. A respCode of "01" or "03" shows respMsg as a toast;
	 * "00" and "02" do nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
	    if( requestCode == 0 && resultCode == 1){
	    	if(data == null){ 
	    		return;
	    	}
	    	String respCode=data.getExtras().getString("respCode"); 
	    	String errorCode=data.getExtras().getString("errorCode");
	    	String respMsg=data.getExtras().getString("respMsg");
	    	if(respCode.equals("00")){
	    		
	    	}else if(respCode.equals("01")){
	    		Toast.makeText(PipActivity.instance, respMsg, Toast.LENGTH_SHORT).show();
	    	}else if(respCode.equals("02")){
	    		
	    	}else if(respCode.equals("03")){
	    		Toast.makeText(PipActivity.instance, respMsg, Toast.LENGTH_SHORT).show();	    		
	    	}
	    }
	}
	
    /**
     * Updates screenOn, then sends the ScreenPowerChanged label with 1 (on) or 0 (off) to up to
     * three script VMs: the GameWorld messenger and the game_init and ui_update scenes. Each call
     * locks that VM so it does not interleave with other runs on it.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {    
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();   
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {   
                PipActivity.screenOn = false;
                Log.d("", "action.equals(Intent.ACTION_SCREEN_OFF)");   
            }   
            else if (action.equals(Intent.ACTION_SCREEN_ON)) {   
                PipActivity.screenOn = true;
                Log.d("", "action.equals(Intent.ACTION_SCREEN_ON)");   
            }   
            // Kept outside the if/else chain so both actions share the one notification block.
            if (action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_SCREEN_ON)) {
            	GameWorld gw = GameWorld.instance;
        		if(gw != null) {
    	            if (gw.messenger != null) {
    		    		synchronized (gw.messenger) {
    		    			GameWorld.instance.messenger.executeLabel("ScreenPowerChanged", new int[] {screenOn ? 1 : 0});
    		    		}
    	            }
        		}
                
        		GameScene gameInitScene = GameScene.getByName("game_init");
                if (gameInitScene != null) {
                    synchronized(gameInitScene.getVm()) {
                        gameInitScene.getVm().executeLabel("ScreenPowerChanged", new int[] {screenOn ? 1 : 0});
                    }
                }
                gameInitScene = GameScene.getByName("ui_update");
                if (gameInitScene != null) {
                    synchronized(gameInitScene.getVm()) {
                        gameInitScene.getVm().executeLabel("ScreenPowerChanged", new int[] {screenOn ? 1 : 0});
                    }
                }
        	}
        }
    };  
    
		/**
		 * Init callback given to engine; both handlers ignore their message.
		 */
		protected MessageCallback statusListener = new MessageCallback() {  
			@Override
			public void onMessageError(String msg) {
				
			}
			
			@Override
			public void onMessage(String msg) {  
			}  
		};  
		
	/**
	 * Filled in by a successful login.
	 */
	String userId = "";
	String userToken = "";
	
	//login
	protected ActionCallback loginCallback = new ActionCallback() {		
		// An empty or null message does nothing. Only login_state "success" proceeds. A missing
		// uname, uid, token, session, isAuthenticated or birthday makes getString throw, and the
		// catch then skips storing and leaves the menu unresumed. On success it stores uid and
		// token under ANTNAME and ANTTOKEN, starts this activity again and resumes the main-menu
		// script.
		@Override
		public void onSuccess(String msg) {
			if (!TextUtils.isEmpty(msg)) {  
				JSONObject json;  
				try {
					json = new JSONObject(msg);
					String statusString = json.getString("login_state");
					if(statusString != null  && statusString.equals("success")){
						String userName = json.getString("uname");
						final String uid = json.getString("uid");
						final String token = json.getString("token");
						final String session = json.getString("session");
						final Boolean isAuth = json.getBoolean("isAuthenticated");
						final String birthday = json.getString("birthday");
						final String realName = json.optString("real_name");
						final String idCard = json.optString("id_card");
						boolean isTourist = json.optBoolean("is_tourist");
						String zdyName = json.optString("");
						String auth_state = json.optString("auth_state");
						
						platform.fetchForumUrl();
						getIntent().putExtra("name", userName);
						userId = uid;
						userToken = token;
						
						GameUtil.putObject("ANTNAME", uid);
					    GameUtil.putObject("ANTTOKEN", userToken);
					    
					    Intent intent = new Intent(PipActivity.instance, PipActivity.class);
    					startActivity(intent);
    					
    					GameScene uiMainMenu = GameScene.getByName("ui_mainmenu");
    					if(uiMainMenu != null) {
    						// The value 1 tells the waiting menu script that login succeeded;
    						// onFailure passes 0.
    						uiMainMenu.vm.resumeWith(1);
    					}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			

		}
		
		@Override
		public void onFailure(String status,String logiFail) {
			Log.d("Login", "这是登陆失败的回调数据  status ----->"+status);
			Log.d("Login", "这是登陆失败的回调数据  logiFail ----->"+logiFail);
			
			GameScene uiMainMenu = GameScene.getByName("ui_mainmenu");
			if(uiMainMenu != null) {
				uiMainMenu.vm.resumeWith(0);
			}
		}
	};
	
	//logout
	protected StatusCallback logoutCallback = new StatusCallback() {
		
		@Override
		public void onLogoutFailed(String msg) {
			if(msg.equals("failed")) {
				
			}
		}
		
		// Whatever the JSON contains, and even if parsing fails (the catch comes first), the
		// client type is set to 1 afterwards.
		@Override
		public void onLogoutSuccess(String msg) {			
			try {
				JSONObject json = new JSONObject(msg);
				if(json.getString("loginOutCode").equals("success")) {
					final String uid = json.getString("uid");
					final String uname = json.getString("uname");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			GameMainCanvas.setClientType(1);
		}
	};
	
	//pay
	protected ActivityResultListener payCallback = new ActivityResultListener() {
		
		@Override
		public void onResult(String msg, int code, Intent data) {
			 // Payment results are only logged here.
			 Log.e("pelvodex1", msg);
		}

		@Override
		public void onCancelled(String msg, int code, Intent data) {
			Bundle extras = data.getExtras();  
			String orderNo = extras.getString("orderId");
			String productName = extras.getString("productName");
			String price = extras.getString("productPrice");
			String productDesc = extras.getString("productDesc");	
			// Code 1 after a cancelled payment asks the platform to check phone binding.
			if (code == 1) {
				platform.checkBindPhone(PipActivity.instance);
			}
		}							
	};

	/**
	 * Receives SDK data events; every event id falls to the empty default.
	 */
	protected EventReporter exitCallback = new EventReporter() {
		@Override
		public void reportEvent(String eventId, String category, String addition, String content) { 	
			switch(eventId) {
				default:
				break;
			}
		}
	};

	/**
	 * Marks screenChanged so startMidlet and onDestroy treat this as a configuration change, and
	 * reapplies the cutout only while the screen is on. Sound resumes when the keyguard is not
	 * restricting input; otherwise it pauses.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		System.out.println("---------wwwqqqnnn____onConfigurationChanged---------");
		Log.d("", "onConfigurationChanged");
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d("", "********this is a portrait");
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("", "this is a landscape *************");
		}
		screenChanged = true;
		if (this.screenOn) {
    		applyDisplayCutout();
    	}
		KeyguardManager km= (KeyguardManager)this.getSystemService(Context.KEYGUARD_SERVICE);  
        // unlocked  
        if (!km.inKeyguardRestrictedInputMode()) {  
            SoundPlayer.released = false;  
            SoundPlayer.playerResume();  
        }  
        // locked  
        else {   
            SoundPlayer.released = true;  
            SoundPlayer.playerPause();  
        }  
	}
	
	/**
	 * Bundles written by onSaveInstanceState carry HasStart true and are dropped here, so the full
	 * start path runs after them. That path calls super.onCreate, captures the handler and UI
	 * thread, redirects the standard streams and runs initEngine. Because onCreate is on the UI
	 * thread, runOnUiThread runs initEngine at once, before onResume uses platform.
	 */
	@Override
    public void onCreate(Bundle icicle)
    {
    	ActivityHelper.init(this);
         Config.cleanupOnDestroy = true;
         Config.extendedMode = true;
         BatchCanvas.useWideQuad = false;
         BatchCanvas.fullscreen = true;
         // instance is already this activity, because the constructor set it.
         GlyphCache.init(instance);
         GameUtil.putObject("varKeyCodeType", "General");
         savedState = icicle;
         if (savedState != null) {
    		Log.d("onCreate()", "onCreate(), icicle=" + savedState.getBoolean("HasStart"));
    		if (savedState.getBoolean("HasStart")) {
    			System.out.println("");
    			savedState = null;
    		}
    	}

		// A bundle still present here with screenChanged true only refreshes the cutout, clears
		// the flag and returns, before any later setup runs.
		if (savedState != null) {
			screenChanged = savedState.getBoolean(screenChangedKey);
			Log.d("", "icicle: screenChanged=" + screenChanged);
			if(screenChanged){
				applyDisplayCutout();
				screenChanged = false;
				return;
			}
		}
		if (savedState != null) {
			long lSaveID = savedState.getLong("");
			System.out.println("icicle: lSaveID=" + lSaveID);
			if (lSaveID != 0l) {
				super.onCreate(savedState);
				return;
			}
		}
		System.out.println("");
         super.onCreate(savedState);
         // Only this path sets handler and mainThread, which post and runOnUiThread2 depend on.
         handler = new Handler();
         mainThread = Thread.currentThread();
         filesDir = getBaseContext().getFilesDir();
         audioManager= (AudioManager)getSystemService(Context.AUDIO_SERVICE);   
         audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
         // Replaces the JVM's standard streams with LogOutputStream instances tagged System.err
         // and System.out.
         System.setErr(new PrintStream(new LogOutputStream("System.err")));       
         System.setOut(new PrintStream(new LogOutputStream("System.out")));  
         
         runOnUiThread(new Runnable() {
 			@Override
 			public void run() {
 				initEngine();
 			}
 		});
    }

    /**
     * Gives the menu to the running MIDlet, or stashes it for createMidlet when no MIDlet exists
     * yet.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       	if (midlet != null) {
       		midlet.setMenu(menu);
       	}
       	else {
    		this.optionsMenu = menu;
    		
       	}
       	return super.onCreateOptionsMenu(menu);
    }

    /**
     * Destroys the MIDlet unless a configuration change is pending, then exits the SDK. If
     * cleanupOnDestroy is set (onCreate sets it), it also resets the glyph cache. System.exit ends
     * the process, so no static state outlives this activity.
     */
    @Override
    public void onDestroy()
    {
		Boolean xshouFlag = true;	
    	try	{
            if (midlet != null && !this.screenChanged) {
            	midlet.doDestroyApp(xshouFlag); 
            	midlet = null;
            }
    	}
    	catch (Exception ex) {
    		throw new RuntimeException("unable to destroy", ex);
    	}
		
		engine.exit();
    	
    	super.onDestroy();
    	if (Config.cleanupOnDestroy) {
    		try {
    			GlyphCache.reset();
    			GlyphCache.onGlContextChanged(null);
    		}
			catch (Exception e) {
				e.printStackTrace();
			}
    	}
		Log.d("onDestroy()", "onDestroy(), screenChanged="+this.screenChanged);
		System.exit(0);
    }

    /**
     * The back key is always consumed. If the ui_mainmenu VM is done, nothing else happens.
     * Without a MIDlet the activity finishes; a Screen scene fires its first command that passes
     * the label test. Otherwise the game_world script gets AndroidNotifyPressedBackKey, or, with
     * no such scene, an exit alert appears. The menu key reaches Graphics only when no sprite is
     * selected.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	System.out.println("PipActivity OnKeydown:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	GameScene loading = GameScene.getByName("ui_mainmenu");
        	if (loading != null && loading.vm.isDone()) {
        		return true;
        	}
        	if (midlet == null) {
        		finish();
        	}
        	else if (sceneState instanceof Screen) {
        		Screen dialog = (Screen)sceneState;
                Vector<MenuItem> actions = dialog.getCommands();
                int size = actions.size();
                for (int i = 0; i < size; ++i) {
                    String name = actions.elementAt(i).getLabel();
                    if (name.startsWith("") 
                    ||   name.endsWith("") 
                    ||   name.startsWith("")
                    ||   name.endsWith("") ) {
                    	dialog.getCommandListener().onCommand(actions.elementAt(i), dialog);
                        break;
                    }
                }
        	}
        	else {
                GameScene gw = GameScene.getByName("game_world");
                if (gw != null) {
            		synchronized (gw.getVm()) {
                        gw.getVm().executeLabel("AndroidNotifyPressedBackKey", new int[]{});
                    }
                }
                else {
            		AlertScreen alert = new AlertScreen(getString(com.mmy.sanguo.R.string.str_end),getString(com.mmy.sanguo.R.string.str_tip),null,AlertKind.DEFAULT);
            		// Only a command whose label equals str_ok finishes the activity; Cancel just
            		// closes the alert's effect.
            		alert.setCommandListener(new TermSink() {
            			@Override
            			public void onCommand(MenuItem action, Panel context) {
            				if(getString(com.mmy.sanguo.R.string.str_ok).equals(action.getLabel())) {
            					finish();
            				}
            			}
            		});
                    alert.addCommand(new MenuItem(getString(com.mmy.sanguo.R.string.str_ok), 6, 0));
                    alert.addCommand(new MenuItem(getString(com.mmy.sanguo.R.string.str_cancel), 2, 0));
                	Display2.getDisplay(midlet).setCurrent(alert);
                }
        	}
    		return true;
        }else if(keyCode==KeyEvent.KEYCODE_MENU){
        	if (GameScene.findSelectedSprite() == null) {
        		Graphics.keyPressed(keyCode);
        	}
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses the MIDlet (a failure becomes a RuntimeException), marks the screen off, clears
     * GameMainCanvas.spareFlag0 and releases the SDK task.
     */
    @Override
    protected void onPause() {
    	System.out.println("");
		Log.d("", "onPause(), screenChanged");
    	try
    	{
    		if (midlet != null) {
    			midlet.doPauseApp();
    		}
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    		throw new RuntimeException("unable to freeze app", ex);
    	}
    	this.screenOn = false;
    	long lAppPauseTime = System.currentTimeMillis();
    	GameMainCanvas.spareFlag0 = false;
    	super.onPause();
		platform.releaseTask();
    }

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

    /**
     * Clears HasStart on the kept bundle so that onResume goes on to startMidlet, and resumes
     * sound.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	System.out.println("");
    	Log.d("onRestart()", "onRestart(), screenChanged=" + this.screenChanged);
    	if (savedState != null)
    		savedState.putBoolean("HasStart", false);
    	this.screenOn = true;
    	SoundPlayer.released = false;
		SoundPlayer.playerResume();
    }

    /**
     * Restarts the SDK task. Unless the kept bundle still says HasStart, it calls startMidlet,
     * which creates the MIDlet the first time and restarts it later.
     */
    @Override
    protected void onResume() {
    	super.onResume();
		platform.initTask();
    	this.screenOn = true;
    	System.out.println("");
    	Log.d("onResume()", "onResume(), ----------------------------------------------");
    	if (savedState != null && savedState.getBoolean("HasStart")) {
    		super.onCreate(savedState);
    		return;
    	}
    	startMidlet();
    }

    /**
     * onCreate discards any bundle that carries HasStart true; screenChanged travels under
     * screenChangedKey.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	System.out.println("---------wwwqqqnnn____onSaveInstanceState---------");
		Log.d("", "onSaveInstanceState(), screenChanged=" + this.screenChanged);

		outState.putBoolean(screenChangedKey, this.screenChanged);
		outState.putBoolean("HasStart", true);
    }
 
    /**
     * Registers the screen receiver; onStop unregisters it, so the two calls must stay paired.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	System.out.println("");
		Log.d("onStart()", "onStart(), screenChanged=" + this.screenChanged);
		
		IntentFilter screenOnfilter = new IntentFilter();  
        screenOnfilter.addAction(Intent.ACTION_SCREEN_ON);  
        screenOnfilter.addAction(Intent.ACTION_SCREEN_OFF);  
        this.registerReceiver(this.screenReceiver, screenOnfilter); 
    }

    /**
     * Releases the SDK task, pauses the MIDlet, unregisters the receiver registered in onStart and
     * pauses sound.
     */
    @Override
    protected void onStop() {
    	super.onStop();
		platform.releaseTask();
    	System.out.println("");
    	Log.d("onStop()", "onStop(), screenChanged=" + this.screenChanged);
    	try
    	{
    		if (midlet != null) {
    			midlet.doPauseApp();
    		}
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    		throw new RuntimeException("unable to freeze app", ex);
    	}
    	
    	this.unregisterReceiver(this.screenReceiver);
    	
    	SoundPlayer.released = true;  
		SoundPlayer.playerPause();  
    	this.screenOn = false;

    }

	/**
	 * isReady is ignored; the login screen always opens on the UI thread, and engine must already
	 * be set.
	 */
	public void notifyEngineReady(boolean isReady) {
		runOnUiThread(new Runnable (){
			@Override
			public void run() {
				engine.startLoginActivity(instance);
			}
		});
	}

	/**
	 * Releases the SDK task on the UI thread.
	 */
	public void pauseEngine() {
		runOnUiThread(new Runnable (){
			@Override
			public void run() {
				platform.releaseTask();
			}
		});
	}

	/**
	 * The canvas view captured by startMidlet; null until the MIDlet has been started.
	 */
	public View getContentView() {
		return midletView;
	}
	
	/**
	 * Keeps the lexicographically greatest GL ES version string among the system features. For
	 * example, "2.0" and "3.2" give "OpenGL3.2", and an empty feature list gives "OpenGL".
	 */
	public String getOpenGlVersion() {
		String ret = "";
		FeatureInfo[] vFI = this.getPackageManager().getSystemAvailableFeatures();
		if(vFI != null && vFI.length > 0) {
			for(FeatureInfo fi : vFI) {
				if(ret.compareTo(fi.getGlEsVersion()) < 0) {
					ret = fi.getGlEsVersion();
				}
			}
		}
		return "OpenGL" + ret;
	}
	
	/**
	 * Registers every callback on the SDK singleton before asking it for the platform manager.
	 * engine and platform stay null until this runs, and startPurchase, the lifecycle methods and
	 * onDestroy call into them.
	 */
	public void initEngine() {
		engine = PaymentCenter.getInstance(this);
		engine.setInitCallback(statusListener);
		engine.initialize("", "");
		engine.setDataListener(this.exitCallback);
		engine.setLoginCallback(loginCallback);
		engine.setLogoutCallback(logoutCallback);
		engine.setTradeCallback(payCallback);
	    engine.setDebugMode(false);
	    engine.setSandboxMode(false);
	    engine.registerNoopCallback();
		platform = engine.getSdkManager(this);
	}
	public PaymentCenter engine = null;
	public PaymentUserCenter platform = null;

	/**
	 * Levels 1 to 5 map to verbose, debug, info, warning and error; any other level is dropped.
	 */
	public void logByLevel(int level, String tag, String msg) {
		switch(level) {
			case 1:
				Log.v(tag, msg);
				break;
			case 2:
				Log.d(tag, msg);
				break;
			case 3:
				Log.i(tag, msg);
				break;
			case 4:
				Log.w(tag, msg);
				break;
			case 5:
				Log.e(tag, msg);
				break;
		}
	}

	public void finishActivity() {
		// Finishes the activity held in the static instance, which need not be this one.
		instance.finish();
		
	}
	
	/**
	 * The first call installs a black FrameLayout as the content view. Every child except the
	 * canvas view is removed. The canvas is re-added only when missing, and any other scene's view
	 * is stacked on top of it. For example, setting an alert over the canvas adds its view above
	 * the canvas; setting the canvas again removes the alert and returns early.
	 */
	public void setScene(Panel scene) {
		if(!contentInitialized) {
            contentLayout = new FrameLayout(PipActivity.this);
            contentLayout.setBackgroundColor(Color.argb(255, 0, 0, 0));
            PipActivity.this.setContentView(contentLayout);
            contentInitialized = true;
		}
		sceneState = scene;
		
		for(int i = contentLayout.getChildCount()-1;i >= 0;i--) {
			View v = contentLayout.getChildAt(i);
			if(v != GameMainCanvas.instance.getView())
			contentLayout.removeView(v);
		}
		if (scene == GameMainCanvas.instance && contentLayout.getChildCount() > 0) {
			return;
		}
		View newContent = scene.getView();
		contentLayout.addView(newContent);
	}

	/**
	 * Posts, on the UI thread, a new Handler that restarts the SDK task 1000 ms later.
	 */
	public void resumeEngineDelayed() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						platform.initTask();
						Log.d("Login", "showFloat");
					}
					
				}, 1000L);
			}
			
		});
	}
}
