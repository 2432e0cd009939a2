/*
 * Turns a JSON object describing one app into its id, icon, name and a list of GiftItem entries,
 * each built from one object in the "list" array. Every string field starts as "" and is then
 * replaced by optString, which yields "" for a missing key, so readers never see null fields.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApkGiftList
{
    public static class GiftItem
    {

        public String code;
        public String codeId;
        public String description;
        public String giftId;
        public String giftName;
        public String lowerTime;
        public String status;

        public String getCode()
        {
            return code;
        }

        public String getCodeId()
        {
            return codeId;
        }

        public String getDescription()
        {
            return description;
        }

        public String getGiftId()
        {
            return giftId;
        }

        public String getGiftName()
        {
            return giftName;
        }

        public String getLowerTime()
        {
            return lowerTime;
        }

        public String getStatus()
        {
            return status;
        }

        /**
         * A null obj is accepted and leaves every field as "".
         */
        public GiftItem(JSONObject obj)
        {
            giftId = "";
            giftName = "";
            description = "";
            lowerTime = "";
            codeId = "";
            code = "";
            status = "";
            if (obj != null)
            {
                giftId = obj.optString("gbid");
                giftName = obj.optString("giftname");
                description = obj.optString("desc");
                lowerTime = obj.optString("lowertime");
                obj.optString("type");
                codeId = obj.optString("code_id");
                code = obj.optString("code");
                status = obj.optString("status");
            }
        }
    }


    public String apkIcon;
    public String apkId;
    public String apkName;
    public final List<GiftItem> gifts;

    /**
     * Needs a non-null obj, because it is read directly without the null check that GiftItem's
     * constructor makes.
     */
    public ApkGiftList(JSONObject obj)
    {
        apkId = "";
        apkIcon = "";
        apkName = "";
        gifts = new ArrayList<GiftItem>();
        apkId = obj.optString("apkid");
        apkIcon = obj.optString("apkicon");
        apkName = obj.optString("apkname");
        JSONArray giftList = obj.optJSONArray("list");
        // A missing or empty "list" leaves gifts empty, and entries that are not objects are
        // skipped, so [{...}, 5, {...}] yields two gifts.
        if (giftList != null && giftList.length() > 0)
        {
            for (int i = 0; i < giftList.length(); i++)
            {
                // The top-level fields were already read above, so obj can be reused to hold each
                // array element.
                obj = giftList.optJSONObject(i);
                if (obj != null)
                {
                    gifts.add(new GiftItem(obj));
                }
            }
        }
    }

    public String getApkIcon() {
        return apkIcon;
    }

    public String getApkId() {
        return apkId;
    }

    public String getApkName() {
        return apkName;
    }

    /**
     * Returns the live list, so changes made by the caller show up in this object.
     */
    public List<GiftItem> getGifts() {
        return gifts;
    }
}
