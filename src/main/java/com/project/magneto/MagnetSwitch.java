package com.project.magneto;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class MagnetSwitch {
    Button magnetSwitch; // the actual moving button
    Image led; // the led indicating the switch state
    Preferences prefs; // preferences
    String preferencesKey; // which key in the prefs does this switch control

    Image parent; // parent at which the switch is anchored for position purposes
    int xOffset; // x offset relative to the parent

    boolean isPressed; // if the switch is being pressed
    boolean state; // current switch state
    int difference; // variable to hold the vertical difference between touch point and switch when clicking
    private int ledXOffset, ledYOffset; // the offset of the led to the right of the switch

    // constructing the switch based on textures
    public MagnetSwitch(TextureRegion switchTexture, TextureRegion ledTexture, Image parent, int xOffset, 
                        Preferences prefs, String preferencesKey) {
        magnetSwitch = new Button(new TextureRegionDrawable(switchTexture));
        led = new Image(ledTexture);
        ledXOffset = 20;
        ledYOffset = 16;
        this.parent = parent;
        this.xOffset = xOffset;
        this.prefs = prefs;
        this.preferencesKey = preferencesKey;
        
        // creating a listener which is responsible for changing the state
        // according to clicks and not drags
        magnetSwitch.addListener(new ClickListener(){
           @Override
           public void clicked(InputEvent event, float x, float y) {
               // The toggle is flushed at once so the stored preference matches the new state.
               state = !state;
               prefs.putBoolean(preferencesKey, state); // updating preferences
               prefs.flush();
           }
        });
        
        // creating a listener to move the switch by drags only
        magnetSwitch.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // taking the difference between where clicked and the switch level
                difference = (int) (Math.abs(getScreenY(800) - 800f) - magnetSwitch.getY());
                isPressed = true; // switch is being pressed
                return true; // otherwise, touchDragged is never called
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
            	// here we calculate the new y position of the mouse and take the difference
            	// to set the switch to its new y position, this is done so the switch doesn't "jump"
            	int gdxInputY = (int) Math.abs(getScreenY(800) - 800f);
                magnetSwitch.setPosition(magnetSwitch.getX(), gdxInputY - difference);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            	// switch no longer being pressed, updating preferences
                isPressed = false;
                // State is written again on release because animate can change it while the switch
                // is dragged past either end.
                prefs.putBoolean(preferencesKey, state);
                prefs.flush();
            }
        });
    }
    
    // setting the state of the switch from outside
    public void setState(boolean state) {
    	this.state = state;
		// 80 and 44 above the parent are the on and off rest heights, the same bounds that animate
		// clamps to.
		if (state)
			magnetSwitch.setPosition(parent.getX() + xOffset, parent.getY() + 80f);
		else
			magnetSwitch.setPosition(parent.getX() + xOffset, parent.getY() + 44f);
    }
    
    public void addToStage(Stage stage) {
    	stage.addActor(magnetSwitch);
    	stage.addActor(led);
    }
    
    // this is where the animation itself, that brings the switch to its initial position
    // and indicates its state with the LED, takes place
    public void animate() {
    	// Slides 3 units per call toward the end for its state, so the 36-unit travel takes 12
    	// calls and depends on frame rate.
    	if (!isPressed) { // if the switch is not being pressed
    		if (state)
    			magnetSwitch.setY(magnetSwitch.getY() + 3f);
    		else
    			magnetSwitch.setY(magnetSwitch.getY() - 3f);
    		magnetSwitch.setX(parent.getX() + xOffset);
    	}
    	
    	// resetting the state whenever we attempt to exceed the boundaries of the switch
    	// based on the distance and also how the switch is facing
    	// it stays at the last state because the motion stops
    	if (magnetSwitch.getY() >= parent.getY() + 80) {
    		// State turns on only when the touch point is past the top of the switch at its upper
    		// bound; sliding there on its own keeps the state.
    		if (Math.abs(getScreenY(800) - 800f) > parent.getY() + 80f + magnetSwitch.getHeight()) {
    			state = true;
    		}
    		
    		magnetSwitch.setY(parent.getY() + 80);
    	}
    	if (magnetSwitch.getY() <= parent.getY() + 44) {
    		// Likewise, state turns off only when the touch point is below the lower bound.
    		if (Math.abs(getScreenY(800) - 800) < parent.getY() + 44) {
    			state = false;
    		}
    		
    		magnetSwitch.setY(parent.getY() + 44);
    	}
    	
    	// led logic based on state
    	if (state)
    		led.setVisible(true);
    	else
    		led.setVisible(false);
    	// The led follows the switch horizontally but keeps a fixed height above the parent.
    	led.setPosition(magnetSwitch.getX() + magnetSwitch.getWidth() + ledXOffset, parent.getY() + ledYOffset);
    }
    
    // this method returns the y position of the mouse/finger on the screen
    // mapped to the given stage height
    public float getScreenY(int stageHeight){
        // Scales the top-down pointer y to the stage: y 300 in a 600-high window gives 400 for a
        // height of 800.
        return Gdx.input.getY() * ((float) stageHeight / (float) Gdx.graphics.getHeight());
    }
    
    // allows changing the led offset from the switch from outside
    public void setLedOffset(int x, int y) {
    	ledXOffset = x;
    	ledYOffset = y;
    }
}
