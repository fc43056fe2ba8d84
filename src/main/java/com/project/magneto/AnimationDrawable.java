/*
 * Wraps a libGDX Animation as a scene2d drawable that draws the key frame for an accumulated state
 * time. act advances that time while animating is on, and reset rewinds it. The public anim field
 * can be swapped by outside code such as AnimatedSkin while the time keeps running.
 */
package com.project.magneto;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

import java.util.Random;

public class AnimationDrawable extends BaseDrawable
{
	private float stateTime;
	private boolean isAnimating;
	public Animation<TextureRegion> anim;
	
	public AnimationDrawable(Animation<TextureRegion> anim, boolean startRandomFrame)
	{
		stateTime = 0f;
		isAnimating = true;
		
		// Starts up to one second into the animation, so that several copies do not play in step.
		if(startRandomFrame)
			stateTime = new Random().nextFloat();
		
		this.anim = anim;
		// The minimum size comes from the frame at time 0, so all frames are expected to share its
		// size.
		this.setMinWidth(anim.getKeyFrame(0).getRegionWidth());
		this.setMinHeight(anim.getKeyFrame(0).getRegionHeight());
	}
	
	public void act(float delta)
	{
		if(isAnimating)
			stateTime += delta;
	}
	
	public void reset()
	{
		stateTime = 0f;
	}
	
	public void setAnimating(boolean isAnimating)
	{
		this.isAnimating = isAnimating;
	}
	
	public boolean isAnimating() {return this.isAnimating;}
	
	public void draw(Batch batch, float x, float y, float width, float height)
	{
		batch.draw(anim.getKeyFrame(stateTime), x, y, width, height);
	}
	
	/**
	 * Becomes true once the state time passes the last key frame, and stays true until reset or
	 * setStateTime moves it back.
	 */
	public boolean isAnimationFinished() {return anim.isAnimationFinished(stateTime);}
	
	public void setStateTime(float stateTime)
	{
		this.stateTime = stateTime;
	}
	
	public float getStateTime() {return this.stateTime;}
	
	public TextureRegion getKeyFrame()
	{
		return this.anim.getKeyFrame(this.stateTime);
	}
	
	public int getKeyFrameIndex()
	{
		return this.anim.getKeyFrameIndex(stateTime);
	}
}
