/*
 * Serializable data holder for a coupon reply, nesting a CouponData with one CouponInfo summary
 * and a list of CouponDetail entries, all exposed through public fields and getters.
 */
package app.coupon;

import java.io.Serializable;
import java.util.List;

public class CouponResponse implements Serializable {

    public CouponData data;

    public CouponData getData() {
        return data;
    }

    public String message;
    /**
     * Result status of the reply, returned by getResultStatus.
     */
    public int xsta;


    public int getResultStatus() {
        return this.xsta;
    }


    public static class CouponData implements Serializable {

        public CouponInfo coupon_info;
        public List<CouponDetail> list;

        public CouponInfo getCouponInfo() {
            return coupon_info;
        }

        public List<CouponDetail> getList() {
            return list;
        }

        public static class CouponInfo implements Serializable {

            public String id;
            public String status;

            public String getStatus() {
                return status;
            }

            public String getValue() {
                return value;
            }

            public String value;
        }

        public static class CouponDetail implements Serializable {

            public String coupon;

            public String getCoupon() {
                return coupon;
            }

            /**
             * isClick is the only field here with a setter, and it starts false.
             */
            public void setClick(boolean click) {
                isClick = click;
            }

            public boolean isClick = false;

            public String getDate() {
                return date;
            }

            public String getDesc() {
                return desc;
            }

            public String getId() {
                return id;
            }

            public String getStatus() {
                return status;
            }

            public boolean isClick() {
                return isClick;
            }

            public String date;
            public String desc;
            public String id;
            public String status;

        }


    }
}
