/*
 * Copies pay-related strings from a JSON result into the given PayInfo.
 */
package app.payment;

import org.json.JSONObject;

public final class PayInfoParser {

    public static void parseRedPacketUrl(JSONObject result, PayInfo info){
    	info.redPacketUrl = JsonUtils.getString(result, "red_packet_url");
    }
    
    public static void parsePayInfo(JSONObject result, PayInfo info){
	    info.payMsg = JsonUtils.getString(result, "pay_msg");
	    info.promotionMsg = JsonUtils.getString(result, "promotion_msg");
	    info.instalmentMsg = JsonUtils.getString(result, "instalment_msg");
	    
	    String ds_status = JsonUtils.getString(result, "temporary_pay_flag");
	    info.temporaryPayFlag = ds_status;
	    // temporaryPayInfo is read only when the flag is "0"; calling equalsIgnoreCase on the
	    // literal also tolerates a null flag.
	    if ("0".equalsIgnoreCase(ds_status)) {
	        info.temporaryPayInfo = JsonUtils.getString(result, "temporary_pay_info");
	    }
	    
	    // luckDrawEnabled is only ever set to true here, so any other flag value keeps whatever
	    // info already held.
	    if ("0".equalsIgnoreCase(JsonUtils.getString(result, "luck_draw_flag"))) {
	        info.luckDrawEnabled = true;
	    }
    }
}
