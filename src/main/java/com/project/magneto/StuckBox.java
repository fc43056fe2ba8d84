/*
 * A MovingBox that changes how it ends its run once stickToGround is called: at the next leg
 * restart it switches to an exp5In ease at double speed and places a short-circuit animation on
 * the half away from the box, and at the restart after that it stops moving. A stickToGround call
 * after it has stopped starts the per-image stuck animation, whose frames then replace the image
 * and drive getLeft and getWidth.
 */
package com.project.magneto;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;

import java.util.ArrayList;
import java.util.List;

public class StuckBox extends MovingBox implements Pool.Poolable {

    boolean animStarted = false;
    boolean stuck;
    boolean stick;
    ArrayList<Animation<TextureRegion>> stuckAnimsLeft;
    ArrayList<Animation<TextureRegion>> stuckAnimsRight;
    Animation<TextureRegion> currentStuckAnimLeft;
    Animation<TextureRegion> currentStuckAnimRight;
    float stuckTime;
    AnimatedAccessory shortCircuit;

    public StuckBox(List<TextureRegion> stuckBoxImages, TextureAtlas textureAtlas, float leftBorder, float rightBorder, Vector2 velocity) {
        super(stuckBoxImages, leftBorder, rightBorder, velocity, textureAtlas);

        shortCircuit = new AnimatedAccessory(
                this,
                new Animation<TextureRegion>(
                        0.07f,
                        Utils.getInstance().loadTextures(textureAtlas, "short_circuit_anim", 7),
                        Animation.PlayMode.NORMAL
                )
        );

        shortCircuit.position = new Vector2(-1,0);
        shortCircuit.setOffsetY(-30);

        stuckAnimsLeft = new ArrayList<Animation<TextureRegion>>();
        stuckAnimsRight = new ArrayList<Animation<TextureRegion>>();

        // One two-frame left and right animation per image, at the image's index, from atlas names
        // stuckBox_1_left, stuckBox_1_right and so on.
        for (int i = 0; i < images.size(); i++) {
            stuckAnimsLeft.add(
                    new Animation<TextureRegion>(
                            0.02f,
                            Utils.getInstance().loadTextures(textureAtlas, "stuckBox_" + (i + 1) + "_left", 2),
                            Animation.PlayMode.NORMAL));

            stuckAnimsRight.add(
                    new Animation<TextureRegion>(
                            0.02f,
                            Utils.getInstance().loadTextures(textureAtlas, "stuckBox_" + (i + 1) + "_right", 2),
                            Animation.PlayMode.NORMAL));
        }

        // Needed because the loadRandomImage call from the superclass constructor ran while these
        // lists were still null.
        loadAnimation();
    }


    @Override
    public void reset() {
        super.reset();
        stuck = false;
        stick = false;
        animStarted = false;

        setInterpolation(Interpolation.pow2Out);
        velocity.set(getRandomValue(GameParams.getInstance().getInt("stuck_box_min_speed"), GameParams.getInstance().getInt("stuck_box_max_speed")), 0);
        // The speed is rolled again from the stuck-box keys, so the leg length must follow it.
        duration = (maxXPos - leftBorder) / Math.abs(velocity.x);
        shortCircuit.resetAnimation();
        shortCircuit.position.x = -1;
    }

