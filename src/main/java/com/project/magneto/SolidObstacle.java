/*
 * An obstacle pinned to the left or right world edge, with a hit box scaled by the given ratios.
 */
package com.project.magneto;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.List;

public class SolidObstacle extends Obstacle {
    Magneto.Orientation orientation = Magneto.Orientation.Left;

    private float worldWidth;

    public SolidObstacle(List<TextureRegion> images, Magneto.Orientation orientation, float worldWidth, float hitBoxWidthRatio, float hitBoxHeightRatio) {
        super(images);

        this.orientation = orientation;
        this.worldWidth = worldWidth;
        updateHitBoxRatio(hitBoxWidthRatio, hitBoxHeightRatio);
    }

    @Override
    public void reset() {
        super.reset();

        // Runs after super.reset, so the right-edge x uses the newly picked image's width.
        setPosition(orientation == Magneto.Orientation.Left ? 0 : worldWidth - getWidth(), position.y);
    }

    protected float getWorldWidth() {
        return worldWidth;
    }
}
