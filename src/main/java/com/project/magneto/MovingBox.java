/*
 * Provides an explosive obstacle that bounces between its borders, drawn over a background strip
 * with an LED animation beside it. It carries 15 dots seeded in a 3 by 5 grid inside a rectangle
 * 1.4 times the hit box, centred on it. Whenever the box moves, through move or setPosition, the
 * same displacement is added to every dot so the group travels with it; move also advances each
 * dot's own motion. While the box has not exploded, draw switches from the batch to a filled
 * ShapeRenderer for the dots, then resumes the batch.
 */
package com.project.magneto;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

public class MovingBox extends MovingObstacle {
    public static final float DOT_BORDER_SIZE = 1.4f;
    public static final int DOT_ROWS = 3;
    public static final int DOT_COLUMNS = 5;
    /**
     * 3 rows of 5, so 15 dots.
     */
    public static final int DOT_COUNT = DOT_ROWS * DOT_COLUMNS;
    public static final int DOT_START_VELOCITY = 50;
    public static final float DOT_START_ANGLE = 67.3f;
    TextureRegion background;
    
    Rectangle dotBorder = new Rectangle();
    ArrayList<Dot> dots = new ArrayList<Dot>();
    AnimatedAccessory ledAnim;
    boolean drawLed;

    
    public MovingBox(List<TextureRegion> images, float leftBorder, float rightBorder, Vector2 velocity, TextureAtlas textureAtlas) 
    {
        super(images, leftBorder, rightBorder,velocity);
        setExplosive(true);
        setMovingStyle(MovingStyle.Bouncing);
        shakeInterpolation = new Interpolation.ElasticOut(5, 2, 3, 3);
        drawLed = true;
        background = textureAtlas.findRegion("movingBox_maglev");


        ledAnim = new AnimatedAccessory(this,new Animation<TextureRegion>(0.07f, Utils.getInstance().loadTextures(textureAtlas, "maglev_anim", 6), Animation.PlayMode.NORMAL));
        ledAnim.position = new Vector2();
        ledAnim.setOffsetY(-28);
        ledAnim.setOffsetX(4);

        
        // Sizes dotBorder from the hit box before the grid below reads it.
        updateHitBox();
        
        int row = 0;
        int col = 1;
        
        // Columns 1 to 5 at width/6 put dots at 1/6 to 5/6 of the width; rows 1 to 3 at height/4
        // put them at 1/4 to 3/4 of the height.
        float dotHorizontalMargin = dotBorder.width / 6f;
        float dotVerticalMargin = dotBorder.height / 4f;
        Vector2 vel = new Vector2();
        float angle = DOT_START_ANGLE;
        
        for (int i = 0; i < DOT_COUNT; i++) {
            // Every 5th dot (DOT_COUNT / DOT_ROWS) starts a new row with col back at 1; i = 0
            // moves row from 0 to 1.
            if (i % (DOT_COUNT / DOT_ROWS) == 0) {
                row++;
                col = 1;
            }
            
            // Speeds cycle through 50, 60, 70, 80, and each dot's direction is 67.3 degrees past
            // the last. For example, dot 5 gets speed 60 at 403.8 degrees, which equals 43.8.
            vel.set(i % (DOT_ROWS + 1) * 10 + DOT_START_VELOCITY, 0);
            vel.setAngle(angle);
            angle += DOT_START_ANGLE;
            // vel is reused across iterations, so each dot gets its own copy.
            Dot dot = new Dot(new Vector2(dotBorder.x + col * dotHorizontalMargin, dotBorder.y + row * dotVerticalMargin), 
                vel.cpy(), dotBorder, (i % 2 == 0), (i % 3 == 1 ? 3 : 2));
            dots.add(dot);
            
            col++;
        }
    }

    public void reset() {
        super.reset();
        drawLed = true;
    }
    
    public void updateHitBox()
    {
        super.updateHitBox();
        
        // For a 40-wide box the border is 56 wide, and its left edge is left+20-28, 8 units
        // outside the box.
        float dotBorderWidth = getWidth() * DOT_BORDER_SIZE;
        float dotBorderHeight = getHeight() * DOT_BORDER_SIZE;
        // Guards against updateHitBox running before this class's field initializers, as happens
        // if the superclass constructor calls it.
        if (dotBorder != null)
            dotBorder.set(getLeft() + getWidth() / 2 - dotBorderWidth / 2 , 
                getBottom() + getHeight() / 2 - dotBorderHeight / 2, dotBorderWidth, dotBorderHeight);
    }
    
    public void draw(Batch batch, ShapeRenderer shapeRenderer)
    {
        // The strip is drawn at x 0, vertically centred on the box's image (integer division).
        batch.draw(background, 0, position.y + (image.getRegionHeight() / 2 - background.getRegionHeight() / 2));
        super.draw(batch, shapeRenderer);
        if (!this.hasExploded()) 
        {
            // SpriteBatch and ShapeRenderer can't draw at the same time, so the batch is ended
            // first and begun again afterwards.
            batch.end();
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0, 0, 0, 1);
            for (Dot dot : this.dots) {
                dot.draw(batch, shapeRenderer);
            }
            shapeRenderer.end();
            batch.begin();


        }
        if (drawLed)
            ledAnim.draw(batch);
    }
    
    public void move(float deltaTime) {
        // Copied before super.move so the box's displacement can be applied to the dots.
        Vector2 oldPos = position.cpy();
        super.move(deltaTime);
        moveDots(deltaTime, oldPos);
        ledAnim.position.y = position.y;
        // The LED animation restarts whenever the inherited time is exactly zero.
        if (time == 0f)
            ledAnim.resetAnimation();
        // The LED stays at offset 4 unflipped while the box moves left or stands still; moving
        // right, it is mirrored to the other side.
        if (velocity.x <= 0) {
            ledAnim.setOffsetX(4);
            ledAnim.setFlipped(false);
        }
        else {
            ledAnim.setOffsetX(476 - ledAnim.getAnimation().getKeyFrame(0f).getRegionWidth());
            ledAnim.setFlipped(true);
        }
        ledAnim.update(deltaTime);
    }
    
    protected void moveDots(float deltaTime, Vector2 originalPosition) {
        Vector2 difference = this.position.cpy().sub(originalPosition);
        if (dots != null)
            for (Dot dot : dots) 
            {
                dot.position.add(difference);
                dot.move(deltaTime);
            }
    }
    
    /**
     * Dots shift with the box, but their own motion is not advanced, unlike in move.
     */
    @Override
    public void setPosition(float x, float y) {
        Vector2 oldPos = this.position.cpy();
        super.setPosition(x, y);
        Vector2 difference = this.position.cpy().sub(oldPos);
        if (dots != null)
            for (Dot dot : dots) 
            {
                dot.position.add(difference);
            }
    }
}
