/*
 * Base obstacle: a randomly chosen texture at a position, a hit box shrunk and centred by width
 * and height ratios, and an optional explosion animation and sound. explode collapses the hit box
 * to zero size, and draw then shows the explosion only for explosive obstacles that have an
 * animation. As a Pool.Poolable, reset picks a new image and clears the marked, counted and
 * exploded flags when a pool takes the obstacle back.
 */
package com.project.magneto;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;

import java.util.ArrayList;
import java.util.List;

public class Obstacle implements Pool.Poolable {

    public static enum Side{
        Left, Right
    }

    boolean counted = false;
    Side marked = null;


    Vector2 position = new Vector2();
    TextureRegion image = null;
    Rectangle hitBox = new Rectangle();
    List<TextureRegion> images = new ArrayList<TextureRegion>();
    protected RandomXS128 random = new RandomXS128();
    protected float hitBoxWidthRatio = 1;
    protected float hitBoxHeightRatio = 1;
    protected Animation<TextureRegion> explosion = null;
    protected Sound explosionSound = null;

    /**
     * Advanced by every update call and zeroed by explode, so the animation starts from its first
     * frame.
     */
    protected float explosionTime = 0;
    private boolean exploded = false;
    private boolean isExplosive = false;

    /**
     * loadRandomImage is overridable and runs here, before any subclass fields are assigned.
     */
    public Obstacle(List<TextureRegion> images) {
        this.images = images;
        loadRandomImage();
    }

    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;

        updateHitBox();
    }

    public void setExplosion(Animation<TextureRegion> explosion, Sound explosionSound) {
        this.explosion = explosion;
        this.explosionSound = explosionSound;
    }

    @Override
    public void reset() {
        loadRandomImage();
        mark(null);
        counted = false;
        exploded = false;
    }

    public void explode() {
        // Only the first call has effect; later calls neither restart the animation nor replay the
        // sound.
        if (!hasExploded()) {
            explosionTime = 0;
            exploded = true;

            updateHitBox();

            if(explosionSound != null){
                explosionSound.play(1.0f);
            }
        }
    }

    public boolean hasExploded() {
        return exploded;
    }

    public void update(float deltaTime, Magneto magneto) {
        explosionTime += deltaTime;
    }

    public void draw(Batch batch, ShapeRenderer shapeRenderer) {
        // An exploded obstacle that is not explosive, or has no animation, keeps drawing its plain
        // image.
        if (hasExploded() && explosion != null && isExplosive) {
            drawExplosion(batch, true);
        } else {
            if(image != null){
                batch.draw(image, getLeft(), getBottom());
            }
        }
    }

    public void drawExplosion(Batch batch, boolean drawImage) {
        // Each frame is centred on the obstacle using the first frame's size with integer halves;
        // e.g. a 64x40 obstacle at (100, 0) and a 96x96 first frame draw at (100 + 32 - 48, 20 -
        // 48) = (84, -28). The image underneath is kept only while the frame index is 3 or less.
        TextureRegion firstFrame = explosion.getKeyFrame(0);
        int frameIndex = explosion.getKeyFrameIndex(explosionTime);
        if (drawImage && image!=null && frameIndex <= 3) {
            batch.draw(image, getLeft(), getBottom());
        }
        batch.draw(explosion.getKeyFrame(explosionTime),
                getLeft() + getWidth() / 2 - firstFrame.getRegionWidth() / 2,
                getBottom() + getHeight() / 2 - firstFrame.getRegionHeight() / 2);
    }

    public void setExplosive(boolean isExplosive) {
        this.isExplosive = isExplosive;
    }

    public float getRight() {
        return position.x + getWidth();
    }

    public float getLeft() {
        return position.x;
    }

    public float getTop() {
        return position.y + getHeight();
    }

    public float getBottom() {
        return position.y;
    }

    public float getWidth() {
        return image == null ? 0: image.getRegionWidth();
    }

    public float getHeight() {
        return image == null ? 0: image.getRegionHeight();
    }

    public void mark(Side side) {
        marked = side;
    }

    public boolean isMarkedFromLeft() {
        return marked == Side.Left;
    }

    public boolean isMarkedFromRight(){
        return marked == Side.Right;
    }

    public boolean isMarked() {
        return marked != null;
    }

    public void updateHitBoxRatio(float widthRatio, float heightRatio) {
        hitBoxWidthRatio = widthRatio;
        hitBoxHeightRatio = heightRatio;
        updateHitBox();
    }

    public void updateImage(TextureRegion textureRegion) {
        this.image = textureRegion;
        updateHitBox();
    }

    protected void updateHitBox() {
        // An 80x40 image at x 10 with ratios 0.5 and 1 gives a 40x40 box at x 10 + (80 - 40) / 2 =
        // 30; after explosion the box has zero size at the centre.
        float width = hasExploded() ? 0 : getWidth() * hitBoxWidthRatio;
        float height = hasExploded() ? 0 : getHeight() * hitBoxHeightRatio;
        float left = getLeft() + (getWidth() - width) / 2;
        float bottom = getBottom() + (getHeight() - height) / 2;
        hitBox.set(left, bottom, width, height);
    }

    /**
     * Inclusive at both ends: nextInt(max - min + 1) gives 0..max-min, so max must not be below
     * min.
     */
    protected int getRandomValue(int min, int max) {
        return random.nextInt(max - min + 1) + min;
    }

    protected void loadRandomImage() {
        // With no images the obstacle gets a null image and zero width and height.
        if (images != null && !images.isEmpty()) {
            updateImage(images.get(getRandomValue(0, images.size() - 1)));
        }else{
            updateImage(null);
        }
    }
}
