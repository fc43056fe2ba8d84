/*
 * Simulates one piece of the character that flies sideways, spins and comes to rest against a
 * horizontal bound. reset places the piece and sets a per-side ground bound and a randomized
 * acceleration. Each move call then adds gravity to velocity, stops the vertical velocity at zero,
 * eases the spin down over ROTATION_DURATION, advances the position and pushes back any overshoot
 * past the ground bound. draw renders the region rotated about its centre. reset should run before
 * move, since gravity and velocity start as zero vectors.
 */
package com.project.magneto;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector2;

class MagnetoPart {
    
    /**
     * Starting spin in degrees per second, the unit SpriteBatch uses for rotation; move eases it
     * to zero over ROTATION_DURATION seconds.
     */
    public static final float ROTATION_VELOCITY = 1620f;
    public static final float ROTATION_DURATION = 3f;
    /**
     * Becomes the y component of gravity, added to velocity once per move call (not scaled by
     * deltaTime).
     */
    public static final float PART_DECELERATION = -2f;
    /**
     * Left parts stop this far below the given ground value and Right parts this far above it.
     */
    public static final float GROUND_OFFSET = 4f;
    
    private float gravityModifier;
    private float gravityStrength;
    private float velocityYModifier;
    private float rotationVelocity;
    
    private Vector2 position = new Vector2(0,0);
    private Vector2 velocity = new Vector2(0, 0);
    private Vector2 gravity = new Vector2();
    private float animationTime;
    private float angle;
    private Vector2 magnetoPosition;
    private TextureRegion image;
    private Magneto.Orientation orientation;
    protected RandomXS128 random = new RandomXS128();
    private float ground;
    private Interpolation rotationInterpolation = Interpolation.pow3Out;

    
    public MagnetoPart(TextureRegion image, Magneto.Orientation orientation) {
        this.image = image;
        this.orientation = orientation;
    }
    
    public void move(float deltaTime) {
        animationTime += deltaTime;
        this.velocity.add(this.gravity);
        
        // The y velocity starts positive and loses 2 per call, so this clamp makes the part rise,
        // then stop, rather than fall back.
        if (this.velocity.y < 0)
            this.velocity.y = 0;
        
        // pow3Out(a) is (a-1)^3+1, so at 1.5s the factor is 1-0.875=0.125, giving 1620*0.125=202.5
        // degrees per second; at 0s the full rate applies.
        float actualRotation = rotationVelocity * (1 - rotationInterpolation.apply(animationTime / ROTATION_DURATION)) * deltaTime;
        // Left parts turn by positive angles and Right parts by negative ones, so the two sides
        // spin in opposite directions.
        angle += (orientation == Magneto.Orientation.Left ? actualRotation : -actualRotation);

        position.mulAdd(velocity, deltaTime);
        
        fixGroundPosition();
    }
    
    public void draw(SpriteBatch batch) {
        // The origin is half the region size (integer division), so rotation happens about the
        // region's centre.
        if (image != null)
            batch.draw(image, position.x, position.y, image.getRegionWidth()/2, image.getRegionHeight()/2, 
                image.getRegionWidth(), image.getRegionHeight(), 1f, 1f, angle);
        
    }
    
    /**
     * Copies the vector, so later moves don't change the caller's. With gravity 1, Right
     * orientation and a modifier of 1.2, gravity becomes (-1.2, -2). The starting y speed is the
     * "speed" game parameter times a second random factor.
     */
    public void reset(Vector2 magnetoPosition, float ground, float gravity) {
        this.magnetoPosition = magnetoPosition.cpy();
        position = magnetoPosition.cpy();
        this.ground = (orientation == Magneto.Orientation.Left ? -GROUND_OFFSET : GROUND_OFFSET) + ground;
        this.gravityStrength = gravity;
        this.gravity.set((orientation == Magneto.Orientation.Left ? gravityStrength : -gravityStrength), PART_DECELERATION);
        
        velocityYModifier = getRandomValue(0.7f, 1.5f);
        gravityModifier = getRandomValue(0.7f, 1.5f);
        this.gravity.scl(gravityModifier, 1f);
        velocity.set(0, GameParams.getInstance().getInt("speed") * velocityYModifier);
        rotationVelocity = ROTATION_VELOCITY;
        this.angle = 0;
        
        
        this.animationTime = 0;
    }
    
    public Magneto.Orientation getOrientation() {
        return orientation;
    }
    public boolean hasAnimationFinished()
    {
        return this.animationTime >= ROTATION_DURATION;
    }

    public float getAnimationTime() {
        return animationTime;
    }

    public float getVelocityY() {
        return velocity.y;
    }

    public void setImage(TextureRegion image) {
        this.image = image;
    }

    public void setOrientation(Magneto.Orientation orientation) {
        this.orientation = orientation;
    }
    
    /**
     * A Left part's left edge may not pass below ground, and a Right part's right edge (x plus
     * region width) may not pass above it. On contact, the sideways speed built up so far is
     * dropped. Nothing is clamped while image is null.
     */
    private void fixGroundPosition() {
        if (image != null) {
            boolean reset = false;
            if (orientation == Magneto.Orientation.Left && (position.x < ground)) {
                reset = true;
                position.x = ground;
            }
            else if (orientation == Magneto.Orientation.Right && (position.x + image.getRegionWidth() > ground)) {
                reset = true;
                position.x = ground - image.getRegionWidth();
            }
            if (reset)
                this.velocity.x = 0;
        }
    }
    
    /**
     * Maps nextFloat's [0, 1) range onto [min, max); for example 0.5 with 0.7 to 1.5 gives 1.1.
     */
    private float getRandomValue(float min, float max) {
        return random.nextFloat() * (max - min) + min;
    }
    
    
}
