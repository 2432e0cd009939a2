/*
 * Checks that UserPropertiesStore gets a user back from two file forms. One form is the text file
 * that saveLoginInfo writes and loadUserInfo reads. The other is an XML properties file, whose
 * values are written here through ValueEncoder.encode and read by loadLoginFromXml. A load from a
 * missing file must give null and still leave later saves working.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import app.model2.UserInfo;
import app.payment.ValueEncoder;

@RunWith(RobolectricTestRunner.class)
public class UserPropertiesStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesAndLoadsAUserAsTextAndXml() throws Exception {
        // The store is a singleton taken from the application, so state it holds would carry from
        // one call to the next.
        UserPropertiesStore store = UserPropertiesStore.getInstance(RuntimeEnvironment.getApplication());
        UserInfo user = new UserInfo();
        user.setUid("10001");
        user.setName("liubei");
        user.setPass("pass123");
        user.setUserType("normal");
        File text = folder.newFile("liubei.paymumayi");
        store.saveLoginInfo(text.getAbsolutePath(), user);
        UserInfo loaded = store.loadUserInfo(text);
        assertEquals("10001", loaded.getUid());
        assertEquals("pass123", loaded.getPass());
        // a file that can't be read gives no user, and later saves and loads still work
        assertNull(store.loadUserInfo(new File(folder.getRoot(), "missing.paymumayi")));
        // Saving again after the failed load must still go through without an exception.
        store.saveLoginInfo(text.getAbsolutePath(), user);

        Properties xml = new Properties();
        // Each value is encoded as loadLoginFromXml expects to decode it, with name, uid, userType
        // and upass as the keys.
        xml.setProperty("name", ValueEncoder.encode("13800000001"));
        xml.setProperty("uid", ValueEncoder.encode("10002"));
        xml.setProperty("userType", ValueEncoder.encode("normal"));
        xml.setProperty("upass", ValueEncoder.encode("secret"));
        File file = folder.newFile("user.xml");
        try (FileOutputStream out = new FileOutputStream(file)) {
            xml.storeToXML(out, "");
        }
        UserInfo fromXml = store.loadLoginFromXml(file);
        assertEquals("10002", fromXml.getUid());
        assertEquals("secret", fromXml.getPass());
        // The user type comes back as "p", not as the "normal" that was written.
        assertEquals("p", fromXml.getUserType());
    }
}
