/*
 * Runs one RecordStore named "save" through its life under Robolectric: opening without create
 * fails while it is absent, ids start at 1 and grow by one, a replace and a delete outlast closing
 * and reopening, and after the store is deleted, opening without create fails again.
 */
package storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.IOException;

import app.ui.MIDlet;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {
	@Test
	public void keepsRecordsAcrossReopeningAndRefusesAMissingStore() throws IOException {
		MIDlet.DEFAULT_ACTIVITY = Robolectric.buildActivity(Activity.class).get();
		try {
			RecordStore.openRecordStore("save", false);
			fail("a missing store opened without create");
		} catch (IOException expected) {
		}
		RecordStore store = RecordStore.openRecordStore("save", true);
		// Only offset 1, length 2 is stored, so record 1 holds {1, 2} and the 9s never reach the
		// store.
		assertEquals(1, store.addRecord(new byte[] { 9, 1, 2, 9 }, 1, 2));
		assertEquals(2, store.addRecord(new byte[] { 3 }, 0, 1));
		assertEquals(3, store.addRecord(new byte[] { 4 }, 0, 1));
		store.setRecord(2, new byte[] { 5, 6 }, 0, 2);
		store.deleteRecord(1);
		store.closeRecordStore();

		store = RecordStore.openRecordStore("save", false);
		RecordEnumerator records = store.enumerateRecords(null, null, false);
		// Each call moves the enumeration on by one: the deleted id 1 is skipped, so it gives id
		// 2, and then nextRecord gives record 3's {4}.
		assertEquals(2, records.nextRecordId());
		assertArrayEquals(new byte[] { 4 }, records.nextRecord());
		assertFalse(records.hasNextElement());
		assertArrayEquals(new byte[] { 5, 6 }, store.getRecord(2));
		// Ids are not reused: after three adds and a delete, the reopened store gives 4, not 1.
		assertEquals(4, store.addRecord(new byte[0], 0, 0));
		try {
			store.getRecord(1);
			fail("a deleted record read back");
		} catch (IOException expected) {
		}
		RecordStore.deleteRecordStore("save");
		try {
			RecordStore.openRecordStore("save", false);
			fail("a deleted store opened without create");
		} catch (IOException expected) {
		}
	}
}
