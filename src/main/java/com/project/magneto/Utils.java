package com.project.magneto;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Shared helpers for loading animation frames, easing values and placing the ad banner.
 */
public class Utils
{
	private static Utils instance = null;

	public static Utils getInstance()
	{
		if(instance == null)
		{
			instance = new Utils();
		}
		return instance;
	}

	/**
	 * The regions name#1 to name#count, in that order.
	 */
	public Array<TextureRegion> loadTextures(TextureAtlas atlas, String name, int count)
	{
		int[] sequence = new int[count];
		for(int i = 0; i < count; i++)
		{
			sequence[i] = i + 1;
		}
		return loadTextures(atlas, name, sequence);
	}

	/**
	 * The regions at the given indices in sequence order; a repeated index holds that frame longer.
	 * A missing region throws, so callers can fall back to other frames.
	 */
	public Array<TextureRegion> loadTextures(TextureAtlas atlas, String name, int[] sequence)
	{
		// typed, since Animation makes its key frame array of the same component type
		Array<TextureRegion> frames = new Array<TextureRegion>(TextureRegion.class);
		for(int index : sequence)
		{
			TextureRegion region = atlas.findRegion(name, index);
			if(region == null)
			{
				throw new GdxRuntimeException("Missing region: " + name + " " + index);
			}
			frames.add(region);
		}
		return frames;
	}

	/**
	 * Eases from start to end over duration; before 0 it holds start exactly, from duration on end.
	 */
	public float interpolate(float time, float start, float end, float duration, Interpolation interpolation)
	{
		if(time <= 0)
		{
			return start;
		}
		if(time >= duration)
		{
			return end;
		}
		return interpolation.apply(start, end, time / duration);
	}

	public GameScreen.ItemOwnership getOwnershipFromString(String key)
	{
		for(GameScreen.ItemOwnership ownership : GameScreen.ItemOwnership.values())
		{
			if(ownership.key.equals(key))
			{
				return ownership;
			}
		}
		return null;
	}

	/**
	 * Puts the banner button at the bottom edge of the top banner and its support just below it,
	 * where drawWorld draws the in-game banner.
	 */
	public void updateTopBannerPosition(GameScreen gameScreen, MagnetButton banner)
	{
		banner.position.y = 800 - gameScreen.getTopBannerHeight() - banner.getHeight();
		banner.updatePosition(0, (int) (banner.getHeight() + banner.support.getHeight()));
	}
}
