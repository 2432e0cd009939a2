/*
 * Holds records in a sorted map and rewrites the whole file after each add, set or delete. The
 * file holds nextId, the record count, then each record's id, length and bytes in id order, and
 * openRecordStore reads that same layout back.
 */
package storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.TreeMap;

import app.ui.MIDlet;


/**
 * A named store of byte records (rms RecordStore), kept in one file in the app's files folder.
 * Record ids start at 1 and are not reused; every change is written to the file at once.
 */
public class RecordStore {
	private final File file;
	private final TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();
	private int nextId = 1;

	private RecordStore(File file) {
		this.file = file;
	}

	private static File fileOf(String name) {
		return new File(MIDlet.DEFAULT_ACTIVITY.getFilesDir(), name + ".rms");
	}

	/** Fails with FileNotFoundException when the store does not exist and create is false. */
	public static RecordStore openRecordStore(String name, boolean create) throws IOException {
		RecordStore store = new RecordStore(fileOf(name));
		// A new store is written at once, empty and with nextId 1, so a later open without create
		// finds it.
		if (!store.file.exists()) {
			if (!create) {
				throw new FileNotFoundException("no record store " + name);
			}
			store.save();
			return store;
		}
		DataInputStream in = new DataInputStream(new FileInputStream(store.file));
		try {
			// nextId comes from the file rather than from the highest id, which keeps ids from
			// being reused after deletes.
			store.nextId = in.readInt();
			for (int count = in.readInt(); count > 0; count--) {
				int id = in.readInt();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				store.records.put(id, data);
			}
		} finally {
			in.close();
		}
		return store;
	}

	public static void deleteRecordStore(String name) throws IOException {
		// File.delete returns false for any failure, and every such failure is reported as a
		// missing store.
		if (!fileOf(name).delete()) {
			throw new FileNotFoundException("no record store " + name);
		}
	}

	private void save() throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(this.file));
		try {
			out.writeInt(this.nextId);
			out.writeInt(this.records.size());
			for (Integer id : this.records.keySet()) {
				byte[] data = this.records.get(id);
				out.writeInt(id);
				out.writeInt(data.length);
				out.write(data);
			}
		} finally {
			out.close();
		}
	}

	private byte[] find(int id) throws IOException {
		byte[] data = this.records.get(id);
		if (data == null) {
			throw new IOException("invalid record id " + id);
		}
		return data;
	}

	public int addRecord(byte[] data, int offset, int length) throws IOException {
		// Ids only grow: with records 1 and 2, deleting 2 and then adding gives id 3.
		int id = this.nextId++;
		// The range is copied, so later changes to the caller's array do not reach the store.
		this.records.put(id, Arrays.copyOfRange(data, offset, offset + length));
		save();
		return id;
	}

	public byte[] getRecord(int id) throws IOException {
		// A copy is handed out for the same reason, so callers cannot change the stored bytes.
		return find(id).clone();
	}

	public void setRecord(int id, byte[] data, int offset, int length) throws IOException {
		// Checks the id first, so setRecord only replaces an existing record and never creates
		// one.
		find(id);
		this.records.put(id, Arrays.copyOfRange(data, offset, offset + length));
		save();
	}

	public void deleteRecord(int id) throws IOException {
		find(id);
		this.records.remove(id);
		save();
	}

	/** Enumerates the records present now, in id order; the filter and comparator are not used. */
	public RecordEnumerator enumerateRecords(Object filter, Object comparator, boolean keepUpdated) {
		// The ids are copied into an array, so records added or deleted later do not change the
		// walk.
		return new RecordEnumerator(this, this.records.keySet().toArray(new Integer[0]));
	}

	/** Every change is already on file, so closing only lets go of the records. */
	public void closeRecordStore() {
		this.records.clear();
	}
}
