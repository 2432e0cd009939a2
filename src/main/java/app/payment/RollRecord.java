/*
 * Holds the fields of one voucher usage entry as text, which RollRecordAdapter shows in a row.
 */
package app.payment;

/**
 * One use of a voucher: the amount used, the product bought, the voucher number and when.
 */
public class RollRecord {
    /**
     * Kept as text as received, so the amount is never parsed or formatted here.
     */
    private String consume;
    private String productName;
    private String voucherNumber;
    private String created;

    public String getConsume() { return consume; }
    public void setConsume(String consume) { this.consume = consume; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getVoucherNumber() { return voucherNumber; }
    public void setVoucherNumber(String voucherNumber) { this.voucherNumber = voucherNumber; }
    public String getCreated() { return created; }
    public void setCreated(String created) { this.created = created; }
}
