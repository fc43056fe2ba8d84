/*
 * A moving obstacle that is explosive, travels OneWay at constant speed from its start side to its
 * end side and then jumps back, and draws a background strip from x 0 plus two looping side
 * animations. reset randomizes the direction and sets both animations' play modes to match it, and
 * a movement listener clears the mark each time a leg restarts.
 */
package com.project.magneto;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

public class PortalTube extends MovingObstacle {

    TextureRegion background;
    AnimatedAccessory leftAnim;
    AnimatedAccessory rightAnim;

    public PortalTube(List<TextureRegion> images, float leftBorder, float rightBorder, Vector2 velocity, TextureAtlas textureAtlas) {
        super(images, leftBorder, rightBorder, velocity);

        setExplosive(true);
        setMovingStyle(MovingStyle.OneWay);
        setInterpolation(Interpolation.linear);

        background = textureAtlas.findRegion("portalTube_portalTube");

        leftAnim = new AnimatedAccessory(
                this,
                new Animation<TextureRegion>(
                        0.04f,
                        Utils.getInstance().loadTextures(textureAtlas, "portalTube_anim", new int[]{1, 2, 3, 1}),
                        Animation.PlayMode.LOOP
                )
        );
        leftAnim.position = new Vector2();
        leftAnim.setOffsetY(-32);
        leftAnim.setOffsetX(16);

        rightAnim = new AnimatedAccessory(
                this,
                new Animation<TextureRegion>(
                        0.04f,
                        Utils.getInstance().loadTextures(textureAtlas, "portalTube_anim", new int[]{1, 2, 3, 1}),
                        Animation.PlayMode.LOOP_REVERSED
                )
        );
        rightAnim.position = new Vector2();
        rightAnim.setOffsetY(-32);
        rightAnim.setOffsetX(432);
        rightAnim.setFlipped(true);

        // Clearing the mark on each leg restart makes isMarked read false again for the next pass.
        addMovementListener(
                new ObstacleMovementListener() {
                    @Override
                    public void obstacleHitSide() {
                        mark(null);
                    }
                }
        );
    }


    @Override
    public void reset() {
        super.reset();

        // super.reset sets velocity.x from the speed range; this coin flip reverses it about half
        // the time.
        if(random.nextBoolean()) {
            velocity.x *= -1;
        }

        // Leftward travel plays the left accessory forward and the right one reversed, the same
        // modes the constructor sets; rightward travel swaps them.
        if(velocity.x < 0){
            System.out.println("less");
            leftAnim.getAnimation().setPlayMode(Animation.PlayMode.LOOP);
            rightAnim.getAnimation().setPlayMode(Animation.PlayMode.LOOP_REVERSED);
        }else{
            System.out.println("more");

            leftAnim.getAnimation().setPlayMode(Animation.PlayMode.LOOP_REVERSED);
            rightAnim.getAnimation().setPlayMode(Animation.PlayMode.LOOP);
        }

    }

    @Override
    public void draw(Batch batch, ShapeRenderer shapeRenderer) {
        super.draw(batch, shapeRenderer);

        // Drawn after the obstacle, at x 0, vertically centred on the image using integer halves.
        batch.draw(background, 0, position.y + (image.getRegionHeight() / 2 - background.getRegionHeight() / 2));

        leftAnim.draw(batch);
        rightAnim.draw(batch);
    }

    @Override
    public void move(float deltaTime) {
        super.move(deltaTime);

        leftAnim.update(deltaTime);
        leftAnim.position.y = position.y;

        rightAnim.update(deltaTime);
        rightAnim.position.y = position.y;

    }
}
