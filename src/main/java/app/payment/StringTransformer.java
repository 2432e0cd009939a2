/*
 * Single-method contract that maps one string to another.
 */
package app.payment;

public abstract interface StringTransformer
{
    public abstract String transform(String paramString);
}
