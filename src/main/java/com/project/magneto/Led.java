/*
 * Makes two stacked images act as one light. The off image stays visible, and the on image above
 * it is shown or hidden to switch the light on or off. It starts off.
 */
package com.project.magneto;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class Led
{

	Image onState;
	Image offState;
	
	public Led(Image onState, Image offState)
	{
		this.onState = onState;
		this.offState = offState;
		this.onState.setVisible(false);
	}
	
	public void addToStage(Stage stage)
	{
		stage.addActor(offState);
		// The on image is added after the off image, so it draws on top.
		stage.addActor(onState);
		
	}
	
	public void switchLed(boolean switchOn)
	{
		onState.setVisible(switchOn);
	}

	public void setPosition(float x, float y)
	{
		offState.setPosition(x, y);
		onState.setPosition(x, y);
	}
}
