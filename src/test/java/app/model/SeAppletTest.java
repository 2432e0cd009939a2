package app.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeAppletTest {
    @Test
    public void creatorRebuildsTheFieldsFromAParcel() {
        SeApplet applet = new SeApplet();
        applet.name = "zhao";
        applet.uid = "1001";
        applet.flag = 3;
        applet.upass = "secret";
        Parcel parcel = Parcel.obtain();
        applet.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        SeApplet copy = SeApplet.CREATOR.createFromParcel(parcel);
        assertEquals("zhao", copy.getName());
        assertEquals("1001", copy.uid);
        assertEquals(3, copy.flag);
        assertEquals("secret", copy.upass);
        assertEquals(2, SeApplet.CREATOR.newArray(2).length);
        parcel.recycle();
    }
}
