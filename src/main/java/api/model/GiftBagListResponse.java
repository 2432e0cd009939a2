/*
 * Holds a gift bag list reply: an int status field, a message and a list of gift bag items. Items
 * carry ids, name, rate, description, type, payment fields, counts and code as strings, with
 * status as the only int; getters return fields unchanged.
 */
package api.model;

import java.io.Serializable;
import java.util.List;

public class GiftBagListResponse implements Serializable {
    public int xsta;
    public String message;
    public List<GiftBagItem> list;

    public List<GiftBagItem> getList() {
        return list;
    }

    public static class GiftBagItem implements Serializable {
        public String id;
        public String gbcodeid;
        public String name;
        public String rate;
        public String desc;
        public String type;
        public String pay_amount;
        public String pay_type;
        /**
         * The only int field of the item, so getIsStatus can be compared numerically without
         * parsing.
         */
        public int is_status;
        public String lowertime;
        public String appid;
        /**
         * Counts are kept as strings and are not parsed here.
         */
        public String num;
        public String getnum;
        public String giftbagcode;

        public String getDesc() {
            return desc;
        }

        public String getRate() {
            return rate;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getGbcodeid() {
            return gbcodeid;
        }

        public int getIsStatus() {
            return is_status;
        }

        public String getAppid() {
            return appid;
        }

        public String getGiftbagcode() {
            return giftbagcode;
        }
    }
}
