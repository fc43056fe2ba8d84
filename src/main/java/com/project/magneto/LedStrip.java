/*
 * Steps a row of Leds through a table of on/off patterns over time. Each entry of intervals sets
 * how long one step of a cycle lasts, and in states[row][led] any value above 0 lights that led.
 * animate adds the elapsed time, picks the row for that time and switches every Led that row
 * covers.
 */
package com.project.magneto;

import java.util.ArrayList;

public class LedStrip
{
	private float stateTime;
	private float[] intervals;
	private int[][] states;
	
	private float intervalsSum;
	private float[] intervalHelper;
	
	private ArrayList<Led> ledStrip;
	
	public LedStrip(float[] intervals, int[][] states)
	{
		this.intervals = intervals;
		this.states = states;
		this.ledStrip = new ArrayList<Led>();
		this.intervalsSum = 0;
		// intervalHelper holds the running sums: intervals {0.5, 1} give {0.5, 1.5} and a total of
		// 1.5.
		this.intervalHelper = new float[intervals.length];
		for(int i = 0; i < intervals.length; i++)
		{
			intervalsSum += intervals[i];
			intervalHelper[i] = 0;
			for(int j = 0; j <= i; j++)
			{
				intervalHelper[i] += intervals[j];
			}
		}
		reset();
	}
	
	public LedStrip(float interval, int[][] states)
	{
		// With a single interval, every row lasts that long.
		this(new float[]{interval}, states);
	}
	
	public void addLed(Led led)
	{
		ledStrip.add(led);
	}
	
	public void animate(float deltaTime)
	{
		stateTime += deltaTime;
		int intervalIndex = 0;
		float cycleTime = stateTime % intervalsSum;
		
		for(int i = 0; i < intervals.length; i++)
		{
			if(cycleTime < intervalHelper[i])
			{
				intervalIndex = i;
				break;
			}
		}
		
		// Rows advance once per interval and wrap around the table. With intervals {0.5, 1}, 4
		// rows and stateTime 2.0, the cycle is 1 and the cycle time 0.5 falls in interval 1, so
		// the row is (1*2+1)%4 = 3.
		int stateIndex = (((int)Math.floor(stateTime / intervalsSum)) * intervals.length + intervalIndex) % states.length;
		for(int i = 0; i < states[stateIndex].length; i++)
		{
			// Row entries beyond the strip's size or at null Leds are skipped. Leds past the end
			// of a row are left as they were.
			if(i < ledStrip.size() && ledStrip.get(i) != null)
			{
				if(states[stateIndex][i] > 0)
					ledStrip.get(i).switchLed(true);
				else
					ledStrip.get(i).switchLed(false);
			}
		}
	}
	
	public void reset()
	{
		stateTime = 0;
	}
	
	public ArrayList<Led> getLedArray()
	{
		return ledStrip;
	}
	
	public Led getLed(int index)
	{
		return ledStrip.get(index);
	}
  
}
