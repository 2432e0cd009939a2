/*
 * Builds a PayPageView from a page flag and the data store it is given.
 */
package app.payment;

import page.PayPageView;

public interface PageFactory {
    
    PayPageView create(int pageFlag, KeyValueStore data);
}
