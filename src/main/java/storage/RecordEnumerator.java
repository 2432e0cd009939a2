/*
 * Steps through a fixed array of ids and reads each record from the store on demand.
 */
package storage;

import java.io.IOException;

/**
 * Walks the ids a RecordStore held when the enumeration was made (rms RecordEnumeration).
 */
public class RecordEnumerator {
	private RecordStore store;
	private final Integer[] ids;
	private int index;

	RecordEnumerator(RecordStore store, Integer[] ids) {
		this.store = store;
		this.ids = ids;
	}

	public boolean hasNextElement() {
		return this.index < this.ids.length;
	}

	/**
	 * Past the last id this throws ArrayIndexOutOfBoundsException, so check hasNextElement first.
	 */
	public int nextRecordId() {
		return this.ids[this.index++];
	}

	public byte[] nextRecord() throws IOException {
		// An id deleted after the snapshot was taken makes getRecord throw IOException.
		return this.store.getRecord(nextRecordId());
	}

	public void destroy() {
		this.store = null;
	}
}
