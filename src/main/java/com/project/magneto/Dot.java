/*
 * Moves a square dot by its velocity and keeps it inside a border rectangle. Any step that would
 * leave the border is undone and the velocity is turned by a fixed angle instead. draw adds the
 * square to a ShapeRenderer that is already begun.
 */
package com.project.magneto;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

class Dot
{
	public static final float COLLISION_ANGLE = 44.4f;
	Vector2 position;
	Vector2 velocity;
	Rectangle dotBorder;
	boolean direction;
	int size;
	Texture texture;
	
	public Dot(Vector2 position, Vector2 velocity, Rectangle dotBorder, boolean direction, int size)
	{
		this.position = position;
		this.velocity = velocity;
		this.dotBorder = dotBorder;
		this.direction = direction;
		this.size = size;
	}
	
	public void draw(Batch batch, ShapeRenderer shapeRenderer)
	{
		shapeRenderer.rect(position.x, position.y, size, size);
	}
	
	public void move(float deltaTime)
	{
		Vector2 oldPos = position.cpy();
		position.mulAdd(velocity, deltaTime);
		// Only the bottom-left corner is tested, so the square may reach past the top and right
		// edges by up to size.
		if(!dotBorder.contains(position))
		{
			position.set(oldPos);
			// Vector2.rotate takes degrees: the turn is 44.4 degrees counter-clockwise when
			// direction is true and clockwise when it is false. Repeated hits keep turning the dot
			// until a step fits.
			velocity.rotate(direction ? COLLISION_ANGLE : -COLLISION_ANGLE);
		}
	}
}
