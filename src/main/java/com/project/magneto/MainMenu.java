/*
 * Builds and animates the main menu on its own 480x800 stretched stage. It holds a three-part logo
 * that slides in, squashes and drops, buttons that slide on and off screen, a language picker with
 * LEDs, three switches backed by preferences, and a dimming overlay. create() must run first,
 * since it builds every actor and the Random, and the caller then runs update() and draw() each
 * frame. A tap on play, shop or ad-free sets startGame and a target state. update() then plays the
 * exit animations and, once play's support has passed the right edge, hands that state to
 * GameScreen. reset() restores positions, velocities and flags so the entry replays, and
 * updateLanguage() swaps in the localized images.
 */
package com.project.magneto;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.project.magneto.GameScreen.GameState;
import com.project.magneto.MovingObstacle.MovingStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainMenu {
	// stage
	Stage stage;
	/**
	 * Only created in create(), so getRandomValue() can be used only after create() has run.
	 */
	Random random;
	// main stage actors
	MagnetButton play, shop, adFree, settings, languagePicker, adBanner;
	
	/**
	 * The picker starts 130 units below the stage bottom and rises to y 0 while its x stays at 86.
	 */
	final float LANGUAGE_PICKER_INIT_X = 86, LANGUAGE_PICKER_INIT_Y = -130;
	final float LANGUAGE_PICKER_END_X = 86, LANGUAGE_PICKER_END_Y = 0;
	
	/**
	 * The banner's start and end points are the same, so no slide moves it; the Utils call in
	 * update() places it instead.
	 */
	final float BANNER_INIT_X = 0, BANNER_INIT_Y = 800;
	/**
	 * Play starts at x 526, past the right edge of the 480-wide stage, and rests at x 68.
	 */
	final float PLAY_INIT_X = 526, PLAY_INIT_Y = 298;
	final float PLAY_END_X = 68, PLAY_END_Y = 298;
	
	/**
	 * Shop enters from the left to x 4, and ad-free enters from x 480 to 240, both at y 184.
	 */
	final float SHOP_INIT_X = -238, SHOP_INIT_Y = 184;
	final float SHOP_END_X = 4, SHOP_END_Y = SHOP_INIT_Y;
	
	final float ADFREE_INIT_X = 480, ADFREE_INIT_Y = 184;
	final float ADFREE_END_X = 240, ADFREE_END_Y = ADFREE_INIT_Y;
	
	/**
	 * Settings still rests 50 units past the left edge.
	 */
	final float SETTINGS_INIT_X = -530, SETTINGS_INIT_Y = 0;
	final float SETTINGS_END_X = -50, SETTINGS_END_Y = 0;
	
	/**
	 * The two logo halves start on opposite sides of the stage at y 526 and close in toward each
	 * other.
	 */
	final float MAG_INIT_X = -252, MAG_INIT_Y = 526;
	final float MAG_END_X = 12, MAG_END_Y = MAG_INIT_Y;
	
	final float NET_INIT_X = 524, NET_INIT_Y = 526;
	/**
	 * The right half stops at x 260 for the English and Korean logo art and at x 305 for the
	 * Japanese art.
	 */
	final float NET_END_X_ENG = 260, NET_END_X_JPN = 305, NET_END_Y = NET_INIT_Y;
	
	/**
	 * At y 850 the run logo starts above the 800-high stage.
	 */
	final float RUN_INIT_X = 125, RUN_INIT_Y = 850;
	
	/**
	 * These offsets are from the picker's origin. Each LED sits 2 units left of its flag and 26
	 * below it (198 vs 196, 30 vs 4).
	 */
	final float ENG_OFFSET_X = 198, ENG_OFFSET_Y = 30;
	final float JPN_OFFSET_X = 38, JPN_OFFSET_Y = 30;
	final float KOR_OFFSET_X = 118, KOR_OFFSET_Y = 30;
	final float LANGUAGE_LABEL_OFFSET_Y = 96;
	final float LED_ENG_OFFSET_X = 196, LED_ENG_OFFSET_Y = 4;
	final float LED_JPN_OFFSET_X = 36,  LED_JPN_OFFSET_Y = 4;
	final float LED_KOR_OFFSET_X = 116,  LED_KOR_OFFSET_Y = 4;
	
	/**
	 * X offset from the banner origin at which the non-English banner text is drawn.
	 */
	final float ADBANNER_TEXT_NOENG_X = 298;
	
	/**
	 * updateLanguage() changes this value, and update() uses it as the x where logoNet stops
	 * moving and is snapped to logoMag.
	 */
	float netEndX = NET_END_X_ENG;
	
	/**
	 * These styles are kept as fields so updateLanguage() can replace their up and down drawables
	 * after the buttons are built.
	 */
	Button.ButtonStyle playButtonStyle = new Button.ButtonStyle();
	Button.ButtonStyle shopButtonStyle = new Button.ButtonStyle();
	Button.ButtonStyle adFreeButtonStyle = new Button.ButtonStyle();
	
	List<TextureRegion> cloudTextures;
	List<MovingImage> clouds;
	List<TextureRegion> bigCloudTextures;
	List<MovingImage> bigClouds;
	// game controller variable
	GameState gameState = GameState.Start;
	boolean bannerVisibility = true;
	/**
	 * While false, update() runs the entry animations; once a button tap sets it true, update()
	 * runs the exit and hand-off. Only reset() clears it.
	 */
	boolean startGame = false;
	/**
	 * initScreenShake arms a one-time landing shake, and unlockScreenshake then keeps a lighter
	 * shake running on every later frame.
	 */
	boolean initScreenShake = false, unlockScreenshake = false;
	boolean initRunScreenShake = false, unlockRunScreenshake = false;
	/**
	 * Each frame adds logoScaleDx to the horizontal squash. From 1 it steps down by 0.05; once it
	 * is under 0.9 the step turns positive, and when it climbs back to 1 it is clamped there. The
	 * step stays positive after that, so every later frame re-clamps to 1 and the arrival branch
	 * runs.
	 */
	float logoScaleX = 1, logoScaleDx = -0.05f;
	/**
	 * Zero means the squash hasn't finished yet. The first frame at full scale records the time,
	 * and the run logo starts falling 1000 ms later.
	 */
	long startTime = 0;
	// logo
	Image logoMag, logoNet, logoRun;
	/**
	 * Positions are integrated here in floats and copied onto the images each frame.
	 */
	Vector2 logoMagPosition, logoNetPosition, logoRunPosition;
	Vector2 logoVelocity, logoRunVelocity;
	TextureAtlas textureAtlas;
	Button languageEng, languageJpn, languageKor;
	// switches
	MagnetSwitch sound, vibrations, music; 
	// languagePicker text label
	Label languageLabel;
	Image languageLabelNoEng;
	// black smoke screen
	Image smokeScreen;
	// Led
	Led ledEng, ledJpn, ledKor;
	// AdBanner Text Image
	Image adBannerTextNoEng;
	
	/**
	 * Gives getStage() a stage before create() runs; create() disposes of it and replaces it.
	 */
	public MainMenu(){
		setStage(new Stage(new StretchViewport(480.0f, 800.0f)));
	}
	
	public Stage getStage() {
		return stage;
	}

	public void setStage(Stage stage) {
		this.stage = stage;
	}
	
	/**
	 * Both bounds are inclusive. For (10, 40), nextInt(31) gives 0..30 and adding 10 gives 10..40;
	 * for (-40, -10) it gives -40..-10.
	 */
	public int getRandomValue(int min, int max){
		return random.nextInt(max - min + 1) + min;
	}
	
	/**
	 * Needs every named region in the atlas and the font already loaded in assetManager. The click
	 * listeners capture gameScreen and prefs, so later taps write to that same Preferences object.
	 */
	public void create(final GameScreen gameScreen, final Preferences prefs, TextureAtlas textureAtlas,
				AssetManager assetManager){
		// Replaces the stage made by the constructor, so input and all actors below belong to this
		// new one. The constructor's stage is freed first.
		stage.dispose();
		setStage(new Stage(new StretchViewport(480.0f, 800.0f)));
		random = new Random();
		this.textureAtlas = textureAtlas;
		// The plain-text label is shown only for English; updateLanguage() swaps it for the image
		// label in the other languages.
		languageLabel = new Label("language", 
				new Label.LabelStyle(assetManager.get("font/nameFont.fnt", BitmapFont.class), Color.WHITE));
		languageLabelNoEng = new Image(textureAtlas.findRegion("language_text_jpn"));
		
		// Routes touches to the new stage; reset() sets this again when the menu is re-entered.
		Gdx.input.setInputProcessor(getStage());
		
		// main buttons
		playButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_play_up"));
		playButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_play_down"));
		// Each button gets its off-screen start point and its on-screen rest point.
		play = new MagnetButton(playButtonStyle, textureAtlas.findRegion("mainMenu_play_support"),
				new Vector2(PLAY_INIT_X, PLAY_INIT_Y), new Vector2(PLAY_END_X, PLAY_END_Y));
		
		shopButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_shop_up"));
		shopButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_shop_down"));
		shop = new MagnetButton(shopButtonStyle, textureAtlas.findRegion("mainMenu_shop_support"),
				new Vector2(SHOP_INIT_X, SHOP_INIT_Y), new Vector2(SHOP_END_X, SHOP_END_Y));
		
		adFreeButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_adfree_up"));
		adFreeButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_adfree_down"));
		adFree =  new MagnetButton(adFreeButtonStyle, textureAtlas.findRegion("mainMenu_adfree_support"),
				new Vector2(ADFREE_INIT_X, ADFREE_INIT_Y), new Vector2(ADFREE_END_X, ADFREE_END_Y));
		// Settings has an empty style, so only its support region gives it a look. The three
		// switches below are handed settings.support with x values 96, 252 and 408.
		settings = new MagnetButton(new Button.ButtonStyle(),
				textureAtlas.findRegion("mainMenu_settings"),
				new Vector2(SETTINGS_INIT_X, SETTINGS_INIT_Y), new Vector2(SETTINGS_END_X, SETTINGS_END_Y));
		adBanner = new MagnetButton(new Button.ButtonStyle(),
				textureAtlas.findRegion("mainMenu_adBanner"),
				new Vector2(BANNER_INIT_X, BANNER_INIT_Y), new Vector2(BANNER_INIT_X, BANNER_INIT_Y));
		languagePicker = new MagnetButton(new Button.ButtonStyle(), 
				textureAtlas.findRegion("language_platform"), new Vector2(LANGUAGE_PICKER_INIT_X, LANGUAGE_PICKER_INIT_Y),
				new Vector2(LANGUAGE_PICKER_END_X, LANGUAGE_PICKER_END_Y));
		
		// switches
		sound = new MagnetSwitch(textureAtlas.findRegion( "mainMenu_switch"),
				textureAtlas.findRegion("mainMenu_setting_led_green"), settings.support, 96, prefs, "sound");
		vibrations = new MagnetSwitch(textureAtlas.findRegion( "mainMenu_switch"),
				textureAtlas.findRegion("mainMenu_setting_led_green"), settings.support, 252, prefs, "vibrations");
		music = new MagnetSwitch(textureAtlas.findRegion("mainMenu_switch"),
				textureAtlas.findRegion("mainMenu_setting_led_green"), settings.support, 408, prefs, "music");
		// Vibrations uses LED offset x 54 where the other two use 20.
		sound.setLedOffset(20, 16);
		vibrations.setLedOffset(54, 16);
		music.setLedOffset(20, 16);
		
		Button.ButtonStyle languageEngStyle = new Button.ButtonStyle();
		languageEngStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("uk_up"));
		languageEngStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("uk_down"));
		// The disabled image marks the active language, since setLanguageButton() disables the
		// flag that matches the saved choice.
		languageEngStyle.disabled = new TextureRegionDrawable(textureAtlas.findRegion("uk_disabled"));
		
		Button.ButtonStyle languageJpnStyle = new Button.ButtonStyle();
		languageJpnStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("japan_up"));
		languageJpnStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("japan_down"));
		languageJpnStyle.disabled = new TextureRegionDrawable(textureAtlas.findRegion("japan_disabled"));
		
		Button.ButtonStyle languageKorStyle = new Button.ButtonStyle();
		languageKorStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("korea_up"));
		languageKorStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("korea_down"));
		languageKorStyle.disabled = new TextureRegionDrawable(textureAtlas.findRegion("korea_disabled"));
		
		languageEng = new Button(languageEngStyle);
		languageJpn = new Button(languageJpnStyle);
		languageKor = new Button(languageKorStyle);
		ledEng = new Led(new Image(textureAtlas.findRegion("language_led_on")),
						 new Image(textureAtlas.findRegion("language_led_off")));
		ledJpn = new Led(new Image(textureAtlas.findRegion("language_led_on")),
						 new Image(textureAtlas.findRegion("language_led_off")));
		ledKor = new Led(new Image(textureAtlas.findRegion("language_led_on")),
				 		 new Image(textureAtlas.findRegion("language_led_off")));
		// Each flag writes and flushes its code first, so both this menu and gameScreen read the
		// new value when they refresh.
		languageEng.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				prefs.putString("language", "eng");
				prefs.flush();
				setLanguageButton(prefs);
				gameScreen.updateLanguage(prefs);
			}	
		});
		
		languageJpn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				prefs.putString("language", "jpn");
				prefs.flush();
				setLanguageButton(prefs);
				gameScreen.updateLanguage(prefs);
			}	
		});
		
		languageKor.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				prefs.putString("language", "kor");
				prefs.flush();
				setLanguageButton(prefs);
				gameScreen.updateLanguage(prefs);
			}	
		});
		
		play.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				if(play.velocity.x >= 0){
					// startGame is set here, so a second tap keeps the exit going; update()
					// switches between the arrival and exit animations on it.
					startGame = true;
					gameState = GameState.Running;
				}
			}
		});
		
		shop.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				// Unlike play, shop and ad-free take taps at any moment and just overwrite the
				// target state.
				startGame = true;
				gameState = GameState.Shop;
			}
		});
		
		adFree.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				startGame = true;
				gameState = GameState.AdFree;
			}
		});
		
		smokeScreen = new Image(textureAtlas.findRegion("blackDot"));
		// The overlay starts at 0.35 alpha, the same cap the entry fade in update() climbs to.
		smokeScreen.getColor().a = 0.35f;
		
		adBannerTextNoEng = new Image(textureAtlas.findRegion("adBanner_text_jpn"));
		// Stays hidden until updateLanguage() picks Japanese or Korean.
		adBannerTextNoEng.setVisible(false);
		
		// logo
		logoMag = new Image(textureAtlas.findRegion("mainMenu_logo_part1"));
		logoNet = new Image(textureAtlas.findRegion("mainMenu_logo_part2"));
		logoRun = new Image(textureAtlas.findRegion("mainMenu_logo_run"));
		logoMagPosition = new Vector2(MAG_INIT_X, MAG_INIT_Y);
		logoNetPosition = new Vector2(NET_INIT_X, NET_INIT_Y);
		// 240 is half the stage width, so this centres the run logo; updateLanguage() repeats it
		// after a resize.
		logoRunPosition = new Vector2(240 - logoRun.getWidth()/2 , RUN_INIT_Y);
		logoVelocity = new Vector2(0, 0);
		logoRunVelocity = new Vector2(0, 0);
		logoMag.setPosition(logoMagPosition.x, logoMagPosition.y);
		logoNet.setPosition(logoNetPosition.x, logoNetPosition.y);
		logoRun.setPosition(logoRunPosition.x, logoRunPosition.y);
		
		// On the 480x800 stage the overlay spans x -50 to 480 and y -50 to 800, so the extra
		// margin is only on the left and bottom.
		smokeScreen.setBounds(-50, -50, stage.getWidth() + 50, stage.getHeight() + 50);
		
		// A missing key defaults to on and is stored. All three keys are flushed together after
		// the checks.
		if(!prefs.contains("sound")){
			prefs.putBoolean("sound", true);
			sound.setState(true);
		}
		else{
			sound.setState(prefs.getBoolean("sound"));
		}
		if(!prefs.contains("vibrations")){
			prefs.putBoolean("vibrations", true);
			vibrations.setState(true);
		}
		else{
			vibrations.setState(prefs.getBoolean("vibrations"));
		}
		if(!prefs.contains("music")){
			prefs.putBoolean("music", true);
			music.setState(true);
		}
		else{
			music.setState(prefs.getBoolean("music"));
		}
		prefs.flush();
		
		// add to stage
		stage.addActor(smokeScreen);
		stage.addActor(logoMag);
		stage.addActor(logoNet);
		stage.addActor(logoRun);
		
		
		adBanner.addToStage(stage);
		stage.addActor(adBannerTextNoEng);
		languagePicker.addToStage(stage);
		stage.addActor(languageEng);
		stage.addActor(languageJpn);
		stage.addActor(languageKor);
		stage.addActor(languageLabel);
		stage.addActor(languageLabelNoEng);
		ledEng.addToStage(stage);
		ledJpn.addToStage(stage);
		ledKor.addToStage(stage);
		shop.addToStage(stage);
		adFree.addToStage(stage);
		play.addToStage(stage);
	}
	
	private void moveClouds(float deltaTime){
		for(MovingObstacle cloud : clouds){
			cloud.move(deltaTime);
		}
		for(MovingImage cloud : bigClouds){
			cloud.move(deltaTime);
		}
	}
	
	private void changeCloudsInterpolation(){
		// faster clouds
		if(startGame){
			for(MovingImage cloud : clouds){
				cloud.time = 0;
				cloud.setInterpolation(Interpolation.exp5In);
				cloud.setMovingStyle(MovingStyle.OneTime);
				// check cloud track direction
				if(cloud.velocity.x > 0){
					cloud.velocity.set(1000, 0);
					cloud.leftBorder = cloud.position.x;
					cloud.duration = (cloud.maxXPos - cloud.position.x) / Math.abs(cloud.velocity.x);
				}
				else{
					cloud.velocity.set(-1000, 0);
					cloud.maxXPos =  cloud.position.x;
					cloud.leftBorder = cloud.image.getWidth() * -1 - 50;
					cloud.duration = (cloud.maxXPos - cloud.leftBorder) / Math.abs(cloud.velocity.x);
				}
			}
		}
		// slower clouds
		else{
			for(MovingImage cloud : clouds){
				resetCloud(cloud, false, true);
			}
		}
	}
	
	private void createClouds(){
		// normal clouds
		cloudTextures = new ArrayList<TextureRegion>();
		for(int i = 0; i < 6; i++){
			cloudTextures.add(new TextureRegion(new Texture(Gdx.files.internal("mainMenu/clouds/cloud" + (i + 1) + ".png"))));
		}
		clouds = new ArrayList<MovingImage>();
		for(int i = 0; i < 15; i++){
			MovingImage cloud = new MovingImage(cloudTextures, 0, 480, new Vector2(getRandomValue(10, 40), 0));
			// check cloud track direction
			if(random.nextBoolean()){
				cloud.velocity.x *= -1;
			}
			resetCloud(cloud, true, false);
			cloud.setPosition(0, getRandomValue(400, 800));
			clouds.add(cloud);
		}
		// big clouds at the bottom of the screen
		bigCloudTextures = new ArrayList<TextureRegion>();
		bigCloudTextures.add(new TextureRegion(new Texture(Gdx.files.internal("mainMenu/clouds/cloud7.png"))));
		bigClouds = new ArrayList<MovingImage>();
		for(int i = 0; i < 5; i++){
			MovingImage cloud = new MovingImage(bigCloudTextures, 0, 480, new Vector2(getRandomValue(10, 40), 0));
			cloud.leftBorder = cloud.image.getWidth() * -1;
			cloud.maxXPos = cloud.rightBorder;
			cloud.duration = (cloud.maxXPos - cloud.leftBorder) / Math.abs(cloud.velocity.x);
			cloud.time = 0;
			cloud.setMovingStyle(MovingStyle.OneWay);
			cloud.setInterpolation(Interpolation.linear);
			cloud.setPosition(0, getRandomValue(0, 400));
			MovingImage twinCloud = new MovingImage(bigCloudTextures, 0, 480,
					new Vector2(getRandomValue(10, 40), 0));
			twinCloud.velocity.x = cloud.velocity.x;
			twinCloud.leftBorder = cloud.leftBorder;
			twinCloud.rightBorder = cloud.rightBorder;
			twinCloud.maxXPos = cloud.maxXPos;
			twinCloud.duration = (twinCloud.maxXPos - twinCloud.leftBorder) / Math.abs(twinCloud.velocity.x);
			twinCloud.time = cloud.duration / 2 * -1;
			twinCloud.setMovingStyle(MovingStyle.OneWay);
			twinCloud.setInterpolation(Interpolation.linear);
			twinCloud.position.y = cloud.position.y;
			twinCloud.position.x = cloud.position.x;
			bigClouds.add(cloud);
			bigClouds.add(twinCloud);
		}
	}
	
	/**
	 * Runs once per frame after create(). startGame selects the entry branch or the exit branch;
	 * after either, the run logo is advanced and every attached actor is placed relative to its
	 * parent.
	 */
	public void update(final GameScreen gameScreen, float deltaTime){
		// animate logo and buttons
		if(startGame == false){
			// The speed grows by 40 on every call, not per second, so the right half, which
			// mirrors it, accelerates the same way.
			logoVelocity.add(40, 0); // animation acceleration
			// This is how far the squash pulls logoMag's right edge in. For example, width 200 at
			// scale 0.9 gives 20. Adding it to MAG_END_X while the scale origin stays at the left
			// keeps the right edge fixed at MAG_END_X plus the full width.
			float offset = logoMag.getWidth() - logoMag.getWidth() * logoScaleX;
			logoMagPosition.mulAdd(logoVelocity, deltaTime);
			logoNetPosition.mulAdd(new Vector2(logoVelocity.x * -1, logoVelocity.y), deltaTime);
			if(logoMagPosition.x < MAG_END_X){
				logoMag.setPosition(logoMagPosition.x, logoMagPosition.y);
			}
			else{
				logoMagPosition.set(MAG_END_X + offset, logoMagPosition.y);
				logoMag.setPosition(logoMagPosition.x, logoMagPosition.y);
				logoMag.setScale(logoScaleX, 1);
				if(logoScaleX < 0.90){
					logoScaleDx *= -1;
				}
				logoScaleX += logoScaleDx;
				if(logoScaleX >= 1){
					logoScaleX = 1;
					// The timestamp and the shake trigger are set only on the first frame the
					// squash settles.
					if(startTime == 0){
						startTime = System.currentTimeMillis();
						gameScreen.newShake = true;
					}
					gameScreen.screenShake(25, 25);
					play.animateArrivalHorizontal(40, true, deltaTime);
					shop.animateArrivalHorizontal(40, false, deltaTime);
					adFree.animateArrivalHorizontal(40, true, deltaTime);
					languagePicker.animateArrivalVertical(33, false, deltaTime);
					settings.animateArrivalHorizontal(40, false, deltaTime);
					Utils.getInstance().updateTopBannerPosition(gameScreen, adBanner);
				}
			}
			// Once logoNet passes netEndX it is glued to logoMag. Since logoMag's x is MAG_END_X
			// plus offset, the result is 12 + width - 4, overlapping logoMag by 4 units.
			if(logoNetPosition.x > netEndX){
				logoNet.setPosition(logoNetPosition.x, logoNetPosition.y);
			}
			else{
				logoNetPosition.set(logoMag.getX() - offset + logoMag.getWidth() - 4, logoNetPosition.y);
				logoNet.setPosition(logoNetPosition.x, logoNetPosition.y);
				logoNet.setScale(logoMag.getScaleX(), 1);
			}
			
			// Starting from 0, the alpha rises 0.02 per frame and is clamped to 0.35 on the step
			// that would pass it.
			float fadeAnimSpeed = 0.02f;
			if(smokeScreen.getColor().a + fadeAnimSpeed <= 0.35f){
				smokeScreen.getColor().a += fadeAnimSpeed;
			}
			else{
				smokeScreen.getColor().a = 0.35f;
			}
			
			// vertical fall of the logo
			logoVelocity.add(0, -40);
			Vector2 v = new Vector2(0, logoVelocity.y);
			// mulAdd changes logoMagPosition inside this test, so y moves even when the else
			// branch then pins it back to MAG_END_Y.
			if(logoMagPosition.mulAdd(v, deltaTime).y > MAG_END_Y){
				logoNetPosition.mulAdd(v, deltaTime);
				initScreenShake = true;
			}
			else{
				if(initScreenShake){
					// The cast truncates toward zero; for example, a velocity of -1250 gives a
					// shake of (-12, -12).
					int speed = (int)(logoVelocity.y / 100);
					gameScreen.screenShakeVector = new Vector2(speed, speed);
					gameScreen.newShake = true;
					initScreenShake = false;
					unlockScreenshake = true;
				}
				if(unlockScreenshake){
					gameScreen.screenShake(15, 15);
				}
				// Zeroing the fall speed means each landed frame starts again from one -40 step,
				// which is then clamped.
				logoVelocity.y = 0;
				logoNetPosition.y = NET_END_Y;
				logoMagPosition.y = MAG_END_Y;
			}
		}
		else{
			// The different speeds (40 to 55) stagger the buttons' exits.
			play.animateExitHorizontal(40, true, deltaTime);
			shop.animateExitHorizontal(45, false, deltaTime);
			adFree.animateExitHorizontal(50, true, deltaTime);
			languagePicker.animateExitVertical(35, false, deltaTime);
			settings.animateExitHorizontal(55, false, deltaTime);
			// The logo rises faster each frame, gaining 50 in speed per frame.
			logoVelocity.add(0, 50);
			Vector2 v = new Vector2(0, logoVelocity.y);
			logoNetPosition.mulAdd(v, deltaTime);
			logoMagPosition.mulAdd(v, deltaTime);
			
			float fadeAnimSpeed = 0.02f;
			// From 0.35 the overlay fades 0.02 per frame and is clamped to 0.
			if(smokeScreen.getColor().a - fadeAnimSpeed > 0){
				smokeScreen.getColor().a -= fadeAnimSpeed;
			}
			else{
				smokeScreen.getColor().a = 0;
			}
			
			// The hand-off fires when play's support passes x 480. Nothing here clears startGame,
			// so this branch runs on every frame that update() is still called while play stays
			// past the edge.
			if(play.support.getX() > stage.getWidth()){
				if(gameState == GameState.Running){
					gameScreen.gameState = GameState.Running;
					gameScreen.resetWorld();
					gameScreen.startGame();
				}
				else if(gameState == GameState.Shop){
					gameScreen.gameState = GameState.Shop;
					// Shop is reset with GameState.Start passed in.
					gameScreen.shop.reset(gameScreen.prefs, GameState.Start, gameScreen);
				}
				else if(gameState == GameState.AdFree){
					gameScreen.gameState = GameState.AdFree;
					gameScreen.adFree.reset(gameScreen);
				}
			}
		}
		// run
		if(startTime != 0 && System.currentTimeMillis() - startTime >= 1000){
			logoRunVelocity.add(0, -70); // animation acceleration
			logoRunPosition.mulAdd(logoRunVelocity, deltaTime);
			// The landing line puts the run logo's top 4 units above logoMag's bottom.
			// logoRunPosition is never clamped, so after landing the drawn y follows logoMag,
			// including while it rises on exit.
			if(logoRunPosition.y > logoMagPosition.y + 4 - logoRun.getHeight()){
				logoRun.setPosition(logoRunPosition.x, logoRunPosition.y);
				initRunScreenShake = true;
				unlockRunScreenshake = false;
			}
			else{
				logoRun.setPosition(logoRunPosition.x, logoMagPosition.y + 4  - logoRun.getHeight());
				if(initRunScreenShake){
					int speed = 50;
					// The landing kick is a fixed (50, 35), unlike the speed-based kick used for
					// the halves.
					gameScreen.screenShakeVector = new Vector2(speed, 35);
					gameScreen.newShake = true;
					initRunScreenShake = false;
					unlockRunScreenshake = true;
				}
				// keep slight screen shaking on after the landing
				if(unlockRunScreenshake){
					gameScreen.screenShake(25, 25);
				}
			}
		}
		// Copies both halves' positions to the images every frame, which also covers the exit
		// branch.
		logoNet.setPosition(logoNetPosition.x, logoNetPosition.y);
		logoMag.setPosition(logoMagPosition.x, logoMagPosition.y);
		play.updatePosition(46, 18);
		// The int cast truncates the width difference passed for shop.
		shop.updatePosition((int)(shop.support.getWidth() 
								- shop.getWidth()), 18);
		adFree.updatePosition(0, 18);
		languagePicker.updatePosition(0, 0);
		settings.updatePosition(0, 0);
		
		// The flags, label and LEDs are re-placed from the picker every frame, so they ride its
		// slide.
		languageEng.setPosition(languagePicker.getX() + ENG_OFFSET_X, languagePicker.getY() + ENG_OFFSET_Y);
		languageJpn.setPosition(languagePicker.getX() + JPN_OFFSET_X, languagePicker.getY() + JPN_OFFSET_Y);
		languageKor.setPosition(languagePicker.getX() + KOR_OFFSET_X, languagePicker.getY() + KOR_OFFSET_Y);
		// Centres the label on the picker: picker x + support width/2 - label width/2.
		languageLabel.setPosition(languagePicker.getX() + languagePicker.support.getWidth()/2 - languageLabel.getWidth()/2,
								  languagePicker.getY() + LANGUAGE_LABEL_OFFSET_Y);
		languageLabelNoEng.setPosition(languagePicker.getX() + languagePicker.support.getWidth()/2 - languageLabelNoEng.getWidth()/2,
				  					   languagePicker.getY() + LANGUAGE_LABEL_OFFSET_Y);
		ledEng.setPosition(languagePicker.getX() + LED_ENG_OFFSET_X, languagePicker.getY() + LED_ENG_OFFSET_Y);
		ledJpn.setPosition(languagePicker.getX() + LED_JPN_OFFSET_X, languagePicker.getY() + LED_JPN_OFFSET_Y);
		ledKor.setPosition(languagePicker.getX() + LED_KOR_OFFSET_X, languagePicker.getY() + LED_KOR_OFFSET_Y);
		sound.animate();
		vibrations.animate();
		music.animate();
		adBannerTextNoEng.setPosition(adBanner.getX() + ADBANNER_TEXT_NOENG_X, adBanner.getY());
	}
	
	/**
	 * Besides rendering, it polls the Back key, and any frame that finds it held exits the app.
	 */
	public void draw(GameScreen gameScreen){
		stage.draw();
		if(Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.BACK)){
			Gdx.app.exit();
		}
	}
	
	/**
	 * Frees only the stage; the atlas comes from the caller.
	 */
	public void dispose(){
		stage.dispose();
	}
	
	/**
	 * Must follow create(). The overlay alpha and the language images are left as they were.
	 */
	public void reset(GameScreen gameScreen){
		// reset variables
		gameState = GameState.Start;
		logoMagPosition.set(MAG_INIT_X, MAG_INIT_Y);
		logoNetPosition.set(NET_INIT_X, NET_INIT_Y);
		logoRunPosition.set(240 - logoRun.getWidth()/2, RUN_INIT_Y);
		logoMag.setPosition(logoMagPosition.x, logoMagPosition.y);
		logoNet.setPosition(logoNetPosition.x, logoNetPosition.y);
		logoRun.setPosition(logoRunPosition.x, logoRunPosition.y);
		logoVelocity.set(0, 0);
		logoRunVelocity.set(0, 0);
		startGame = false;
		initScreenShake = false;
		unlockScreenshake = false;
		initRunScreenShake = false;
		unlockRunScreenshake = false;
		logoScaleX = 1;
		logoScaleDx = -0.05f;
		startTime = 0;
		// reset buttons
		play.position.set(PLAY_INIT_X, PLAY_INIT_Y);
		shop.position.set(SHOP_INIT_X, SHOP_INIT_Y);
		adFree.position.set(ADFREE_INIT_X, ADFREE_INIT_Y);
		languagePicker.position.set(LANGUAGE_PICKER_INIT_X, LANGUAGE_PICKER_INIT_Y);
		settings.position.set(SETTINGS_INIT_X, SETTINGS_INIT_Y);
		play.velocity.set(0, 0);
		shop.velocity.set(0, 0);
		adFree.velocity.set(0, 0);
		languagePicker.velocity.set(0, 0);
		settings.velocity.set(0, 0);
		
		// Preferences.getBoolean returns false for a missing key, so the banner is shown unless
		// ad_free is stored as true.
		if(gameScreen.game.myRequestHandler != null){
			gameScreen.game.myRequestHandler.showTopBanner(
					!gameScreen.prefs.getBoolean("ad_free"));
			adBanner.support.setVisible(!gameScreen.prefs.getBoolean("ad_free"));
		}
		setLanguageButton(gameScreen.prefs);
		// Input goes back to this stage, since other screens may have taken it in the meantime.
		Gdx.input.setInputProcessor(getStage());
	}
	
	private void resetCloud(MovingImage cloud, boolean resetPosition, boolean setRandomSpeed){
		if(setRandomSpeed){
			if(cloud.velocity.x < 0){
				cloud.velocity.set(getRandomValue(-40, -10), 0);
			}
			else{
				cloud.velocity.set(getRandomValue(10, 40), 0);
			}
		}
		cloud.leftBorder = cloud.image.getWidth() * -1;
		cloud.maxXPos = cloud.rightBorder;
		cloud.duration = (cloud.maxXPos - cloud.leftBorder) / Math.abs(cloud.velocity.x);
		if(resetPosition){
			cloud.time = 0;
		}
		else{
			float startXPos = cloud.velocity.x > 0 ? cloud.leftBorder : cloud.maxXPos;
			float endXPos = cloud.velocity.x > 0 ? cloud.maxXPos : cloud.leftBorder;
			cloud.time = cloud.position.x  - startXPos;
			cloud.time = (cloud.time * cloud.duration) / (endXPos - startXPos);
		}
		cloud.setMovingStyle(MovingStyle.OneWay);
		cloud.setInterpolation(Interpolation.linear);
	}
	
	/**
	 * Scales a raw touch pixel to stage units. For example, on a 1080-wide screen, x 540 maps to
	 * 540 * 480/1080 = 240. Y is not flipped, so it keeps the top-down direction of raw input.
	 */
	public float getScreenX() {
		return Gdx.input.getX() * (stage.getWidth() / Gdx.graphics.getWidth());
	}
	
	public float getScreenY() {
		return Gdx.input.getY() * (stage.getHeight() / Gdx.graphics.getHeight());
	}
	
	/**
	 * Any stored value other than jpn or kor, or no value at all, is treated as English.
	 */
	public void setLanguageButton(Preferences prefs) {
		if(prefs.getString("language").equals("jpn")){
			languageEng.setDisabled(false);
			languageJpn.setDisabled(true);
			languageKor.setDisabled(false);
			ledEng.switchLed(false);
			ledJpn.switchLed(true);
			ledKor.switchLed(false);
		}
		else if(prefs.getString("language").equals("kor")){
			languageEng.setDisabled(false);
			languageJpn.setDisabled(false);
			languageKor.setDisabled(true);
			ledEng.switchLed(false);
			ledJpn.switchLed(false);
			ledKor.switchLed(true);
		}
		else{
			languageEng.setDisabled(true);
			languageJpn.setDisabled(false);
			languageKor.setDisabled(false);
			ledEng.switchLed(true);
			ledJpn.switchLed(false);
			ledKor.switchLed(false);
		}
	}
	
	/**
	 * Korean uses its own labels but the English logo art, which is why it keeps NET_END_X_ENG.
	 */
	public void updateLanguage(Preferences prefs) {
		if(prefs.getString("language").equals("jpn")){
			playButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_play_up_jpn"));
			playButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_play_down_jpn"));
			shopButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_shop_up_jpn"));
			shopButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_shop_down_jpn"));
			adFreeButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_adfree_up_jpn"));
			adFreeButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_adfree_down_jpn"));
			languageLabelNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("language_text_jpn")));
			languageLabelNoEng.setVisible(true);
			languageLabel.setVisible(false);
			logoMag.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_logo_part1_jpn")));
			logoNet.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_logo_part2_jpn")));
			logoRun.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_logo_run_jpn")));
			adBannerTextNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("adBanner_text_jpn")));
			adBannerTextNoEng.setVisible(true);
			netEndX = NET_END_X_JPN;
		}
		else if(prefs.getString("language").equals("kor")){
			playButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_play_up_kor"));
			playButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_play_down_kor"));
			shopButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_shop_up_kor"));
			shopButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_shop_down_kor"));
			adFreeButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_adfree_up_kor"));
			adFreeButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_adfree_down_kor"));
			languageLabelNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("language_text_kor")));
			languageLabelNoEng.setVisible(true);
			languageLabel.setVisible(false);
			logoMag.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_logo_part1")));
			logoNet.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_logo_part2")));
			logoRun.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_logo_run")));
			adBannerTextNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("adBanner_text_kor")));
			adBannerTextNoEng.setVisible(true);
			netEndX = NET_END_X_ENG;
		}
		else{
			playButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_play_up"));
			playButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_play_down"));
			shopButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_shop_up"));
			shopButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_shop_down"));
			adFreeButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_adfree_up"));
			adFreeButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_adfree_down"));
			logoMag.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_logo_part1")));
			logoNet.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_logo_part2")));
			logoRun.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("mainMenu_logo_run")));
			languageLabelNoEng.setVisible(false);
			languageLabel.setVisible(true);
			adBannerTextNoEng.setVisible(false);
			netEndX = NET_END_X_ENG;
		}		
		// setDrawable leaves an Image at its old size, so each swapped image is resized to its new
		// region's natural size.
		languageLabelNoEng.setSize(languageLabelNoEng.getDrawable().getMinWidth(), languageLabelNoEng.getDrawable().getMinHeight());
		logoRun.setSize(logoRun.getDrawable().getMinWidth(), logoRun.getDrawable().getMinHeight());
		logoMag.setSize(logoMag.getDrawable().getMinWidth(), logoMag.getDrawable().getMinHeight());
		logoNet.setSize(logoNet.getDrawable().getMinWidth(), logoNet.getDrawable().getMinHeight());
		// Re-centres the run logo for its new width; for example, width 300 gives x 90.
		logoRunPosition.x = 240 - logoRun.getWidth()/2;
	}
}
