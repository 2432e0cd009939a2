/*
 * Gives callers the shared HttpRequester instance, typed as a UserQueryCallback.
 */
package app.session;

import app.payment.HttpRequester;
import app.payment.UserQueryCallback;

public class ConfigProvider {
	public static UserQueryCallback getConfig(){
		// Does not build anything new: it hands back HttpRequester's singleton on every call.
		return HttpRequester.getInstance();
	}
}
