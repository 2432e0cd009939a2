/*
 * Keeps one Quest per id in a static table, so repeated finds share the same state.
 */
package quest;

import java.util.Hashtable;

/** A quest by id; state 0 none, 1 taken, 2 done. An NPC tied to a quest shows while it is taken. */
public class Quest {

	private static final Hashtable quests = new Hashtable();
	public final int id;
	public byte state;

	private Quest(int id) {
		this.id = id;
	}

	/**
	 * Returns null for an unknown id unless create is true, in which case it adds a quest with
	 * state 0.
	 */
	public static Quest find(int id, boolean create) {
		Quest quest = (Quest) quests.get(new Integer(id));
		if (quest == null && create) {
			quest = new Quest(id);
			quests.put(new Integer(id), quest);
		}
		return quest;
	}
}
