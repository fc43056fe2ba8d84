/*
 * Draws a texture region at a parent's position plus an offset, optionally mirrored horizontally.
 * For an Obstacle parent the position is the obstacle's own Vector2 object, so the image moves
 * with the obstacle without being updated.
 */
package com.project.magneto;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class Accessory {
	protected TextureRegion image = null;
	protected Vector2 offset = new Vector2();
	protected boolean flipped = false;
	protected Vector2 position;
	private Accessory(TextureRegion t){
		image = t;
	}
	public Accessory(Obstacle parent, TextureRegion t){
		this(t);
		// Shares the obstacle's vector rather than copying it.
		position = parent.position;
	}
	public Accessory(Magneto parent, TextureRegion t){
		this(t);
		position = parent.getPosition();
	}
	public void draw(Batch b){
		if(image!= null){
			// A flipped image is drawn with negative width, so shift its origin right by one width
			float x = flipped?position.x+offset.x+image.getRegionWidth():position.x+offset.x;
			float y = position.y+offset.y;
			b.draw(image,
					x,
					y,
					flipped?-image.getRegionWidth():image.getRegionWidth(),
					image.getRegionHeight());
		}
	}
	public void update(float deltaTime){}
	/**
	 * Keeps the caller's vector itself, so setOffsetX and setOffsetY later change that object too.
	 */
	public void setOffset(Vector2 Offset ){offset = Offset;}
	public void setOffsetX(float f){offset.set(f, offset.y);}
	public void setOffsetY(float f){offset.set(offset.x,f );}
	public void setFlipped(boolean b){this.flipped= b;}
	public boolean isFlipped(){return flipped;}
}
