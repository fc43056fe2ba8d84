package com.project.magneto;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Magneto {
    // keeping track of which way Magneto is flying
    public enum Orientation { Left, Right };

    // keeping track of the current position and velocity
    private Vector2 position     = new Vector2(0, 0);
    private Vector2 velocity     = new Vector2(0, 0);
    private Vector2 gravity      = new Vector2();

    // keeping track of the obstacle magneto is stuck to
    private Obstacle obstacle     = null;
    private Orientation orientation = Orientation.Left;
    private boolean onGround        = false;

    // magneto hitboxes for accurate collision detection
    public Rectangle hitBox     = new Rectangle();
    public Rectangle leftHitBox = new Rectangle();
    public Rectangle rightHitBox= new Rectangle();

    private Hat equippedHat;
    private float hatOffsetY, rotationTime, stateTime, transitionOffset;
    private boolean exploded = false;
    private final float MAGNETO_WIDTH = 64, MAGNETO_HEIGHT = 46;
    private boolean drawHead = true;
    boolean isVisible = true;
    private float gravityStrength, leftGround, rightGround;
    private Animation<TextureRegion> leftRunning, rightRunning, leftRunningNoHead, rightRunningNoHead,
                                     blueToRed, redToBlue, rotation;
    private ArrayList<MagnetoPart> parts;
    private AnimatedAccessory dust;

    // constructor, an extra part is added for the hat
    public Magneto(float gravityStrength, float leftGround, float rightGround,
                   Animation<TextureRegion> leftRunning, Animation<TextureRegion> rightRunning,
                   Animation<TextureRegion> leftRunningNoHead, Animation<TextureRegion> rightRunningNoHead,
                   Animation<TextureRegion> blueToRed, Animation<TextureRegion> redToBlue,
                   AssetManager manager, TextureAtlas dustTexture,
                   MagnetoPart... parts) {

        this.gravityStrength  = gravityStrength;
        this.gravity.set(this.gravityStrength, 0);
        this.leftGround = leftGround;
        this.rightGround = rightGround;
        this.leftRunning = leftRunning;
        this.rightRunning = rightRunning;
        this.leftRunningNoHead = leftRunningNoHead;
        this.rightRunningNoHead = rightRunningNoHead;
        this.blueToRed = blueToRed;
        this.redToBlue = redToBlue;
        rotation = this.redToBlue; // since we normally start with orientation left

        // Copied into a growable list because the hat part is appended next.
        this.parts = new ArrayList<MagnetoPart>(Arrays.asList(parts));
        // The hat part must stay last; reset sets its image and orientation through the last
        // index.
        this.parts.add(new MagnetoPart(null, this.getOrientation())); // hat

        // creating the running dust accessory
        dust = new AnimatedAccessory(this, new Animation<TextureRegion>(
                0.04f, Utils.getInstance().loadTextures(dustTexture, "dust",7), Animation.PlayMode.LOOP));
        // Places the dust below the feet, overlapping them by 15 units.
        dust.setOffsetY(-dust.getAnimation().getKeyFrame(0).getRegionHeight() + 15);

        // head is drawn by default
        drawHead = true;
    }

    // here the position passed could be null, in which case no position change
    public void reset(Vector2 position, HashMap<String, MagnetoSkin> skinsInventory, Preferences prefs) {
        stateTime = 0f;

        // if it's not a null pointer
        if (position != null) {
            this.position.set(position);
            gravity.set(gravityStrength, 0);
            // Gravity was just set positive, so for a positive gravityStrength a reset with a
            // position always ends facing Right.
            orientation = gravity.x > 0 ? Orientation.Right : Orientation.Left;
        }

        // not exploded anymore
        exploded = false;

        // the following commands & fields are necessary to access the skin feature
        // based on the currently selected skin
        MagnetoSkin selectedSkin = skinsInventory.get
                (prefs.getString("selectedSkin"));
        equippedHat = selectedSkin.hat;
        drawHead = selectedSkin.getDrawRunningAnimHead();
        blueToRed = selectedSkin.blueToRed;
        redToBlue = selectedSkin.redToBlue;
        rotation = this.redToBlue;
        transitionOffset = selectedSkin.transitionOffset;

        // initializing parts
        parts.get(parts.size() - 1).setImage(this.equippedHat == null ? null : this.equippedHat.image);
        parts.get(parts.size() - 1).setOrientation(getOrientation());
        if (equippedHat != null)
            hatOffsetY = equippedHat.offset.y;
        else
            hatOffsetY = 0;

        // setting magneto orientation
        if (orientation == Orientation.Left) {
            rotation.setPlayMode(Animation.PlayMode.REVERSED);
            gravity.set(gravityStrength, 0);
        } else {
            rotation.setPlayMode(Animation.PlayMode.NORMAL);
            gravity.set(-gravityStrength, 0);
        }

        setVisible(true);

    }

    private void switchOrientation() {
        orientation = orientation == Orientation.Left ? Orientation.Right : Orientation.Left;
        obstacle     = null;

        // flipping magneto
        if (rotation.getKeyFrameIndex(rotationTime) == (rotation.getKeyFrames().length - 1)
                || rotation.getKeyFrameIndex(rotationTime) == 0) {
            rotationTime = 0f;
            rotation = orientation == Orientation.Left ? blueToRed : redToBlue;
        } else
            rotationTime = Math.abs(rotationTime - (rotation.getKeyFrames().length - 1) * rotation.getFrameDuration());

        if (orientation == Orientation.Left) {
            rotation.setPlayMode(Animation.PlayMode.REVERSED);
            gravity.set(gravityStrength, 0);
        } else {
            rotation.setPlayMode(Animation.PlayMode.NORMAL);
            gravity.set(-gravityStrength,	0);
        }
    }


    public void move(float deltaTime, float speed)
    {
        stateTime += deltaTime;
        rotationTime += deltaTime;
        // This stays false unless fixGroundPosition or a checkObstacle call sets it again after
        // this update, and draw relies on it for running, dust and hat.
        onGround = false;

        // velocity handling
        if (hasExploded())
            speed = Math.max(getAveragePartVelocity(), speed / 2f);
        // Vertical speed is replaced every frame; only the horizontal part accumulates.
        velocity.set(velocity.x, speed);

        // switching orientation on touch
        if (Gdx.input.justTouched() && !this.hasExploded()) {
            this.switchOrientation();
            // This kick plus the regular add below gives four times gravity in the touch frame:
            // with strength 10, x changes by 40.
            velocity.mulAdd(gravity, 3f);
        }

        velocity.add(gravity);

        // moving Magneto to the correct location
        position.mulAdd(velocity, deltaTime);

        // changing the position such that there are no gaps
        fixGroundPosition();
        // updating the hitbox position according to the new magneto position
        updateHitBox();

        // moving the parts after the explosion
        if (hasExploded())
            for (MagnetoPart part : parts)
                part.move(deltaTime);

        // moving the dust
        dust.update(deltaTime);
    }

    public void move(float deltaTime) {
        move(deltaTime, GameParams.getInstance().getInt("speed"));
    }

    public void setVisible(boolean visibility) {
        isVisible = visibility;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void explode() {
        // Repeat calls do nothing; each part restarts from the current position, falling to the
        // ground on its side.
        if (!hasExploded()) {
            exploded = true;

            // resetting parts
            for (MagnetoPart part : parts) {
                part.reset(this.position,
                        part.getOrientation() == Orientation.Left ? leftGround : rightGround,
                        gravityStrength);
            }
        }
    }

    public boolean hasExploded() {
        return exploded;
    }

    public float getExplosionTime() {
        return parts.get(0).getAnimationTime();
    }

    public boolean hasExplosionAnimationFinished() {
        for (MagnetoPart part : parts) {
            if (!part.hasAnimationFinished())
                return false;
        }
        return true;
    }

    // getting the vertical velocity of the first part
    public float getAveragePartVelocity() {
        float velocitySum = 0f;
        for (MagnetoPart part : parts) {
            velocitySum = part.getVelocityY();
            break;
        }
        return velocitySum;
    }

    // checking the obstacle
    public void checkObstacle(Obstacle obstacle) {
        if (obstacle.isMarkedFromLeft()) {
            if (hitBox.overlaps(obstacle.hitBox) ||
                    leftHitBox.overlaps(obstacle.hitBox) ||
                    (this.obstacle == obstacle && orientation == Orientation.Right)) {

                // A moving box is shaken harder when it moves away from Magneto's side (divisor
                // 200) than toward it (250). A still box is not shaken, and other moving obstacles
                // use 100. At velocity.x 400 the amounts are -2, -1.6 and -4.
                if (obstacle instanceof MovingObstacle) {
                    if (obstacle instanceof MovingBox) {
                        if (((MovingObstacle) obstacle).velocity.x > 0)
                            ((MovingObstacle) obstacle).shake(-this.velocity.x / 200f);
                        else if (((MovingObstacle) obstacle).velocity.x < 0)
                            ((MovingObstacle) obstacle).shake(-this.velocity.x / 250f);
                    } else if (!(obstacle instanceof MovingBox))
                        ((MovingObstacle) obstacle).shake(-this.velocity.x / 100f);
                }

                // Puts Magneto's right edge on the obstacle's left edge.
                position.x = obstacle.hitBox.getX() - getWidth();
                velocity.x = 0f;

                if (orientation == Orientation.Right) {
                    // Remembering the obstacle keeps it snapping on later frames even without
                    // overlap, until the orientation switches.
                    this.obstacle     = obstacle;
                    velocity.x = -1f * gravityStrength;
                    onGround     = true;
                } else
                    this.obstacle     = null;

            }
        }

        else if (obstacle.isMarkedFromRight()) {
            if (hitBox.overlaps(obstacle.hitBox) ||
                    rightHitBox.overlaps(obstacle.hitBox) ||
                    (this.obstacle == obstacle && orientation == Orientation.Left)) {

                if (obstacle instanceof MovingObstacle) {
                    if (obstacle instanceof MovingBox) {
                        if (((MovingObstacle) obstacle).velocity.x < 0)
                            ((MovingObstacle) obstacle).shake(-this.velocity.x / 200f);
                        else if (((MovingObstacle) obstacle).velocity.x > 0)
                            ((MovingObstacle) obstacle).shake(-this.velocity.x / 250f);
                    } else if (!(obstacle instanceof MovingBox))
                        ((MovingObstacle) obstacle).shake(-this.velocity.x / 100f);
                }

                // Puts Magneto's left edge on the obstacle's right edge.
                position.x = obstacle.hitBox.getX() + obstacle.hitBox.getWidth();
                velocity.x = 0f;

                if (orientation == Orientation.Left) {
                    this.obstacle = obstacle;
                    velocity.x    = 1f * gravityStrength;
                    onGround        = true;
                } else
                    this.obstacle = null;

            }
        }

        // if box is below Magneto, unmark it
        if (this.hitBox.y > obstacle.hitBox.getY() + obstacle.hitBox.getHeight())
            obstacle.mark(null);

        // adjusting the possible "gap" by fixing the magneto position
        fixGroundPosition();
        // updating the hitbox according to the previous calculations
        updateHitBox();

        // hitboxes of Magneto don't overlap + box is not marked => Magneto might be able to touch it later
        if (!this.hitBox.overlaps(obstacle.hitBox) && obstacle.isMarked() == false) {
            // The side hitboxes span from the hitbox to the far ends, so an unmarked obstacle at
            // the same height anywhere to the left is marked Right, and anywhere to the right is
            // marked Left.
            if (leftHitBox.overlaps(obstacle.hitBox))
                obstacle.mark(Obstacle.Side.Right);
            else if (rightHitBox.overlaps(obstacle.hitBox))
                obstacle.mark(Obstacle.Side.Left);
        }
    }

    public void draw(SpriteBatch batch)
    {
        if (isVisible) {
            // For the first 1.8 s the sprite, dust and hat are drawn up to 270 units lower, easing
            // up to zero.
            float offset = 0f;
            if (stateTime <= 1.8f)
                offset = Utils.getInstance().interpolate(stateTime, 270f, 0f, 1.8f, Interpolation.pow2Out);

            // drawing magneto parts during explosion
            if (hasExploded())
                for (MagnetoPart part : parts)
                    part.draw(batch);

                // drawing Magneto normally without exploding
            else {
                // Centers a taller run frame on the 46-high box: a 56-high region moves down by 5.
                float differenceY = (rightRunning.getKeyFrame(0f).getRegionHeight() - MAGNETO_HEIGHT) / 2f;
                differenceY += offset;
                // this part is for drawing magneto, with the following nuances:
                // 1- when the rotation animation returns frame 0, it means that magneto has landed on the left side, hence, drawing the left animation
                // 2- when the rotation animation returns the last frame, it means that magneto has landed on the right side, hence, drawing the right animation
                // 3- when the rotation animation returns a frame in between, then it means that he's still performing the hop to move again
                if (rotation.getKeyFrameIndex(rotationTime) == 0 && onGround)
                    batch.draw((drawHead ?
                                    leftRunning.getKeyFrame(stateTime)
                                    : leftRunningNoHead.getKeyFrame(stateTime)),
                            position.x, position.y - differenceY );

                else if (rotation.getKeyFrameIndex(rotationTime) == (rotation.getKeyFrames().length - 1) && onGround) {
                    // Right-facing frames align on the right edge: an 80-wide region shifts 16
                    // left.
                    float differenceX = rightRunning.getKeyFrame(0f).getRegionWidth() - MAGNETO_WIDTH;
                    batch.draw((drawHead ?
                                    rightRunning.getKeyFrame(stateTime)
                                    : rightRunningNoHead.getKeyFrame(stateTime)),
                            position.x - differenceX, position.y - differenceY);
                } else
                    batch.draw(rotation.getKeyFrame(rotationTime),
                            position.x - (rotation.getKeyFrame(rotationTime).getRegionWidth() / 2 - this.getWidth() / 2),
                            position.y + transitionOffset - offset);

            }

            // drawing the dust
            if (onGround && !hasExploded()) {

                if (getOrientation() == Orientation.Left) {
                    dust.setFlipped(true);
                    dust.setOffsetX(0f);
                } else if (getOrientation() == Orientation.Right) {
                    dust.setFlipped(false);
                    // Right-aligns the dust with Magneto's right edge.
                    dust.setOffsetX(getWidth() - dust.getAnimation().getKeyFrame(0f).getRegionWidth());
                }

                // setting the offset first
                dust.setOffsetY(-dust.getAnimation().getKeyFrame(0f).getRegionHeight() + 15 - offset);
                dust.draw(batch);
            }

            // drawing the hat
            // the hat is only drawn while magneto is running on the ground,
            // i.e. when the rotation animation is at its first or last frame
            if ((rotation.getKeyFrameIndex(rotationTime) == 0
                    || rotation.getKeyFrameIndex(rotationTime) == (rotation.getKeyFrames().length - 1)) &&
                    onGround && !hasExploded() && equippedHat != null) {

                if (getOrientation() == Orientation.Left)
                    equippedHat.setFlipped(true);
                else if (getOrientation() == Orientation.Right)
                    equippedHat.setFlipped(false);


                // Both offsets are set so the hat sits the same way flipped or not.
                equippedHat.setOffsetY(hatOffsetY - offset);
                equippedHat.setLeftOffsetY(hatOffsetY - offset);
                equippedHat.draw(batch);
            }
        }
    }

    // accessing Magneto's private variables
    public Orientation getOrientation() 					{ return orientation; }
    public Vector2 getVelocity()								{ return velocity ; }
    public float getLeft()				    				{ return position.x; }
    public float getRight()		    						{ return position.x + this.getWidth(); }
    public float getBottom()									{ return position.y; }
    public float getTop()										{ return position.y + this.getHeight(); }
    /**
     * This returns the live vector, so a change made through it moves Magneto.
     */
    public Vector2 getPosition()							   { return position; }
    public float getWidth() 									{ return MAGNETO_WIDTH;  }
    public float getHeight()									{ return MAGNETO_HEIGHT; }
    public int getLeftRunKeyFrame() 					   { return leftRunning.getKeyFrameIndex(stateTime); }
    public int getRightRunKeyFrame() 				   	   { return rightRunning.getKeyFrameIndex(stateTime);}
    public float getStateTime() 							   { return stateTime; }

    // keeping Magneto within the left and right ground
    private void fixGroundPosition()
    {
        // Only one side is corrected per call, because Magneto is narrower than the space between
        // the grounds.
        boolean reset = false;

        // checking the balance of the left and right ground(s)
        if (this.getLeft() < leftGround)
        {
            reset 	   = true;
            position.x = leftGround;
        }

        else if (this.getRight() > rightGround)
        {
            reset 	   = true;
            position.x = rightGround - this.getWidth();
        }

        // if magneto was pushed back onto the ground, he is standing on it
        if (reset)
        {
            // Being pushed back onto a ground counts as standing and releases any obstacle.
            velocity.x = 0;
            onGround   = true;
            obstacle   = null;
        }
    }

    private void updateHitBox()
    {
        // the upper hitbox
        if(orientation == Orientation.Left)
            hitBox.set(
                    this.getLeft ()				,
                    this.getBottom() + 3f	,
                    this.getWidth () - 5f	,
                    this.getHeight() - 6f	);
        else
            hitBox.set(
                    this.getLeft () + 5f    ,
                    this.getBottom() + 3f	,
                    this.getWidth () - 5f	,
                    this.getHeight() - 6f	);
        // left hitbox
        leftHitBox .set(0, hitBox.getY(), hitBox.getX(), hitBox.getHeight());
        // right hitbox
        rightHitBox.set(hitBox.getX() + hitBox.getWidth(), hitBox.getY(),
                rightGround + leftGround, hitBox.getHeight());
    }
}
