/*
 * Wraps one private SharedPreferences file, opened on the first getInstance call, for string and
 * boolean settings. Reads go through the static prefs, and writes through the single shared
 * editor. getInstance (or init) must therefore run before any other method. Each put commits
 * straight away.
 */
package app.payment;

import android.content.Context;
import android.content.SharedPreferences;

public class PaymentPreferences {

	public static SharedPreferences prefs = null;
	public static SharedPreferences.Editor editor;
	public static PaymentPreferences instance = null;

	public static PaymentPreferences getInstance(Context context) {
		if (instance == null) {
			synchronized (PaymentPreferences.class) {
				instance = new PaymentPreferences();
				// getInstance calls init only when it creates the instance, so a Context passed on
				// later calls is not used.
				init(context, "payment_perference");
			}
		}
		return instance;
	}

	public static void init(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public String getString(String key, String reference) {
		return prefs.getString(key, reference);
	}

	public void setForceRealNameVerification(boolean value){
		 this.putBoolean("isForceRealNameVerification", value);
	}
	
	public boolean isForceRealNameVerification(){
    	return this.getBoolean("isForceRealNameVerification", false);
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void putString(String key, String value) {
		// commit writes synchronously and returns whether it succeeded; that result is not checked
		// here.
		editor.putString(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value).commit();
	}

}