    @Override
    public void move(float deltaTime) {
        if (stuck) {
            // Once stuck, the box no longer moves; only moveDots runs, given a copy of the
            // position.
            moveDots(deltaTime, position.cpy());
        } else {
            super.move(deltaTime);

            // With a positive deltaTime, time is 0 here only when super.move has just restarted a
            // leg, so each sticking stage waits for a leg to end.
            if (stick && time == 0) {
                if (interpolation == Interpolation.exp5In) {
                    stuck = true;
                } else {

                    setInterpolation(Interpolation.exp5In);
                    // Doubling the speed halves the leg, e.g. a 400-unit span at speed 200 lasts 1
                    // second instead of 2.
                    duration = (maxXPos - leftBorder) / Math.abs(velocity.x * 2);
                    // The short circuit goes on the half opposite the box: x 20 when the box is
                    // right of 240, otherwise 480 minus its frame width minus 20.
                    if(position.x > 240){
                        shortCircuit.position.x = 20;
                    }else{
                        shortCircuit.position.x = 480 - shortCircuit.getAnimation().getKeyFrame(0).getRegionWidth() - 20;
                    }
                }
            }
        }

        shortCircuit.position.y = position.y;
        // The short circuit advances only during the exp5In leg, until it finishes, and only while
        // its x is below 240 with the box below 240, or above 240 with the box past 120; draw uses
        // the same test.
        if(stick && !shortCircuit.isAnimationFinished()
                && (shortCircuit.position.x < 240 && position.x < 240 || shortCircuit.position.x > 240 && position.x > 120)
                && interpolation == Interpolation.exp5In) {
            shortCircuit.update(deltaTime);
            drawLed = false;
        }
    }

    public void stickToGround() {
        // The stuck animation starts once, and only after stuck is set; earlier calls just set
        // stick.
        if (stuck && !animStarted) {
            animStarted = true;
            stuckTime = 0;
        }

        stick = true;
    }

    @Override
    public void draw(Batch batch, ShapeRenderer shapeRenderer) {
        if (stuck && animStarted && currentStuckAnimLeft != null) {
            // The stuck frame is hidden once the explosion passes frame 2, and the explosion is
            // drawn without the plain image.
            if (explosion == null || !hasExploded() || explosion.getKeyFrameIndex(explosionTime) <= 2) {
                batch.draw(position.x < 240?
                        currentStuckAnimLeft.getKeyFrame(stuckTime):
                        currentStuckAnimRight.getKeyFrame(stuckTime),getLeft(),getBottom());
            }

            if (hasExploded() && explosion != null) {
                drawExplosion(batch, false);
            }

            // getLeft and getWidth follow the current stuck frame, so the hit box is rebuilt on
            // every draw.
            updateHitBox();

            batch.draw(background, 0, position.y + (image.getRegionHeight() / 2 - background.getRegionHeight() / 2));

            if (!hasExploded()) {
                // The batch is ended before the ShapeRenderer begins and restarted afterwards,
                // because the two cannot draw at the same time.
                batch.end();

                shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

                shapeRenderer.setColor(0, 0, 0, 1);
                for (Dot dot : dots) {
                    dot.draw(batch, shapeRenderer);
                }

                shapeRenderer.end();
                batch.begin();
            }

        } else {
            super.draw(batch, shapeRenderer);
        }

        if(stick && !shortCircuit.isAnimationFinished()
                && (shortCircuit.position.x < 240 && position.x < 240 || shortCircuit.position.x > 240 && position.x > 120)
                && interpolation == Interpolation.exp5In) {
            shortCircuit.draw(batch);
        }

    }

    @Override
    public void update(float deltaTime, Magneto magneto) {
        super.update(deltaTime, magneto);
        stuckTime += deltaTime;
    }

    @Override
    protected void loadRandomImage() {
        super.loadRandomImage();

        if (stuckAnimsLeft != null && stuckAnimsRight != null) {
            loadAnimation();
        }
    }

    public void loadAnimation() {
        // indexOf looks up the current image in images, so the image must be one of that list's
        // elements.
        int index = images.indexOf(this.image);
        currentStuckAnimLeft = stuckAnimsLeft.get(index);
        currentStuckAnimRight = stuckAnimsRight.get(index);
    }

    @Override
    public float getLeft() {
        // On the right half the stuck frame lines up with the image's right edge; e.g. an 80-wide
        // image at x 300 with a 100-wide frame gives 80 - 100 + 300 = 280.
        if (stuck && animStarted && super.getLeft() > 240) {
            float left = super.getLeft();
            return image.getRegionWidth() - currentStuckAnimRight.getKeyFrame(stuckTime).getRegionWidth() + left;
        }
        return super.getLeft();
    }

    @Override
    public float getWidth() {
        return stuck && animStarted ? currentStuckAnimRight.getKeyFrame(stuckTime).getRegionWidth() : super.getWidth();
    }
}
