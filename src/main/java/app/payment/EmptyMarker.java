/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package app.payment;

public class EmptyMarker {
}
