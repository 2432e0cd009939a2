/*
 * Pairs a group header with an Info for a sectioned record list. The header and info fields are
 * public and can be replaced after construction, while an Info's values are fixed when it is
 * built.
 */
package app.payment;

/**
 * One row of the charge or pay record: the header it is grouped under (the charge type) and
 * the record itself.
 */
public class ChargeRecord {
    public String header;
    public Info info;

    public ChargeRecord(String header, Info info) {
        this.header = header;
        this.info = info;
    }

    /** A charge or payment: its date, time, amount, kind, order number and the group it is listed in. */
    public static class Info {
        /**
         * All six values are final and kept as the strings given; nothing here parses or checks
         * them.
         */
        private final String groupName;
        private final String date;
        private final String chargeTime;
        private final String chargeSum;
        private final String chargeType;
        private final String orderNo;

        /**
         * Since every argument is a string, swapping two still compiles. Keep the order groupName,
         * date, time, sum, type, order number.
         */
        public Info(String groupName, String date, String chargeTime, String chargeSum, String chargeType,
                    String orderNo) {
            this.groupName = groupName;
            this.date = date;
            this.chargeTime = chargeTime;
            this.chargeSum = chargeSum;
            this.chargeType = chargeType;
            this.orderNo = orderNo;
        }

        public String getGroupName() { return groupName; }
        public String getDate() { return date; }
        public String getChargeTime() { return chargeTime; }
        public String getChargeSum() { return chargeSum; }
        public String getChargeType() { return chargeType; }
        public String getOrderNo() { return orderNo; }
    }
}
