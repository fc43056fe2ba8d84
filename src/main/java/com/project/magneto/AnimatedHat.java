/*
 * Draws a hat whose frames follow Magneto's state time rather than a clock of its own, optionally
 * with a separate left-facing animation. draw picks the animations and offsets to use, and drawHat
 * either mirrors the single animation or draws the left one as it is, shifting x by a
 * per-run-frame offset taken from Magneto's current left or right run key frame.
 */
package com.project.magneto;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class AnimatedHat extends Hat{

	public Animation<TextureRegion> animatedImage;
	Animation<TextureRegion> animatedImageLeft;

	public AnimatedHat(Magneto parent, TextureAtlas textureAtlas, String imageRegionName, int[] sequence)
	{
		super(parent, null, "");
		magneto = parent;

		// Keeps a still region (index 1 of the same name) in image alongside the animation.
		image = textureAtlas.findRegion(imageRegionName, 1);

		animatedImage = new Animation<TextureRegion>(0.07f, 
				Utils.getInstance().loadTextures(textureAtlas, imageRegionName, sequence), Animation.PlayMode.LOOP);
	}

	public AnimatedHat(Magneto parent, TextureAtlas textureAtlas, 
			String rightFacingImageRegionName, int[] rightFacingSequence,
			String leftFacingImageRegionName, int[] leftFacingSequence)
	{
		// Builds the right-facing hat first, then adds the left animation; without this
		// constructor animatedImageLeft stays null.
		this(parent, textureAtlas, rightFacingImageRegionName, rightFacingSequence);

		animatedImageLeft = new Animation<TextureRegion>(0.07f,
				Utils.getInstance().loadTextures(textureAtlas, leftFacingImageRegionName, leftFacingSequence), Animation.PlayMode.LOOP);
	}

	@Override
	public void draw(Batch batch)
	{
		if(animatedImage != null)
		{
			// With no left animation, the same object is passed for both sides, which drawHat
			// detects to choose the mirroring path; leftOffset likewise falls back to offset.
			drawHat(batch, animatedImageLeft != null ? animatedImageLeft : animatedImage, 
					animatedImage,
					leftOffset != null ? leftOffset : offset,
							offset);
		}
	}

	private void drawHat(Batch batch, Animation<TextureRegion> imageLeft, Animation<TextureRegion> imageRight, Vector2 leftOffset, Vector2 rightOffset)
	{
		// Single animation: a flipped hat is mirrored with a negative width and shifted right by
		// frame 0's width, and frame 0 also sets the drawn size for every frame.
		if(imageLeft.equals(imageRight))
		{
			batch.draw(
					imageRight.getKeyFrame(magneto.getStateTime()),
					flipped ? position.x + leftOffset.x + animatedImage.getKeyFrame(0).getRegionWidth() - ANIMATION_KEYFRAMES_OFFSETS[magneto.getLeftRunKeyFrame()].x : position.x + rightOffset.x + ANIMATION_KEYFRAMES_OFFSETS[magneto.getRightRunKeyFrame()].x,
							flipped ? position.y + leftOffset.y : position.y + rightOffset.y,
									flipped ? -animatedImage.getKeyFrame(0).getRegionWidth() : animatedImage.getKeyFrame(0).getRegionWidth(),
											animatedImage.getKeyFrame(0).getRegionHeight()
					);
		}
		else
		{
			// Separate animations: the left frame is drawn unmirrored at its own size, and the run
			// offset is subtracted when flipped and added otherwise.
			batch.draw(
					flipped ? imageLeft.getKeyFrame(magneto.getStateTime()) : imageRight.getKeyFrame(magneto.getStateTime()),
							flipped ? position.x + leftOffset.x - ANIMATION_KEYFRAMES_OFFSETS[magneto.getLeftRunKeyFrame()].x : position.x + rightOffset.x + ANIMATION_KEYFRAMES_OFFSETS[magneto.getRightRunKeyFrame()].x,
									flipped ? position.y + leftOffset.y : position.y + rightOffset.y
					);
		}

	}
}
