/*
 * Draws an accessory from an animation with its own clock instead of a still image. update
 * advances the clock, draw shows the key frame for the current time (mirrored when flipped),
 * resetAnimation rewinds it, and isAnimationFinished asks the animation whether that time is past
 * its end.
 */
package com.project.magneto;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class AnimatedAccessory extends Accessory{

	private float animationTime;
	private Animation<TextureRegion> animation = null;
	
	public AnimatedAccessory(Magneto parent, Animation<TextureRegion> animation)
	{
		super(parent, null);
		this.animation = animation;
	}

	public AnimatedAccessory(Obstacle parent, Animation<TextureRegion> animation)
	{
		super(parent, null);
		this.animation = animation;
	}
	
	@Override
	public void draw(Batch batch)
	{
		if(animation != null)
		{
			// Flipping uses a negative width and moves x right by the frame width, so the mirrored
			// frame covers the same area.
			batch.draw(
					animation.getKeyFrame(animationTime), 
					flipped ? position.x + offset.x + animation.getKeyFrame(animationTime).getRegionWidth() : position.x + offset.x,
							position.y + offset.y,
							flipped ? -animation.getKeyFrame(animationTime).getRegionWidth() : animation.getKeyFrame(animationTime).getRegionWidth(),
									animation.getKeyFrame(animationTime).getRegionHeight()
					);
		}
	}

	@Override
	public void update(float deltaTime)
	{
		animationTime += deltaTime;
	}

	public Animation<TextureRegion> getAnimation(){
		return animation;
	}
	public void resetAnimation(){
		animationTime = 0.0f;
	}
	public boolean isAnimationFinished(){
		return getAnimation().isAnimationFinished(animationTime);
	}
}
