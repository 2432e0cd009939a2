/*
 * Plain holder for three strings, key, value and type, which are null until set.
 */
package app.payment;

public class PayInfo2
{
    public String key;
    public String value;
    public String type;

}
