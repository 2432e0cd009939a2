package app.payment;

/**
 * Stand-in for the card-pay plugin's card query parameters (the plugin can't be had).
 */
public class QueryRequest {
}
