/*
 * Saves and restores the logged-in user's details as a property file, with most values passed
 * through ValueEncoder. All load and save methods go through one static Properties map. The
 * constructor sets that map, and loadUserInfo replaces it after a successful read.
 * loadLoginFromXml and loadUserInfo build a UserInfo from the stored keys, and saveLoginInfo
 * writes them back through storeProperties.
 */
package app.session;

import android.content.Context;

import solnefen.AccountChecker;
import solnefen.PayLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import app.model2.UserInfo;

import app.payment.ValueEncoder;

public class UserPropertiesStore {
	public static UserPropertiesStore instance;
	/**
	 * Shared by every method and every instance; each time the constructor runs, this is reset to
	 * a new empty DefaultValueProperties.
	 */
	public static Properties properties;

	public UserPropertiesStore() {
		properties = new DefaultValueProperties();
	}

	/**
	 * The context argument is not used; the first call creates the instance and later calls return
	 * it.
	 */
	public static UserPropertiesStore getInstance(Context context) {
		if (instance == null) {
			instance = new UserPropertiesStore();
		}
		return instance;
	}

	/**
	 * Returns null instead of throwing when the file is missing or unreadable, after logging the
	 * error.
	 */
	public final Properties loadProperties(String path) {
		Properties prop;
		try {
			prop = new Properties();
			prop.load(new FileInputStream(path));
		} catch (Exception e) {
			PayLogger.getInstance().error("UserProperties", e);
			prop = null;
		}
		return prop;
	}

	/**
	 * 从XML文件读取登录用户信息,用户名为空时返回null
	 */
	public UserInfo loadLoginFromXml(File file) {
		UserInfo result = null;

		try {
			// Loads the XML entries on top of what the shared map already holds, so keys missing
			// from the file keep their earlier values.
			properties.loadFromXML(new FileInputStream(file));
			if (properties != null) {
				String uname = ValueEncoder
						.decode(properties.getProperty("name", ""));
				UserInfo loginUser = new UserInfo();
				loginUser.setName(uname);
				loginUser.setUid(ValueEncoder.decode(properties.getProperty(
						"uid", "")));
				loginUser.setLoginTime(String.valueOf(System
						.currentTimeMillis()));
				loginUser.setLoginType("loginin");
				loginUser.setPhone(ValueEncoder.decode(properties.getProperty(
						"phone", "")));
				loginUser.setSession(ValueEncoder.decode(properties.getProperty(
						"session_id", "")));
				loginUser.setAvator(ValueEncoder.decode(properties.getProperty(
						"logo", "")));
				// Left as stored unless userType decodes to "normal", so an "auto" or missing type
				// keeps the raw string.
				String upass = properties.getProperty("upass", "");
				String utype = properties.getProperty("userType");
				if (utype != null) {
					utype = ValueEncoder.decode(utype);
				}
				// 普通登录类型时解码密码
				if (uname != null && utype != null
						&& utype.equals("normal")) {
					upass = ValueEncoder.decode(upass);
				}
				loginUser.setPass(upass);
				// Classifies the name: "e" for an email address, "p" for an 11-character name that
				// starts with '1' and passes isMobile, and "u" for anything else. For example, an
				// 11-digit name beginning with 1 that isMobile accepts becomes "p".
				String type = "u";
				if (AccountChecker.isEmail(loginUser.getName())) {
					type = "e";
				} else if (loginUser.getName().length() == 11
						&& loginUser.getName().indexOf("1") == 0
						&& AccountChecker.isMobile(loginUser.getName())) {
					type = "p";
				}

				loginUser.setUserType(type);

				// A blank or whitespace-only name yields null, even though the map has already
				// been updated.
				if (uname != null && uname.trim().length() > 0) {
					result = loginUser;
				}
			}
		} catch (Exception e) {
			PayLogger.getInstance().error("UserProperties", e);
		}

		return result;
	}

	/**
	 * 保存用户配置信息
	 */
	public void saveLoginInfo(String path, UserInfo iuser) {
		// Every key is written into the shared map before it is stored, so any earlier entries in
		// the map are stored too.
		properties.put("uid", ValueEncoder.encode(iuser.getUid()));
		properties.put("name", ValueEncoder.encode(iuser.getName()));
		properties.put("userType", ValueEncoder.encode(iuser.getUserType()));
		properties.put("phone", ValueEncoder.encode(iuser.getPhone()));
		properties.put("loginTime", ValueEncoder.encode(iuser.getLoginTime()));
		properties.put("loginType", ValueEncoder.encode(iuser.getLoginType()));
		properties.put("session_id", ValueEncoder.encode(iuser.getSession()));
		properties.put("logo", ValueEncoder.encode(iuser.getAvator()));
		// This encoded upass is overwritten a few lines below.
		properties.put("upass", ValueEncoder.encode(iuser.getPass()));
		String upass = iuser.getPass();
		// 自动登录类型的密码原样保存
		if (!iuser.getUserType().equals("auto")) {
			upass = ValueEncoder.encode(upass);
		}
		properties.put("upass", upass);
		storeProperties(path, properties);
	}

	/**
	 * Overwrites the file at dir, because append is false, and returns true only if store
	 * completed without throwing.
	 */
	public final boolean storeProperties(String dir, Properties inProp) {
		boolean storeState = false;
		try {
			inProp.store(new FileOutputStream(dir, false), "");
			storeState = true;
		} catch (Exception e) {
			PayLogger.getInstance().error("UserProperties", e);
		}

		return storeState;
	}

	/**
	 * 加载用户配置文件
	 */
	public UserInfo loadUserInfo(File configFile) {
		UserInfo result = null;
		try {
			// A failed load keeps the shared map, and null is returned.
			Properties loaded = loadProperties(configFile.getAbsolutePath());
			if (loaded != null) {
				// On success the shared map becomes this plain Properties, so the empty-string
				// default of DefaultValueProperties no longer applies to later saves.
				properties = loaded;
				UserInfo iuser = new UserInfo();
				String utype = ValueEncoder.decode(properties.getProperty(
						"userType", ""));
				String uname = ValueEncoder.decode(properties.getProperty(
						"name", ""));
				// Matches saveLoginInfo: an "auto" user's password is read back raw, and every
				// other type is decoded.
				if (utype.equals("auto")) {
					iuser.setPass(properties.getProperty("upass", ""));
				} else
					iuser.setPass(ValueEncoder.decode(properties.getProperty(
							"upass", "")));

				iuser.setName(uname);
				iuser.setUid(ValueEncoder.decode(properties.getProperty("uid",
						"")));
				iuser.setLoginTime(ValueEncoder.decode(properties.getProperty(
						"loginTime", "")));
				iuser.setLoginType(ValueEncoder.decode(properties.getProperty(
						"loginType", "")));
				iuser.setPhone(ValueEncoder.decode(properties.getProperty(
						"phone", "")));
				iuser.setSession(ValueEncoder.decode(properties.getProperty(
						"session_id", "")));
				iuser.setUserType(utype);
				iuser.setAvator(ValueEncoder.decode(properties.getProperty(
						"logo", "")));
				result = iuser;
			}
		} catch (Exception e) {
			PayLogger.getInstance().error("UserProperties", e);
		}
		return result;
	}

	@SuppressWarnings("serial")
	public class DefaultValueProperties extends Properties {
		@Override
		public synchronized Object get(Object key) {
			Object value = super.get(key);
			if (value != null)
				return value;
			return "";
		}
	}

}
