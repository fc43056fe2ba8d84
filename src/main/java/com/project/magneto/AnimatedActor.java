/*
 * Displays an AnimationDrawable through Image and steps it by each act's delta, so its frames
 * follow stage time.
 */
package com.project.magneto;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * An actor showing an AnimationDrawable; acting advances the animation.
 */
public class AnimatedActor extends Image
{
	private AnimationDrawable animationDrawable;

	public AnimatedActor(AnimationDrawable animationDrawable)
	{
		super(animationDrawable);
		this.animationDrawable = animationDrawable;
	}

	@Override
	public void act(float delta)
	{
		// Stepped before Image.act runs the actor's own actions.
		animationDrawable.act(delta);
		super.act(delta);
	}

	public AnimationDrawable getAnimationDrawable()
	{
		return animationDrawable;
	}
}
