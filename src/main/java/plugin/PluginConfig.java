/*
 * Holds the plugin's process-wide settings in static fields and saves them to shared preferences.
 * The environment code picks the URL scheme, the host and the preferences file. A domain index
 * rotates through ApiUrls.hosts on failure. Key and config JSON are cached in ConfigStore.
 * setEnvironment should run first, because getPreferencesName, getBaseUrl and the domain methods
 * all branch on environment. Keys are stored encrypted with DesEdeCipher under a random 24-byte
 * data key that lives in the same preferences file, with an MD5 digest beside them; loadKeys
 * checks that digest and falls back to the built-in keys when it does not match.
 */
package plugin;

import android.app.Activity;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import crypto.Base64Util;
import crypto.DesEdeCipher;
import crypto.Md5Hash;
import app.util.ExceptionUtil;
import app.util.FileUtil;
import app.util.Logger;
import app.util.PrefsUtil;

/**
 * 参数管理：插件配置、密钥及服务器地址的读写
 */
public class PluginConfig
{
	/**
	 * Environment code: "01" uses the host list with failover, "02" uses the caller's host and
	 * port over http, and "03" or any other value (null included) uses a fixed https host.
	 */
	public static String environment;
	public static String serverHost = null;
	/**
	 * A port of "80" is left off the host string; any other value is appended as ":port".
	 */
	public static String serverPort = null;
	
	//生产环境地址索引
	public static int domainIndex;
	//获取服务器地址重试次数
	public static int retryCount;

	//清除本地密钥和配置文件
	public static void initConfigFiles()
	{
		// 清除密钥
		ConfigStore.deleteKeyFile("payeco_plugin_keys.js"); 
		ConfigStore.removeValue("payeco_plugin_key_md5");
		// 清除文件
		ConfigStore.deleteConfigFile("payeco_plugin_config.js"); 
	}
	
	/**
	 * 清理拍照、录像、录音文件并关闭Activity
	 */
	public static void clearMediaFilesAndFinish(Activity act){
		// Each file is deleted only if it exists. Any exception is logged, and the finally block
		// still finishes the activity, so the screen closes even when a deletion fails.
		try{
	  		if(FileUtil.exists("payecoCamera.jpg")){
	  			FileUtil.delete("payecoCamera.jpg");
	  		}
	  		if(FileUtil.exists("payecoPhoto.jpg")){
	  			FileUtil.delete("payecoPhoto.jpg");
	  		}
	  		if(FileUtil.exists("payecoVedio.mp4")){
	  			FileUtil.delete("payecoVedio.mp4");
	  		}
	  		if(FileUtil.exists("payecoRecord.mp3")){
	  			FileUtil.delete("payecoRecord.mp3");
	  		}
		} catch(Exception e){
			Logger.error(ExceptionUtil.getStackTrace(e));
		} finally{
			act.finish();
		}
	}
	
	/**
	 * Reads from the cached config JSON; a missing name or an absent cache gives null instead of
	 * an exception.
	 */
	public static String getString2(String name)
	{
		try 
		{
			return ConfigStore.getConfig().getString(name);
		} 
		catch (Exception e) 
		{
			return null;
		}
	}

	/**
	 * 设置运行环境及服务器地址
	 * @param envMode
	 * @param serverHost
	 * @param serverPort
	 */
	public static void setEnvironment(String envMode,String serverHost,String serverPort){
		// Resets both the failover index and the retry counter, so a new environment starts again
		// from the first host.
		environment = envMode;
		PluginConfig.serverHost = serverHost;
		PluginConfig.serverPort = serverPort;
		domainIndex = 0;
		retryCount = 0;
	}
	
