/*
 * Builds location fixes from a sentence with a checksum suffix and checks that the fix is valid,
 * with its parsed latitude and longitude, only when that suffix matches.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LocationFixTest {
    @Test
    public void parsesASentenceWhoseChecksumMatches() {
        // The other constructor arguments are null, so the result depends only on the sentence
        // text.
        LocationFix fix = new LocationFix(null, null, null, "$BDLOC,1,7,x,y,39.9042,116.4074,A*18");
        assertTrue(fix.isValid());
        assertEquals(39.9042, fix.getLatitude(), 1e-9);
        assertEquals(116.4074, fix.getLongitude(), 1e-9);

        // The same sentence with its checksum suffix raised by one must be rejected, so validity
        // depends on the checksum and not only on the fields parsing.
        assertFalse(new LocationFix(null, null, null, "$BDLOC,1,7,x,y,39.9042,116.4074,A*19").isValid());
    }
}
