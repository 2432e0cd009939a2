/*
 * Parses a gift list and a user profile from JSON objects and checks their getters, including how
 * the profile masks phone, name and identity numbers.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class ResponseBeansTest {
    @Test
    public void giftListAndProfileParseFromJsonObjects() throws Exception {
        ApkGiftList gifts = new ApkGiftList(new JSONObject("{\"apkid\":\"12\",\"apkname\":\"Sanguo\",\"list\":["
                + "{\"gbid\":\"5\",\"giftname\":\"Starter\",\"code_id\":\"9\",\"code\":\"ABC\",\"status\":\"1\"},7]}"));
        assertEquals("Sanguo", gifts.getApkName());
        // The bare 7 in list is not a gift object and is skipped, leaving one gift.
        assertEquals(1, gifts.getGifts().size());
        assertEquals("ABC", gifts.getGifts().get(0).getCode());

        UserInfo profile = new UserInfo(new JSONObject("{\"uid\":\"3\",\"phone\":\"13812345678\","
                + "\"cname\":\"赵子龙\",\"cidentity\":\"110101199001011234\",\"isAuthenticated\":\"true\"}"));
        // Masking keeps the first 3 and last 4 phone digits, the first and last characters of the
        // name, and the first 4 and last 4 of the 18-character identity, starring the rest.
        assertEquals("138****5678", profile.getMaskedPhone());
        assertEquals("赵*龙", profile.getMaskedName());
        assertEquals("1101**********1234", profile.getMaskedIdentity());
        // The string "true" reads as a boolean true.
        assertTrue(profile.isAuthenticated());
    }
}
