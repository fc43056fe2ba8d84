/*
 * Wraps the obstacle's region in a scene2d Image actor, taken once at construction, and moves the
 * actor to the obstacle's position after each move, so a Stage draws it once addToStage has been
 * called.
 */
package com.project.magneto;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.List;

public class MovingImage extends MovingObstacle {

    Image image;
    public MovingImage(List<TextureRegion> images, float leftBorder, float rightBorder, Vector2 velocity) 
    {
        super(images, leftBorder, rightBorder,velocity );
        image = new Image(super.image);
    }
    
    @Override
    public void move(float deltaTime) 
    {
        super.move(deltaTime);
        image.setPosition(position.x, position.y);
    }
    
    public void addToStage(Stage stage) {
        stage.addActor(image);
    }
}
