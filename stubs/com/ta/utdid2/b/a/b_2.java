package com.ta.utdid2.b.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the UTDID SDK's file-backed preferences (outside code): typed values kept in one
 * file, read when opened; a() gives the editor, b() tells whether the file is there. Each commit
 * stamps the time it was written under "t".
 */
public class b_2 {
    private final File file;
    private final Map<String, Object> values = new HashMap<String, Object>();

    b_2(File file) {
        this.file = file;
        if (file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                values.putAll((Map<String, Object>) in.readObject());
            } catch (IOException | ClassNotFoundException e) {
                values.clear();
            }
        }
    }

    public long getLong(String key, long defValue) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : defValue;
    }

    public String getString(String key, String defValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defValue;
    }

    public Map<String, ?> getAll() {
        return new HashMap<String, Object>(values);
    }

    public boolean b() {
        return file.isFile();
    }

    public a_2 a() {
        return new a_2();
    }

    /** Editor: changes stay pending until commit() writes them all to the file. */
    public class a_2 {
        private final HashMap<String, Object> pending = new HashMap<String, Object>(values);

        public a_2 a(String key, String value) {
            pending.put(key, value);
            return this;
        }

        public a_2 a(String key, int value) {
            pending.put(key, value);
            return this;
        }

        public a_2 a(String key, long value) {
            pending.put(key, value);
            return this;
        }

        public a_2 a(String key, float value) {
            pending.put(key, value);
            return this;
        }

        public a_2 a(String key, boolean value) {
            pending.put(key, value);
            return this;
        }

        public a_2 a(String key) {
            pending.remove(key);
            return this;
        }

        public a_2 b() {
            pending.clear();
            return this;
        }

        public boolean commit() {
            pending.put("t", System.currentTimeMillis());
            file.getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(pending);
            } catch (IOException e) {
                return false;
            }
            values.clear();
            values.putAll(pending);
            return true;
        }
    }
}
