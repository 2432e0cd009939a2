/*
 * Saves a user through UserInfo and reads the raw shared preferences back, checking that each
 * stored value is encoded with ValueEncoder and not kept in plain text. Fields the test never set
 * still get stored defaults. Cleaning the user afterwards overwrites the stored values with empty
 * strings instead of removing the keys.
 */
package app.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.payment.ValueEncoder;
import solnefen.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    @Test
    public void savedUserReadsBackFromThePreferencesAndCleanBlanksIt() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsStore.instance = null; // the store of an earlier test's application
        UserInfo user = new UserInfo();
        user.setUid("1001");
        user.setName("赵云");
        user.setPass("pw");
        user.setUserType(UserInfo.USER_TYPE_NORMAL);
        // saveUser takes the user to store as an argument instead of saving the receiver, so the
        // same object is passed twice here.
        user.saveUser(context, user);

        SharedPreferences prefs = context.getSharedPreferences("payment_perference", 0);
        // The raw stored name must differ from the plain name, which shows an encoding step
        // happens before writing.
        assertNotEquals("赵云", prefs.getString("name", null));
        assertEquals("赵云", ValueEncoder.decode(prefs.getString("name", null)));
        assertEquals("1001", ValueEncoder.decode(prefs.getString("uid", null)));
        assertEquals("normal", ValueEncoder.decode(prefs.getString("userType", null)));
        // loginTime and session_id were never set, yet both are stored: the encoded defaults
        // decode to "0" and to an empty string.
        assertEquals("0", ValueEncoder.decode(prefs.getString("loginTime", null)));
        assertEquals("", ValueEncoder.decode(prefs.getString("session_id", null)));

        user.cleanUser(context, user);
        // The raw value is an empty string and not null, so cleanUser writes blanks over the keys
        // instead of removing them.
        assertEquals("", prefs.getString("name", null));
    }
}
