/*
 * Holds a static table of countdown timers, each found by an int id from a shared GameUtil counter
 * and holding a start time, a duration and the clock it reads. create registers a timer starting
 * now, and update or createWithStart move its start. The getters measure elapsed time on the
 * timer's own clock, and purgeExpired drops timers whose time is up.
 */
package com.tordetix.util;

import java.util.Enumeration;
import java.util.Hashtable;

import game.util.GameUtil;
import game.util.Graphics;

public class ExpiringCache {
	static private Hashtable entries= new Hashtable();
	static private GameUtil counter= new GameUtil();
	private long startTime;
	private byte clockType= 0;					//0 = Graphics.gameTime(), 1 = GameUtil.now()
	private int durationMillis;


	private ExpiringCache(int ms) {
		this.durationMillis= ms;
	}
	
	/**
	 * durationMs is positive number, Graphics.gameTime() will be used as the clock,
	 * otherwise GameUtil.now() will be used as the clock
	 */
	static public int create(int durationMs) {
		ExpiringCache ce= new ExpiringCache(Math.abs(durationMs));

		// whether use game time or GameUtil time
		if(durationMs > 0 ){
			ce.clockType = 0;
			ce.startTime= Graphics.gameTime();		//uses game time
		}else{
			ce.clockType = 1;
			ce.startTime= GameUtil.now();
		}
		
		int id= counter.nextId();
		entries.put(new Integer(id), ce);
		
		return id;
	}
	
	
	/**
	 * The sign of durationMs picks the clock, and startTime must come from that same clock because
	 * update keeps it.
	 */
	static public int createWithStart(int startTime, int durationMs) {
		int id= create(durationMs);
		update(id, startTime, durationMs);
		return id;
	}
	
	/**
	 * Builds a new table of the timers still running and swaps it in. For example, start 1000,
	 * duration 500 and clock 1500 give 500, which is not below 500, so that timer is dropped.
	 */
	static public void purgeExpired() {
		long currTime;
		Enumeration enumx= entries.keys();
		Hashtable newEntries= new Hashtable();
		
		while( enumx.hasMoreElements() ){
			Object k= enumx.nextElement();
			ExpiringCache ce= (ExpiringCache) entries.get(k);
			
			if(ce.clockType == 0){
				currTime = Graphics.gameTime();
			}else{
				currTime = GameUtil.now();
			}
			
			if( (currTime - ce.startTime) < ce.durationMillis ){
				newEntries.put(k, ce);
			}
		}
		
		entries= newEntries;
	}
	
	
	/**
	 * Returns -1 for an unknown id. For example, start 1000, now 1500 and duration 2000 give
	 * 500*100/2000 = 25.
	 */
	static public int getUsedPercent(int id) {
		int result= -1;
		ExpiringCache ce= (ExpiringCache) entries.get(new Integer(id));
		long currTime;

		if( ce != null ){
			if(ce.clockType == 0){
				currTime = Graphics.gameTime();
			}else{
				currTime = GameUtil.now();
			}
			result= (int)(currTime - ce.startTime) * 100 / ce.durationMillis; 
		}
		
		return result;
	}


	/**
	 * After expiry the result keeps falling below zero.
	 */
	static public int getRemainingMillis(int id) {
		int result= -1;
		ExpiringCache ce= (ExpiringCache) entries.get(new Integer(id));
		long currTime;

		if( ce != null ){
			if(ce.clockType == 0){
				currTime = Graphics.gameTime();
				result= ce.durationMillis - (int)(currTime - ce.startTime);
			}else{
				currTime = GameUtil.now();
				result= ce.durationMillis - (int)(currTime - ce.startTime);
			}
		}
		
		return result;
	}


	/**
	 * Division truncates toward zero: 1999 ms gives 1, and -999 gives 0.
	 */
	static public int getRemainingSeconds(int id) {
		int result= -1;
		ExpiringCache ce= (ExpiringCache) entries.get(new Integer(id));
		long currTime;
		if( ce != null ){
			if(ce.clockType == 0){
				currTime = Graphics.gameTime();
				result= (ce.durationMillis - (int)(currTime - ce.startTime)) / 1000;
			}else{
				currTime = GameUtil.now();
				result= (ce.durationMillis - (int)(currTime - ce.startTime)) / 1000;
			}
		}
		
		return result;
	}


	static public void clear() {
		entries.clear();
	}


	static public void remove(int id) {
		entries.remove(new Integer(id));
	}


	/**
	 * Keeps the clock chosen at creation; unknown ids are ignored.
	 */
	static public void update(int id, int startTime, int durationMs) {
		ExpiringCache ce= (ExpiringCache) entries.get(new Integer(id));
		
		if( ce != null ){
			ce.startTime= startTime;
			ce.durationMillis= Math.abs(durationMs);
		}
	}
}
