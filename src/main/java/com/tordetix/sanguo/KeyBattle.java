/*
 * Holds the map's targeting settings as plain static fields that other code reads and writes
 * directly. Each one starts at 0 or false until it is set.
 */
package com.tordetix.sanguo;

/**
 * Target-picking settings of the map: how much nearer than its distance each kind of unit
 * counts when targets are sorted (range) and when they are hit-tested (hit range), and whether
 * any unit may be attacked.
 */
public class KeyBattle {

	public static int playerRange;
	public static int playerHitRange;
	public static int playerFrozenRange;
	public static int playerFrozenHitRange;
	public static int teamRange;
	public static int teamHitRange;
	public static int npcRange;
	public static int npcHitRange;
	public static int npcFrozenRange;
	public static int npcFrozenHitRange;
	public static boolean freeAttack;

	/**
	 * Reads the same public freeAttack flag; no setter is declared.
	 */
	public static boolean isFreeAttack() {
		return freeAttack;
	}
}
