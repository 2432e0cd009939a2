/*
 * Reads one promotion from a JSON object into five strings, each "" when the object is null or the
 * key is missing.
 */
package app.data;

import org.json.JSONObject;

public class PromotionInfo
{

    public String apkIcon;
    public String detailUrl;
    public String period;
    public String promoId;
    public String title;

    /**
     * Key names differ from the field names; for example, detailUrl comes from "detail_url".
     */
    public PromotionInfo(JSONObject obj)
    {
        promoId = "";
        apkIcon = "";
        title = "";
        period = "";
        detailUrl = "";
        if (obj != null)
        {
            promoId = obj.optString("id");
            obj.optString("apkid");
            apkIcon = obj.optString("apkicon");
            title = obj.optString("title");
            period = obj.optString("period");
            detailUrl = obj.optString("detail_url");
        }
    }

    public String getApkIcon()
    {
        return apkIcon;
    }

    public String getDetailUrl()
    {
        return detailUrl;
    }

    /**
     * Returns the value read from the "id" key, which is stored in promoId.
     */
    public String getId()
    {
        return promoId;
    }

    public String getPeriod()
    {
        return period;
    }

    public String getTitle()
    {
        return title;
    }
}
