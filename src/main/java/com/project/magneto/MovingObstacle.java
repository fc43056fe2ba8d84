/*
 * Moves an obstacle sideways between leftBorder and rightBorder minus its width, easing each leg
 * with an Interpolation over a duration taken from the speed. move advances a leg timer, picks the
 * start and end from the sign of velocity.x, writes the eased x into position, adds an optional
 * elastic shake, rebuilds the hit box and then notifies listeners if a leg restarted. reset
 * rerolls the speed from GameParams, and subclasses read the package-private time, duration and
 * velocity fields directly.
 */
package com.project.magneto;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

public class MovingObstacle extends Obstacle {
    private float shakeOffset;
    private List<ObstacleMovementListener> movementListeners = new ArrayList<ObstacleMovementListener>();

    float time = 0;
    Interpolation interpolation = Interpolation.pow2Out;
    MovingStyle movingStyle = MovingStyle.Bouncing;


    final float SHAKE_DURATION = 0.5f;
    boolean isShaking = false;
    float shakeTime;
    Interpolation.ElasticOut shakeInterpolation;

    float leftBorder;
    float rightBorder;
    /**
     * Held by reference, so the flip in move and the set in reset change the vector the caller
     * passed in.
     */
    Vector2 velocity;
    float maxXPos;

    float duration;

    public MovingObstacle(List<TextureRegion> images, float leftBorder, float rightBorder, Vector2 velocity) {
        super(images);

        isShaking = false;
        shakeTime = 0;
        shakeInterpolation = new Interpolation.ElasticOut(5, 2, 5, 3);

        this.leftBorder = leftBorder;
        this.rightBorder = rightBorder;
        this.velocity = velocity;
        maxXPos = rightBorder - getWidth();
        // Leg length in seconds is span over speed; e.g. borders 0 and 480 with an 80-wide image
        // give maxXPos 400, and speed 200 gives 2 seconds.
        duration = (maxXPos - leftBorder) / Math.abs(velocity.x);

        setPosition(leftBorder, 0);
    }

    public void move(float deltaTime) {
        if (hasExploded()) {
            return;
        }

        boolean notifyReset = false;

        time += deltaTime;

        // When a leg outlasts duration, Bouncing reverses direction and OneWay restarts from the
        // same start side; OneTime leaves time running past duration.
        if (time > duration) {
            if (movingStyle == MovingStyle.Bouncing) {
                velocity.scl(-1, 1);
            }

            if (movingStyle != MovingStyle.OneTime) {
                time = 0;
                notifyReset = true;
            }
        }

        float startXPos;
        if (velocity.x > 0) {
            startXPos = leftBorder;
        } else {
            startXPos = maxXPos;
        }
        float endXPos = velocity.x > 0 ? maxXPos : leftBorder;

        // Computes x = start + (end - start) * eased fraction on the vector; e.g. start 0, end 400
        // and pow2Out at time 1 of 2 give 1 - 0.25 = 0.75, so x = 300.
        position.set(endXPos, position.y);
        position.sub(startXPos, 0);
        position.scl(interpolation.apply(time / duration), 1);
        position.add(startXPos, 0);
        position.x = MathUtils.clamp(position.x, leftBorder, maxXPos);


        // The shake eases from the path position plus shakeOffset back toward the path position;
        // isShaking stays set until reset, so later shake calls are ignored.
        if (isShaking) {
            shakeTime += deltaTime;
            float startX = position.x + shakeOffset;
            float targetX = position.x;
            position.set(targetX, position.y);
            position.sub(startX, 0);
            position.scl(shakeInterpolation.apply(shakeTime / SHAKE_DURATION), 1);
            position.add(startX, 0);
            position.x = MathUtils.clamp(position.x, leftBorder, maxXPos);
        }

        updateHitBox();

        // Listeners run only after the new position and hit box are in place.
        if (notifyReset) {
            for (ObstacleMovementListener listener : movementListeners) {
                listener.obstacleHitSide();
            }
        }
    }


    public void shake(float shakeOffset) {
        if (!isShaking) {
            isShaking = true;
            this.shakeOffset = shakeOffset;
        }

    }

    @Override
    public void reset() {
        super.reset();

        isShaking = false;
        shakeTime = 0;
        time = 0;

        velocity.set(
                getRandomValue(
                        GameParams.getInstance().getInt("moving_box_min_speed"),
                        GameParams.getInstance().getInt("moving_box_max_speed")), 0
        );
        duration = (maxXPos - leftBorder) / Math.abs(velocity.x);

    }

    public void setInterpolation(Interpolation interpolation) {
        this.interpolation = interpolation;
    }

    public static enum MovingStyle {
        Bouncing, OneWay, OneTime
    }


    public void setMovingStyle(MovingStyle movingStyle) {
        this.movingStyle = movingStyle;
    }

    public void addMovementListener(ObstacleMovementListener listener) {
        movementListeners.add(listener);
    }

    @Override
    protected int getRandomValue(int min, int max) {
        return random.nextInt(max - min + 1) + min;
    }

}