	/**
	 * 获取密钥参数
	 */
	public static String getConfigValue(String name)
	{
		// A missing name prints the stack trace and returns null.
		try
		{
			return ConfigStore.getKeys().getString(name);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取域名索引
	 */
	public static int getDomainIndex(){
		return domainIndex;
	}
	
	/**
	 * 切换域名
	 */
	public static boolean switchDomain(){
		// Failover exists only in environment "01". retryCount counts switches since the last
		// reset, and once it reaches the host count false is returned. Example with 3 hosts,
		// starting at index 1: the first call gives retry 1 and index 2; the second gives retry 2
		// and wraps the index to 0; the third gives retry 3 and returns false with the index
		// unchanged.
		if(!"01".equals(environment)){
			return false;
		}
		retryCount++;
		if(retryCount >= ApiUrls.hosts.length){
			return false;
		}
		domainIndex++;
		if(domainIndex >= ApiUrls.hosts.length){
			domainIndex = 0;
		}
		return true;
	}
	
	/**
	 * 保存域名索引
	 */
	public static void saveDomainIndex(Context context){
		if(!"01".equals(environment)){
			return;
		}
		
		// Saves the index together with the save time in milliseconds, both as strings, so
		// loadDomainIndex can drop an index that is older than the switch window.
		PrefsUtil
		.putString(context, getPreferencesName(),
				"domainIndex", domainIndex+"");
		PrefsUtil
		.putString(context, getPreferencesName(),
				"lastSaveDomainTime", new Date().getTime()+"");
	}
	
	/**
	 * 加载域名索引
	 */
	public static void loadDomainIndex(Context context){
		//这两种环境序号固定为0
		if("02".equals(environment) || "00".equals(environment)){
			domainIndex = 0;
		} else {
			//读取上次保存的域名索引
			String domainIndexStr = PrefsUtil.getString(context, getPreferencesName(),
					"domainIndex", null);
			String lastSaveDomainTime = PrefsUtil.getString(context, getPreferencesName(),
					"lastSaveDomainTime", null);
			
			// A saved index is reused only within the switch window; saveDomainIndex writes the
			// timestamp together with it.
			if(domainIndexStr != null){
				long lastTime = Long.parseLong(lastSaveDomainTime);
				long nowTime = new Date().getTime();
				// The default window is one day: 24*60*60*1000 = 86,400,000 ms.
				long dnsSwitchMillis = 24 * 60 * 60 * 1000;
				
				JSONObject config = ConfigStore.getConfig();
				if (config != null && config.has("DnsSwitchTime"))
				{
					try 
					{
						// DnsSwitchTime is in minutes, so 30 becomes 30*60*1000 = 1,800,000 ms.
						// getInt also parses numeric strings, which is how saveLbsConfig stores
						// this value.
						dnsSwitchMillis = config.getInt("DnsSwitchTime") * 60 * 1000;
					} 
					catch (Exception e) 
					{
						// DnsSwitchTime出现异常，使用默认时间
						e.printStackTrace();
					}
				}
				
				// The comparison is strict, so a gap exactly equal to the window still reuses the
				// saved index.
				if ((nowTime - lastTime) > dnsSwitchMillis)
				{
					domainIndex = 0;
				} 
				else
				{
					domainIndex = Integer.parseInt(domainIndexStr);
				}
			} else {
				domainIndex = 0;
			}
			// The retry counter is reset on every path here, which gives switchDomain a full round
			// of hosts.
			retryCount = 0;
		}
	}
	
	public static String getRequestUrl()
	{
		// Appends the fixed interface path to the scheme and host from getBaseUrl.
		return getBaseUrl()+"/ppi/plugin/itf.do";
	}
	
	/**
	 * 获取访问服务器的基础地址
	 * @return String
	 */
	public static String getBaseUrl()
	{
		// Only "02" gets http; every other value, null included, gets https.
		String baseUrl = "01".equals(environment) ? "https://" : (("02".equals(environment) ? "http://" : ("03".equals(environment) ? "https://" : "https://")));
		return baseUrl+getHostAddress();
	}
	
	/**
	 * For "01" the result depends on domainIndex being a valid position in ApiUrls.hosts. For
	 * "02", host h with port 8080 gives "h:8080", while port "80" gives just "h".
	 */
	public static String getHostAddress()
	{
		//生产环境地址
		if("01".equals(environment))
		{
			//返回服务器地址
			return ApiUrls.hosts[domainIndex];
		} else if("02".equals(environment)){
			//返回服务器地址
			return serverHost+("80".equals(serverPort)?"":":"+serverPort);
		}else if("03".equals(environment)){
			//返回服务器地址
			return "gateway.example:9443";
		}else{
			//测试地址
			return "sandbox.example";
		}
	}
	
	/**
	 * 用内存中的密钥加密文本并进行Base64编码
	 */
	public static String encryptWithKey(String text)
	{
		try 
		{
			// Encodes the text as UTF-8, encrypts it with the key held in ConfigStore and
			// Base64-encodes the result; any failure, including null text, returns null.
			return Base64Util.encode(DesEdeCipher.encrypt(ConfigStore.getEncryptKey(), text.getBytes("utf-8")));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The built-in keys are written back and used if any of these holds: the stored ciphertext or
	 * digest is absent, decryption returns null, or the MD5 of the decrypted bytes differs from
	 * the stored digest. After parsing, ConfigStore also gets a fresh random 24-byte value through
	 * setDataKey, which is separate from the persistent key returned by getDataKey.
	 */
	public static void loadKeys(Context context) throws Exception
	{
		String DATAKEYCode = ConfigStore.getKeysPrefKey();
		String KEYMD5Code = ConfigStore.getKeyMd5PrefKey();
		// 获取密钥
		byte[] dataKey = getDataKey(context);
		
		// 读取本地密钥
		byte[] configStr = null;
		// The default is the literal "null", so a stored value equal to "null" is also treated as
		// absent.
		if ("null".equals(PrefsUtil
				.getString(context, getPreferencesName(), DATAKEYCode,
						"null"))
						||
				"null".equals(PrefsUtil
				.getString(context, getPreferencesName(), KEYMD5Code,
						"null")))
		{
			configStr = fetchAndStoreKeys(context, DATAKEYCode, KEYMD5Code, dataKey);
		}
		else
		{
			configStr = DesEdeCipher.decrypt(
					dataKey, Base64Util.decode(PrefsUtil
							.getString(context, getPreferencesName(), DATAKEYCode,
									"null")));

			if (configStr != null)
			{
				// 对密钥进行认证
				byte[] md5Str = Base64Util.decode(PrefsUtil
						.getString(context, getPreferencesName(), KEYMD5Code,
								"null"));
				byte[] newKeyMD = Md5Hash.md5(configStr);
				boolean Verify = false;
				// The digests are compared byte by byte; a null or a length mismatch fails, and
				// the loop stops at the first differing byte.
				if (md5Str != null && newKeyMD != null
						&& md5Str.length == newKeyMD.length)
				{
					Verify = true;
					for (int i = 0; i < newKeyMD.length; i++)
					{
						if (md5Str[i] != newKeyMD[i])
						{
							Verify = false;
							break;
						}
					}
				}

				// 若认证失败，再次获取密钥
				if (!Verify)
				{
					configStr = fetchAndStoreKeys(context, DATAKEYCode, KEYMD5Code, dataKey);
				}
			}
			else
			{
				configStr = fetchAndStoreKeys(context, DATAKEYCode, KEYMD5Code, dataKey);
			}
		}

		// A JSON parse error here propagates to the caller.
		JSONObject keysJson = new JSONObject(new String(configStr, "utf-8"));

		// 生成随机密钥
		byte[] aesKey = randomBytes(24);

		// 把读取到的配置参数存到内存
		ConfigStore.setKeys(keysJson);
		ConfigStore.setDataKey(aesKey);
	}
	
	/**
	 * On the first run the default settings JSON is written to preferences and cached; after that
	 * the stored string is parsed, and a malformed string throws JSONException.
	 */
	public static void loadConfig(Context context) throws UnsupportedEncodingException, JSONException 
	{
		String CONFIGCode = ConfigStore.getLbsPrefKey();
		
		// 读取参数本地文件
		String configStr = PrefsUtil
				.getString(context, getPreferencesName(), CONFIGCode,
						"null");
		byte[] configByte = null;
		if ("null".equals(configStr))
		{
			// 没有读到本地文件，写入默认参数
			String DefualtConfig = "{\"ClientErrOutTime\":\"30\",\"SmsNumber\":\"1250000000000000,\",\"IsFetchSms\":\"1\",\"SoundTime\":\"10\",\"LbsTime\":\"3000\",\"SmsPattern\":\"验证码:(\\\\d+)\",\"PhotoSize\":\"500\"}";
			configByte = DefualtConfig.getBytes("utf-8");
			PrefsUtil
					.putString(context, getPreferencesName(), CONFIGCode, new String(configByte));
		}
		else
			configByte = configStr.getBytes();
		// In the stored branch the bytes come from the platform default charset, which is UTF-8 on
		// Android, so the text comes back unchanged.
		configStr = new String(configByte, "utf-8");
		JSONObject config = new JSONObject(configStr);
		// 把参数缓存到内存
		ConfigStore.setConfig(config);
	}

	/**
	 * Returns null for a length below 1. Each byte is SecureRandom.nextInt(256), in 0..255, cast
	 * to byte, so values above 127 wrap to negative.
	 */
	public static byte[] randomBytes(int length)
	{
		if (length < 1)
			return null;
		byte[] randomBytes = new byte[length];
		Random random = new SecureRandom();
		for (int i = 0; i < length; i++)
		{
			int number = random.nextInt(256);
			randomBytes[i] = (byte) number;
		}
		return randomBytes;
	}
	
	/**
	 * Uses the built-in key JSON rather than any remote source. It encrypts that JSON with the
	 * given key, stores the Base64 ciphertext and the Base64 MD5 of the plaintext under the given
	 * preference names, and returns the plaintext bytes.
	 */
	public static byte[] fetchAndStoreKeys(Context context, String dataKeyCode, String keyMd5Code, byte[] aesKey) throws Exception {
		byte[] configStr;
		String config = "{\"PinPKey\":\"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJ1fKGMV\\/yOUnY1ysFCk0yPP4bfOolC\\/nTAyHmoser+1yzeLtyYsfitYonFIsXBKoAYwSAhNE+ZSdXZs4A5zt4EKoU+T3IoByCoKgvpCuOx8rgIAqC3O\\/95pGb9n6rKHR2sz5EPT0aBUUDAB2FJYjA9Sy+kURxa52EOtRKolSmEwIDAQAB\",\"PinPKeyIndex\":\"1\",\"CommPKey\":\"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDS4TageE+BMTBTsq\\/fayJZBY6p9jMe3TLBhGJag2dP+vVOJxWwT2guucBMvM+z29d1CIc3LKVbxcO9wF3UBgLbw5F4LpNUeG+KmHyeH\\/qwVWIu13dCsrvqOzUvsJlA9zVA9YVvvCaCfTIHfd\\/bU5KDQeIJpnwYvm5LNCZOFEITFwIDAQAB\",\"CommPKeyIndex\":\"1\"}";
		configStr = config.getBytes("utf-8");
		// aesKey is whatever key the caller passes; loadKeys passes the persistent data key, which
		// is the key it later decrypts with.
		byte[] keyCT = DesEdeCipher.encrypt(aesKey, configStr);
		String keyMD52 = Base64Util.encode(Md5Hash.md5(configStr));
		String keyCT2 = Base64Util.encode(keyCT);
		
		// 本地保存密钥和MD5信息
		PrefsUtil
				.putString(context, getPreferencesName(), keyMd5Code, keyMD52);
		PrefsUtil
				.putString(context, getPreferencesName(), dataKeyCode, keyCT2);
		return configStr;
	}
	
	/**
	 * Merges only the four known key fields into the cached key object. It then re-encrypts and
	 * stores the result with a fresh digest, so the next loadKeys passes verification. A cached
	 * key object must already exist.
	 */
	public static void saveKeys(JSONObject keys, Context context) throws Exception
	{
		JSONObject storeKeys = ConfigStore.getKeys();
		String DATAKEYCode = ConfigStore.getKeysPrefKey();
		String KEYMDCode = ConfigStore.getKeyMd5PrefKey();
		
		// 把读取的参数更新到内存
		if (keys.has("CommPKeyIndex"))
			storeKeys.put("CommPKeyIndex",
					keys.getString("CommPKeyIndex"));

		if (keys.has("CommPKey"))
			storeKeys.put("CommPKey",
					keys.getString("CommPKey"));

		if (keys.has("PinPKeyIndex"))
			storeKeys.put("PinPKeyIndex",
					keys.getString("PinPKeyIndex"));

		if (keys.has("PinPKey"))
			storeKeys.put("PinPKey",
					keys.getString("PinPKey"));

		// 本地保存密钥和MD5信息
		byte[] dataKey = getDataKey(context);
		byte[] config = storeKeys.toString().getBytes("utf-8");
		byte[] keyCT = DesEdeCipher.encrypt(dataKey, config);
		// The digest covers the plaintext bytes, matching the check in loadKeys.
		byte[] keyMD5 = Md5Hash.md5(config);

		PrefsUtil
				.putString(context, getPreferencesName(), KEYMDCode, Base64Util.encode(keyMD5));
		PrefsUtil
				.putString(context, getPreferencesName(), DATAKEYCode, Base64Util.encode(keyCT));
		
		ConfigStore.setKeys(storeKeys);
	}
	
	public static void saveLbsConfig(Context context, JSONObject lbs) throws UnsupportedEncodingException, JSONException
	{
		// Only the listed fields are copied into the cached config, each as a string; any other
		// incoming fields are ignored. A config must already be cached by loadConfig, and the
		// whole merged object is then saved so that loadConfig restores it.
		JSONObject config = ConfigStore.getConfig();
		String CONFIGCode = ConfigStore.getLbsPrefKey();

		// 把读取的参数更新到内存
		if (lbs.has("GetLBS"))
			config.put("GetLBS",
					lbs.getString("GetLBS"));

		if (lbs.has("LbsTime"))
			config.put("LbsTime",
					lbs.getString("LbsTime"));

		if (lbs.has("PhotoSize"))
			config.put("PhotoSize",
					lbs.getString("PhotoSize"));

		if (lbs.has("SoundTime"))
			config.put("SoundTime",
					lbs.getString("SoundTime"));

		if (lbs.has("SmsNumber"))
			config.put("SmsNumber",
					lbs.getString("SmsNumber"));
		
		if (lbs.has("SmsPattern"))
			config.put("SmsPattern",
					lbs.getString("SmsPattern"));
		
		if (lbs.has("IsFetchSms"))
			config.put("IsFetchSms",
					lbs.getString("IsFetchSms"));
		
		if (lbs.has("ClientTradeOutTime"))
			config.put("ClientTradeOutTime",
					lbs.getString("ClientTradeOutTime"));

		if (lbs.has("ClientPayOutTime"))
			config.put("ClientPayOutTime",
					lbs.getString("ClientPayOutTime"));
		
		if (lbs.has("DnsSwitchTime"))
			config.put("DnsSwitchTime",
					lbs.getString("DnsSwitchTime"));
		
		
		// 本地保存配置参数
		
		byte[] config_catch = config.toString().getBytes("utf-8");
		PrefsUtil
				.putString(context, getPreferencesName(), CONFIGCode, new String(config_catch));
		
		ConfigStore.setConfig(config);
	}
	
	// 获取本地密钥保护密钥
	public static byte[] getDataKey(Context context) throws Exception
	{
		// The first call creates a random 24-byte key and stores it Base64-encoded; later calls
		// decode the stored key, so it stays the same per preferences file and data encrypted with
		// it stays readable.
		byte[] ret = null;
		
		String key = PrefsUtil.getString(context, getPreferencesName(), DATAKEYCode2, null);
		if (key == null)
		{
			ret = randomBytes(24);
			key = Base64Util.encode(ret);
			PrefsUtil.putString(context, getPreferencesName(), DATAKEYCode2, key);
		}
		else
		{
			ret = Base64Util.decode(key);
		}
		
		return ret;
	}
	
	// 本地密钥保护密钥的存储键名
	private final static String DATAKEYCode2 = "DataKey";
	
	// 获取保存本地配置参数的路径名
	public static String getPreferencesName()
	{
		// Each environment has its own file: "01" uses Pro, "02" uses Dev, and anything else (null
		// included) uses Test. Keys, config and the domain index are therefore kept per
		// environment.
		return "01".equals(environment) ?
				"payecoPreferencesPro" : (("02".equals(environment) 
				? "payecoPreferencesDev" : "payecoPreferencesTest"));
	}
}
