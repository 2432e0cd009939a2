/*
 * Base for the modules that ObserverRegistry calls by reflection; buildError builds an object such
 * as {"errCode":100,"errMsg":"..."}, and the constructor ignores its Context.
 */
package jsbridge;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataObserver {

    public abstract String getName();

    public DataObserver(Context context) {
    }

    public JSONObject buildError(int errCode, String errMsg) throws JSONException {
        JSONObject error = new JSONObject();
        error.put("errCode", errCode);
        error.put("errMsg", errMsg);
        return error;
    }
}
