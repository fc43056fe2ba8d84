/*
 * Draws an accessory on Magneto that bobs sideways by a pixel offset chosen from Magneto's current
 * run key frame. When flipped, it uses the left image and left offset if they were set. Without a
 * left image, the right image is mirrored by drawing it with negative width. The key frame index
 * given by Magneto must lie from 0 to 3 to fit the offset table.
 */
package com.project.magneto;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class Hat extends Accessory
{
	Vector2 leftOffset;

	TextureRegion leftImage;
	Magneto magneto;
	// horizontal shift of the hat for each run animation key frame
	final Vector2[] ANIMATION_KEYFRAMES_OFFSETS = {
			new Vector2(0, 0),
			new Vector2(2, 0),
			new Vector2(0, 0),
			new Vector2(2, 0)};

	public Hat(Magneto parent, TextureAtlas textureAtlas, String hatName)
	{
		// A null atlas gives a null image, and draw then skips the hat.
		super(parent, (textureAtlas != null) ? textureAtlas.findRegion(hatName) : null);
		magneto = parent;
	}

	public Hat(Magneto parent, TextureAtlas textureAtlas, String rightHatName, String leftHatName)
	{
		this(parent, textureAtlas, rightHatName);

		// This constructor needs a non-null atlas.
		leftImage = textureAtlas.findRegion(leftHatName);
	}

	public void draw(Batch batch)
	{
		if (this.image != null)
			drawHat(batch, (leftImage != null) ?  leftImage : image, image, (leftOffset != null) ? leftOffset : offset, offset);
	}

	private void drawHat(Batch batch, TextureRegion leftTexture, TextureRegion rightTexture, Vector2 leftOffset, Vector2 rightOffset)
	{
		// Mirroring draws from the right edge with negative width: at x 100, offset 0, width 20
		// and shift 2, the start is 118, so the hat covers 98 to 118.
		if (leftTexture.equals(rightTexture))
		{
			batch.draw(rightTexture,
					flipped
					? position.x + leftOffset.x + image.getRegionWidth() - ANIMATION_KEYFRAMES_OFFSETS[magneto.getLeftRunKeyFrame()].x
					: position.x + rightOffset.x + ANIMATION_KEYFRAMES_OFFSETS[magneto.getRightRunKeyFrame()].x,
					flipped ? position.y + leftOffset.y : position.y + rightOffset.y,
					flipped ? -image.getRegionWidth() : image.getRegionWidth(),
					image.getRegionHeight());
		}
		else
		{
			batch.draw((!flipped ? rightTexture : leftTexture),
					flipped
					? position.x + leftOffset.x - ANIMATION_KEYFRAMES_OFFSETS[magneto.getLeftRunKeyFrame()].x
					: position.x + rightOffset.x + ANIMATION_KEYFRAMES_OFFSETS[magneto.getRightRunKeyFrame()].x,
					flipped ? position.y + leftOffset.y : position.y + rightOffset.y);
		}
	}

	@Override
	public void setOffset(Vector2 offset)
	{
		super.setOffset(offset);
	}

	public void setLeftOffset(Vector2 leftOffset)
	{
		this.leftOffset = leftOffset;
	}

	/**
	 * setLeftOffset must be called first, or leftOffset is null here.
	 */
	public void setLeftOffsetX(float x)
	{
		leftOffset.set(x, leftOffset.y);
	}

	public void setLeftOffsetY(float y)
	{
		leftOffset.set(leftOffset.x, y);
	}
}
