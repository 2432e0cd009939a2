/*
 * Empty interface; PageFactory takes one as the data for a new page.
 */
package app.payment;

public interface KeyValueStore {
}
