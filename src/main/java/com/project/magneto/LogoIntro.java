/*
 * Plays a timed intro scene in a 480x800 virtual space: a logo rises out of a city, drops and
 * hovers, then splits and flies apart while clouds slide down, the camera pans up and a sitting
 * figure jumps from one steel beam to another before play begins. create builds the first actors
 * and resets the timers, createRest adds the rest and sets loadingFinished, then update drives
 * every actor each frame and draw renders both stages. Nearly every position is computed from
 * logoMoveUpTime, the master clock, or from a phase timer that only starts once an earlier
 * animation ends. update also reads and writes GameScreen state, and when the last timer runs out
 * it switches the game to Running.
 */
package com.project.magneto;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class LogoIntro {

    boolean firstTimeRun;

    Preferences prefs;

    TextureAtlas textureAtlasIntro;
    Image background;
    Image stars;
    Image logo;
    Image logoText;
    Image logoTextBlack;
    Image logoMag;
    Image logoNet;
    Image logoRun;
    /**
     * Float positions of the logo pieces, kept apart from the Images so animateLogo can integrate
     * velocity into them each frame and then copy the result onto the actors.
     */
    Vector2 logoMagPosition;
    Vector2 logoNetPosition;
    Vector2 logoRunPosition;
    /**
     * Only the x component of logoVelocity ever grows; animateLogo applies it rightward to logoMag
     * and mirrored leftward to logoNet.
     */
    Vector2 logoVelocity;
    Vector2 logoRunVelocity;
    Image city1;
    Image city2;
    Image city3;
    Image proudlyPresents;
    Image[] clouds;
    /**
     * End x that each cloud drifts toward in update, filled in createRest by mirroring the cloud's
     * start position across the 480-wide screen.
     */
    int[] cloudEndX;

    AnimatedActor birdSmall;
    AnimatedActor birdBig;

    AnimatedActor magnetoSitting;
    AnimatedActor magnetoStandUp;
    AnimatedActor magnetoPrepJump;
    AnimatedActor magnetoJump;
    AnimatedActor magnetoLand;

    AnimatedActor magnetaIdle;
    AnimatedActor magnetaAttraction;

    Image steelBeamRight;
    Image steelBeamLeft;

    Image electroMagnet;

    /**
     * Durations are in seconds and are compared against timers that advance by the frame delta.
     */
    final float BUILDINGS_HIDE_DURATION = 2.0f;
    final float SKY_CHANGE_DURATION = 5.0f;
    final float STARS_HIDE_DURATION = 6.0f;
    final float LOGO_RISE_DURATION = 4.5f;
    final float LOGO_TEXT_RISE_DURATION = 4.2f;
    final float LOGO_FALLDOWN_DURATION = 2.5f;
    final float LOGO_TEXT_FALLDOWN_DURATION = 2.4f;
    final int STARS_START_Y = 296;
    final int STARS_END_Y = -500;
    final int STARS_X = 4;
    final int LOGO_START_Y = 100;
    final int LOGO_END_Y = 530;
    final int LOGO_TEXT_START_Y = 54;
    final int LOGO_TEXT_END_Y = 484;
    final int SKIP_Y = 26;

    final float MAG_INIT_X = -252;
    final float MAG_INIT_Y = 300;

    final float MAG_END_X = 12;
    final float MAG_END_Y = 300;

    final float NET_INIT_X = 524;
    final float NET_INIT_Y = 300;

    final float NET_END_X = 260;
    final float NET_END_Y = 300;

    final float RUN_INIT_X = 125;
    final float RUN_INIT_Y = 850;

    final float RUN_END_Y = 220;

    /**
     * Seconds after the attraction animation's own length that the beams take to descend; once the
     * attraction timer passes the two added together, update starts the game.
     */
    final float ANIMATIONS_END_TO_GAME_RUNNING_DURATION = 4.7f;

    /**
     * Starting y of the right beam, and also the camera's final y after the pan.
     */
    final int STORY_INTRO_OFFSET = 1400;
    final int LEFT_STEEL_BEAM_OFFSET_Y = -50;

    /**
     * Atlas region number of the "cloud" image for each of the 23 clouds. All five cloud tables
     * are indexed in step with it, and CLOUD_START_X sizes the clouds array, so every table must
     * have the same length.
     */
    final int[] cloudsIndexes = { 4, 2, 4, 1, 1, 12, 12, 13, 3, 13, 11, 6, 6, 5, 5, 10, 10, 10, 9, 9, 8, 7, 10 };

    final int[] CLOUD_START_X = { 211, 383, -290, 334, -40, -251, 90, -146, 186, -236, -150, 168, -210, 266, -149, -321, 184, -268, 291,
            -53, 319, 228, -400 };

    final int[] CLOUD_END_X = { 211, 383, -290, 334, -40, -251, 90, -146, 186, -236, -150, 168, -210, 266, -149, -321, 184, -268, 291, -53,
            319, 228, 0 };

    final int[] CLOUD_START_Y = { 1005, 980, 1014, 973, 912, 1107, 1034, 1188, 900, 1142, 1227, 1005, 968, 970, 948, 1047, 1082, 1306, 1323,
            1114, 1037, 1019, 1140 };

    /**
     * Every end y is exactly 900 below its start y, for example 1005 to 105, so all clouds descend
     * by the same distance.
     */
    final int[] CLOUD_END_Y = { 105, 80, 114, 73, 12, 207, 134, 288, 0, 242, 327, 105, 68, 70, 48, 147, 182, 406, 423, 214, 137, 119, 240 };

    /**
     * Horizontal drift time in seconds per cloud; the last cloud crosses in 9 s instead of 20.
     */
    final int[] CLOUD_ANIM_DURATION = { 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 9 };

    final float MAGNETO_JUMP_DURATION = 0.7f;

    final float MAGNETA_ATTRACTION_DURATION = 0.63f;
    final float ELECTROMAGNET_FALL_DURATION = 1.3f;
    final float ELECTROMAGNET_START_X = 150;
    final float ELECTROMAGNET_END_X = 64;
    final float ELECTROMAGNET_START_Y = 0;
    final float ELECTROMAGNET_END_Y = 1564;

    final float MAGNETO_RUNNING_X = 36;
    final float MAGNETO_RUNNING_START_Y = 998;

    /**
     * Phase timers: reset zeroes all of these except birdBigTime, and each advances by delta only
     * while its phase is running. Every scheduled threshold in update is compared against
     * logoMoveUpTime.
     */
    float buildingsHideTime;
    float logoFalldownTime;
    float logoMoveUpTime;
    float logoLevitateTime;
    float logoRemoveTime;
    float birdSmallTime;
    float birdBigTime;
    float magnetoJumpTime;
    float electroMagnetTime;
    float magnetaAttractionTime;

    /**
     * Direction flag for the logo's hover ping-pong; false means logoLevitateTime is counting
     * down.
     */
    boolean isIncreasing = false;

    /**
     * Direction flags for the two birds' up-and-down bobbing.
     */
    boolean increaseBirdSmallTime;
    boolean increaseBirdBigTime;
    /**
     * Cleared once to start the stand-up, prep-jump, jump and land chain.
     */
    boolean drawSitting = true;

    /**
     * Seconds of logoMoveUpTime before the buildings start to sink; since reset starts that clock
     * at -0.5, this is 1.5 s of real time.
     */
    float cityDelay = 1.0f;

    Stage stage;

    Stage skipStage;
    Button skipButton;
    Button.ButtonStyle skipButtonStyle;

    /**
     * Guards update's access to the skip button, which createRest builds.
     */
    boolean loadingFinished;

    /**
     * Horizontal squash applied to logoMag once it reaches its end position, and the amount it
     * changes per animateLogo call, which starts negative so the squash first shrinks.
     */
    float logoScaleX;
    float logoScaleDx;

    /**
     * Returns the stage that holds only the skip button, not the scene stage; setStage below swaps
     * out the scene stage that update and draw use.
     */
    public Stage getStage() {
        return skipStage;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * Both stages use a 480x800 StretchViewport, so every coordinate in this class is in virtual
     * units and 240 is the horizontal centre.
     */
    public LogoIntro() {
        stage = new Stage(new StretchViewport(480, 800));
        skipStage = new Stage(new StretchViewport(480, 800));
        skipButtonStyle = new Button.ButtonStyle();
        loadingFinished = false;
        logoScaleX = 1.0f;
        logoScaleDx = -0.05f;

    }

    /**
     * Resets the timers, then builds the backdrop, stars, three city layers, logo and logo text,
     * centring the logo pieces on x 240. Actors draw in the order they are added, so city1 covers
     * city2 and city3. This must run before createRest, which reorders logo and logoText by
     * z-index.
     */
    public void create(TextureAtlas textureAtlas) {
        reset();

        background = new Image(textureAtlas.findRegion("logo_background"));
        stars = new Image(textureAtlas.findRegion("stars"));

        city1 = new Image(textureAtlas.findRegion("city", 1));
        city2 = new Image(textureAtlas.findRegion("city", 2));
        city3 = new Image(textureAtlas.findRegion("city", 3));

        logo = new Image(textureAtlas.findRegion("magnet_corporation_logo"));
        logoText = new Image(textureAtlas.findRegion("magnet_corporation_logo_text"));
        background.setScaleX(1.3f);

        stars.setPosition(STARS_X, STARS_START_Y);
        logo.setPosition(240 - logo.getWidth() / 2, LOGO_START_Y);
        logoText.setPosition(240 - logoText.getWidth() / 2, LOGO_TEXT_START_Y);
        stage.addActor(background);
        stage.addActor(stars);
        stage.addActor(city3);
        stage.addActor(city2);
        stage.addActor(city1);
        stage.addActor(logo);
        stage.addActor(logoText);
    }

    /**
     * Builds the skip button, the logo halves, birds, character animations, beams, electromagnet
     * and 23 clouds. Most actors are parked off-screen here, and update later places them relative
     * to the beams each frame. loadingFinished is set only at the end.
     */
    public void createRest(final TextureAtlas textureAtlas, Preferences prefs, final GameScreen gameScreen) {

        this.prefs = prefs;
        firstTimeRun = prefs.getBoolean("firstTime");

        textureAtlasIntro = textureAtlas;
        skipButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("skip_up"));
        skipButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("skip_down"));

        skipButton = new Button(skipButtonStyle);
        skipButton.setPosition(240 - skipButton.getWidth() / 2, SKIP_Y);

        // A click ends the intro on the game side: it hides gameScreen.magneto, sets the state to
        // Start and resets the main menu. No field of this class is changed.
        skipButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gameScreen.magneto.setVisible(false);
                gameScreen.gameState = GameScreen.GameState.Start;
                gameScreen.mainMenu.reset(gameScreen);

            }
        });

        logoMag = new Image(textureAtlas.findRegion("logo_part", 1));
        logoNet = new Image(textureAtlas.findRegion("logo_part", 2));
        logoRun = new Image(textureAtlas.findRegion("logo_run"));

        logoMagPosition = new Vector2(MAG_INIT_X, MAG_INIT_Y);
        logoNetPosition = new Vector2(NET_INIT_X, NET_INIT_Y);
        logoRunPosition = new Vector2(RUN_INIT_X, RUN_INIT_Y);

        logoVelocity = new Vector2(0, 0);
        logoRunVelocity = new Vector2(0, 0);

        logoMag.setPosition(logoMagPosition.x, logoMagPosition.y);
        logoNet.setPosition(logoNetPosition.x, logoNetPosition.y);
        logoRun.setPosition(logoRunPosition.x, logoRunPosition.y);

        stage.addActor(logoMag);
        stage.addActor(logoNet);
        stage.addActor(logoRun);

        logoTextBlack = new Image(textureAtlas.findRegion("magnet_corporation_logo_text_black"));
        proudlyPresents = new Image(textureAtlas.findRegion("proudly_presents"));

        steelBeamRight = new Image(textureAtlas.findRegion("steelBeam_right"));
        steelBeamLeft = new Image(textureAtlas.findRegion("steelBeam_left"));
        electroMagnet = new Image(textureAtlas.findRegion("electroMagnet"));

        // These parking spots keep the actors out of view until update moves them relative to the
        // beams.
        steelBeamRight.setPosition(-100, -100);
        steelBeamLeft.setPosition(-100, -100);
        electroMagnet.setPosition(1000, 1000);

        // Utils loadTextures supplies numbered atlas frames; each bird cycles 3 frames at 0.1 s
        // per frame in LOOP mode.
        birdSmall = new AnimatedActor(new AnimationDrawable(new Animation<TextureRegion>(0.1f, Utils.getInstance().loadTextures(textureAtlas, "bird_small",
                3), Animation.PlayMode.LOOP), false));
        birdSmall.setPosition(-50, -50);

        birdBig = new AnimatedActor(new AnimationDrawable(new Animation<TextureRegion>(0.1f, Utils.getInstance().loadTextures(textureAtlas, "bird_big",
                3), Animation.PlayMode.LOOP), false));
        birdBig.setPosition(-50, -50);

        // Sitting loops 8 frame entries at 0.09 s each, a 0.72 s cycle; update watches its key
        // frame index to decide when the figure stands up.
        magnetoSitting = new AnimatedActor(new AnimationDrawable(new Animation<TextureRegion>(0.09f, Utils.getInstance().loadTextures(textureAtlas, "magneto_sitting", new int[] {
                1, 2, 3, 2, 1, 4, 5, 4 }), Animation.PlayMode.LOOP), false));
        magnetoSitting.setPosition(-100, -100);

        // The int arrays list frame numbers in play order, so repeated numbers hold a pose. At
        // 0.07 s per entry, the 21-entry stand-up lasts about 1.47 s before update counts it as
        // finished.
        magnetoStandUp = new AnimatedActor(new AnimationDrawable(new Animation<TextureRegion>(0.07f, Utils.getInstance().loadTextures(textureAtlas, "magneto_standUp", new int[] {
                1, 1, 1, 1, 1, 1, 2, 2, 2, 3, 3, 4, 5, 6, 7, 7, 7, 8, 8, 8, 8 }), Animation.PlayMode.NORMAL), false));

        magnetoStandUp.setPosition(-100, -100);

        magnetoPrepJump = new AnimatedActor(new AnimationDrawable(new Animation<TextureRegion>(0.07f, Utils.getInstance().loadTextures(textureAtlas, "magneto_prepJump", new int[] {
                1, 1, 1, 2, 3, 3, 4, 4, 5, 5 }), Animation.PlayMode.NORMAL), false));

        magnetoPrepJump.setPosition(-100, -100);

        magnetoJump = new AnimatedActor(new AnimationDrawable(new Animation<TextureRegion>(0.07f, Utils.getInstance().loadTextures(textureAtlas, "magneto_jump", 12),
                Animation.PlayMode.NORMAL), false));

        magnetoJump.setPosition(-100, -100);

        // 39 entries; key frame index 15 is the sixteenth entry, reached after 1.05 s, and update
        // starts the electromagnet timer from there.
        magnetoLand = new AnimatedActor(new AnimationDrawable(new Animation<TextureRegion>(0.07f, Utils.getInstance()
                .loadTextures(textureAtlas, "magneto_land", new int[] { 1, 1, 2, 2, 3, 3, 4, 5, 6, 6, 5, 7, 7, 4, 4, 3, 3, 4, 5, 6, 6, 5, 7, 7, 4, 4, 3, 2,
                        2, 2, 2, 2, 8, 9, 10, 11, 12, 13, 14 }), Animation.PlayMode.NORMAL), false));

        magnetoLand.setPosition(-100, -100);

        magnetaIdle = new AnimatedActor(new AnimationDrawable(new Animation<TextureRegion>(0.07f, Utils.getInstance()
                .loadTextures(textureAtlas, "magneta_idle", new int[] { 1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 4, 4, 4, 3, 3, 3, 2, 2, 2 }), Animation.PlayMode.LOOP),
                false));

        magnetaIdle.setPosition(-100, -100);

        magnetaAttraction = new AnimatedActor(new AnimationDrawable(new Animation<TextureRegion>(0.07f, Utils.getInstance().loadTextures(textureAtlas,
                "magneta_attraction", 9), Animation.PlayMode.NORMAL), false));

        magnetaAttraction.setPosition(-100, -100);

        // Only sitting and idle start visible; update then passes visibility down each chain so
        // that one pose per character shows at a time.
        magnetoSitting.setVisible(true);
        magnetoStandUp.setVisible(false);
        magnetoPrepJump.setVisible(false);
        magnetoJump.setVisible(false);
        magnetoLand.setVisible(false);
        magnetaIdle.setVisible(true);
        magnetaAttraction.setVisible(false);

        clouds = new Image[CLOUD_START_X.length];
        cloudEndX = new int[CLOUD_START_X.length];

        for (int i = 0; i < clouds.length; i++) {
            clouds[i] = new Image(textureAtlas.findRegion("cloud", cloudsIndexes[i]));
            clouds[i].setPosition(CLOUD_START_X[i], CLOUD_START_Y[i]);
            stage.addActor(clouds[i]);

            // Mirrors the start across the screen centre: a cloud at x 211 with a width of 100
            // would end at 480 - 311 = 169, so its right edge lands at 269, which is 480 - 211.
            cloudEndX[i] = (int) (480 - (CLOUD_START_X[i] + clouds[i].getWidth()));
        }

        // Both start fully transparent; update fades the black text in and snaps proudlyPresents
        // to opaque at 5 s.
        proudlyPresents.getColor().a = 0;
        logoTextBlack.getColor().a = 0;

        stage.addActor(logoTextBlack);
        stage.addActor(proudlyPresents);
        stage.addActor(birdSmall);
        // setZIndex reorders the stage's children, and child order is draw order, so these move
        // the small bird and the logo pieces later in the list, past most of the clouds added
        // before them.
        birdSmall.setZIndex(32);
        logo.setZIndex(33);
        logoText.setZIndex(34);
        logoMag.setZIndex(35);
        logoNet.setZIndex(36);
        logoRun.setZIndex(37);
        stage.addActor(birdBig);
        stage.addActor(steelBeamLeft);
        stage.addActor(steelBeamRight);
        stage.addActor(magnetoSitting);
        stage.addActor(magnetoStandUp);
        stage.addActor(magnetoPrepJump);
        stage.addActor(magnetoJump);
        stage.addActor(magnetoLand);
        stage.addActor(magnetaIdle);
        stage.addActor(electroMagnet);
        stage.addActor(magnetaAttraction);

        skipStage.addActor(skipButton);

        // Places proudlyPresents just beneath the last cloud in draw order; update keeps it 12
        // units above that cloud.
        proudlyPresents.setZIndex(clouds[clouds.length - 1].getZIndex() - 1);
        // Overrides the mirrored value so the last cloud drifts from -400 to the right edge at 480
        // over its 9 s.
        cloudEndX[cloudEndX.length - 1] = 480;
        // Set last so update only touches the skip button after it exists.
        loadingFinished = true;

    }

    /**
     * Rewinds the timers only. Actor visibility, drawSitting, logo scale, camera position and
     * birdBigTime keep their values. Starting logoMoveUpTime at -0.5 makes interpolateY clamp the
     * logo at its start for the first half second.
     */
    public void reset() {
        buildingsHideTime = 0;
        logoFalldownTime = 0;
        logoMoveUpTime = -0.5f;
        logoLevitateTime = 0;
        logoRemoveTime = 0;
        birdSmallTime = 0;
        magnetoJumpTime = 0;
        electroMagnetTime = 0;
        magnetaAttractionTime = 0;

        // On the first call, from create, createRest has not yet built proudlyPresents.
        if (proudlyPresents != null) {
            proudlyPresents.getColor().a = 0;
        }

        increaseBirdSmallTime = true;
        increaseBirdBigTime = true;
    }

    /**
     * Steps the intro by delta. Timers advance first, then each actor is positioned for the new
     * times, and the stages act last. Almost all scene animation requires gameScreen.worldCreated;
     * until then only the city, stars, logo and skip button move, and the background is pinned at
     * y 0.
     */
    public void update(GameScreen gameScreen, float delta) {
        logoMoveUpTime += delta;

        if (logoMoveUpTime >= cityDelay) {
            buildingsHideTime += delta;
        }

        // Keeps the game's own character hidden for as long as the intro runs.
        if (gameScreen.worldCreated && gameScreen.magneto.isVisible) {
            gameScreen.magneto.setVisible(false);
        }

        // Each layer's y is set absolutely from 0, sinking 400, 500 and 600 units over 2 s with
        // pow3In, nearest layer fastest: at buildingsHideTime 1, city1 is at -600 * 0.125 = -75.
        city3.setPosition(city3.getX(), interpolateY(buildingsHideTime, -400));
        city2.setPosition(city2.getX(), interpolateY(buildingsHideTime, -500));
        city1.setPosition(city1.getX(), interpolateY(buildingsHideTime, -600));

        // Stars slide from 296 to -500 over 2.5 s and fade out over 5 s, both with the default
        // pow3In curve.
        stars.setPosition(STARS_X, interpolateY(buildingsHideTime, STARS_START_Y, STARS_END_Y, 2.5f));
        stars.getColor().a = interpolateY(buildingsHideTime, 1, 0, SKY_CHANGE_DURATION);

        if (loadingFinished) {
            // After the attraction animation ends, the arguments ask for a 1-to-0 alpha ramp over
            // 1.5 s; before that, a 0-to-1 ramp between logoMoveUpTime 1 and 1.5.
            if (magnetaAttraction.isVisible() && magnetaAttraction.getAnimationDrawable().isAnimationFinished()) {
                skipButton.getColor().a = Utils.getInstance().interpolate(magnetaAttractionTime - MAGNETA_ATTRACTION_DURATION, 1, 0, 1.5f, Interpolation.linear);
            } else {
                skipButton.getColor().a = Utils.getInstance().interpolate(logoMoveUpTime - 1, 0, 1, 0.5f, Interpolation.linear);
            }
        }

        // While the buildings have sunk for at most 2.39 s, the logo and its text rise with swing,
        // the text lagging 0.3 s behind.
        if (buildingsHideTime <= 2.39f) {
            logo.setPosition(logo.getX(), interpolateY(logoMoveUpTime, LOGO_START_Y, LOGO_END_Y, LOGO_RISE_DURATION,
                    Interpolation.swing));
            logoText.setPosition(logoText.getX(), interpolateY(logoMoveUpTime - 0.3f, LOGO_TEXT_START_Y, LOGO_TEXT_END_Y, LOGO_TEXT_RISE_DURATION,
                    Interpolation.swing));
        } else {
            // The 0.5591 s lead enters the swing curve partway through. Because the curve's time
            // passes 2.5 s after about 1.94 s of falling, the last half second is clamped at 330
            // (284 for the text), which is where the hover starts.
            if (logoFalldownTime <= LOGO_FALLDOWN_DURATION) {
                logoFalldownTime += delta;
                logo.setPosition(logo.getX(), interpolateY(0.5591f + logoFalldownTime, 556, 330, LOGO_FALLDOWN_DURATION, Interpolation.swing));
                logoText.setPosition(logoText.getX(), interpolateY(0.5591f + logoFalldownTime, 510, 284, LOGO_TEXT_FALLDOWN_DURATION,
                        Interpolation.swing));
            } else {
                if (logoMoveUpTime <= 9.5f) {

                    // The hover counter starts at 0 counting down, so it first dips below zero,
                    // then flips to counting up.
                    if (logoLevitateTime < 0) {
                        isIncreasing = true;
                    }

                    // Resetting to 2.1 instead of 2.5 makes each downward pass start 0.4 s short
                    // of the top, so the ping-pong is not symmetric.
                    if (logoLevitateTime > 2.5f) {
                        isIncreasing = false;
                        logoLevitateTime = 2.1f;
                    }

                    if (isIncreasing) {
                        logoLevitateTime += delta;
                    } else {
                        logoLevitateTime -= delta;
                    }

                    // Hovers between 330 and 350 (text 284 to 304) on a pow3 curve.
                    logo.setPosition(logo.getX(), interpolateY(logoLevitateTime, LOGO_END_Y - 200, (LOGO_END_Y + 20) - 200, 2.5f, Interpolation.pow3));

                    logoText.setPosition(logoText.getX(), interpolateY(logoLevitateTime, LOGO_TEXT_END_Y - 200, (LOGO_TEXT_END_Y + 20) - 200, 2.5f,
                            Interpolation.pow3));
                } else {

                    // After 9.5 s the logo, its text and proudlyPresents drop to -200 in 0.8 s
                    // with pow3In.
                    logoRemoveTime += delta;

                    logo.setPosition(logo.getX(), interpolateY(logoRemoveTime, 336, -200, 0.8f, Interpolation.pow3In));

                    logoText.setPosition(logoText.getX(), interpolateY(logoRemoveTime, 290, -200, 0.8f, Interpolation.pow3In));

                    proudlyPresents.setPosition(proudlyPresents.getX(), interpolateY(logoRemoveTime, 12 + clouds[22].getY(), -200, 0.8f, Interpolation.pow3In));
                }
            }
        }

        // From 10 s, the logo halves fly in on every frame.
        if (logoMoveUpTime >= 10f) {
            animateLogo(delta, gameScreen);
        }

        if (logoMoveUpTime >= 11.4f) {
            // Drops from 850 to 220 over 1 s with elasticOut, starting at 11.5 s; from 11.4 to
            // 11.5 the negative time is held inside that range by the clamp.
            logoRun.setPosition(RUN_INIT_X, interpolateY(logoMoveUpTime - 11.5f, RUN_INIT_Y, RUN_END_Y, 1, Interpolation.elasticOut));
        }

        if (gameScreen.worldCreated) {
            // Keeps the black text centred on the white text, whatever their sizes.
            logoTextBlack.setPosition(logoText.getX() + logoText.getWidth() / 2 - logoTextBlack.getWidth() / 2, logoText.getY() + logoText.getHeight() / 2
                    - logoTextBlack.getHeight() / 2);

            // Crossfades white text to black between 3 and 5 s.
            logoText.getColor().a = interpolateY(logoMoveUpTime - 3.0f, 1, 0, 2.0f, Interpolation.pow3);
            logoTextBlack.getColor().a = interpolateY(logoMoveUpTime - 3.0f, 0, 1, 2.0f, Interpolation.pow3);

            if (proudlyPresents.getColor().a != 1 && logoMoveUpTime >= 5.0f) {
                proudlyPresents.getColor().a = 1;
            }

            // Rides 12 units above the last cloud until 9.4 s; the removal phase takes it over
            // from 9.5 s.
            if (logoMoveUpTime <= 9.4f) {
                proudlyPresents.setPosition(240 - proudlyPresents.getWidth() / 2, clouds[22].getY() + 12);
            }

            // Cloud 7's y before this frame's move; the difference after the move gives the speed
            // passed to magneto.move below.
            float previousPosition = clouds[7].getY();

            // x moves linearly over each cloud's own duration, and y descends 900 units over 6.5 s
            // with pow3. For example, cloud 0 at 3.25 s is at 1005 - 450 = 555. Clouds stop being
            // updated after 14.5 s.
            if (logoMoveUpTime < (14.5f)) {
                for (int i = 0; i < clouds.length; i++) {
                    clouds[i].setPosition(interpolateY(logoMoveUpTime, CLOUD_START_X[i], cloudEndX[i], CLOUD_ANIM_DURATION[i], Interpolation.linear),
                            interpolateY(logoMoveUpTime, CLOUD_START_Y[i], CLOUD_END_Y[i], 6.5f, Interpolation.pow3));
                }
            }

            // Moves from 0 toward cloud 7's y minus the background's height over 2.5 s. After that
            // the clamp pins the background's top edge to cloud 7's bottom, so it follows that
            // cloud.
            background.setPosition(240 - background.getWidth() / 2, interpolateY(logoMoveUpTime, clouds[7].getY() - background.getHeight(), 2.5f));

            // Waiting for key frame index 1 makes the cut to standing happen on a matching sitting
            // pose.
            if (drawSitting && logoMoveUpTime > 17.0f && magnetoSitting.getAnimationDrawable().getKeyFrameIndex() == 1) {
                drawSitting = false;
            }

            // Each finished pose shows the next one and resets its animation, so the next pose
            // plays from its first frame.
            if (magnetoSitting.isVisible() && !drawSitting) {
                magnetoSitting.setVisible(false);
                magnetoJump.setVisible(false);
                magnetoPrepJump.setVisible(false);
                magnetoStandUp.setVisible(true);
                magnetoStandUp.getAnimationDrawable().reset();
            }

            if (magnetoStandUp.isVisible() && magnetoStandUp.getAnimationDrawable().isAnimationFinished()) {
                magnetoSitting.setVisible(false);
                magnetoStandUp.setVisible(false);
                magnetoJump.setVisible(false);
                magnetoPrepJump.setVisible(true);
                magnetoPrepJump.getAnimationDrawable().reset();
            }

            if (magnetoPrepJump.isVisible() && magnetoPrepJump.getAnimationDrawable().isAnimationFinished()) {
                magnetoSitting.setVisible(false);
                magnetoStandUp.setVisible(false);
                magnetoPrepJump.setVisible(false);
                magnetoJump.setVisible(true);
                magnetoJump.getAnimationDrawable().reset();
            }

            if (magnetoJump.isVisible() && magnetoJump.getAnimationDrawable().isAnimationFinished()) {
                magnetoSitting.setVisible(false);
                magnetoStandUp.setVisible(false);
                magnetoPrepJump.setVisible(false);
                magnetoJump.setVisible(false);
                magnetoLand.setVisible(true);
                magnetoLand.getAnimationDrawable().reset();
            }

            if (magnetoJump.isVisible()) {
                magnetoJumpTime += delta;
            }

            // The electromagnet timer only runs once landing reaches its sixteenth frame entry.
            if (magnetoLand.isVisible() && magnetoLand.getAnimationDrawable().getKeyFrameIndex() >= 15) {
                electroMagnetTime += delta;
            }

            // Magneta switches on idle frame 0, and only after the magnet has reached or passed
            // both its end x and its end y.
            if (magnetaIdle.isVisible() && magnetaIdle.getAnimationDrawable().getKeyFrameIndex() == 0) {
                if (electroMagnet.getX() <= ELECTROMAGNET_END_X && electroMagnet.getY() <= ELECTROMAGNET_END_Y) {
                    magnetaIdle.setVisible(false);
                    magnetaAttraction.setVisible(true);
                    magnetaAttraction.getAnimationDrawable().reset();
                }
            }

            if (!magnetaIdle.isVisible() && magnetaAttraction.isVisible()) {
                magnetaAttractionTime += delta;
            }

            float steelBeamOldY = steelBeamRight.getY();
            // The beam target descends from 1400 to 900 over 4.7 s after the attraction animation
            // ends. For example, with a speed of 300 and a delta of 0.016, the cap limits the beam
            // to 4.8 units per frame. Upward jumps, such as the first frame leaving the -100
            // parking spot, give a negative rate and are applied directly.
            float steelBeamNewY = Utils.getInstance().interpolate(magnetaAttractionTime - MAGNETA_ATTRACTION_DURATION, STORY_INTRO_OFFSET, 900,
                    ANIMATIONS_END_TO_GAME_RUNNING_DURATION, Interpolation.pow3In);

            // the beams never move faster than the game speed
            if ((steelBeamOldY - steelBeamNewY) / delta >= GameParams.getInstance().getInt("speed")) {
                steelBeamRight.setPosition(480 - steelBeamLeft.getWidth(), steelBeamOldY - GameParams.getInstance().getInt("speed") * delta);
            } else {
                steelBeamRight.setPosition(480 - steelBeamLeft.getWidth(), steelBeamNewY);
            }

            // The left beam always sits 50 units below the right one.
            steelBeamLeft.setPosition(0, steelBeamRight.getY() + LEFT_STEEL_BEAM_OFFSET_Y);

            // From 13.5 s the camera pans from y 400 to 1400 over 2 s. previousPosition is
            // recomputed as the camera's y one delta earlier, so the difference below is this
            // frame's camera movement.
            if (logoMoveUpTime >= 13.5f) {
                previousPosition = interpolateY(logoMoveUpTime - 13.5f - delta, 400, STORY_INTRO_OFFSET, 2.0f, Interpolation.pow3);
                stage.getCamera().position.y = interpolateY(logoMoveUpTime - 13.5f, 400, STORY_INTRO_OFFSET, 2.0f, Interpolation.pow3);
            }

            // Dividing by delta turns this frame's displacement into a per-second rate. The
            // reference that sets the rate is the beam after the attraction, the camera during the
            // pan, and otherwise cloud 7's descent.
            if (magnetaAttraction.isVisible() && magnetaAttraction.getAnimationDrawable().isAnimationFinished()) {
                gameScreen.magneto.move(delta, (steelBeamOldY - steelBeamRight.getY()) / delta);
            } else {
                if (logoMoveUpTime >= 13.5f) {
                    gameScreen.magneto.move(delta, -(previousPosition - stage.getCamera().position.y) / delta);
                } else {
                    gameScreen.magneto.move(delta, (previousPosition - clouds[7].getY()) / delta);
                }
            }

            // All poses are anchored to the right beam's top, with small offsets for each pose's
            // artwork.
            magnetoSitting.setPosition(steelBeamRight.getX() + 22, steelBeamRight.getY() + steelBeamRight.getHeight() - 20);
            magnetoStandUp.setPosition(steelBeamRight.getX() + 18, steelBeamRight.getY() + steelBeamRight.getHeight() - 20 + 4);
            magnetoPrepJump.setPosition(steelBeamRight.getX() + 18, steelBeamRight.getY() + steelBeamRight.getHeight() - 12 + 4);
            // The jump moves 110 units left over 0.7 s with exp5In. Only in its second half, 0.35
            // s, does it drop by the height gap between the two beam tops, landing on the left
            // beam.
            magnetoJump.setPosition(
                    steelBeamRight.getX() + 18
                            + Utils.getInstance().interpolate(magnetoJumpTime, 0, -110,
                                    MAGNETO_JUMP_DURATION, Interpolation.exp5In),
                    steelBeamRight.getY()
                            + steelBeamRight.getHeight()
                            - 12
                            + 4
                            + Utils.getInstance().interpolate(magnetoJumpTime - (MAGNETO_JUMP_DURATION / 2), 0,
                                    -1 * (steelBeamRight.getY() + steelBeamRight.getHeight() - (steelBeamLeft.getY() + steelBeamLeft.getHeight())),
                                    MAGNETO_JUMP_DURATION / 2, Interpolation.exp10In));

            // Offset 110 to the left so landing continues where the jump ended.
            magnetoLand.setPosition(steelBeamRight.getX() + 18 - 110, steelBeamLeft.getY() + steelBeamLeft.getHeight() - 8);
            magnetaIdle.setPosition(steelBeamLeft.getX() + 90, steelBeamLeft.getY() + steelBeamLeft.getHeight() - 6);

            // After the attraction, the magnet rises 280 above its end y over 2 s. Before that, it
            // falls with bounceOut over 1.3 s from 460 above the left beam to ELECTROMAGNET_END_Y,
            // and its x only starts easing from 150 to 64 (over 3 s) once that fall is done.
            if (magnetaAttraction.isVisible() && magnetaAttraction.getAnimationDrawable().isAnimationFinished()) {
                electroMagnet.setPosition(
                        electroMagnet.getX(),
                        Utils.getInstance().interpolate(magnetaAttractionTime - MAGNETA_ATTRACTION_DURATION, ELECTROMAGNET_END_Y,
                                ELECTROMAGNET_END_Y + 280, 2.0f, Interpolation.pow3In));

            } else {
                electroMagnet.setPosition(Utils.getInstance().interpolate(electroMagnetTime - ELECTROMAGNET_FALL_DURATION, ELECTROMAGNET_START_X,
                        ELECTROMAGNET_END_X, 3.0f, Interpolation.pow2In), Utils.getInstance().interpolate(
                        electroMagnetTime, steelBeamLeft.getY() + 460, ELECTROMAGNET_END_Y, ELECTROMAGNET_FALL_DURATION, Interpolation.bounceOut));
            }

            // Magneta rises from the idle pose's y to 88 below the magnet over 0.63 s with exp5In.
            magnetaAttraction.setPosition(
                    magnetaIdle.getX() - 16,
                    Utils.getInstance().interpolate(magnetaAttractionTime, magnetaIdle.getY(), electroMagnet.getY() - 88, MAGNETA_ATTRACTION_DURATION,
                            Interpolation.exp5In));

            // Fires once the attraction timer reaches 0.63 + 4.7 = 5.33 s. It seeds a moving box
            // at (500, 500) and 8 random obstacles, disables the skip button, and hands control to
            // the game.
            if ((magnetaAttractionTime - MAGNETA_ATTRACTION_DURATION) >= ANIMATIONS_END_TO_GAME_RUNNING_DURATION) {
                gameScreen.addObstacle(gameScreen.movingBoxPool, 500, 500);
                skipButton.setTouchable(Touchable.disabled);

                for(int i = 0; i < 8; i++){
                  gameScreen.addRandomObstacle();
                }
                gameScreen.gameState = GameScreen.GameState.Running;
                gameScreen.magneto.reset(null, gameScreen.skins, gameScreen.prefs);
                gameScreen.magneto.setVisible(true);
            }

            // Each bird's timer bounces between 0 and its period (1 s small, 0.8 s big) to drive a
            // sine bob.
            if (birdSmallTime >= 1.0f) {
                increaseBirdSmallTime = false;
            } else if (birdSmallTime <= 0) {
                increaseBirdSmallTime = true;
            }

            if (increaseBirdSmallTime) {
                birdSmallTime += delta;
            } else {
                birdSmallTime -= delta;
            }

            if (birdBigTime >= 0.8f) {
                increaseBirdBigTime = false;
            } else if (birdBigTime <= 0) {
                increaseBirdBigTime = true;
            }

            if (increaseBirdBigTime) {
                birdBigTime += delta;
            } else {
                birdBigTime -= delta;
            }

            // The small bird crosses from x 480 to -20 over 6 s starting at 6 s, bobbing between
            // 360 and 400. The big bird crosses from -50 to 480 over 5 s starting at 7 s, bobbing
            // between 180 and 220.
            birdSmall.setPosition(interpolateY(logoMoveUpTime - 6, 480, -20, 6, Interpolation.linear), interpolateY(birdSmallTime, 360, 400, 1,
                    Interpolation.sine));

            birdBig.setPosition(interpolateY(logoMoveUpTime - 7, -50, 480, 5, Interpolation.linear), interpolateY(birdBigTime, 180, 220, 0.8f,
                    Interpolation.sine));
        } else {
            background.setPosition(background.getX(), 0);
        }

        // Stage.act() with no argument uses the graphics frame time, capped at 1/30 s, rather than
        // this method's delta.
        stage.act();
        skipStage.act();
    }

    public void draw() {
        // The skip stage draws last, so the button stays on top of the scene.
        stage.draw();
        skipStage.draw();
    }

    public void dispose() {
        stage.dispose();
        skipStage.dispose();
    }

    /**
     * Returns start + (end - start) * inter(time / duration). The result is clamped into the
     * start-end range only when time is outside 0..duration, so overshooting curves such as swing
     * or elastic can still overshoot within the duration. Example: time 1, start 0, end -400,
     * duration 2, pow3In gives -50; time 3 gives -1350, clamped to -400.
     */
    public float interpolateY(float time, float start, float end, float duration, Interpolation inter) {
        float y = (end - start) * inter.apply(time / duration) + start;

        if (time > duration || time < 0) {
            if (end < start)
                y = MathUtils.clamp(y, end, start);
            else
                y = MathUtils.clamp(y, start, end);
        }
        return y;
    }

    /**
     * Defaults to pow3In.
     */
    public float interpolateY(float time, float start, float end, float duration) {
        return interpolateY(time, start, end, duration, Interpolation.pow3In);
    }

    /**
     * Starts from 0.
     */
    public float interpolateY(float time, float end, float duration) {
        return interpolateY(time, 0, end, duration);
    }

    /**
     * Starts from 0 and lasts 2 s.
     */
    public float interpolateY(float time, float end) {
        return interpolateY(time, 0, end, 2);
    }

    /**
     * Velocity grows by 40 on each call, not per second, while positions integrate by delta. For
     * example, after three calls at a delta of 1/60 the magnet half has moved (40 + 80 + 120) / 60
     * = 4 units.
     */
    public void animateLogo(float delta, GameScreen gameScreen) {
        logoVelocity.add(40, 0);
        // Computed from the previous call's scale; adding it to x shifts the squashed piece right
        // so its full-width right edge stays put.
        float offset = logoMag.getWidth() - logoMag.getWidth() * logoScaleX;
        logoMagPosition.mulAdd(logoVelocity, delta);
        logoNetPosition.mulAdd(new Vector2(logoVelocity.x * (-1), logoVelocity.y), delta);

        if (logoMagPosition.x < MAG_END_X) {
            logoMag.setPosition(logoMagPosition.x, logoMagPosition.y);
        } else {

            logoMagPosition.set(MAG_END_X + offset, logoMagPosition.y);
            logoMag.setPosition(logoMagPosition.x, logoMagPosition.y);
            logoMag.setScale(logoScaleX, 1);

            // Once the squash drops under 0.9, the step's sign flips and the piece grows back.
            if (logoScaleX < 0.9) {
                logoScaleDx = logoScaleDx * (-1);
            }

            logoScaleX += logoScaleDx;

            // Every call that pushes the scale to 1 or above pins it at 1 and calls
            // screenShake(25, 25).
            if (logoScaleX >= 1) {
                logoScaleX = 1;
                gameScreen.screenShake(25, 25);
            }
        }

        if (logoNetPosition.x > NET_END_X) {
            logoNet.setPosition(logoNetPosition.x, logoNetPosition.y);
        } else {
            // Subtracting offset recovers MAG_END_X, so the net half starts 4 units inside the
            // magnet half's unsquashed right edge and copies its squash.
            logoNetPosition.set(logoMag.getX() - offset + logoMag.getWidth() - 4, logoNetPosition.y);
            logoNet.setPosition(logoNetPosition.x, logoNetPosition.y);
            logoNet.setScale(logoMag.getScaleX(), 1);
        }

        logoNet.setPosition(logoNetPosition.x, logoNetPosition.y);
        logoMag.setPosition(logoMagPosition.x, logoMagPosition.y);
    }

    /**
     * Needs createRest to have run first, for the atlas and proudlyPresents. The skip button holds
     * this same style object, so replacing its up and down drawables changes how the button looks.
     * Any language other than "jpn" or "kor" gets the default images.
     */
    public void updateLanguage(Preferences prefs) {

        if (prefs.getString("language").equals("jpn")) {
            skipButtonStyle.up = new TextureRegionDrawable(textureAtlasIntro.findRegion("skip_up_jpn"));
            skipButtonStyle.down = new TextureRegionDrawable(textureAtlasIntro.findRegion("skip_down_jpn"));
            proudlyPresents.setDrawable(new TextureRegionDrawable(textureAtlasIntro.findRegion("proudly_presents_jpn")));
        } else if (prefs.getString("language").equals("kor")) {
            skipButtonStyle.up = new TextureRegionDrawable(textureAtlasIntro.findRegion("skip_up_kor"));
            skipButtonStyle.down = new TextureRegionDrawable(textureAtlasIntro.findRegion("skip_down_kor"));
            proudlyPresents.setDrawable(new TextureRegionDrawable(textureAtlasIntro.findRegion("proudly_presents_kor")));
        } else {
            skipButtonStyle.up = new TextureRegionDrawable(textureAtlasIntro.findRegion("skip_up"));
            skipButtonStyle.down = new TextureRegionDrawable(textureAtlasIntro.findRegion("skip_down"));
            proudlyPresents.setDrawable(new TextureRegionDrawable(textureAtlasIntro.findRegion("proudly_presents")));
        }

        // Resizes the image to the new region so that a translated graphic of a different size is
        // not stretched to the old bounds.
        proudlyPresents.setSize(proudlyPresents.getDrawable().getMinWidth(), proudlyPresents.getDrawable().getMinHeight());
    }
}
