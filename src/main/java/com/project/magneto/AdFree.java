/*
 * Runs the screen for buying the ad_free purchase as a scene2d stage on a 480x800 stretched
 * viewport. The constructor makes the stage, create must then load the images and buttons before
 * update runs, and reset restarts the timers each time the screen is entered. Each frame, update
 * moves zoomTime forward, or backward once back is clicked. It turns that time into a scale that
 * shrinks the scenery from 80 to 1 and lifts it into place, and it slides the back platform in.
 * When the reverse run reaches zero, it hands state and input to the main menu.
 */
package com.project.magneto;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class AdFree {
	TextureAtlas textureAtlas;

	// Backplatform with Button
	Button.ButtonStyle backStyle;
	Button back;
	Image backPlatform;
	private final int BACK_OFFSET_X = 36;
	private final int BACK_OFFSET_Y = 30;


	// Magneto
	Image magnetoBack;
	private final int MAGNETO_BACK_OFFSET_X = 189;
	private final int MAGNETO_BACK_OFFSET_Y = -13;

	// Platform with Buy Button
	Image buyPlatform;
	Button.ButtonStyle buyStyle;
	Button buy;
	private final int BUY_OFFSET_Y = 60;

	// Other
	AnimatedActor greenScreen;
	Image groundIlluminated;
	Image barrels;
	Image city1;
	Image city2;
	Image city3;
	Image cloud1;
	Image cloud2;
	Image tv;

	// Target Locations
	private final int CITY1_TARGET_Y = 309;
	private final int CITY2_TARGET_Y = 268;
	private final int CITY3_TARGET_Y = 268;
	private final int CLOUD1_TARGET_Y = 547;
	private final int CLOUD2_TARGET_Y = 505;
	private final int TV_TARGET_Y = 208;

	/**
	 * Scale applied to most actors, going from MAX_ZOOM at zoomTime 0 down to MIN_ZOOM at
	 * ZOOM_DURATION.
	 */
	float scale;
	/**
	 * Set by the back button; makes update run the zoom backward and slide the back platform out.
	 */
	boolean invertTime;
	float zoomTime;
	/**
	 * Seconds driving the back platform slide; set to 0 on back so the slide-out starts from its
	 * beginning.
	 */
	float platformTime;

	// Zoom settings

	private final float ZOOM_DURATION = 2.0f;
	private final int MAX_ZOOM = 80;
	private final int MIN_ZOOM = 1;

	Stage stage;
	public Stage getStage() {
		return stage;
	}
	public void setStage(Stage stage) {
		this.stage = stage;
	}

	public AdFree(){
		stage = new Stage(new StretchViewport(480, 800));
	}

	public void create(Preferences prefs, TextureAtlas textureAtlas, final PlatformResolver platformResolver, final GameScreen gameScreen){

		// Starts fully zoomed, the same value calculateZoom gives at time 0.
		scale = MAX_ZOOM;
		this.textureAtlas = textureAtlas;

		groundIlluminated = new Image(textureAtlas.findRegion("ground_illuminated"));
		backPlatform = new Image(textureAtlas.findRegion("back_platform"));
		greenScreen = new AnimatedActor(new AnimationDrawable(new Animation(0.2f, (Utils.getInstance().loadTextures(textureAtlas, "green_screen", 2)), Animation.PlayMode.LOOP), false));
		magnetoBack = new Image(textureAtlas.findRegion("magneto_back"));
		buyPlatform = new Image(textureAtlas.findRegion("buy_platform"));
		barrels = new Image(textureAtlas.findRegion("barrels"));
		cloud1 = new Image(textureAtlas.findRegion("cloud"));
		cloud2 = new Image(textureAtlas.findRegion("cloud"));
		city1 = new Image(textureAtlas.findRegion("city1"));
		city2 = new Image(textureAtlas.findRegion("city2"));
		city3 = new Image(textureAtlas.findRegion("city3"));
		tv = new Image(textureAtlas.findRegion("tv"));

		// Starts one width left of the screen, fully hidden, against the top edge.
		backPlatform.setPosition(-backPlatform.getWidth(), 800 - backPlatform.getHeight());

		// Back Button
		backStyle = new Button.ButtonStyle();
		backStyle.up = new TextureRegionDrawable(new TextureRegion(textureAtlas.findRegion("back_up")));
		backStyle.down = new TextureRegionDrawable(new TextureRegion(textureAtlas.findRegion("back_down")));
		back = new Button(backStyle);
		back.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				invertTime = true;
				platformTime = 0;
			}
		});

		// Buy Button
		buyStyle = new Button.ButtonStyle();
		buyStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("buy_up"));
		buyStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("buy_down"));
		// A locked buy button shows the pressed image.
		buyStyle.disabled = buyStyle.down;
		buy = new Button(buyStyle);
		buy.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				gameScreen.setLoadingStageVisible(true);
				platformResolver.requestPurchase("ad_free");
			}
		});

		reset(gameScreen);

		// Add all actors to stage
		stage.addActor(city1);
		stage.addActor(city2);
		stage.addActor(cloud1);
		stage.addActor(city3);
		stage.addActor(cloud2);
		stage.addActor(groundIlluminated);
		stage.addActor(tv);
		stage.addActor(greenScreen);
		stage.addActor(barrels);
		stage.addActor(buyPlatform);
		stage.addActor(buy);
		stage.addActor(backPlatform);
		stage.addActor(back);
		stage.addActor(magnetoBack);
	}
	public void reset(GameScreen gameScreen){
		zoomTime = 0;
		platformTime = 0;
		invertTime=false;

		if(gameScreen.prefs.getBoolean("ad_free")){
			lockBuyButton();
		}

		// Hide banner
		if(gameScreen.game.myRequestHandler!=null){
			gameScreen.game.myRequestHandler.showTopBanner(false);
		}

		// Set input to ad Free screen
		Gdx.input.setInputProcessor(getStage());
	}
	public void update(GameScreen gameScreen, float deltaTime){

		platformTime+=deltaTime;

		// Zoom in/out in first two seconds
		if(invertTime){
			// zoomTime keeps growing while the screen is open; capping it at twice ZOOM_DURATION,
			// where both zoom and rise have finished, makes the reverse start moving at once
			// instead of after the extra wait.
			if(zoomTime>=ZOOM_DURATION*2){
				zoomTime=ZOOM_DURATION*2;
			}

			zoomTime-=deltaTime;
		}else{
			zoomTime+=deltaTime;
		}
		calculateZoom(zoomTime);
		// Camera zoom mirrors scale: scale 80 gives zoom 1 and scale 1 gives zoom 80.
		gameScreen.camera.zoom = (MAX_ZOOM+1)-scale;

		// Platform Animation
		if(invertTime){
			setBackPlatformPosition(platformTime);
		}else{
			// The platform waits for the zoom-in to finish, then bounces in over the next second.
			if(platformTime>=ZOOM_DURATION) {
				setBackPlatformPosition(platformTime-ZOOM_DURATION);
			}
		}

		back.setPosition(backPlatform.getX()+BACK_OFFSET_X, backPlatform.getY()+BACK_OFFSET_Y);

		// Scale every actor by scale except back button and backPlatform
		for(Actor a: stage.getActors()){
			if(!(a.equals(back)) && !(a.equals(backPlatform))){
				a.setScale(scale);
			}
		}

		// Set Postions
		calculatePosition(city1,city1.getWidth()/2, -50, CITY1_TARGET_Y);
		calculatePosition(city2,city2.getWidth()/2, 0, CITY2_TARGET_Y);
		calculatePosition(cloud1,cloud1.getWidth()/2, 50, CLOUD1_TARGET_Y);
		calculatePosition(city3,city3.getWidth()/2, 100, CITY3_TARGET_Y);
		calculatePosition(cloud2,cloud2.getWidth()/2, 250, CLOUD2_TARGET_Y);
		calculatePosition(tv,tv.getWidth()/2, 550, TV_TARGET_Y);
		// The green screen offsets are in tv pixels and are multiplied by scale, so the green
		// screen stays at the same spot on the tv at every zoom.
		greenScreen.setPosition(
				tv.getX()+(26*scale),
				tv.getY()+(scale*38));
		// Ground sits under tv with its top 4 image pixels, scaled, overlapping the tv's base.
		groundIlluminated.setPosition(
				gameScreen.camera.viewportWidth/2-groundIlluminated.getWidth()/2*scale,
				tv.getY()-(groundIlluminated.getHeight()-4)*scale);
		barrels.setPosition(
				gameScreen.camera.viewportWidth/2-barrels.getWidth()/2*scale,
				tv.getY()-(barrels.getHeight()-38)*scale);
		buyPlatform.setPosition(
				gameScreen.camera.viewportWidth/2-buyPlatform.getWidth()/2,
				groundIlluminated.getY());
		buy.setPosition(
				gameScreen.camera.viewportWidth/2-buy.getWidth()/2,
				groundIlluminated.getY()+BUY_OFFSET_Y);
		magnetoBack.setPosition(
				tv.getX()+MAGNETO_BACK_OFFSET_X,
				tv.getY()+MAGNETO_BACK_OFFSET_Y);

		// Reached only while reversing, once zoomTime has run back to zero or below.
		if(invertTime && zoomTime<=0){
			gameScreen.gameState = GameScreen.GameState.Start;
			gameScreen.mainMenu.reset(gameScreen);

			// Set input to main menu
			Gdx.input.setInputProcessor(gameScreen.mainMenu.getStage());
		}

		stage.act();
	}
	public void draw(GameScreen gameScreen){
		stage.draw();
	}
	public void dispose(){
		stage.dispose();
	}
	/**
	 * Eases scale from MAX_ZOOM to MIN_ZOOM with Pow(5) over ZOOM_DURATION: at zoomTime 1,
	 * apply(0.5) is 0.5, so scale is -79*0.5+80 = 40.5.
	 */
	public void calculateZoom(float zoomTime){
		Interpolation interpolation = new Interpolation.Pow(5);
		// Interpolates from MAX_ZOOM down to MIN_ZOOM
		scale = MIN_ZOOM;
		scale-=MAX_ZOOM;
		scale*=interpolation.apply(zoomTime/ZOOM_DURATION);
		scale+=MAX_ZOOM;

		// Past ZOOM_DURATION the curve goes above 1 and scale would drop below 1, for example to
		// -38.5 at 3 s, so it is held at MIN_ZOOM.
		scale = MathUtils.clamp(scale, MIN_ZOOM, MAX_ZOOM);
	}
	/**
	 * Returns a value rising from 0 to targetY with Pow(5) over twice ZOOM_DURATION, so the rise
	 * lasts 4 s against the 2 s zoom; at zoomTime 2 it returns targetY/2.
	 */
	public float calculateY(float zoomTime, float targetY){
		Interpolation interpolation = new Interpolation.Pow(5);
		float startY = 0, endY = targetY;

		float relativeY = endY;
		relativeY-=startY;
		float currentY = (relativeY*interpolation.apply(zoomTime/(ZOOM_DURATION*2)))+startY;
		// Holds the result at targetY once the curve passes 1 after 4 s.
		currentY = MathUtils.clamp(currentY, startY, endY);
		return currentY;
	}
	/**
	 * Sets backPlatform x from a time in seconds that is not divided by any duration, so each
	 * slide takes one second: BounceOut from minus one width to 0 when entering, and PowOut(5)
	 * from 0 to minus one width when leaving.
	 */
	public void setBackPlatformPosition(float backPlatformTime){
		Interpolation interpolation;
		float startX, endX;

		if(invertTime){
			interpolation = new Interpolation.PowOut(5);
			startX = 0;
			endX= -backPlatform.getWidth();
		}else{
			interpolation = new Interpolation.BounceOut(3);
			startX= -backPlatform.getWidth();
			endX =0;
		}
		float relativeX = endX;
		relativeX-=startX;
		float currentX = (relativeX*interpolation.apply(backPlatformTime))+startX;

		if(invertTime){
			// MathUtils.clamp needs the smaller bound first, and endX is the smaller one when
			// leaving.
			backPlatform.setX(MathUtils.clamp(currentX, endX, startX));
		}else{
			backPlatform.setX(MathUtils.clamp(currentX, startX, endX));
		}

	}
	/**
	 * Maps seconds to an alpha from 0 to 1 with PowOut, reaching 1 at one second; the clamp holds
	 * it at 1 after that, where the curve would go above 1.
	 */
	public float setTowerAlpha(float zoomTime, int exponent){
		Interpolation interpolation = new Interpolation.PowOut(exponent);
		float startAlpha = 0, endAlpha = 1;

		float relativeAlpha = endAlpha;
		relativeAlpha -= startAlpha;
		float currentAlpha = (relativeAlpha * interpolation.apply(zoomTime)) + startAlpha;
		currentAlpha = MathUtils.clamp(currentAlpha, startAlpha, endAlpha);
		return currentAlpha;
	}
	public float setTowerAlpha(float zoomTime){
		return setTowerAlpha(zoomTime, 3);
	}
	/**
	 * With offset at half the width, the scaled image is centred on x=240, half the stage width.
	 * targetRise is the distance from the scaled base y to targetY, so the image rests at targetY
	 * once calculateY reaches targetRise, provided targetRise is not negative.
	 */
	private void calculatePosition(Image image, float offset, float offsetY, float targetY){
		float targetRise = targetY-((image.getHeight()/2)-((image.getHeight()+offsetY)*scale));
		image.setPosition(
				(240)-(scale*offset),
				(image.getHeight()/2)-((image.getHeight()+offsetY)*scale)+calculateY(zoomTime, targetRise));
	}

	/**
	 * Touchable.disabled stops touch events from reaching the buy listener, which setDisabled
	 * alone does not do.
	 */
	public void lockBuyButton(){
		buy.setDisabled(true);
		buy.setTouchable(Touchable.disabled);
	}

	/**
	 * buy was built with buyStyle, so changing these drawables changes the button's images; any
	 * language other than jpn or kor gets the default regions.
	 */
	public void updateLanguage(Preferences prefs){
		if(prefs.getString("language").equals("jpn")){
			buyStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("buy_up_jpn"));
			buyStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("buy_down_jpn"));
			buyStyle.disabled = buyStyle.down;
			buyPlatform.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("buy_platform_jpn")));
		}else if(prefs.getString("language").equals("kor")){
			buyStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("buy_up_kor"));
			buyStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("buy_down_kor"));
			buyStyle.disabled = buyStyle.down;
			buyPlatform.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("buy_platform_kor")));
		}else{
			buyStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("buy_up"));
			buyStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("buy_down"));
			buyStyle.disabled = buyStyle.down;
			buyPlatform.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("buy_platform")));
		}
	}
}
