package com.project.magneto;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

// a button which looks like a magnet which moves to a certain position
// and has a support with it
public class MagnetButton extends Button{
	Button.ButtonStyle buttonStyle;
	Image support;
	Vector2 velocity, position, endPosition;
	
	public MagnetButton(ButtonStyle style, TextureRegion supportImage, Vector2 initPosition, Vector2 endPosition) {
		super(style);
		support = new Image(supportImage);
		velocity = new Vector2();
		// Keeps the caller's vector rather than a copy, so the animate methods below also move the
		// caller's initPosition.
		position = initPosition;
		this.endPosition = endPosition;
		
		// set their positions to the initial ones
		support.setPosition(position.x, position.y);
		this.setPosition(position.x, position.y);
	}
	
	public void addToStage(Stage stage) {
		// The support is added first so that the button is drawn over it.
		stage.addActor(support);
		stage.addActor(this);
	}
	
	// updating the position of the whole magnet button including the support
	public void updatePosition(int supportOffsetX, int supportOffsetY) {
		// This only copies position into the actor; call it after an animate method each frame.
		this.setPosition(position.x, position.y);
		
		// just making sure that the support is always on top of the button itself
		support.setPosition(this.getX() - supportOffsetX,
							this.getY() + this.getHeight() - supportOffsetY);
	}
	
	// use when the magnet moves to its end position, bouncing back a little on arrival
	public void animateArrivalHorizontal(float speed, boolean arrivalFromRight, float deltaTime) {
		if (arrivalFromRight) {
			velocity.add(-speed, 0);
			position.mulAdd(velocity, deltaTime);
			
			// On overshoot, snap to the end and reverse at a third of the speed, so -90 becomes
			// 30. The speed added on every call pulls it back, so each rebound starts at a third
			// of the impact speed.
			if (position.x <= endPosition.x) {
				position.x = endPosition.x;
				velocity.x /= 3f;
				velocity.x *= -1f;
			}
		} else {
			velocity.add(speed, 0);
			position.mulAdd(velocity, deltaTime);
			
			if (position.x >= endPosition.x) {
				position.x = endPosition.x;
				velocity.x /= 3f;
				velocity.x *= -1f;
			}
		}
	}
	
	public void animateArrivalVertical(float speed, boolean arrivalFromTop, float deltaTime) {
		if (arrivalFromTop) {
			velocity.add(0, -speed);
			position.mulAdd(velocity, deltaTime);
			
			if (position.y <= endPosition.y) {
				position.y = endPosition.y;
				velocity.y /= 3f;
				velocity.y *= -1f;
			}
		} else {
			velocity.add(0, speed);
			position.mulAdd(velocity, deltaTime);
				
			if (position.y >= endPosition.y) {
				position.y = endPosition.y;
				velocity.y /= 3f;
				velocity.y *= -1f;
			}
		}
	}
	
	
	/**
	 * Nothing stops it here: velocity keeps growing from whatever the arrival left.
	 */
	public void animateExitHorizontal(float speed, boolean exitToRight, float deltaTime) {
		float acceleration;
		if (exitToRight)
			acceleration = speed;
		else
			acceleration = -1f * speed;
		
		velocity.add(acceleration, 0);
		position.mulAdd(velocity, deltaTime);
	}
	
	public void animateExitVertical(float speed, boolean exitToTop, float deltaTime) {
		float acceleration;
		if (exitToTop)
			acceleration = speed;
		else
			acceleration = -1f * speed;
		
		velocity.add(0, acceleration);
		position.mulAdd(velocity, deltaTime);
	}
}
