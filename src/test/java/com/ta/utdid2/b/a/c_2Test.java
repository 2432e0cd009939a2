/*
 * Checks that a string written with putString and commit can still be read by a new c_2 over the
 * same directory and preferences names after those shared preferences have been wiped, with
 * external storage reported as mounted.
 */
package com.ta.utdid2.b.a;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class c_2Test {
    @Test
    public void savedValueSurvivesLosingThePreferencesThroughItsFileMirror() {
        // Set before the first store is made; the survival check below relies on the value being
        // held somewhere besides the preferences.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        c_2 store = new c_2(context, ".utdid", "device", false, false);
        store.putString("UTDID", "dev-123");
        store.commit();
        assertEquals("dev-123", store.getString("UTDID"));

        // Wipes the preferences named "device" directly, so the second store can only find the
        // value somewhere else.
        context.getSharedPreferences("device", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("dev-123", new c_2(context, ".utdid", "device", false, false).getString("UTDID"));
    }
}
