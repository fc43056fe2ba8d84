package com.project.magneto;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

/**
 * A cart image moving on its rail in one of the background layers.
 */
public class Cart extends MovingObstacle {
    Texture rail;
    String layer;

    public Cart(List<TextureRegion> images, Texture rail, float leftBorder, float rightBorder, Vector2 velocity, String layer) {
        super(images, leftBorder, rightBorder, velocity);
        this.rail = rail;
        this.layer = layer;
    }
}
