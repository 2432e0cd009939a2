/*
 * A map that keeps insertion order. Key-to-value and key-to-position tables stay in step with
 * parallel key and value lists, so entries can be read by position. getKeys and getValues build
 * their arrays once and reuse them until the next put, remove or clear.
 */
package com.tordetix.util;

import java.util.Hashtable;
import java.util.Vector;

public class IndexedMap {
	private Hashtable map= new Hashtable();
	private Hashtable indexes= new Hashtable();
	private ObjectList keys= new ObjectList();
	private ObjectList values= new ObjectList();

	private Object[] keysCache= null;
	private Object[] valuesCache = null;

	private class ObjectList extends Vector {
		/**
		 * Copies only the first elementCount slots, so the spare capacity of the backing array is
		 * left out.
		 */
		public synchronized Object[] values() {
			int count= elementCount;
			Object[] values= new Object[count];
			System.arraycopy(elementData, 0, values, 0, count);
	 
			return values;
		}
	}

	public IndexedMap() {
		super();
	}
	
	public synchronized void clear() {
		map.clear();
		indexes.clear();
		keys.removeAllElements();
		values.removeAllElements();
		keysCache= null;
		valuesCache= null;
	}
	
	public Object get(Object key) {
		return map.get(key);
	}
	
	public Object getKey(int i) {
		return keys.elementAt(i);
	}

	public Object getValue(int i) {
		return values.elementAt(i);
	}

	public int indexOf(Object key) {
		Integer idx= (Integer) indexes.get(key);
		
		if (idx != null) {
			return idx.intValue();
		}
		else {
			return -1;
		}
	}
	
	/**
	 * The same array is returned until the next change, so a caller that writes into it alters the
	 * cache.
	 */
	public Object[] getKeys() {
		if (keysCache == null) {
			keysCache= keys.values();
		}

		return keysCache;
	}
		
	public synchronized void put(Object key, Object value) {
		// Removing first means putting an existing key again moves it to the end instead of adding
		// a duplicate.
		remove(key);
		keys.addElement(key);
		values.addElement(value);
		indexes.put(key, new Integer(keys.size()-1));
		map.put(key, value);
		keysCache= null;
		valuesCache = null;
	}

	public synchronized void remove(Object key) {
		Integer idx= (Integer) indexes.get(key);
		
		if (idx != null) {
			keys.removeElementAt(idx.intValue());
			values.removeElementAt(idx.intValue());
			map.remove(key);
			indexes.remove(key);
		
			// fix indexes...
			for (int i= idx.intValue(); i < keys.size(); i++) {
				// Every later entry moves down one place. For example, with keys A, B, C, removing
				// A sets B to 0 and C to 1.
				indexes.put(keys.elementAt(i), new Integer(i));
			}
		}
		
		keysCache= null;
		valuesCache = null;
	}

	public int size() {
		return keys.size();
	}

	public Object[] getValues() {
		if( valuesCache == null ){
			valuesCache = values.values();
		}
		
		return valuesCache;
	}
}
