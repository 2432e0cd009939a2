package account;

import android.content.Intent;

/**
 * The game's trade callback; data carries the order extras (orderId, productName, productPrice, productDesc).
 */
public interface ActivityResultListener {
    void onResult(String message, int code, Intent data);

    void onCancelled(String message, int code, Intent data);
}
