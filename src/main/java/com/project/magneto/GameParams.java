/*
 * Holds the game's tuning values in one shared map, loaded from magnet_data.json in local storage
 * on top of built-in defaults. getInstance creates the single instance on first use, and creating
 * it loads the file. Values pass through plainValue on load and on put, so they are stored as Long
 * or Boolean. getInt and getBoolean read them, and saveToFile writes the whole map back. All reads
 * and writes through the instance are synchronized on it.
 */
package com.project.magneto;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GameParams
{
	private static final String CONFIG_FILE = "magnet_data.json";

	private static GameParams instance = null;
	
	private Json json;
	
	HashMap<String, Object> configMap = new HashMap<String, Object>();
	
	protected GameParams()
	{
		loadFromFile();
	}
	
	public static GameParams getInstance()
	{
		if(instance == null)
		{
			synchronized (GameParams.class)
			{
				if(instance == null)
				{	
					instance = new GameParams();
				}
			}
		}
		return instance;
	}
	
	public synchronized void loadFromFile()
	{
		try
		{
			FileHandle fh = Gdx.files.local(CONFIG_FILE);
			
			json = new Json();
			
			// Any failure here, such as a missing file or bad JSON, goes to the catch below.
			HashMap<String, Object> loaded = json.fromJson(HashMap.class, fh);
			// Keys missing from an older file keep their defaults, so getInt never reads null.
			setDefaults();
			configMap.putAll(loaded);
			for(Map.Entry<String, Object> entry : configMap.entrySet())
			{
				entry.setValue(plainValue(entry.getValue()));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Falls back to the defaults and writes them out, so the next start finds a readable
			// file.
			setDefaults();
			saveToFile();
		}
	}
	
	public synchronized void saveToFile()
	{
		try
		{
			json = new Json();
			// With no class tags, the file holds only the keys and their values.
			json.setTypeName(null);
			json.setUsePrototypes(false);
			json.setIgnoreUnknownFields(true);	
			json.setOutputType(JsonWriter.OutputType.json);
	
			json.toJson(configMap, HashMap.class, Gdx.files.local(CONFIG_FILE));
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public synchronized Integer getInt(String key)
	{	
		Integer integer;
		
		// A JsonValue is read as its first child's long. One with no children throws
		// IllegalArgumentException and is read as its own long.
		if(configMap.get(key) instanceof JsonValue)
		{
			JsonValue jv = (JsonValue) configMap.get(key);
			jv.setType(JsonValue.ValueType.longValue);
			try
			{
				integer = (int) jv.getLong(0);
			}
			catch (IllegalArgumentException e)
			{
				integer = (int) jv.asLong();
			}
		}
		else
		{
			try
			{
				// Any other value must be a Long. A Boolean, for example, prints its trace and
				// reads as 0.
				integer = ((Long) configMap.get(key)).intValue();
			}
			catch (ClassCastException e)
			{
				e.printStackTrace();
				integer = 0;
			}
		}
		
		return integer;
	}
	
	public synchronized Boolean getBoolean(String key)
	{
		Boolean b;
		
		// A missing key or a value that is not a Boolean reads as true.
		if(configMap.get(key) != null)
		{
			if(configMap.get(key) instanceof JsonValue)
			{
				JsonValue jv = (JsonValue) configMap.get(key);
				jv.setType(JsonValue.ValueType.booleanValue);
				try
				{
					b = jv.getBoolean(0);
				}
				catch (IllegalArgumentException e)
				{
					b =  jv.asBoolean();
				}
			}
			else
			{
				try
				{
					b = (Boolean) configMap.get(key);
				}
				catch (ClassCastException e)
				{
					e.printStackTrace();
					b = true;
				}
			}
		}
		else
			b = true;
		
		return b;
	}
	
	public synchronized void put(String key, Object value)
	{
		configMap.put(key, plainValue(value));
	}
	
	/**
	 * Values come in as the Long and Boolean the defaults use, so the map saves and loads again
	 * unchanged. A JsonValue, such as a saved {"value":213} read back or a number from the Debug
	 * Controller, becomes its plain value.
	 */
	private Object plainValue(Object value)
	{
		if(value instanceof JsonValue)
		{
			JsonValue jv = (JsonValue) value;
			if(jv.has("value"))
			{
				jv = jv.get("value");
			}
			// For example, {"value":213} and a bare 213 both become Long 213, and true stays
			// Boolean true.
			return jv.isBoolean() ? (Object) jv.asBoolean() : (Object) jv.asLong();
		}
		return value;
	}
	
	private void setDefaults()
	{
		// The map object is replaced, not cleared, so a map or key set fetched earlier through
		// getConfigMap or getConfigKeys no longer tracks the live values.
		configMap = new HashMap<String, Object>();
		
		configMap.put("moving_box_min_gap", new Long(112L));
		configMap.put("moving_box_max_gap", new Long(296L));
		configMap.put("moving_box_min_speed", new Long(153L));
		configMap.put("moving_box_max_speed", new Long(277L));
		configMap.put("stuck_box_min_gap", new Long(80L));
		configMap.put("stuck_box_max_gap", new Long(248L));
		configMap.put("stuck_box_min_speed", new Long(66L));
		configMap.put("stuck_box_max_speed", new Long(177L));
		configMap.put("solid_obstacle_min_gap", new Long(25L));
		configMap.put("solid_obstacle_max_gap", new Long(196L));
		configMap.put("portal_tube_min_gap", new Long(220L));
		configMap.put("portal_tube_max_gap", new Long(392L));
		configMap.put("portal_tube_min_speed", new Long(33L));
		configMap.put("portal_tube_max_speed", new Long(203L));
		configMap.put("speed", new Long(213L));
		configMap.put("advertising_zone_spawn_rate", new Long(10L));
		configMap.put("advertising_zone_dice_sides", new Long(10L));		
		configMap.put("spawn_moving_box", new Boolean(true));
		configMap.put("spawn_stuck_box", new Boolean(true));
		configMap.put("spawn_pipe", new Boolean(true));
		configMap.put("spawn_steel_beam", new Boolean(true));
		configMap.put("spawn_portal_tube", new Boolean(true));
		configMap.put("spawn_advertising_zone", new Boolean(true));
	}

	public Set<String> getConfigKeys()
	{
		// Returns the live key set, not a copy.
		return configMap.keySet();
	}
	
	public Map<String, Object> getConfigMap()
	{
		// Returns the live map. Writes made through it skip plainValue and the lock.
		return configMap;
	}
	
}
