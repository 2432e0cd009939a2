/*
 * Returns the fixed sandbox gateway address when the Alipay SDK sandbox is on, and otherwise the
 * configured PayConfig.gatewayUrl.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.EnvUtils;

import payconfig.PayConfig;

public class GatewayUrl {

	public static String getGatewayUrl(Context context) {
		if (EnvUtils.isSandBox()) {
			return "https://mobilegw.alipaydev.com/mgw.htm";
		}

		if (context == null) {
			return PayConfig.gatewayUrl;
		}
		
		String result = PayConfig.gatewayUrl;
		return TextUtils.isEmpty(result) ? PayConfig.gatewayUrl: result;
	}
}
