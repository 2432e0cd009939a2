package app.payment;

import android.content.Context;

import app.model2.UserInfo;
import solnefen.PayConfig;

/**
 * 获取用户信息类
 * 
 */
public class UserInfoManager {
	
	/**
	 * The instance and the cached user are static and shared by every caller.
	 */
	public static UserInfoManager instance;

	/**
	 * 用户资料缓存
	 */
	public static UserInfo mUser;
	
	/**
	 * 构造方法
	 */
	public UserInfoManager(){
		
	}
	
	/**
	 * 获得当前类的实例
	 * @param context
	 * @return
	 */
	public static UserInfoManager getInstance(Context context) {
	    /** 
	     * 当前用户信息的切换，要在UserInfoManager中更新值
	     */
        if (PayConfig.currentUser != null) {
            // Refreshed on every getInstance call. A null currentUser keeps the previously cached
            // user, so the getters reflect the user as of the last such call.
            mUser = PayConfig.currentUser;
        }
	    
		if (instance == null) {
			instance = new UserInfoManager();
		}
		return instance;
	}
	
	/**
	 * 获取当前用户的密码
	 * @return
	 */
	public String getPassword(){
		// Password and phone treat blank and the literal "null", after trimming, as missing and
		// return "". Name and user type reject only blank values. Valid values are returned
		// untrimmed.
		if (mUser != null && mUser.getPass() != null 
				&& !mUser.getPass().trim().equals("")
				&& !mUser.getPass().trim().equals("null")) {
			return mUser.getPass();
		}
		return "";
	}
	
	
	/**
	 * 获取当前用户的用户名
	 * @return
	 */
	public String getName(){
		if (mUser != null && mUser.getName() != null 
				&& !mUser.getName().trim().equals("")) {
			return mUser.getName();
		}
		return "";
	}
	
	
	/**
	 * 获取当前用户的手机号码
	 * @return
	 */
	public String getPhone(){
		if (mUser != null && mUser.getPhone() != null 
				&& !mUser.getPhone().trim().equals("")
				&& !mUser.getPhone().trim().equals("null")) {
			return mUser.getPhone();
		}
		return "";
	}
	
	/**
	 * 获取当前用户的账户类型
	 * @return
	 */
	public String getUserType(){
		if (mUser != null && mUser.getUserType() != null 
				&& !mUser.getUserType().trim().equals("")) {
			return mUser.getUserType();
		}
		return "";
	}
}
