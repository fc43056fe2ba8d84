/*
 * Builds a solid obstacle dressed with decorations (bolts, animated side TVs, shiny blocks,
 * rotated TVs in holders, mini TVs and a main TV), each drawn at a fixed pixel offset from the
 * obstacle's position. update narrows the collision box to one half of the world around Magneto
 * and drives two clocks: stateTime for every animation and zoomTime for the camera. zoomTime grows
 * while Magneto overlaps the advertisement box before the ad has played and shrinks afterwards,
 * and zoomCamera turns it into camera zoom and position. setPosition and reset must recompute the
 * advertisement box, because it is derived from the obstacle's bottom edge.
 */
package com.project.magneto;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public class AdvertisingZone extends SolidObstacle
{
	final String BOLT_BUNCH_NAME = "bolts_bunch";
	final String ANIMATED_TV_NAME = "advertisingZone_tv_animated";
	final String SHINY_BLOCK_NAME = "advertisingZone_shiny_block";
	final String TV_HOLDER_NAME = "advertisingZone_tv_holder";
	final String MINI_TV_GOLD_NAME = "advertisingZone_mini_tv_gold";
	final String MINI_TV_NAME = "advertisingZone_mini_tv";
	final String MAIN_TV_NAME = "advertisingZone_ad_tv";

	/**
	 * Camera zoom reached at the end of the zoom-in; an OrthographicCamera zoom below 1 magnifies,
	 * so 0.095 shows about a tenth of the normal view around the main TV.
	 */
	public final float MIN_ZOOM = 0.095f;

	final int[] ANIMATED_TV_SEQUENCE = { 1, 1, 1, 2, 3, 3, 3, 4, 5, 5, 5, 6, 7, 6, 7, 9, 10, 11, 12, 13, 13, 
			13, 13, 13, 13, 13, 13, 10, 9, 10, 9, 10, 7, 6, 7, 6, 4, 4 };
	final int[] ANIMATED_TV_ERROR_SEQUENCE = { 14 , 15 };
	final int[] SHINY_BLOCK_SEQUENCE = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 3, 4, 5, 6 };
	final int[] MAIN_TV_SEQUENCE = { 1, 1, 1, 2, 2, 2, 3, 3, 2, 2, 1, 2, 3, 3, 7, 4, 4, 5, 5, 5, 6, 6, 7, 7, 8, 9, 10, 9, 11, 12 };
	final int[] MAIN_TV_ERROR_SEQUENCE = { 13 , 14 };

	/**
	 * Each entry is an {x, y} pixel offset from position, and index i pairs with element i of the
	 * matching texture or animation list and, where present, the matching state-time offset array.
	 * Those lists are filled by looping over these arrays, so adding a position adds an image, but
	 * any offset array must grow with it.
	 */
	final int[][] BOLT_POSITIONS = { {208, 54}, {86, 184},{208, 482}, {208, 686}, {86, 720}, {208, 894}, {86, 1118} };
	final int[][] ANIMATED_TV_POSITIONS = { {196, 214}, {196, 624}, {196, 867}, {196, 918}, {196, 1171} };
	final int[][] TV_HOLDERS_POSITIONS = { {46, 345}, {46, 850}, {46, 1250} };
	final int[][] MINI_TV_GOLD_POSITIONS = { {214, 269}, {214, 598} };
	final int[][] MINI_TV_POSITIONS = { {214, 678}, {184, 904}, {76, 407}, {84, 916} };
	final int[][] SHINY_BLOCK_POSITIONS = {{245, 630}, {245, 1140}, {275, 340}, {245, 1424} };

	/**
	 * Added to a holder's position to place its rotated TV inside the holder: 22 across and 26 up.
	 */
	final int[] ANIMATED_TV_HORIZONTAL_OFFSET = {22, 26};
	final int[] MAIN_TV_POSITION = {62, 690};

	//To initiate the tv at different times
	final float[] ANIMATED_TV_STATE_TIME_OFFSET = {0.3f, 0.9f, 2.6f, 0.4f, 0.0f};
	/**
	 * Indexed by holder, so entry i staggers the TV in TV_HOLDERS_POSITIONS[i].
	 */
	final float[] ANIMATED_TV_HORIZONTAL_STATE_TIME_OFFSET = {6.3f, 2.5f, 0.6f, 0.8f, 0.0f};
	final float[] SHINY_BLOCK_STATE_TIME_OFFSET= {2.6f, 1.4f, 3.0f, 0.0f};

	/**
	 * One clock shared by every animation in draw; the per-item offsets are added to it so the TVs
	 * and blocks do not play in step.
	 */
	float stateTime = 0;
	/**
	 * Read only by zoomCamera; it rises while the ad has not played and falls afterwards, so the
	 * camera zooms back out along the same curve.
	 */
	float zoomTime = 0;

	/**
	 * Area that starts the zoom when Magneto overlaps it; it is in world coordinates and goes
	 * stale whenever the obstacle moves.
	 */
	Rectangle advertisementHitBox = new Rectangle();
	boolean advertisementPlayed = false;
	boolean wasRewarded = false;
	/**
	 * When true, draw switches the side, holder and main TVs to their error animations.
	 */
	boolean showErrorTv = false;

	ArrayList<TextureRegion> boltBunches;
	ArrayList<Animation<TextureRegion>> animatedTvs;
	ArrayList<Animation<TextureRegion>> animatedTvsError;
	ArrayList<Animation<TextureRegion>> shinyBlocks;
	ArrayList<TextureRegion> tvHolders;
	ArrayList<Animation<TextureRegion>> animatedTvsHorizontal;
	ArrayList<Animation<TextureRegion>> animatedTvsHorizontalError;
	ArrayList<TextureRegion> miniTvsGold;
	ArrayList<TextureRegion> miniTvs;
	Animation<TextureRegion> mainTv;
	Animation<TextureRegion> mainTvError;

	/**
	 * Each position gets its own list entry, so list index equals position index; every TV gets
	 * its own Animation instance, while the atlas regions may be shared.
	 */
	public AdvertisingZone(List<TextureRegion> images, Magneto.Orientation orientation, float worldWidth, TextureAtlas textureAtlas)
	{
		super(images, orientation, worldWidth, 1.0f, 1.0f);

		wasRewarded = false;

		boltBunches = new ArrayList<TextureRegion>();
		for(int i = 0; i < BOLT_POSITIONS.length; i++){
			boltBunches.add(textureAtlas.findRegion(BOLT_BUNCH_NAME));
		}

		animatedTvs = new ArrayList<Animation<TextureRegion>>();
		animatedTvsError = new ArrayList<Animation<TextureRegion>>();
		for(int i = 0; i < ANIMATED_TV_POSITIONS.length; i++){
			animatedTvs.add(new Animation<TextureRegion>(0.08f, 
					Utils.getInstance().loadTextures(textureAtlas, ANIMATED_TV_NAME, ANIMATED_TV_SEQUENCE), Animation.PlayMode.LOOP));
			animatedTvsError.add(new Animation<TextureRegion>(0.08f, 
					Utils.getInstance().loadTextures(textureAtlas, ANIMATED_TV_NAME, ANIMATED_TV_ERROR_SEQUENCE), Animation.PlayMode.LOOP));
		}

		shinyBlocks = new ArrayList<Animation<TextureRegion>>();
		for(int i = 0; i < SHINY_BLOCK_POSITIONS.length; i++){
			shinyBlocks.add(new Animation<TextureRegion>(0.05f, 
					Utils.getInstance().loadTextures(textureAtlas, SHINY_BLOCK_NAME, SHINY_BLOCK_SEQUENCE), Animation.PlayMode.LOOP));
		}

		tvHolders = new ArrayList<TextureRegion>();
		animatedTvsHorizontal = new ArrayList<Animation<TextureRegion>>();
		animatedTvsHorizontalError = new ArrayList<Animation<TextureRegion>>();
		for(int i = 0; i < TV_HOLDERS_POSITIONS.length; i++){
			tvHolders.add(textureAtlas.findRegion(TV_HOLDER_NAME));
			animatedTvsHorizontal.add(new Animation<TextureRegion>(0.08f, 
					Utils.getInstance().loadTextures(textureAtlas, ANIMATED_TV_NAME, ANIMATED_TV_SEQUENCE), Animation.PlayMode.LOOP));
			animatedTvsHorizontalError.add(new Animation<TextureRegion>(0.08f, 
					Utils.getInstance().loadTextures(textureAtlas, ANIMATED_TV_NAME, ANIMATED_TV_ERROR_SEQUENCE), Animation.PlayMode.LOOP));
		}

		miniTvsGold = new ArrayList<TextureRegion>();
		for(int i = 0; i < MINI_TV_GOLD_POSITIONS.length; i++){
			miniTvsGold.add(textureAtlas.findRegion(MINI_TV_GOLD_NAME));
		}

		miniTvs = new ArrayList<TextureRegion>();
		for(int i = 0; i < MINI_TV_POSITIONS.length; i++){
			miniTvs.add(textureAtlas.findRegion(MINI_TV_NAME));
		}
		
		mainTv = new Animation<TextureRegion>(0.08f, 
				Utils.getInstance().loadTextures(textureAtlas, MAIN_TV_NAME, MAIN_TV_SEQUENCE), Animation.PlayMode.LOOP);

		mainTvError = new Animation<TextureRegion>(0.08f, 
				Utils.getInstance().loadTextures(textureAtlas, MAIN_TV_NAME, MAIN_TV_ERROR_SEQUENCE), Animation.PlayMode.LOOP);

	}

	@Override
	public void update(float deltaTime, Magneto magneto)
	{
		super.update(deltaTime, magneto);

		// zoomTime changes only on frames where Magneto is inside the advertisement box; outside
		// it the zoom holds its current value.
		if(magneto.hitBox.overlaps(advertisementHitBox))
		{
			if(!advertisementHasPlayed()){
				zoomTime += deltaTime;
			} else {
				zoomTime -= deltaTime;
			}
		}
		
		// Clears both clocks while the obstacle is 530 to 800 units above Magneto, e.g. with
		// Magneto at y 1000 for position.y from 1530 to 1800. Because this runs on every frame in
		// that band, the clocks effectively restart when the obstacle leaves it.
		if(position.y <= magneto.getPosition().y + 800.0f && 
				position.y >= magneto.getPosition().y + 530.0f)
			resetAnimations();
		
		// Runs after the reset, so a reset frame still ends with stateTime equal to deltaTime.
		stateTime += deltaTime;

		float flatX;

		// While Magneto is still below the obstacle, the box follows Magneto on the side its
		// centre is on. Example with world width 480 and Magneto spanning 100 to 160: the centre
		// is 130 < 240, so flatX = max(160, 240) - 19 = 221, and the box overlaps the centre line
		// by 19.
		if(magneto.getTop() <= getBottom()){
			if(magneto.getLeft() + magneto.getWidth() / 2 < getWorldWidth() / 2){
				flatX = Math.max(magneto.getRight(), getWorldWidth() / 2) - 19;
				mark(Obstacle.Side.Left);
			}else{
				// The mirror case puts the box's right edge at min(Magneto's left, world centre) +
				// 19.
				flatX = Math.min(magneto.getLeft(), getWorldWidth() / 2) - getWidth() + 19;
				mark(Obstacle.Side.Right);
			}
		}else{
			if(magneto.getLeft() + magneto.getWidth() / 2 >= getWorldWidth() / 2){
				flatX = (getWorldWidth() / 2) - getWidth() + 19;
			}else{
				flatX = (getWorldWidth() / 2) - 19;
			}
		}

		// The box keeps the obstacle's bottom and width but is 28 units shorter than the obstacle.
		hitBox.set(flatX, getBottom(), getWidth(), getHeight() - 28f);
	}

	@Override
	public void draw(Batch batch, ShapeRenderer shapeRenderer)
	{
		// Draw order sets layering: the obstacle itself first, then bolts, side TVs, shiny blocks,
		// rotated TVs under their holders, mini TVs, and the main TV last, on top.
		super.draw(batch, shapeRenderer);

		for(int i = 0; i < BOLT_POSITIONS.length; i++){
			// Bolts in the left column (x up to 100) are mirrored: the negative width flips the
			// region, and shifting x by the region width keeps it in the same spot.
			if(BOLT_POSITIONS[i][0] <= 100){
				batch.draw(boltBunches.get(i), position.x + BOLT_POSITIONS[i][0] + boltBunches.get(i).getRegionWidth(), position.y + BOLT_POSITIONS[i][1], -boltBunches.get(i).getRegionWidth(), boltBunches.get(i).getRegionHeight());
			}else{
				batch.draw(boltBunches.get(i), position.x + BOLT_POSITIONS[i][0], position.y + BOLT_POSITIONS[i][1]);
			}
		}

		for(int i = 0; i < ANIMATED_TV_POSITIONS.length; i++){
			if(showErrorTv){
				batch.draw(animatedTvsError.get(i).getKeyFrame(stateTime + ANIMATED_TV_STATE_TIME_OFFSET[i]), position.x + ANIMATED_TV_POSITIONS[i][0], position.y + ANIMATED_TV_POSITIONS[i][1]);
			}else{
				batch.draw(animatedTvs.get(i).getKeyFrame(stateTime + ANIMATED_TV_STATE_TIME_OFFSET[i]), position.x + ANIMATED_TV_POSITIONS[i][0], position.y + ANIMATED_TV_POSITIONS[i][1]);
			}
		}

		for(int i = 0; i < SHINY_BLOCK_POSITIONS.length; i++){
			batch.draw(shinyBlocks.get(i).getKeyFrame(stateTime + SHINY_BLOCK_STATE_TIME_OFFSET[i]), position.x + SHINY_BLOCK_POSITIONS[i][0], position.y + SHINY_BLOCK_POSITIONS[i][1]);
		}

		// Holder TVs are rotated 270 degrees about their bottom-left corner, which swings the
		// frame below the drawing point, so the drawing point is raised by the frame height. Each
		// TV is drawn before its holder so the holder covers it.
		for(int i = 0; i < TV_HOLDERS_POSITIONS.length; i++){
			if(showErrorTv){
				batch.draw(animatedTvsHorizontalError.get(i).getKeyFrame(stateTime + ANIMATED_TV_HORIZONTAL_STATE_TIME_OFFSET[i]), 
						position.x + TV_HOLDERS_POSITIONS[i][0] + ANIMATED_TV_HORIZONTAL_OFFSET[0], position.y + TV_HOLDERS_POSITIONS[i][1] + ANIMATED_TV_HORIZONTAL_OFFSET[1] + animatedTvsHorizontalError.get(i).getKeyFrame(stateTime).getRegionHeight(),
						0,
						0,
						animatedTvsHorizontalError.get(i).getKeyFrame(stateTime).getRegionWidth(),
						animatedTvsHorizontalError.get(i).getKeyFrame(stateTime).getRegionHeight(),
						1,
						1,
						270);
			}else{
				batch.draw(animatedTvsHorizontal.get(i).getKeyFrame(stateTime + ANIMATED_TV_HORIZONTAL_STATE_TIME_OFFSET[i]), 
						position.x + TV_HOLDERS_POSITIONS[i][0] + ANIMATED_TV_HORIZONTAL_OFFSET[0], position.y + TV_HOLDERS_POSITIONS[i][1] + ANIMATED_TV_HORIZONTAL_OFFSET[1] + animatedTvsHorizontal.get(i).getKeyFrame(stateTime).getRegionHeight(),
						0,
						0,
						animatedTvsHorizontal.get(i).getKeyFrame(stateTime).getRegionWidth(),
						animatedTvsHorizontal.get(i).getKeyFrame(stateTime).getRegionHeight(),
						1,
						1,
						270);
			}
			batch.draw(tvHolders.get(i),  position.x + TV_HOLDERS_POSITIONS[i][0], position.y + TV_HOLDERS_POSITIONS[i][1]);
		}

		for(int i = 0; i < MINI_TV_GOLD_POSITIONS.length; i++){
			batch.draw(miniTvsGold.get(i), position.x + MINI_TV_GOLD_POSITIONS[i][0], position.y + MINI_TV_GOLD_POSITIONS[i][1]);
		}

		for(int i = 0; i < MINI_TV_POSITIONS.length; i++){
			// Mini TVs at x below 100 get the same 270-degree rotation and height shift; the
			// others are drawn upright.
			if(MINI_TV_POSITIONS[i][0] < 100){
				batch.draw(miniTvs.get(i), position.x + MINI_TV_POSITIONS[i][0], position.y + MINI_TV_POSITIONS[i][1] + miniTvs.get(i).getRegionHeight(),
						0,
						0,
						miniTvs.get(i).getRegionWidth(),
						miniTvs.get(i).getRegionHeight(),
						1,
						1,
						270);
			}else{
				batch.draw(miniTvs.get(i), position.x + MINI_TV_POSITIONS[i][0], position.y + MINI_TV_POSITIONS[i][1]);
			}
		}

		// The main TV takes no state-time offset, so it starts from its first frame whenever the
		// clock resets.
		if(showErrorTv){
			batch.draw(mainTvError.getKeyFrame(stateTime), position.x + MAIN_TV_POSITION[0], position.y + MAIN_TV_POSITION[1]);
		}else{
			batch.draw(mainTv.getKeyFrame(stateTime), position.x + MAIN_TV_POSITION[0], position.y + MAIN_TV_POSITION[1]);
		}


	}

	@Override
	public void setPosition(float x, float y)
	{
		// The advertisement box depends on getBottom, so it is rebuilt after every move.
		super.setPosition(x, y);
		updateAdvertisementHitBox();
	}

	@Override
	public void reset()
	{
		super.reset();
		// Runs after super.reset so the box reflects the state that reset leaves; the flags are
		// cleared so the zone can zoom and reward again.
		updateAdvertisementHitBox();
		advertisementPlayed = false;
		showErrorTv = false;
		wasRewarded = false;
	}

	public boolean advertisementHasPlayed()
	{
		return advertisementPlayed;
	}

	/**
	 * Only reset sets this flag back to false; once set, update makes zoomTime count down instead
	 * of up.
	 */
	public void setAdvertisementPlayed()
	{
		advertisementPlayed = true;
	}

	/**
	 * Example with world width 480, width w and bottom 2000: the box spans x 240 to 240 + w and y
	 * 2100 to 3100.
	 */
	protected void updateAdvertisementHitBox()
	{
		final float w = getWidth();		
		final float x = getWorldWidth() / 2;
		final float y = getBottom() + 100;
		final float h = 1000;

		advertisementHitBox.set(x, y, w, h);
	}
	
	private void resetAnimations()
	{
		stateTime = 0;
		zoomTime = 0;
	}

	/**
	 * The zoom lasts as long as covering 426 units takes at the given velocity, e.g. velocity 300
	 * gives 1.42 s. Zoom, x and y are each passed zoomTime and that duration with exp5In, which
	 * starts slowly and finishes fast. x goes from 240 to 42 past the main TV's left edge, and y
	 * goes from cameraPositionY to the main TV's vertical centre, taken from frame 0's height.
	 */
	public void zoomCamera(OrthographicCamera camera, int cameraPositionY, int velocity)
	{
		float zoomDistance = 426.0f;
		float zoomDuration = zoomDistance / velocity;
		Interpolation interp = Interpolation.exp5In;

		camera.zoom = Utils.getInstance().interpolate(zoomTime, 1, MIN_ZOOM, zoomDuration, interp);
		camera.position.x = Utils.getInstance().interpolate(zoomTime, 240, position.x + MAIN_TV_POSITION[0] + 42, zoomDuration, interp);
		camera.position.y = Utils.getInstance().interpolate(zoomTime, cameraPositionY, position.y + MAIN_TV_POSITION[1] + mainTv.getKeyFrame(0).getRegionHeight()/2, zoomDuration, interp);
	}

	/**
	 * Sets or clears the error flag, while showErrorTv below can only set it.
	 */
	public void setShowErrorTv(boolean showErrorTv){
		this.showErrorTv = showErrorTv;
	}

	public void showErrorTv(){
		showErrorTv = true;
	}
	
	/**
	 * Stored only, for callers to query; the constructor and reset clear it.
	 */
	public void setWasRewarded(boolean wasRewarded)
	{
		this.wasRewarded = wasRewarded;
	}
	
	public boolean getWasRewarded()
	{
		return wasRewarded;
	}
}
