/*
 * Keeps a record per game run in a TreeMap, keyed by a Long and holding a HashMap of counter names
 * to Integer values, and persists it as JSON in a fixed file. save encodes each record as its own
 * JSON string, then writes a map of those strings. load reverses both steps, parsing the keys back
 * into Long. The getters total one counter over every stored run. Read and write errors are
 * printed and swallowed, so callers never see an exception.
 */
package com.elnonex.submarinejack;

import com.badlogic.gdx.utils.Json;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public final class ScoreStore {
	/**
	 * A TreeMap sorted by its Long keys, so iteration runs in ascending key order.
	 */
	private TreeMap scores;
	private int totalPoints = 0;
	private int recordCount = 0;
	private int recordTotal = 0;
	private int distanceTravelled = 0;
	private int reefCrashes = 0;
	private int trashCollected = 0;
	private int chestsCollected = 0;
	private int minesDestroyed = 0;
	private int minesHit = 0;
	private int torpedoesLaunched = 0;
	private int torpedoesOnTarget = 0;
	private int torpedoesAvoided = 0;
	private int torpedoHitsReceived = 0;
	private int subsLost = 0;
	private int subsSunk = 0;
	private boolean loaded = false;
	private boolean saved = false;
	private boolean reading = false;
	private boolean writing = false;
	private boolean ready = false;
	private boolean valid = false;
	private boolean locked = false;
	private boolean pending = false;
	private boolean cached = false;
	private boolean initialized = false;
	private boolean closed = false;
	private boolean opened = false;
	
	public ScoreStore() {
		// If load fails before it builds a map, scores stays null and is replaced by an empty map
		// below. This keeps the getters from running into a null map.
		load();
		if (scores == null) {
			scores = new TreeMap();
		}
		recordCount = scores.size();
	}
	
	public ScoreStore(byte x) {
		if (scores == null)
			load();
		if (scores == null)
			scores = new TreeMap();
		recordCount = scores.size();
	}
	
	public final void save(){
		try {
			// CREATE A JSON PARSER
		    Json json = new Json();
			
			// AND A TEMPORARY CONTAINER FOR IT
		    	HashMap map = new HashMap();
		    	
			   // The cast below throws ClassCastException for any key that is not a Long; the
			   // generic catch handles it, and nothing is written.
			   Set set = scores.keySet();
				Iterator i = set.iterator();
				// RUN ALL THE KEYS
				while (i.hasNext()){  
				    Long key = (Long) i.next();
				    // Each record becomes a JSON string, so the outer map holds only strings, and
				    // load can parse them one by one.
				    map.put(key, json.toJson(scores.get(key), HashMap.class));
				}				
					
				// WRITE THE OBJECT NOT THE TREEMAP
				String s = json.toJson(map,HashMap.class);
				
				// SAVE OFF OUR RECORDS
				File f = new  File("/data/data/com.elnonex.submarinejack/gameData");
				FileWriter fwrite = new FileWriter(f);
				fwrite.write(s);
				fwrite.close();
			
		    } catch (IOException e) {
		    	e.printStackTrace();
		    	System.out.println("Exception in writing:" + e.getMessage());
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	System.out.println("Exception in  writing:" + e.getMessage());
		    }
		
	}

	public final void load() {
	    Json json_parser = new Json();
		try {
			FileReader fread = new FileReader("/data/data/com.elnonex.submarinejack/gameData");
			// The result of ready() is not used; the file is parsed once.
			fread.ready();
			// JSON object keys come back as strings, which is why each key is parsed with
			// Long.parseLong below.
			HashMap aMap = json_parser.fromJson(HashMap.class,fread);
			// The old map is replaced only after the file has parsed. If a later entry fails,
			// scores keeps the entries added before it.
			scores = new TreeMap();
			Set  s = aMap.keySet();
			String tmpJsonString;
			for (Iterator iterator = s.iterator(); iterator.hasNext();) {
				String strKey = (String) iterator.next();
				tmpJsonString = (String) aMap.get(strKey);
				if (tmpJsonString != null && tmpJsonString !=""){
					// Integer is passed as the value type so that counters come back as Integer,
					// which the getters' casts require.
					HashMap tmpMap = json_parser.fromJson(HashMap.class,Integer.class,tmpJsonString);
					// A key that is not numeric throws NumberFormatException, and the generic
					// catch below handles it.
					Long key = Long.parseLong(strKey);
					scores.put(key, tmpMap);
				}
			}
			fread.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Exception in  reading:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception in  reading:" + e.getMessage());
		}
		
	}

	public final int getTotalPoints() {
		// Recomputed from zero on each call, so repeated calls do not add up. A run without the
		// key adds 0; the null check keeps a missing key from being unboxed and throwing. Example:
		// runs {totalPoints:5} and {} give 5. The sum wraps past Integer.MAX_VALUE, as int
		// arithmetic does.
		totalPoints = 0;
		for (Iterator<Long> i = scores.keySet().iterator(); i.hasNext();) {
			HashMap run = (HashMap) scores.get(i.next());
			totalPoints += run.get("totalPoints") !=null?(Integer) run.get("totalPoints"):0; 
		}
		
		return totalPoints;
	}
	
	public final int getRecordCount() {
		recordCount = scores.size();
		return recordCount;
	}
	
	/**
	 * Returns the live map, not a copy, so callers can put records straight into it before save.
	 */
	public final TreeMap getScores() {
		return scores;
	}

	public final int getDistanceTravelled() {
		distanceTravelled = 0;
		for (Iterator<Long> i = scores.keySet().iterator(); i.hasNext();) {
			HashMap run = (HashMap) scores.get(i.next());
			distanceTravelled += run.get("distanceTravelled") !=null?(Integer) run.get("distanceTravelled"):0; 
		}
		return distanceTravelled;
	}

	public final int getReefCrashes() {
		reefCrashes = 0;
		for (Iterator<Long> i = scores.keySet().iterator(); i.hasNext();) {
			HashMap run = (HashMap) scores.get(i.next());
			reefCrashes += run.get("reefCrashes") !=null?(Integer) run.get("reefCrashes"):0; 
		}
		return reefCrashes;
	}

	public final int getTrashCollected() {
		trashCollected = 0;
		for (Iterator<Long> i = scores.keySet().iterator(); i.hasNext();) {
			HashMap run = (HashMap) scores.get(i.next());
			trashCollected += run.get("trashCollected") !=null?(Integer) run.get("trashCollected"):0; 
		}
		return trashCollected;
	}
	
	public final int getMinesDestroyed() {
		minesDestroyed = 0;
		for (Iterator<Long> i = scores.keySet().iterator(); i.hasNext();) {
			HashMap run = (HashMap) scores.get(i.next());
			minesDestroyed += run.get("minesDestroyed") !=null?(Integer) run.get("minesDestroyed"):0; 
		}
		return minesDestroyed;
	}

	public final int getMinesHit() {
		minesHit = 0;
		for (Iterator<Long> i = scores.keySet().iterator(); i.hasNext();) {
			HashMap run = (HashMap) scores.get(i.next());
			minesHit += run.get("minesHit") !=null?(Integer) run.get("minesHit"):0; 
		}
		return minesHit;
	}
	public final int getTorpedoesLaunched () {
		torpedoesLaunched = 0;
		for (Iterator<Long> i = scores.keySet().iterator(); i.hasNext();) {
			HashMap run = (HashMap) scores.get(i.next());
			torpedoesLaunched += run.get("torpedoesLaunched") !=null?(Integer) run.get("torpedoesLaunched"):0; 
		}
		return torpedoesLaunched;
	}

	public final int getTorpedoesOnTarget() {
		torpedoesOnTarget = 0;
		for (Iterator<Long> i = scores.keySet().iterator(); i.hasNext();) {
			HashMap run = (HashMap) scores.get(i.next());
			torpedoesOnTarget += run.get("torpedoesOnTarget") !=null?(Integer) run.get("torpedoesOnTarget"):0; 
		}
		return torpedoesOnTarget;
	}

	public final int getTorpedoesAvoided() {
		torpedoesAvoided = 0;
		for (Iterator<Long> i = scores.keySet().iterator(); i.hasNext();) {
			HashMap run = (HashMap) scores.get(i.next());
			torpedoesAvoided += run.get("torpedoesAvoided") !=null?(Integer) run.get("torpedoesAvoided"):0; 
		}
		return torpedoesAvoided;
	}

	public final int getTorpedoHitsReceived() {
		torpedoHitsReceived = 0;
		for (Iterator<Long> i = scores.keySet().iterator(); i.hasNext();) {
			HashMap run = (HashMap) scores.get(i.next());
			torpedoHitsReceived += run.get("torpedoHitsReceived") !=null?(Integer) run.get("torpedoHitsReceived"):0;
		}
		return torpedoHitsReceived;
	}

	public final int getSubsLost() {
		subsLost = 0;
		for (Iterator<Long> i = scores.keySet().iterator(); i.hasNext();) {
			HashMap run = (HashMap) scores.get(i.next());
			subsLost += run.get("subsLost") !=null?(Integer) run.get("subsLost"):0;
		}
		return subsLost;
	}

	public final int getSubsSunk() {
		subsSunk = 0;
		for (Iterator<Long> i = scores.keySet().iterator(); i.hasNext();) {
			HashMap run = (HashMap) scores.get(i.next());
			// The containsKey test gives the same result as the null check alone; a missing key
			// adds 0.
			subsSunk += run.containsKey("subsSunk") && run.get("subsSunk") !=null?(Integer) run.get("subsSunk"):0;
		}
		return subsSunk;
	}

}
