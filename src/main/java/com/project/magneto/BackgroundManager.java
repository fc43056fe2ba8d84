package com.project.magneto;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Background layers that repeat upwards without end. A layer is carried along by its parallax
 * factor of the world's velocity, so a factor of 0 moves with the world (walls, pipes) and a
 * higher factor scrolls slower on screen. Copies of a layer stack with a random gap between min
 * and max and cover one view height below and above the camera.
 */
public class BackgroundManager
{
	private TextureAtlas atlas;
	private HashMap<String, Layer> layers = new HashMap<String, Layer>();

	public BackgroundManager(TextureAtlas atlas)
	{
		this.atlas = atlas;
	}

	public void add(String name, String regionName, int count)
	{
		add(name, regionName, count, 0f);
	}

	public void add(String name, String regionName, int count, float parallax)
	{
		add(name, regionName, count, parallax, 0, 0);
	}

	public void add(String name, String regionName, int count, float parallax, int minGap, int maxGap)
	{
		layers.put(name, new Layer(Utils.getInstance().loadTextures(atlas, regionName, count), parallax, minGap, maxGap));
	}

	public Layer get(String name)
	{
		return layers.get(name);
	}

	public void update(OrthographicCamera camera, float delta, Vector2 velocity)
	{
		float range = camera.viewportHeight * Math.max(camera.zoom, 1f);
		for(Layer layer : layers.values())
		{
			layer.update(delta * velocity.y * layer.parallax, camera.position.y - range, camera.position.y + range);
		}
	}

	public void dispose()
	{
		// The regions belong to the atlas, which its AssetManager disposes.
		layers.clear();
	}

	public static class Layer
	{
		private Array<TextureRegion> regions;
		private float parallax;
		private int minGap, maxGap;
		private float x;
		/**
		 * The copies in ascending y order, each an image and its bottom y.
		 */
		private LinkedList<TextureRegion> images = new LinkedList<TextureRegion>();
		private LinkedList<Float> bottoms = new LinkedList<Float>();

		Layer(Array<TextureRegion> regions, float parallax, int minGap, int maxGap)
		{
			this.regions = regions;
			this.parallax = parallax;
			this.minGap = minGap;
			this.maxGap = maxGap;
			setPosition(0, 0);
		}

		public void setPosition(float x, float y)
		{
			this.x = x;
			images.clear();
			bottoms.clear();
			images.add(getPrimary());
			bottoms.add(y);
		}

		public TextureRegion getPrimary()
		{
			return regions.first();
		}

		void update(float shift, float bottom, float top)
		{
			for(int i = 0; i < bottoms.size(); i++)
			{
				bottoms.set(i, bottoms.get(i) + shift);
			}
			// copies outside the range go, new ones come above and, after a jump down, below
			while(images.size() > 1 && bottoms.getFirst() + images.getFirst().getRegionHeight() < bottom)
			{
				images.removeFirst();
				bottoms.removeFirst();
			}
			while(images.size() > 1 && bottoms.getLast() > top)
			{
				images.removeLast();
				bottoms.removeLast();
			}
			while(bottoms.getLast() + images.getLast().getRegionHeight() < top)
			{
				bottoms.addLast(bottoms.getLast() + images.getLast().getRegionHeight() + MathUtils.random(minGap, maxGap));
				images.addLast(regions.random());
			}
			while(bottoms.getFirst() > bottom)
			{
				TextureRegion image = regions.random();
				bottoms.addFirst(bottoms.getFirst() - image.getRegionHeight() - MathUtils.random(minGap, maxGap));
				images.addFirst(image);
			}
		}

		public void draw(Batch batch)
		{
			for(int i = 0; i < images.size(); i++)
			{
				batch.draw(images.get(i), x, bottoms.get(i));
			}
		}
	}
}
