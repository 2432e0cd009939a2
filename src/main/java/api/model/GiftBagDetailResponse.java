/*
 * Holds one gift bag's detail reply: an int status field, a message and a single detail object
 * whose fields are all strings, including name, rate, code, description, icon, status, app, date
 * and condition. Every getter returns its field unchanged.
 */
package api.model;

import java.io.Serializable;

public class GiftBagDetailResponse implements Serializable {
    public int xsta;
    public String message;
    /**
     * Despite its name this holds one detail object, not a collection; it stays null unless
     * assigned.
     */
    public GiftBagDetail list;

    public GiftBagDetail getList() {
        return list;
    }

    public static class GiftBagDetail implements Serializable {
        public String giftbagname;
        public String rate;
        public String giftbagcode;
        public String desc;
        public String icon;
        /**
         * Kept as a string here, while the gift bag list item keeps its status as an int.
         */
        public String is_status;
        public String appid;
        public String appname;
        public String date;
        public String condition;

        public String getRate() {
            return rate;
        }

        public String getGiftbagcode() {
            return giftbagcode;
        }

        public String getDesc() {
            return desc;
        }

        public String getAppname() {
            return appname;
        }

        public String getDate() {
            return date;
        }

        public String getCondition() {
            return condition;
        }

        public String getGiftbagname() {
            return giftbagname;
        }

        public String getIsStatus() {
            return is_status;
        }

        public String getIcon() {
            return icon;
        }
    }
}
