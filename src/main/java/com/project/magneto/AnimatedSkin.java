/*
 * Plays one idle animation and, each time the current animation finishes, picks the next one at
 * random by percentage weight. The idle animation starts with weight 100, and each animation added
 * through addAnimation takes its weight out of the idle share. swapAnimation must be called
 * regularly, for example once per frame, so that it sees the finished state.
 */
package com.project.magneto;

import com.badlogic.gdx.graphics.g2d.Animation;

import java.util.ArrayList;
import java.util.Random;

public class AnimatedSkin extends AnimatedActor
{
	ArrayList<Animation> animations;
	ArrayList<Float> chance;
	public AnimatedSkin(AnimationDrawable idle)
	{
		super(idle);
		
		animations = new ArrayList<Animation>();
		chance = new ArrayList<Float>();
		animations.add(idle.anim);
		chance.add(100f);
		
	}
	
	public void addAnimation(Animation animation, Float dropChance)
	{
		animations.add(animation);
		chance.add(dropChance);
		// Adding 20 leaves idle at 80, so the weights still sum to 100.
		chance.set(0, chance.get(0) - dropChance);
	}

	public void swapAnimation()
	{
		if (getAnimationDrawable().isAnimationFinished())
		{
			getAnimationDrawable().reset();
			Random randomizer = new Random();
			// The number drawn lies in [0, 100) and is matched against running weight totals: with
			// weights 80 and 20, a draw of 85 passes 80 and falls within 100, so the second
			// animation plays. If the weights sum to less than the draw, the current animation is
			// kept.
			float random = randomizer.nextFloat() * 100f;
			float chanceSum = 0;
			for (Animation a : animations)
			{
				chanceSum = chanceSum + chance.get(animations.indexOf(a));
				if (random <= chanceSum)
				{
					getAnimationDrawable().anim = a;
					break;
				}
			}
		}
	}
}
