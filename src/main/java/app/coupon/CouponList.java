/*
 * Serializable data holder for a coupon list reply: a status code, a message and the coupon items,
 * each with an amount, a title and a selected flag.
 */
package app.coupon;

import java.io.Serializable;
import java.util.List;

public class CouponList implements Serializable {


    public List<CouponItem> data;
    public String msg;
    public int status;

    public List<CouponItem> getData() {
        return data;
    }


    public static class CouponItem implements Serializable {
        public double amount;
        public String title;
        public boolean selected;

        public double getAmount() {
            return amount;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
