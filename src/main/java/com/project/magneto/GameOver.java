/*
 * Runs the end-of-run screen on its own scene2d Stage. First comes a short logo animation. Then a
 * HUD phase slides in a score board, counts the run's score down while bolts fly off it, fills a
 * gauge and shows prices toward the next skin, and offers Play, Shop, Buy and Back. create builds
 * and stacks every actor once per stage, and resetLogoPhase starts each visit. update then drives
 * updateGameOver for HUD_DELAY seconds, calls resetHudPhase once, and from then on runs updateHUD
 * every frame; draw paints the stage and then the score digits over it. Leaving toggles startGame,
 * and once the board has slid off screen updateHUD hands gameState to GameScreen.
 */
package com.project.magneto;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.ArrayList;
import java.util.Random;

public class GameOver {
    /**
     * Replaced in create, which disposes the one made in the constructor; every actor, listener
     * and input route of this screen lives on the current stage.
     */
    Stage stage;
    /**
     * The 20 bolts that fly off the board during the countdown; setCountdownScore launches them in
     * index order, wrapping at the end of the list.
     */
    ArrayList<Bolt> bolts;
    MagnetoSkin magnetoSkin;
    AnimatedSkin skin;
    MagnetButton scoreBoard;
    MagnetButton play;
    MagnetButton shop;
    Preferences prefs;
    Button buy;
    /**
     * Set by reset; when true, calculateFluidProgress reads totalBolts directly and no countdown
     * is drawn.
     */
    boolean backFromShop;
    /**
     * Bolt total read from preferences by updateTotalBolts. Several checks use totalBolts minus
     * the run's score, which is the total the gauge starts from before the countdown adds the
     * score in.
     */
    long totalBolts;
    /**
     * Bolt price of the shown skin minus totalBolts; updatePriceLabels sets it to 0 when the total
     * before the countdown already exceeds the price. draw adds tempScore to it to show the bolts
     * still needed.
     */
    int skinBoltPrice;
    AnimatedActor skinLockAnim, leftJackAnim, rightJackAnim, jackUnplugAnim;
    Image lockDoorTop, lockDoorBot, redBoltOn, redBoltOff, tube1, tube2, tube3, skinBackground, skinBackgroundLock;
    ArrayList<Image> fluid;
    /**
     * True while the green countdown display is drawn. It is cleared for a zero score, when the
     * countdown ends at HUDtime 4.5, or when coming back from the shop. setCountdownScore launches
     * bolts only while it is true.
     */
    boolean drawGreen;
    /**
     * Drives the lock doors over DOOR_ANIMATION_DURATION. lockBuy(true) sets it to 0 to replay the
     * move; the other paths set it to the full duration, so the doors show at their end offsets.
     */
    float doorTime;
    /**
     * Seconds since the HUD phase began. reset zeroes it, and it times the countdown, the left
     * jack trigger and the bobbing high-score digits.
     */
    float HUDtime;
    /**
     * Advances only once the lock explosion reaches keyframe 5, then moves the lock from under the
     * board down to y -100 over LOCK_FALL_DURATION.
     */
    float skinLockFallTime;
    Information itemInfo;
    Label realPriceLabel, boltPriceLabel, helpTextLeft, helpTextRight,
            boltsCollectedLabel, highScoreText, currencyLabel, displayOffGreen, displayOffRed;
    Image helpTextLeftNoEng, helpTextRightNoEng, realPriceLabelNoEng, boltPriceLabelNoEng, boltsCollectedLabelNoEng, highScoreTextNoEng;
    LedStrip leftLedLights, rightLedLights;
    /**
     * Layout constants in the 480x800 stage space. The *_INIT and *_END pairs are the start and
     * resting positions of the sliding parts. Most *_OFFSET values are added to the score board's
     * position in updateHUD, so the whole board moves as one.
     */
    final float BANNER_INIT_X = 0.0f, BANNER_INIT_Y = 800.0f, BANNER_END_X = 0.0f, BANNER_END_Y = 666.0f,
            SCORE_BOARD_INIT_X = -530.0f, SCORE_BOARD_INIT_Y = 201.0f, SCORE_BOARD_END_X = 0.0f, SCORE_BOARD_END_Y = 201.0f,
            PLAY_INIT_X = 480.0f, PLAY_INIT_Y = 0.0f, PLAY_END_X = 242.0f, PLAY_END_Y = 0.0f,
            MENU_INIT_X = -242.0f, MENU_INIT_Y = 0.0f, MENU_END_X = 0.0f, MENU_END_Y = 0.0f,
            LOGO_GAME_INIT_X = 480.0f, LOGO_GAME_INIT_Y = 526.0f, LOGO_GAME_END_X = 84.0f, LOGO_GAME_END_Y = 526.0f,
            LOGO_OVER_INIT_X = -312.0f, LOGO_OVER_INIT_Y = 440.0f, LOGO_OVER_END_X = 84.0f, LOGO_OVER_END_Y = 440.0f,
            BUY_OFFSET_X = 314.0f, BUY_OFFSET_Y = 116.0f,
            HIGHSCORE_OFFSET_X = 196.0f, HIGHSCORE_OFFSET_Y = 92.0f,
            BOLTS_COLLECTED_OFFSET_Y = 292.0f,
            SCORE_OFFSET_X = 156.0f, SCORE_OFFSET_Y = 269.0f,
            BOLT_OFFSET_X = 312.0f, BOLT_OFFSET_Y = 232.0f,
            SKIN_BCK_X = 198.0f, SKIN_BCK_Y = 42.0f, SKIN_BCK_LOCK_Y = 90.0f, SKIN_OFFSET_Y = 8.0f,
            COUNT_DOWN_DELAY = 1.5f,
            HELP_TEXT_LEFT_OFFSET_X = 24.0f, HELP_TEXT_LEFT_OFFSET_Y = 95.0f,
            HELP_TEXT_RIGHT_OFFSET_X = 358.0f, HELP_TEXT_RIGHT_OFFSET_CENTER_X = 390.0f, HELP_TEXT_RIGHT_OFFSET_Y = 82.0f,
            TUBE1_X = 196.0f, TUBE1_Y = 346.0f, TUBE2_X = -130.0f, TUBE2_Y = 394.0f, TUBE3_X = -134.0f, TUBE3_Y = -201.0f,
            HIGH_SCORE_TEXT_OFFSET_X = 297.0f, HIGH_SCORE_TEXT_OFFSET_CENTER_X = 372.0f, HIGH_SCORE_TEXT_OFFSET_Y = 415.0f, HIGH_SCORE_OFFSET_Y = -65.0f,
            HUD_DELAY = 3.0f, GAME_OVER_ANIM_LENGTH = 1.0f, ADBANNER_TEXT_NOENG_X = 298.0f,

    //Display stuff
    LOCK_FALL_DURATION = 0.5f, LOCK_OFFSET_X = 180.0f, LOCK_OFFSET_Y = -68.0f,
            LEFT_JACK_OFFSET_X = 144.0f, LEFT_JACK_OFFSET_Y = -20.0f, RIGHT_JACK_OFFSET_X = 274.0f, RIGHT_JACK_OFFSET_Y = -20.0f,
            UNPLUGGED_JACK_OFFSET_X = 142.0f, UNPLUGGED_JACK_OFFSET_Y = -58.0f,
            FLUID_OFFSET_X = 142.0f, FLUID_OFFSET_Y = 98.0f, FLUID_FULL_HEIGHT = 76.0f,

    //Label stuff
    DIGIT_ANIM_DURATION = 2.0f, DIGIT_ANIM_DELAY = 0.2f;

    //Led lights stuff
    final int[] LEFT_LED_OFFSET_X = {30, 66, 102},
            LEFT_LED_OFFSET_Y = {80, 80, 80},
            RIGHT_LED_OFFSET_X = {314, 334, 432, 432},
            RIGHT_LED_OFFSET_Y = {84, 84, 96, 80};

    //Price display stuff
    final int REAL_PRICE_DISPLAY_X = 351, REAL_PRICE_DISPLAY_Y = 29, CURRENCY_OFFSET_X = 2, CURRENCY_OFFSET_Y = -6,
            BOLT_PRICE_DISPLAY_X = 32, BOLT_PRICE_DISPLAY_Y = 29, BOLT_PRICE_DIGITS = 6, BOLT_ICON_X = 113, BOLT_ICON_Y = 31;

    //Countdown stuff
    final float COUNTDOWN_DURATION = 3.0f;
    /**
     * Flight endpoints of the bolts. Each bolt starts near (170, 508) with a random 0 to 14 added
     * to x, and ends near (-50, 612) with a random 0 to 14 added to y. setBoltPosition then shifts
     * x by the board's x plus 50.
     */
    final int BOLT_START_X = 170, BOLT_START_Y = 508, BOLT_TARGET_X = -50, BOLT_TARGET_Y = 612;

    /**
     * Door offsets from the board. The top door moves down from y 175 to 143 while the bottom one
     * moves up from 82 to 116, so the two close toward each other as doorTime runs.
     */
    final Vector2 TOP_DOOR_START_OFFSET = new Vector2(314.0f, 175.0f),
            TOP_DOOR_END_OFFSET = new Vector2(314.0f, 143.0f),
            BOT_DOOR_START_OFFSET = new Vector2(314.0f, 82.0f),
            BOT_DOOR_END_OFFSET = new Vector2(314.0f, 116.0f);

    final float DOOR_ANIMATION_DURATION = 0.3f;

    Image logoGame, logoOver, smokeScreen;
    Vector2 logoGamePosition, logoOverPosition, logoVelocity;
    /**
     * Seconds since resetLogoPhase. While it is under HUD_DELAY, update runs the logo animation;
     * resetHudPhase pins it to HUD_DELAY so it stays past that mark.
     */
    float time;
    GlyphLayout glyphLayout;
    Button.ButtonStyle playButtonStyle = new Button.ButtonStyle(), shopButtonStyle = new Button.ButtonStyle(), buyButtonStyle = new Button.ButtonStyle();
    /**
     * hudPhaseReset makes resetHudPhase run once per visit. startGame flips on each accepted exit
     * press. The two screen-shake flags first arm the shake and then keep it going. backPressed
     * stops a held Back key from firing goToMenu on every frame.
     */
    boolean hudPhaseReset, startGame, initScreenShake, unlockScreenshake, backPressed;
    PlatformResolver platformResolver;
    MagnetButton adBanner;
    Image adBannerTextNoEng;
    ArrayList<MagnetoSkin> allSkins;
    TextureAtlas textureAtlas;
    /**
     * Target state chosen by the last accepted press; updateHUD copies it to GameScreen only once
     * the board has slid off screen.
     */
    GameScreen.GameState gameState;
    /**
     * tempScore is the score shown during the countdown and falls from the run's score to -1.
     * boltIterator is the next bolt to launch and previous is the one launched before it; previous
     * starts at 19 so it trails index 0 by one around the 20-bolt ring.
     */
    int tempScore,
            boltIterator, previous;
    BitmapFont textFont, highScoreFont, priceFont, boltFont, currencyFont;
    /**
     * One label per high-score digit, least significant first, rebuilt by setHighScoreText.
     */
    ArrayList<Label> highScore;

    /**
     * The stage built here is disposed and replaced in create, so create must run before update or
     * draw.
     */
    public GameOver() {
        stage = new Stage(new StretchViewport(480.0f, 800.0f));
        HUDtime = 0.0f;
        skinLockFallTime = 0.0f;
        startGame = false;
        initScreenShake = false;
        unlockScreenshake = false;
        gameState = GameScreen.GameState.GameOver;
        tempScore = 0;
        boltIterator = 0;
        previous = 19;
    }

    /**
     * Builds every actor, font, animation and listener, and adds them to a new stage in draw
     * order. It must run after the atlas and the shop fonts are loaded in assetManager, and it
     * reads gameScreen.score to pick the first skin and price text. The order of assignments
     * matters: prefs, platformResolver, allSkins and skinBackground must exist before updateSkin
     * and updatePriceLabels run.
     */
    public void create(final Preferences prefs, AssetManager assetManager, TextureAtlas textureAtlas, ArrayList<MagnetoSkin> skins, PlatformResolver platformResolver, final GameScreen gameScreen) {
        // The old stage is freed before a new one takes its place, so calling create again drops
        // every actor added before.
        stage.dispose();
        setStage(new Stage(new StretchViewport(480.0f, 800.0f)));
        this.textureAtlas = textureAtlas;
        backFromShop = false;
        hudPhaseReset = false;
        backPressed = false;
        bolts = new ArrayList<Bolt>();

        // These two fonts are loaded here rather than through assetManager, so dispose frees them;
        // the asset-manager fonts further down are left to their manager.
        textFont = new BitmapFont(Gdx.files.internal("font/nameFont.fnt"));
        highScoreFont = new BitmapFont(Gdx.files.internal("font/high_score_font.fnt"));

        helpTextLeft = new Label("BOLTS\nTO\nUNLOCK", new Label.LabelStyle(textFont, Color.WHITE));
        helpTextLeft.setAlignment(Align.center);

        helpTextRight = new Label("NOW", new Label.LabelStyle(textFont, Color.WHITE));
        helpTextRight.setAlignment(Align.center);

        helpTextLeftNoEng = new Image(textureAtlas.findRegion("bolts_to_unlock_text_jpn"));
        helpTextRightNoEng = new Image(textureAtlas.findRegion("now_text_jpn"));

        helpTextLeftNoEng.setVisible(false);
        helpTextRightNoEng.setVisible(false);

        highScoreText = new Label("YOUR BEST", new Label.LabelStyle(textFont, Color.WHITE));
        highScoreText.setAlignment(Align.center);
        highScoreTextNoEng = new Image(textureAtlas.findRegion("your_best_text_jpn"));
        highScoreTextNoEng.setVisible(false);

        boltsCollectedLabel = new Label("BOLTS COLLECTED", new Label.LabelStyle(textFont, Color.WHITE));
        boltsCollectedLabelNoEng = new Image(textureAtlas.findRegion("bolts_collected_text_jpn"));
        boltsCollectedLabelNoEng.setVisible(false);

        highScore = new ArrayList<Label>();

        //Ledlights setup
        leftLedLights = new LedStrip(new float[]{0.2f, 0.2f, 0.2f, 0.9f, 0.9f, 0.9f, 0.9f, 0.9f},
                new int[][]{
                        {1, 0, 0}, {0, 1, 0}, {0, 0, 1}, {0, 0, 0}, {1, 1, 1}, {0, 0, 0}, {1, 1, 1}, {0, 0, 0},
                        {0, 0, 1}, {0, 1, 0}, {1, 0, 0}, {0, 0, 0}, {1, 1, 1}, {0, 0, 0}, {1, 1, 1}, {0, 0, 0}
                });
        // Three LEDs for the left strip, matching the three entries in each pattern row above and
        // the three entries in LEFT_LED_OFFSET_X; updateHUD indexes the offset arrays by LED
        // index.
        leftLedLights.addLed(new Led(
                new Image(textureAtlas.findRegion("led_arrow_down_on")),
                new Image(textureAtlas.findRegion("led_arrow_down_off"))
        ));
        leftLedLights.addLed(new Led(
                new Image(textureAtlas.findRegion("led_arrow_down_on")),
                new Image(textureAtlas.findRegion("led_arrow_down_off"))
        ));
        leftLedLights.addLed(new Led(
                new Image(textureAtlas.findRegion("led_arrow_down_on")),
                new Image(textureAtlas.findRegion("led_arrow_down_off"))
        ));
        rightLedLights = new LedStrip(new float[]{1.0f, 1.0f, 1.0f, 1.0f, 0.3f, 0.3f, 0.3f, 0.3f, 0.3f, 0.3f, 0.3f, 0.3f, 0.3f, 0.3f},
                new int[][]{{0, 0, 1, 1}, {1, 1, 0, 0}, {0, 0, 1, 1}, {1, 1, 0, 0},
                        {0, 0, 0, 0}, {0, 0, 1, 0}, {0, 0, 0, 1}, {0, 1, 0, 0}, {1, 0, 0, 0}, {0, 0, 1, 0}, {0, 0, 0, 1}, {0, 1, 0, 0}, {1, 0, 0, 0}, {0, 0, 0, 0}
                });
        // Four LEDs on the right, matching the four-entry pattern rows and the four RIGHT_LED
        // offsets. The first two use the left-arrow image and the last two the down-arrow image.
        rightLedLights.addLed(new Led(
                new Image(textureAtlas.findRegion("led_arrow_left_on")),
                new Image(textureAtlas.findRegion("led_arrow_left_off"))
        ));
        rightLedLights.addLed(new Led(
                new Image(textureAtlas.findRegion("led_arrow_left_on")),
                new Image(textureAtlas.findRegion("led_arrow_left_off"))
        ));
        rightLedLights.addLed(new Led(
                new Image(textureAtlas.findRegion("led_arrow_down_on")),
                new Image(textureAtlas.findRegion("led_arrow_down_off"))
        ));
        rightLedLights.addLed(new Led(
                new Image(textureAtlas.findRegion("led_arrow_down_on")),
                new Image(textureAtlas.findRegion("led_arrow_down_off"))
        ));

        // Indexed atlas regions tube_part 1 to 3, placed relative to the board on each HUD frame.
        tube1 = new Image(textureAtlas.findRegion("tube_part", 1));
        tube2 = new Image(textureAtlas.findRegion("tube_part", 2));
        tube3 = new Image(textureAtlas.findRegion("tube_part", 3));

        //Display setup
        skinLockAnim = new AnimatedActor(new AnimationDrawable(new Animation<TextureRegion>(0.07f, Utils.getInstance().loadTextures(textureAtlas, "lockExplosion", 9), Animation.PlayMode.NORMAL), false));
        // Both jack animations have 16 frame entries at 0.1 s each, 1.6 s in all, and play once in
        // NORMAL mode. updateHUD waits for either of them to finish before starting the lock
        // explosion.
        leftJackAnim = new AnimatedActor(new AnimationDrawable(new Animation<TextureRegion>(0.1f, Utils.getInstance().loadTextures(textureAtlas, "leftJackAnim", new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 1, 11, 1, 11, 1}), Animation.PlayMode.NORMAL), false));
        rightJackAnim = new AnimatedActor(new AnimationDrawable(new Animation<TextureRegion>(0.1f, Utils.getInstance().loadTextures(textureAtlas, "rightJackAnim", new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 1, 11, 1, 11, 1}), Animation.PlayMode.NORMAL), false));
        // Six entries at 0.1 s, 0.6 s in all. reset sets its state time to 1.0 s, past the end,
        // when totalBolts minus the score is above the skin price.
        jackUnplugAnim = new AnimatedActor(new AnimationDrawable(new Animation<TextureRegion>(0.1f, Utils.getInstance().loadTextures(textureAtlas, "jackUnplugAnim", new int[]{1, 1, 1, 2, 3, 4}), Animation.PlayMode.NORMAL), false));
        fluid = new ArrayList<Image>();

        fluid.add(new Image(textureAtlas.findRegion("red_fluid")));
        fluid.add(new Image(textureAtlas.findRegion("orange_fluid")));
        fluid.add(new Image(textureAtlas.findRegion("yellow_fluid")));
        fluid.add(new Image(textureAtlas.findRegion("green_fluid")));

        // All four fluid images share one position and are stacked in list order; updateGreenFluid
        // gives them one height and fades the upper colours in.
        for (Image image : fluid) {
            image.setPosition(FLUID_OFFSET_X, FLUID_OFFSET_Y);
        }
        //Door setup
        lockDoorBot = new Image(textureAtlas.findRegion("buy_lockdoor_bot"));
        lockDoorTop = new Image(textureAtlas.findRegion("buy_lockdoor_top"));
        doorTime = 0.0f;

        // Twenty bolts, alternating between regions bolt 1 and bolt 2 by index parity; previous
        // starts at 19, the last index of this count.
        for (int i = 0; i < 20; i++) {
            TextureAtlas.AtlasRegion boltTexture;
            if (i % 2 == 0) {
                boltTexture = textureAtlas.findRegion("bolt", 1);
            } else {
                boltTexture = textureAtlas.findRegion("bolt", 2);
            }
            Bolt bolt = new Bolt(boltTexture, new Random().nextInt(15) + BOLT_START_X, BOLT_START_Y, BOLT_TARGET_X, new Random().nextInt(15) + BOLT_TARGET_Y);
            // Bolts start parked at their target. Their initial time of 4.5 s, well past the 0.5 s
            // flight, keeps setBoltPosition holding them there until they are launched.
            bolt.setPosition(BOLT_TARGET_X, BOLT_TARGET_Y);
            // A centre origin makes the rotation spin each bolt in place.
            bolt.setOrigin(bolt.getWidth() / 2, bolt.getHeight() / 2);
            // Whole turns, 1 to 10 of them, over 4.5 s, so each bolt ends at the angle it began
            // with.
            bolt.addAction(Actions.rotateBy((new Random().nextInt(10) + 1) * 360, 4.5f));// how many times it rotates and time
            bolts.add(bolt);
        }

        this.platformResolver = platformResolver;
        this.prefs = prefs;
        allSkins = skins;
        drawGreen = true;
        //FONTS
        priceFont = assetManager.get("font/shopFontGreen.fnt", BitmapFont.class);
        boltFont = assetManager.get("font/shopFontRed.fnt", BitmapFont.class);
        currencyFont = assetManager.get("font/dos_font.fnt", BitmapFont.class);

        redBoltOn = new Image(textureAtlas.findRegion("bolt_small_red_ON"));
        redBoltOff = new Image(textureAtlas.findRegion("bolt_small_red_OFF"));

        //Price label setup
        currencyLabel = new Label("", new Label.LabelStyle(currencyFont, Color.WHITE));
        realPriceLabel = new Label("", new Label.LabelStyle(priceFont, Color.WHITE));
        boltPriceLabel = new Label("", new Label.LabelStyle(boltFont, Color.WHITE));
        realPriceLabelNoEng = new Image(textureAtlas.findRegion("offline_text_jpn"));
        boltPriceLabelNoEng = new Image(textureAtlas.findRegion("owned_text_red_jpn"));
        realPriceLabelNoEng.setVisible(false);
        boltPriceLabelNoEng.setVisible(false);

        // BOLT_PRICE_DIGITS of 6 builds the pattern %06d, so 0 formats as six zeros and the
        // replace turns them into six spaces. These blank labels fill the price slots and are
        // added to the stage before the price labels, so they draw underneath.
        String s = String.format("%0" + BOLT_PRICE_DIGITS + "d", 0);
        s = s.replace("0", " ");
        displayOffGreen = new Label(s, new Label.LabelStyle(priceFont, Color.WHITE));
        displayOffRed = new Label(s, new Label.LabelStyle(boltFont, Color.WHITE));
        skinBackground = new Image(textureAtlas.findRegion("skin_background"));
        skinBackgroundLock = new Image(textureAtlas.findRegion("skin_background_lock"));
        //Updates
        updateSkin(false, gameScreen.score);
        // Reads the magnetoSkin that updateSkin has just chosen, so these two calls must stay in
        // this order.
        updatePriceLabels(magnetoSkin.getItemID(), gameScreen.score);

        glyphLayout = new GlyphLayout();
        //Buttons setup
        scoreBoard = new MagnetButton(new Button.ButtonStyle(), textureAtlas.findRegion("score_board"), new Vector2(SCORE_BOARD_INIT_X, SCORE_BOARD_INIT_Y), new Vector2(SCORE_BOARD_END_X, SCORE_BOARD_END_Y));
        playButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("play_up"));
        playButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("play_down"));
        play = new MagnetButton(playButtonStyle, textureAtlas.findRegion("play_support"), new Vector2(PLAY_INIT_X, PLAY_INIT_Y), new Vector2(PLAY_END_X, PLAY_END_Y));
        shopButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("shop_up"));
        shopButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("shop_down"));
        shop = new MagnetButton(shopButtonStyle, textureAtlas.findRegion("shop_support"), new Vector2(MENU_INIT_X, MENU_INIT_Y), new Vector2(MENU_END_X, MENU_END_Y));
        buyButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("buy_up"));
        buyButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("buy_down"));
        // A disabled buy button draws its down image.
        buyButtonStyle.disabled = buyButtonStyle.down;
        buy = new Button(buyButtonStyle);

        adBannerTextNoEng = new Image(textureAtlas.findRegion("adBanner_text_jpn"));
        adBannerTextNoEng.setVisible(false);
        // The banner's position on each frame comes from updateTopBannerPosition in update.
        adBanner = new MagnetButton(new Button.ButtonStyle(), textureAtlas.findRegion("adBanner"), new Vector2(BANNER_INIT_X, BANNER_INIT_Y), new Vector2(BANNER_INIT_X, BANNER_INIT_Y));
        //Buttons listeners
        play.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Accepted only while play's horizontal velocity is not negative. The press
                // toggles startGame, so a second accepted press before the board leaves turns the
                // exit back into the arrival animation.
                if (play.velocity.x >= 0) {
                    startGame = !startGame;
                    gameState = GameScreen.GameState.Running;
                }
            }
        });
        shop.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Uses the same guard on play's velocity and the same toggle as the play button.
                if (play.velocity.x >= 0) {
                    startGame = !startGame;
                    gameState = GameScreen.GameState.Shop;
                }

            }
        });
        buy.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A skin with an empty item ID has nothing to buy, so no request is made.
                // Otherwise the loading overlay is shown before the purchase request goes to the
                // platform resolver.
                if (!"".equals(magnetoSkin.getItemID())) {
                    gameScreen.setLoadingStageVisible(true);
                    GameOver.this.platformResolver.requestPurchase(magnetoSkin.getItemID());
                }
            }
        });

        // A stretched black region used as a dim layer behind everything else. Its alpha starts at
        // 0, and updateHUD raises it to 0.35 while the board is in.
        smokeScreen = new Image(textureAtlas.findRegion("blackDot"));
        smokeScreen.getColor().a = 0.0f;

        //Logo setup
        logoGame = new Image(textureAtlas.findRegion("logo_game"));
        logoOver = new Image(textureAtlas.findRegion("logo_over"));
        logoGamePosition = new Vector2(LOGO_GAME_INIT_X, LOGO_GAME_INIT_Y);
        logoOverPosition = new Vector2(LOGO_OVER_INIT_X, LOGO_OVER_INIT_Y);
        logoVelocity = new Vector2(0, 0);
        logoGame.setPosition(logoGamePosition.x, logoGamePosition.y);
        logoOver.setPosition(logoOverPosition.x, logoOverPosition.y);
        buy.setPosition(scoreBoard.position.x + BUY_OFFSET_X, scoreBoard.position.y + BUY_OFFSET_Y);
        // Starting at -50 and adding 50 to width and height gives 530 by 850, reaching from -50 to
        // 480 across and from -50 to 800 up. That covers the 480x800 stage plus a margin below and
        // to the left.
        smokeScreen.setBounds(-50, -50, stage.getWidth() + 50, stage.getHeight() + 50);
        //Rendering
        stage.addActor(smokeScreen);
        adBanner.addToStage(stage);
        stage.addActor(adBannerTextNoEng);
        stage.addActor(logoGame);
        stage.addActor(logoOver);
        for (Image bolt : bolts) {
            stage.addActor(bolt);
        }
        // The doors are added before buy, so by default buy draws over them; lockBuy moves it
        // under both doors.
        stage.addActor(lockDoorTop);
        stage.addActor(lockDoorBot);
        scoreBoard.addToStage(stage);
        shop.addToStage(stage);
        play.addToStage(stage);
        stage.addActor(highScoreText);
        stage.addActor(highScoreTextNoEng);
        stage.addActor(boltsCollectedLabel);
        stage.addActor(boltsCollectedLabelNoEng);
        stage.addActor(skinBackground);
        // skin sits between its background and the lock overlay; updateSkin puts each new skin
        // actor back into the same slot.
        stage.addActor(skin);
        stage.addActor(skinBackgroundLock);
        stage.addActor(skinLockAnim);
        stage.addActor(jackUnplugAnim);
        stage.addActor(leftJackAnim);
        stage.addActor(rightJackAnim);
        for (Image image : fluid) {
            stage.addActor(image);
        }
        stage.addActor(tube1);
        stage.addActor(tube2);
        stage.addActor(tube3);
        stage.addActor(displayOffGreen);
        stage.addActor(displayOffRed);
        stage.addActor(redBoltOff);
        stage.addActor(redBoltOn);
        stage.addActor(realPriceLabel);
        stage.addActor(realPriceLabelNoEng);
        stage.addActor(currencyLabel);
        stage.addActor(boltPriceLabel);
        stage.addActor(boltPriceLabelNoEng);
        stage.addActor(helpTextLeft);
        stage.addActor(helpTextRight);
        stage.addActor(helpTextLeftNoEng);
        stage.addActor(helpTextRightNoEng);
        stage.addActor(buy);
        leftLedLights.getLed(0).addToStage(stage);
        leftLedLights.getLed(1).addToStage(stage);
        leftLedLights.getLed(2).addToStage(stage);
        rightLedLights.getLed(0).addToStage(stage);
        rightLedLights.getLed(1).addToStage(stage);
        rightLedLights.getLed(2).addToStage(stage);
        rightLedLights.getLed(3).addToStage(stage);
    }

    /**
     * Per-frame step. For the first HUD_DELAY seconds only the logo animation runs. On the first
     * frame past that, resetHudPhase lays out the HUD once, and after that updateHUD runs every
     * frame. The banner follows the top-banner position in both phases.
     */
    public void update(GameScreen gameScreen, float delta) {
        time += delta;
        if (time >= HUD_DELAY) {
            // hudPhaseReset is cleared by resetLogoPhase and set by resetHudPhase, so this call
            // happens once per visit.
            if (!hudPhaseReset) {
                resetHudPhase(false, gameScreen);
            }
            updateHUD(gameScreen, delta);
        } else {
            updateGameOver();
        }
        Utils.getInstance().updateTopBannerPosition(gameScreen, adBanner);
        // The translated banner caption follows the banner, offset 298 to the right.
        adBannerTextNoEng.setPosition(adBanner.getX() + ADBANNER_TEXT_NOENG_X, adBanner.getY());
    }

    /**
     * Logo phase. Both logo halves slide in from opposite sides to x 84 over GAME_OVER_ANIM_LENGTH
     * with an elastic overshoot, then slide back out with an accelerating curve. Only x changes; y
     * stays at the resting rows.
     */
    public void updateGameOver() {


        if (time <= GAME_OVER_ANIM_LENGTH) {
            logoGame.setPosition(Utils.getInstance().interpolate(time, LOGO_GAME_INIT_X, LOGO_GAME_END_X, GAME_OVER_ANIM_LENGTH, Interpolation.elasticOut), LOGO_GAME_END_Y);
            logoOver.setPosition(Utils.getInstance().interpolate(time, LOGO_OVER_INIT_X, LOGO_GAME_END_X, GAME_OVER_ANIM_LENGTH, Interpolation.elasticOut), LOGO_OVER_END_Y);


        } else {
            // The exit clock restarts at 0 when the entry ends. 0.30 of the one-second length
            // gives a 0.3 s exit, which brings the logos back to their start x at time 1.3 s.
            logoGame.setPosition(Utils.getInstance().interpolate(time - GAME_OVER_ANIM_LENGTH, LOGO_GAME_END_X, LOGO_GAME_INIT_X, GAME_OVER_ANIM_LENGTH * 0.30f, Interpolation.exp5In), LOGO_GAME_INIT_Y);
            logoOver.setPosition(Utils.getInstance().interpolate(time - GAME_OVER_ANIM_LENGTH, LOGO_GAME_END_X, LOGO_OVER_INIT_X, GAME_OVER_ANIM_LENGTH * 0.30f, Interpolation.exp5In), LOGO_OVER_END_Y);

        }
    }

    /**
     * HUD phase, run every frame after resetHudPhase. It flies the bolts, counts the score down,
     * and slides the board and buttons in or out. It places every board part relative to the
     * board, animates the LEDs and the unlock display, and handles Back. It ends with stage.act so
     * actions such as the bolt spins advance.
     */
    public void updateHUD(GameScreen gameScreen, float delta) {
        HUDtime += delta; //Main delta used for this
        doorTime += delta; //Secondary delta used for door animation
        // A zero score has nothing to count, so the red final display shows at once.
        if (gameScreen.score == 0) {
            drawGreen = false;
        }
        //Bolts go to score board
        for (int i = 0; i < bolts.size(); i++) {
            bolts.get(i).time += delta;
            int next = i + 1;
            if (next >= bolts.size()) {
                next = 0;
            }
            // The flight time is COUNTDOWN_DURATION / 6 = 0.5 s on both axes.
            setBoltPosition(bolts.get(i), COUNTDOWN_DURATION / 6.0f, COUNTDOWN_DURATION / 6.0f, bolts.get(next));
        }
        //Score countdown

        if (HUDtime >= COUNTDOWN_DURATION / 2.0f) {
            // The count starts 1.5 s into the HUD phase and runs for COUNTDOWN_DURATION, ending at
            // HUDtime 4.5 s.
            setCountdownScore(HUDtime - COUNTDOWN_DURATION / 2.0f, gameScreen.score);

        } else {
            // Until then tempScore holds the full score, so the display shows the score before it
            // starts counting.
            tempScore = gameScreen.score;
        }
        // At 1.5 + 3 = 4.5 s the countdown has reached -1, and the red final total takes over.
        if (HUDtime >= (COUNTDOWN_DURATION / 2.0f) + COUNTDOWN_DURATION) {
            drawGreen = false;
        }

        //Start game or go to menu take into account velocity sign when pressing buttons

        if (!startGame) {
            // Arrival branch. The logo velocity grows by 50 downward per frame, not per second, so
            // the pull depends on the frame rate.
            logoVelocity.add(0, -50);
            Vector2 velocity = new Vector2(0, logoVelocity.y);
            // mulAdd moves the vector in place and returns it, so the test sees the new y. After
            // reset both logo vectors sit at y 526, equal to LOGO_GAME_END_Y. The first step
            // therefore puts y at or below 526, and the else branch pins them back. The falling
            // branch runs only while the logo vector is above its resting row.
            if (logoGamePosition.mulAdd(velocity, delta).y > LOGO_GAME_END_Y) {
                logoOverPosition.mulAdd(velocity, delta);
                initScreenShake = true;
            } else {
                if (initScreenShake) {
                    // Shake strength comes from the landing speed: a velocity of -450 gives -4.5,
                    // which the cast truncates toward zero to -4, used for both axes.
                    int speed = (int) (logoVelocity.y / 100.0f);
                    gameScreen.screenShakeVector = new Vector2(speed, speed);
                    gameScreen.newShake = true;
                    initScreenShake = false;
                    unlockScreenshake = true;
                }
                // Nothing here clears unlockScreenshake, so once it is set, screenShake(15, 15) is
                // called on each later frame of this branch.
                if (unlockScreenshake) {
                    gameScreen.screenShake(15, 15);
                }

                logoVelocity.y = 0.0f;
                logoOverPosition.y = LOGO_OVER_END_Y;
                logoGamePosition.y = LOGO_GAME_END_Y;
            }
            // The numbers are per-button speeds; play passes true where the other two pass false.
            scoreBoard.animateArrivalHorizontal(47.0f, false, delta);
            play.animateArrivalHorizontal(45.0f, true, delta);
            shop.animateArrivalHorizontal(40.0f, false, delta);
            final float FADE_ANIM_SPEED = 0.02f;
            // Alpha rises 0.02 per frame and is capped at 0.35, which it reaches after about 18
            // frames: 17 steps give 0.34, and the next step would pass 0.35, so it is set to 0.35
            // instead.
            if (smokeScreen.getColor().a + FADE_ANIM_SPEED <= 0.35f) {
                smokeScreen.getColor().a += FADE_ANIM_SPEED;
            } else {
                smokeScreen.getColor().a = 0.35f;
            }
        } else {
            // Exit branch. The board and buttons slide out, the logos accelerate upward by 40 per
            // frame, and the smoke screen fades.
            scoreBoard.animateExitHorizontal(45.0f, false, delta);
            play.animateExitHorizontal(40.0f, true, delta);
            shop.animateExitHorizontal(43.0f, false, delta);
            logoVelocity.add(0, 40);
            Vector2 velocity = new Vector2(0, logoVelocity.y);
            logoOverPosition.mulAdd(velocity, delta);
            logoGamePosition.mulAdd(velocity, delta);
            final float FADE_ANIM_SPEED = 0.02f;
            // Alpha falls 0.02 per frame; a step that would reach 0 or go below sets it to exactly
            // 0.
            if (smokeScreen.getColor().a - FADE_ANIM_SPEED > 0) {
                smokeScreen.getColor().a -= FADE_ANIM_SPEED;
            } else {
                smokeScreen.getColor().a = 0.0f;
            }
            // The hand-over waits until the board's support image is fully past the left edge,
            // meaning its right edge is below x 0. The check repeats on every frame while this
            // branch runs.
            if (scoreBoard.support.getX() + scoreBoard.support.getWidth() < 0) {
                gameScreen.gameState = gameState;
                if (gameState == GameScreen.GameState.Running) {
                    // Running resets the world before starting a new run.
                    gameScreen.resetWorld();
                    gameScreen.startGame();
                } else if (gameState == GameScreen.GameState.Start) {
                    // Going to the main menu clears the run score first.
                    gameScreen.score = 0;
                    gameScreen.mainMenu.reset(gameScreen);
                } else if (gameState == GameScreen.GameState.Shop) {
                    // The shop is told that it was opened from GameOver.
                    gameScreen.shop.reset(prefs, GameScreen.GameState.GameOver, gameScreen);

                }
            }
        }
        //Positioning

        scoreBoard.updatePosition(0, 0);
        // From here on, each board part is placed from the board's position on every frame, so the
        // parts follow it in and out.
        buy.setPosition(scoreBoard.position.x + BUY_OFFSET_X, scoreBoard.position.y + BUY_OFFSET_Y);
        // The doors keep the board's x plus 314 and move only in y as doorTime runs.
        lockDoorTop.setPosition(scoreBoard.getX() + TOP_DOOR_START_OFFSET.x, scoreBoard.getY() + Utils.getInstance().interpolate(doorTime, TOP_DOOR_START_OFFSET.y, TOP_DOOR_END_OFFSET.y, DOOR_ANIMATION_DURATION, Interpolation.linear));
        lockDoorBot.setPosition(scoreBoard.getX() + BOT_DOOR_START_OFFSET.x, scoreBoard.getY() + Utils.getInstance().interpolate(doorTime, BOT_DOOR_START_OFFSET.y, BOT_DOOR_END_OFFSET.y, DOOR_ANIMATION_DURATION, Interpolation.linear));

        skinBackground.setPosition(scoreBoard.position.x + SKIN_BCK_X, scoreBoard.position.y + SKIN_BCK_Y);
        // The lock overlay is centred on the skin background, 90 above its bottom.
        skinBackgroundLock.setPosition(skinBackground.getX() + skinBackground.getWidth() / 2 - skinBackgroundLock.getWidth() / 2, skinBackground.getY() + SKIN_BCK_LOCK_Y);
        // Centred by the width of the first idle frame, not by the actor's own size, and set 8
        // above the background's bottom.
        skin.setPosition(skinBackground.getX() + (skinBackground.getWidth() / 2 - magnetoSkin.getIdleAnimation().getKeyFrame(0).getRegionWidth() / 2), skinBackground.getY() + SKIN_OFFSET_Y);
        play.updatePosition(0, 18);
        shop.updatePosition(52, 18);
        skin.swapAnimation();
        // The blank price slots sit at the same spots as the real and bolt price labels.
        displayOffGreen.setPosition(scoreBoard.getX() + REAL_PRICE_DISPLAY_X, scoreBoard.getY() + REAL_PRICE_DISPLAY_Y);
        displayOffRed.setPosition(scoreBoard.getX() + BOLT_PRICE_DISPLAY_X, scoreBoard.getY() + BOLT_PRICE_DISPLAY_Y);
        // Right-aligns the price in a 72-unit slot: a label 40 wide starts 32 in, so its right
        // edge lands at 72. This needs the label sized to its text, which updatePriceLabels and
        // draw do after each setText.
        realPriceLabel.setPosition(scoreBoard.getX() + REAL_PRICE_DISPLAY_X + (72.0f - realPriceLabel.getWidth()), scoreBoard.getY() + REAL_PRICE_DISPLAY_Y);
        // The currency code follows the price's right edge, 2 to the right and 6 lower.
        currencyLabel.setPosition(realPriceLabel.getX() + realPriceLabel.getWidth() + CURRENCY_OFFSET_X, scoreBoard.getY() + REAL_PRICE_DISPLAY_Y + CURRENCY_OFFSET_Y);
        boltPriceLabel.setPosition(scoreBoard.getX() + BOLT_PRICE_DISPLAY_X + (72.0f - boltPriceLabel.getWidth()), scoreBoard.getY() + BOLT_PRICE_DISPLAY_Y);
        // Both bolt icons share one spot. The on icon is added later and draws over the off one,
        // so hiding it reveals the off state.
        redBoltOn.setPosition(scoreBoard.getX() + BOLT_ICON_X, scoreBoard.getY() + BOLT_ICON_Y);
        redBoltOff.setPosition(scoreBoard.getX() + BOLT_ICON_X, scoreBoard.getY() + BOLT_ICON_Y);
        helpTextLeft.setPosition(scoreBoard.getX() + HELP_TEXT_LEFT_OFFSET_X, scoreBoard.getY() + HELP_TEXT_LEFT_OFFSET_Y);
        helpTextRight.setPosition(scoreBoard.getX() + HELP_TEXT_RIGHT_OFFSET_X, scoreBoard.getY() + HELP_TEXT_RIGHT_OFFSET_Y);
        helpTextLeftNoEng.setPosition(scoreBoard.getX() + HELP_TEXT_LEFT_OFFSET_X, scoreBoard.getY() + HELP_TEXT_LEFT_OFFSET_Y);
        // The translated images are centred on a fixed x by their own width, because their widths
        // differ by language.
        helpTextRightNoEng.setPosition((scoreBoard.getX() + HELP_TEXT_RIGHT_OFFSET_CENTER_X) - helpTextRightNoEng.getWidth() / 2, scoreBoard.getY() + HELP_TEXT_RIGHT_OFFSET_Y);
        realPriceLabelNoEng.setPosition(scoreBoard.getX() + REAL_PRICE_DISPLAY_X, scoreBoard.getY() + REAL_PRICE_DISPLAY_Y);
        boltPriceLabelNoEng.setPosition(scoreBoard.getX() + BOLT_PRICE_DISPLAY_X, scoreBoard.getY() + BOLT_PRICE_DISPLAY_Y);
        //tubes
        tube1.setPosition(scoreBoard.getX() + TUBE1_X, scoreBoard.getY() + TUBE1_Y);
        tube2.setPosition(scoreBoard.getX() + TUBE2_X, scoreBoard.getY() + TUBE2_Y);
        tube3.setPosition(scoreBoard.getX() + TUBE3_X, scoreBoard.getY() + TUBE3_Y);
        //jacks
        skinLockAnim.setPosition(scoreBoard.getX() + LOCK_OFFSET_X, Utils.getInstance().interpolate(skinLockFallTime, scoreBoard.getY() + LOCK_OFFSET_Y, -100, LOCK_FALL_DURATION, Interpolation.pow3In));
        leftJackAnim.setPosition(scoreBoard.getX() + LEFT_JACK_OFFSET_X, scoreBoard.getY() + LEFT_JACK_OFFSET_Y);
        rightJackAnim.setPosition(scoreBoard.getX() + RIGHT_JACK_OFFSET_X, scoreBoard.getY() + RIGHT_JACK_OFFSET_Y);
        jackUnplugAnim.setPosition(scoreBoard.getX() + UNPLUGGED_JACK_OFFSET_X, scoreBoard.getY() + UNPLUGGED_JACK_OFFSET_Y);
        //Fluid
        for (Image image : fluid) {
            // The fluid's x and y follow the board; the heights come from updateGreenFluid.
            image.setPosition(scoreBoard.getX() + FLUID_OFFSET_X, scoreBoard.getY() + FLUID_OFFSET_Y);
        }
        //highScore
        highScoreText.setPosition(scoreBoard.getX() + HIGH_SCORE_TEXT_OFFSET_X, scoreBoard.getY() + HIGH_SCORE_TEXT_OFFSET_Y);
        highScoreTextNoEng.setPosition(scoreBoard.getX() + HIGH_SCORE_TEXT_OFFSET_CENTER_X - (highScoreTextNoEng.getWidth() / 2), scoreBoard.getY() + HIGH_SCORE_TEXT_OFFSET_Y);
        //boltCollected
        boltsCollectedLabel.setPosition(scoreBoard.getX() + scoreBoard.support.getWidth() / 2 - boltsCollectedLabel.getWidth() / 2, scoreBoard.getY() + BOLTS_COLLECTED_OFFSET_Y);
        boltsCollectedLabelNoEng.setPosition(scoreBoard.getX() + scoreBoard.support.getWidth() / 2 - boltsCollectedLabelNoEng.getWidth() / 2, scoreBoard.getY() + BOLTS_COLLECTED_OFFSET_Y);
        //High score
        float value = 0.0f;
        // Total width of all digit labels, used to centre the number under its heading.
        for (int i = highScore.size() - 1; i >= 0; i--) {
            value += highScore.get(i).getWidth();
        }
        float counter = 0.0f;
        float start = 0.0f, end = 15.0f;
        // Walks from the last label, the most significant digit, down to the first, so the digits
        // are laid out left to right, with counter holding the width placed so far.
        for (int i = highScore.size() - 1; i >= 0; i--) {
            float num;
            // Each digit bobs up 15 units and back on a 4 s cycle, rising for 2 s and falling for
            // 2 s, with digit i lagging by 0.2·i s. Java's % keeps the sign, so the phase is
            // negative until HUDtime reaches 0.2·i. Example: i = 2 at HUDtime 1.0 gives phase 0.6,
            // in the rising half.
            if (((HUDtime - i * DIGIT_ANIM_DELAY) % (DIGIT_ANIM_DURATION * 2)) < DIGIT_ANIM_DURATION) {
                num = Utils.getInstance().interpolate((HUDtime - i * DIGIT_ANIM_DELAY) % (DIGIT_ANIM_DURATION * 2), start, end, DIGIT_ANIM_DURATION, Interpolation.fade);
            } else {
                num = Utils.getInstance().interpolate((HUDtime - i * DIGIT_ANIM_DELAY) % (DIGIT_ANIM_DURATION * 2) - DIGIT_ANIM_DURATION, end, start, DIGIT_ANIM_DURATION, Interpolation.fade);
            }
            // x starts at the heading's centre minus half the total width; y is 65 below the
            // heading plus the bob.
            highScore.get(i).setPosition(highScoreText.getX() + (highScoreText.getWidth() / 2) - value / 2 + counter, highScoreText.getY() + HIGH_SCORE_OFFSET_Y + num);
            counter += highScore.get(i).getWidth();
        }
        // Refilled on every frame so the gauge tracks tempScore during the countdown.
        updateGreenFluid();
        // LED i takes entry i of the offset arrays, so each array needs at least as many entries
        // as its strip has LEDs.
        for (int i = 0; i < leftLedLights.getLedArray().size(); i++) {
            leftLedLights.getLed(i).setPosition(scoreBoard.getX() + LEFT_LED_OFFSET_X[i], scoreBoard.getY() + LEFT_LED_OFFSET_Y[i]);
        }
        for (int i = 0; i < rightLedLights.getLedArray().size(); i++) {
            rightLedLights.getLed(i).setPosition(scoreBoard.getX() + RIGHT_LED_OFFSET_X[i], scoreBoard.getY() + RIGHT_LED_OFFSET_Y[i]);
        }
        // The left LEDs animate only when totalBolts minus the score is within the skin price, the
        // same test draw uses to show a count instead of OWNED.
        if (totalBolts - gameScreen.score <= magnetoSkin.getBoltPrice()) {
            leftLedLights.animate(delta);
        }
        // The right LEDs animate while the shown skin is LOCKED.
        if (magnetoSkin.getOwnershipState() == GameScreen.ItemOwnership.LOCKED) {
            rightLedLights.animate(delta);
        }
        //Input
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && !backPressed) {
            // The latch stops a held Back key from toggling startGame on every frame; reset clears
            // it.
            backPressed = true;
            goToMenu();
        }
        //Display animations
        if (!rightJackAnim.getAnimationDrawable().isAnimating() && magnetoSkin.isPurchased()) {
            // A purchased skin starts the right jack; the isAnimating test keeps it from
            // restarting on each frame.
            rightJackAnim.getAnimationDrawable().setAnimating(true);
            rightJackAnim.getAnimationDrawable().reset();
        }
        // The left jack starts once the bolt price label reads OWNED, as set by draw or
        // updatePriceLabels, and not before the count begins at HUDtime 1.5 s.
        if (!leftJackAnim.getAnimationDrawable().isAnimating() && boltPriceLabel.getText().toString().equals("OWNED") && HUDtime >= COUNT_DOWN_DELAY) {
            leftJackAnim.getAnimationDrawable().setAnimating(true);
            leftJackAnim.getAnimationDrawable().reset();
        }
        // When either jack has finished, the lock explodes, the unplug animation is shown and
        // started, and both jacks are hidden. The lock's isAnimating test keeps this from
        // restarting while the explosion plays.
        if ((!skinLockAnim.getAnimationDrawable().isAnimating()) && (leftJackAnim.getAnimationDrawable().isAnimationFinished() || rightJackAnim.getAnimationDrawable().isAnimationFinished())) {
            skinLockAnim.getAnimationDrawable().setAnimating(true);
            skinLockAnim.getAnimationDrawable().reset();
            jackUnplugAnim.getAnimationDrawable().setAnimating(true);
            // The unplug animation restarts from its start only when totalBolts minus the score is
            // within the skin price. Otherwise it keeps the 1.0 s state time reset gave it, which
            // is past its end.
            if (totalBolts - gameScreen.score <= magnetoSkin.getBoltPrice()) {
                jackUnplugAnim.getAnimationDrawable().reset();
            }
            jackUnplugAnim.setVisible(true);
            leftJackAnim.setVisible(false);
            rightJackAnim.setVisible(false);
        }
        // The lock starts to fall from keyframe index 5 of the explosion.
        if (skinLockAnim.getAnimationDrawable().getKeyFrameIndex() >= 5) {
            skinLockFallTime += delta;
        }
        // Stage.act() with no argument uses the frame's own delta, capped at 1/30 s, rather than
        // the delta passed to this method.
        stage.act();
    }

    /**
     * Draws the stage, then the score digits and bolt sign on top in a second batch pass. While
     * drawGreen is on, it also rewrites the bolt price label from the live count.
     */
    public void draw(GameScreen gameScreen) {

        stage.draw();
        Texture boltTexture;
        stage.getBatch().begin();

        if (drawGreen) {
            // Once the countdown reaches -1, the label keeps its last text.
            if (tempScore != -1) {
                String value;
                // The bolts still needed are skinBoltPrice + tempScore. Example: price 400,
                // totalBolts 450, score 100 gives skinBoltPrice -50. The label reads 50 at
                // tempScore 100, falls as the count drops, and switches to OWNED at tempScore 50,
                // when the sum reaches 0. A total that was already past the price before this run
                // shows OWNED throughout.
                if ((skinBoltPrice + tempScore) > 0 && (totalBolts - gameScreen.score <= magnetoSkin.getBoltPrice())) {

                    value = (Integer.valueOf(skinBoltPrice + tempScore)).toString();
                } else {
                    value = "OWNED";
                }
                boltPriceLabel.setText(value);
                boltPriceLabel.setSize(boltPriceLabel.getPrefWidth(), boltPriceLabel.getPrefHeight());
            }
            String s = "";
            // Left-pads with spaces to BOLT_PRICE_DIGITS characters, so 42 becomes four spaces
            // followed by 42; a value with six or more characters gets no padding.
            for (int i = 0; i < BOLT_PRICE_DIGITS - String.valueOf(tempScore).length(); i++) {
                s = s + " ";
            }
            s = s + tempScore;
            glyphLayout.setText(gameScreen.redFont, s);
            gameScreen.greenFont.draw(stage.getBatch(), glyphLayout, scoreBoard.position.x + SCORE_OFFSET_X, scoreBoard.position.y + SCORE_OFFSET_Y);
            // The green sign is used during the count and the red sign afterwards; both are
            // fetched from assetManager, so they must be loaded there.
            boltTexture = gameScreen.assetManager.get("other/boltSignGreen.png", Texture.class);
        } else {
            String s = "";
            for (int i = 0; i < BOLT_PRICE_DIGITS - String.valueOf(gameScreen.score).length(); i++) {
                s = s + " ";
            }
            s = s + gameScreen.score;
            glyphLayout.setText(gameScreen.redFont, s);
            gameScreen.redFont.draw(stage.getBatch(), glyphLayout, scoreBoard.position.x + SCORE_OFFSET_X, scoreBoard.position.y + SCORE_OFFSET_Y);
            boltTexture = gameScreen.assetManager.get("other/boltSignRed.png", Texture.class);
        }
        stage.getBatch().draw(boltTexture, scoreBoard.position.x + BOLT_OFFSET_X, scoreBoard.position.y + BOLT_OFFSET_Y);
        stage.getBatch().end();
    }

    /**
     * Frees only what this class created itself; the price fonts and the sign textures belong to
     * assetManager.
     */
    public void dispose() {
        stage.dispose();
        textFont.dispose();
        highScoreFont.dispose();
    }


    /**
     * Back path, with the same velocity guard and toggle as the buttons, targeting the main menu.
     */
    public void goToMenu() {
        if (play.velocity.x >= 0) {
            startGame = !startGame;
            gameState = GameScreen.GameState.Start;
        }
    }

    /**
     * Computes the displayed count for delta seconds into the countdown as start + (end - start) ·
     * ExpOut(delta / 3), clamped to [-1, countTo]. Example: countTo 100 with a curve value of 0.5
     * gives -101 · 0.5 = -50.5, stored as -50, plus 100 gives 50. While drawGreen is on, each
     * change of the count can launch one bolt.
     */
    public void setCountdownScore(float delta, int countTo) {

        Interpolation.ExpOut inter = new Interpolation.ExpOut(2f, 10);
        int start = countTo, end = -1, previousScore = tempScore;
        // tempScore is an int, so the compound *= below truncates the product toward zero.
        tempScore = end;
        tempScore -= start;
        tempScore *= inter.apply(delta / COUNTDOWN_DURATION);
        tempScore += start;
        // The clamp keeps the count between -1 and the score if the curve value leaves the range 0
        // to 1.
        tempScore = MathUtils.clamp(tempScore, end, start);
        if (drawGreen) {
            // A bolt launches only when the count has changed and is not negative, the next bolt
            // is parked, and the bolt launched before it has flown at least 0.025 s or is parked.
            // So at most one bolt leaves per frame, at least 25 ms apart, and a fast count
            // launches fewer bolts than it counts.
            if (previousScore != tempScore && tempScore >= 0 && bolts.get(boltIterator).isAvailable && (bolts.get(previous).time >= 0.025 || bolts.get(previous).isAvailable)) {

                // Marking the bolt busy with time 0 starts its flight in setBoltPosition.
                bolts.get(boltIterator).isAvailable = false;
                bolts.get(boltIterator).time = 0.0f;
                boltIterator++;
                previous++;
                // Both indices wrap at the end of the list, so previous stays one behind
                // boltIterator.
                if (boltIterator > bolts.size() - 1) {
                    boltIterator = 0;
                }
                if (previous > bolts.size() - 1) {
                    previous = 0;
                }
            }
        }
    }

    /**
     * Places a bolt along its flight from its own time. y is startY + (targetY - startY) ·
     * ExpOut(time / end), and x is startX + (targetX - startX) · ExpIn(time / start). Each is
     * clamped between its endpoints, then x is shifted by the board's x plus 50. y rises fast at
     * first while x moves late, which curves the path. Once time reaches start, the bolt is free
     * to launch again.
     */
    public void setBoltPosition(final Bolt bolt, float start, float end, Bolt nextBolt) {
        Interpolation.ExpOut inter = new Interpolation.ExpOut(2f, 10);
        Interpolation.ExpIn inverse = new Interpolation.ExpIn(2f, 10);
        int startX = bolt.startX, startY = bolt.startY, targetX = bolt.targetX, targetY = bolt.targetY;
        // These steps use the actor's own coordinates as scratch space: y is set to the target,
        // offset by start, scaled by the curve and offset back.
        bolt.setPosition(bolt.getX(), targetY);
        bolt.setPosition(bolt.getX(), bolt.getY() - startY);
        bolt.setPosition(bolt.getX(), bolt.getY() * inter.apply(bolt.time / end));
        bolt.setPosition(bolt.getX(), bolt.getY() + startY);
        bolt.setPosition(bolt.getX(), MathUtils.clamp(bolt.getY(), startY, targetY));
        // The same steps for x with the ExpIn curve. targetX of -50 lies below startX, so here the
        // clamp's lower bound is the target.
        bolt.setPosition(targetX, bolt.getY());
        bolt.setPosition(bolt.getX() - startX, bolt.getY());
        bolt.setPosition(bolt.getX() * inverse.apply(bolt.time / start), bolt.getY());
        bolt.setPosition(bolt.getX() + startX, bolt.getY());
        // At rest x is -50 plus the board's x plus 50, which is the board's own x.
        bolt.setPosition(MathUtils.clamp(bolt.getX(), targetX, startX) + scoreBoard.getX() + 50, bolt.getY());

        if (bolt.time >= start) {
            bolt.isAvailable = true;
        }
    }

    /**
     * Starts the logo phase. Every actor except the smoke screen is moved to -500 so no HUD from
     * the previous frame shows. updateHUD places them again once the HUD phase runs.
     */
    public void resetLogoPhase() {
        // Setting time to 0 restarts the logo animation in update; clearing hudPhaseReset makes
        // update run resetHudPhase again after HUD_DELAY.
        time = 0.0f;
        hudPhaseReset = false;
        for (Actor actor : stage.getActors()) {
            if (!actor.equals(smokeScreen)) {
                actor.setPosition(-500.0f, -500.0f);
            }
        }
        // Routes input to this screen's stage so its buttons receive clicks.
        Gdx.input.setInputProcessor(getStage());
        // The banner shows unless the ad_free preference is set; getBoolean returns false when the
        // key is missing.
        adBanner.support.setVisible(!prefs.getBoolean("ad_free"));
    }

    /**
     * Starts the HUD phase directly. update calls it once after the logo phase, and calling it
     * with backFromShop true shows the board without a countdown.
     */
    public void resetHudPhase(boolean backFromShop, GameScreen gameScreen) {
        // Pinning time at HUD_DELAY keeps update on the HUD branch.
        time = HUD_DELAY;
        reset(backFromShop, gameScreen);
        hudPhaseReset = true;
        Gdx.input.setInputProcessor(getStage());

    }

    /**
     * Puts every HUD part back at its start. Timers go to 0, the board and buttons return to their
     * start positions with no velocity, and the logos to their start vectors. It then reloads the
     * bolt total, high score and skin, and sets the display parts for the skin's state.
     */
    private void reset(boolean backFromShop, GameScreen gameScreen) {

        HUDtime = 0.0f;
        skinLockFallTime = 0.0f;
        doorTime = 0.0f;
        startGame = false;
        backPressed = false;
        scoreBoard.position.set(SCORE_BOARD_INIT_X, SCORE_BOARD_INIT_Y);
        play.position.set(PLAY_INIT_X, PLAY_INIT_Y);
        shop.position.set(MENU_INIT_X, MENU_INIT_Y);
        scoreBoard.velocity.set(0, 0);
        play.velocity.set(0, 0);
        shop.velocity.set(0, 0);
        logoVelocity.set(0, 0);
        logoGamePosition.set(LOGO_GAME_INIT_X, LOGO_GAME_INIT_Y);
        logoOverPosition.set(LOGO_OVER_INIT_X, LOGO_OVER_INIT_Y);
        //recalculate items
        updateTotalBolts(prefs);
        setHighScoreText(prefs);
        smokeScreen.setPosition(0.0f, 0.0f);
        smokeScreen.getColor().a = 0.0f;
        // Coming from the shop there is no countdown, so the full total counts and dropdownBolts
        // is 0.
        if (backFromShop) {
            updateSkin(true, 0);
        } else {
            updateSkin(true, gameScreen.score);
        }
        // Buy opens only for a skin that is neither purchased nor unlocked; otherwise the doors
        // show closed at once.
        if (!magnetoSkin.isPurchased() && !magnetoSkin.isUnlocked()) {
            unlockBuy();
        } else {
            lockBuy(false);
        }
        //DISPLAY
        skinLockAnim.getAnimationDrawable().reset();
        // All four display animations are rewound and stopped here; updateHUD starts them when
        // their conditions hold.
        leftJackAnim.getAnimationDrawable().reset();
        rightJackAnim.getAnimationDrawable().reset();
        jackUnplugAnim.getAnimationDrawable().reset();
        skinLockAnim.getAnimationDrawable().setAnimating(false);
        leftJackAnim.getAnimationDrawable().setAnimating(false);
        rightJackAnim.getAnimationDrawable().setAnimating(false);
        jackUnplugAnim.getAnimationDrawable().setAnimating(false);
        // Three display states. If the total before this run is already past the price, the lock
        // and jacks are hidden and the unplug animation shows at its last frame. If the skin is
        // unlocked, the lock and jacks show without the lock overlay. Otherwise the lock overlay,
        // lock and jacks show, but not the unplug animation.
        if (totalBolts - gameScreen.score > magnetoSkin.getBoltPrice()) {
            skinLockAnim.setVisible(false);
            leftJackAnim.setVisible(false);
            rightJackAnim.setVisible(false);
            jackUnplugAnim.setVisible(true);
            // 1.0 s is past the 0.6 s that the six unplug frames last.
            jackUnplugAnim.getAnimationDrawable().setStateTime(1.0f);
            skinBackgroundLock.setVisible(false);
        } else if (magnetoSkin.isUnlocked()) {

            skinBackgroundLock.setVisible(false);
            skinLockAnim.setVisible(true);
            leftJackAnim.setVisible(true);
            rightJackAnim.setVisible(true);
            jackUnplugAnim.setVisible(true);
        } else {
            skinBackgroundLock.setVisible(true);
            skinLockAnim.setVisible(true);
            leftJackAnim.setVisible(true);
            rightJackAnim.setVisible(true);
            jackUnplugAnim.setVisible(false);
        }
        // Each bolt gets a fresh spin of 1 to 10 whole turns over 4.5 s; clearActions drops any
        // spin still running.
        for (Bolt bolt : bolts) {

            bolt.clearActions();
            bolt.addAction(Actions.rotateBy((new Random().nextInt(10) + 1) * 360, 4.5f));

        }

        // Kept for calculateFluidProgress, which then reads totalBolts instead of the countdown.
        this.backFromShop = backFromShop;
        if (backFromShop) {
            drawGreen = false;
        } else {
            drawGreen = true;

        }
        // The fluid and price labels are refreshed only after the skin has been chosen, since both
        // read its price.
        updateGreenFluid();
        updatePriceLabels(magnetoSkin.getItemID(), gameScreen.score);
        leftLedLights.reset();

        // Runs only when a request handler exists; the top banner and the banner image on the
        // stage then follow the ad_free preference.
        if (gameScreen.game.myRequestHandler != null) {
            gameScreen.game.myRequestHandler.showTopBanner(!gameScreen.prefs.getBoolean("ad_free"));
            adBanner.support.setVisible(!gameScreen.prefs.getBoolean("ad_free"));
        }
    }

    public void updateTotalBolts(Preferences prefs) {
        // getLong returns 0 when the key is missing.
        totalBolts = prefs.getLong("totalBolts");
    }

    /**
     * Picks the skin to show. The scan stops at the first LOCKED skin and remembers the last
     * UNLOCKED one before it. The total minus dropdownBolts decides the result: below the nearest
     * unlocked skin's price shows that skin, otherwise the first locked one shows, or skin 0 when
     * no skin is locked. It then rebuilds the skin actor, keeping its stage slot when reset is
     * true.
     */
    public void updateSkin(boolean reset, int dropdownBolts) {
        //select current skin to display according to state of application
        magnetoSkin = allSkins.get(0);
        int nearestUnlockedSkin = -1;
        int nearestLockedSkin = -1;
        // Example: states UNLOCKED, UNLOCKED, LOCKED with prices 0, 200, 500 and totalBolts 300.
        // dropdownBolts 150 leaves 150, below 200, so skin 1 shows; dropdownBolts 50 leaves 250,
        // so skin 2 shows.
        for (int i = 0; i < allSkins.size(); i++) {
            if (allSkins.get(i).getOwnershipState() == GameScreen.ItemOwnership.UNLOCKED) { //select the nearest unlocked unlockable item
                nearestUnlockedSkin = i;
            }
            if (allSkins.get(i).getOwnershipState() == GameScreen.ItemOwnership.LOCKED) { //select the nearest locked unlockable item
                nearestLockedSkin = i;
                break;
            }
        }
        // With no UNLOCKED skin before the first LOCKED one, skin 0 stands in for it.
        if (nearestUnlockedSkin == -1) {
            nearestUnlockedSkin = 0;
        }
        // The final else runs only when a locked skin was found. With none found, enough bolts
        // take this branch and too few take the next, so index -1 is never read.
        if (nearestLockedSkin == -1 && (totalBolts - dropdownBolts >= allSkins.get(nearestUnlockedSkin).getBoltPrice())) {
            magnetoSkin = allSkins.get(0);
        } else if (totalBolts - dropdownBolts < allSkins.get(nearestUnlockedSkin).getBoltPrice()) {
            magnetoSkin = allSkins.get(nearestUnlockedSkin);
        } else {
            magnetoSkin = allSkins.get(nearestLockedSkin);
        }
        // Negative when the total already exceeds the price; draw adds tempScore to it.
        skinBoltPrice = magnetoSkin.getBoltPrice() - (int) totalBolts;
        int previousZIndex = 0;
        // Remembering the old z-index puts the new actor into the same draw slot, between the
        // background and the lock overlay.
        if (reset) {
            previousZIndex = skin.getZIndex();
            skin.remove();
        }
        skin = new AnimatedSkin(new AnimationDrawable(magnetoSkin.getIdleAnimation(), true));
        magnetoSkin.assignAllAnimations(skin, 0.07f, 5.0f);
        if (reset) {
            stage.addActor(skin);
            skin.setZIndex(previousZIndex);
        }
        // The same centring as in updateHUD, so the skin is in place before the first HUD frame.
        skin.setPosition(skinBackground.getX() + (skinBackground.getWidth() / 2 - magnetoSkin.getIdleAnimation().getKeyFrame(0).getRegionWidth() / 2), skinBackground.getY() + SKIN_OFFSET_Y);
    }

    /**
     * Fills the real-money price, bolt price and currency labels for the shown skin. itemID is
     * looked up in the platform resolver, and totalBolts minus dropdownBolts decides whether the
     * total already exceeds the price. It ends by choosing between text and translated images.
     */
    public void updatePriceLabels(String itemID, int dropdownBolts) {
        String realPriceText = "";
        itemInfo = platformResolver.getInformation(itemID);
        String boltPriceText;
        //Calculate labels for price display
        if (totalBolts - dropdownBolts > magnetoSkin.getBoltPrice()) {
            boltPriceText = "OWNED";
            redBoltOn.setVisible(false);
            skinBoltPrice = 0;
        } else {
            redBoltOn.setVisible(true);
            // A locked skin shows the bolts still needed, the price minus totalBolts; any other
            // state reads OWNED.
            if (magnetoSkin.getOwnershipState() == GameScreen.ItemOwnership.LOCKED) {
                boltPriceText = Integer.valueOf(magnetoSkin.getBoltPrice() - (int) totalBolts).toString();
            } else {
                boltPriceText = "OWNED";
            }
            skinBoltPrice = magnetoSkin.getBoltPrice() - (int) totalBolts;
            // A missing item record and a missing local price both show DATA ?, which
            // updatePriceLanguage detects because the text contains DATA.
            if (itemInfo == null) {
                realPriceText = "DATA ?";
            } else {
                realPriceText = itemInfo.getLocalPricing();
                if (realPriceText == null) {
                    realPriceText = "DATA ?";
                }
            }
        }
        // A purchased or unlocked skin overrides whatever price text was chosen above.
        if (magnetoSkin.isPurchased() || magnetoSkin.isUnlocked()) {
            realPriceText = "OWNED";
        }

        realPriceLabel.setText(realPriceText);
        boltPriceLabel.setText(boltPriceText);
        // The labels are sized to their text so the right-alignment in updateHUD uses the new
        // width.
        realPriceLabel.setSize(realPriceLabel.getPrefWidth(), realPriceLabel.getPrefHeight());
        boltPriceLabel.setSize(boltPriceLabel.getPrefWidth(), boltPriceLabel.getPrefHeight());
        // The currency code shows only for a locked skin with item data; a null code gives an
        // empty label.
        if (magnetoSkin.getOwnershipState() == GameScreen.ItemOwnership.LOCKED && itemInfo != null) {
            currencyLabel.setText(itemInfo.getPriceCurrencyCode() == null ? "" : itemInfo.getPriceCurrencyCode().toUpperCase());
        } else {
            currencyLabel.setText("");
        }
        // Runs after setText because it checks the new realPriceLabel text.
        updatePriceLanguage(prefs);
    }

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * Fill height for the gauge: count / requiredBolts · fullSize, clamped to 0..fullSize. When
     * backFromShop is set, the count is totalBolts and the passed value is ignored. Example: 250
     * of 500 with a full height of 76 gives 38. Float division by a price of 0 gives infinity for
     * a positive count, which the clamp turns into the full height.
     */
    public float calculateFluidProgress(final float fullSize, final int requiredBolts, final long tempScore) {
        return (backFromShop ? MathUtils.clamp((float) totalBolts / requiredBolts * fullSize, 0.0f, fullSize) : MathUtils.clamp((float) tempScore / requiredBolts * fullSize, 0.0f, fullSize));
    }

    /**
     * Every fluid layer gets the same height from totalBolts - tempScore, which rises as the
     * countdown falls. The upper three layers then fade in by height band, so the stacked colours
     * shift from red through orange and yellow to green as the gauge fills.
     */
    public void updateGreenFluid() {
        for (Image image : fluid) {
            image.setSize(image.getWidth(), calculateFluidProgress(FLUID_FULL_HEIGHT, magnetoSkin.getBoltPrice(), totalBolts - tempScore));
        }
        // Band bounds as fractions of FLUID_FULL_HEIGHT: orange fades in from 15% to 45%, yellow
        // from 45% to 75%, and green from 75% to full. Red's alpha is never changed.
        float redFluidStart = 0.15f, orangeFluidStart = 0.45f, yellowFluidStart = 0.75f;
        fluid.get(1).getColor().a = calculateFluidColorAlpha(fluid.get(1).getHeight(), redFluidStart, orangeFluidStart);
        fluid.get(2).getColor().a = calculateFluidColorAlpha(fluid.get(2).getHeight(), orangeFluidStart, yellowFluidStart);
        fluid.get(3).getColor().a = calculateFluidColorAlpha(fluid.get(3).getHeight(), yellowFluidStart, 1.0f);
    }

    /**
     * Maps a height linearly onto 0..1 between min and max of the full height. Example with full
     * height 76 and height 45.6: orange (11.4 to 34.2) gives 1.5, clamped to 1; yellow (34.2 to
     * 57) gives 0.5; green (57 to 76) comes out negative and is clamped to 0.
     */
    private float calculateFluidColorAlpha(float fluidHeight, float min, float max) {
        return MathUtils.clamp((fluidHeight - (min * FLUID_FULL_HEIGHT)) / ((max * FLUID_FULL_HEIGHT) - (FLUID_FULL_HEIGHT * min)), 0.0f, 1.0f);
    }

    /**
     * Disables buy and moves it under both doors in draw order. With useAnimation the door move
     * replays from doorTime 0; without it, the doors show at their end positions at once.
     */
    public void lockBuy(boolean useAnimation) {
        buy.setDisabled(true);
        buy.setZIndex(lockDoorTop.getZIndex() - 1);
        if (useAnimation) {
            doorTime = 0.0f;
        } else {
            doorTime = DOOR_ANIMATION_DURATION;
        }
    }

    /**
     * Enables buy and lifts it above the right help text, and so over the doors; doorTime is set
     * to its end value.
     */
    private void unlockBuy() {

        buy.setDisabled(false);
        buy.setZIndex(helpTextRight.getZIndex() + 1);
        doorTime = DOOR_ANIMATION_DURATION;
    }

    /**
     * Rebuilds one label per decimal digit of the stored high score, least significant first, so
     * 305 gives 5, 0, 3. A score of 0 or less, including a missing key that getInteger reads as 0,
     * leaves no labels.
     */
    public void setHighScoreText(Preferences prefs) {
        int remaining = prefs.getInteger("highScore");
        // The previous call's labels leave the stage before the new ones are built.
        for (Label digitLabel : highScore) {
            digitLabel.remove();
        }
        highScore.clear();
        while (remaining > 0) {
            // tens drops the last digit, so digit is the remainder mod 10: 305 - 300 = 5.
            int tens = remaining / 10 * 10;
            int digit = remaining - tens;
            Label digitLabel = new Label(Integer.toString(digit), new Label.LabelStyle(highScoreFont, Color.WHITE));
            digitLabel.setAlignment(Align.center);
            // New labels wait off screen until updateHUD lays them out.
            digitLabel.setPosition(-500.0f, -500.0f);
            highScore.add(digitLabel);
            remaining = remaining / 10;
            stage.addActor(highScore.get(highScore.size() - 1));
        }
    }

    /**
     * For jpn or kor, swaps every language-specific region and shows the image versions of the
     * help, heading and banner texts. Any other value restores the English regions and shows the
     * text labels. The styles are changed in place; buy keeps a reference to buyButtonStyle, so it
     * draws the new regions.
     */
    public void updateLanguage(Preferences prefs) {
        if (prefs.getString("language").equals("jpn")) {
            playButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("play_up_jpn"));
            playButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("play_down_jpn"));
            shopButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("shop_up_jpn"));
            shopButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("shop_down_jpn"));
            buyButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("buy_up_jpn"));
            buyButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("buy_down_jpn"));
            // Keeps the disabled look tied to the new down image.
            buyButtonStyle.disabled = buyButtonStyle.down;
            logoGame.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("logo_game_jpn")));
            logoOver.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("logo_over_jpn")));
            lockDoorBot.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("buy_lockdoor_bot_jpn")));
            lockDoorTop.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("buy_lockdoor_top_jpn")));
            helpTextLeftNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("bolts_to_unlock_text_jpn")));
            helpTextRightNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("now_text_jpn")));
            helpTextRight.setVisible(false);
            helpTextLeft.setVisible(false);
            helpTextRightNoEng.setVisible(true);
            helpTextLeftNoEng.setVisible(true);
            highScoreTextNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("your_best_text_jpn")));
            highScoreTextNoEng.setVisible(true);
            highScoreText.setVisible(false);
            boltsCollectedLabelNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("bolts_collected_text_jpn")));
            boltsCollectedLabelNoEng.setVisible(true);
            boltsCollectedLabel.setVisible(false);
            adBannerTextNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("adBanner_text_jpn")));
            adBannerTextNoEng.setVisible(true);

        } else if (prefs.getString("language").equals("kor")) {
            playButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("play_up_kor"));
            playButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("play_down_kor"));
            shopButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("shop_up_kor"));
            shopButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("shop_down_kor"));
            buyButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("buy_up_kor"));
            buyButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("buy_down_kor"));
            buyButtonStyle.disabled = buyButtonStyle.down;
            logoGame.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("logo_game_kor")));
            logoOver.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("logo_over_kor")));
            lockDoorBot.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("buy_lockdoor_bot_kor")));
            lockDoorTop.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("buy_lockdoor_top_kor")));
            helpTextLeftNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("bolts_to_unlock_text_kor")));
            helpTextRightNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("now_text_kor")));
            helpTextRight.setVisible(false);
            helpTextLeft.setVisible(false);
            helpTextRightNoEng.setVisible(true);
            helpTextLeftNoEng.setVisible(true);
            highScoreTextNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("your_best_text_kor")));
            highScoreTextNoEng.setVisible(true);
            highScoreText.setVisible(false);
            boltsCollectedLabelNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("bolts_collected_text_kor")));
            boltsCollectedLabelNoEng.setVisible(true);
            boltsCollectedLabel.setVisible(false);
            adBannerTextNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("adBanner_text_kor")));
            adBannerTextNoEng.setVisible(true);
        } else {
            playButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("play_up"));
            playButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("play_down"));
            shopButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("shop_up"));
            shopButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("shop_down"));
            buyButtonStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("buy_up"));
            buyButtonStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("buy_down"));
            buyButtonStyle.disabled = buyButtonStyle.down;
            logoGame.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("logo_game")));
            logoOver.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("logo_over")));
            lockDoorBot.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("buy_lockdoor_bot")));
            lockDoorTop.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("buy_lockdoor_top")));
            helpTextRight.setVisible(true);
            helpTextLeft.setVisible(true);

            helpTextRightNoEng.setVisible(false);
            helpTextLeftNoEng.setVisible(false);

            highScoreTextNoEng.setVisible(false);
            highScoreText.setVisible(true);
            boltsCollectedLabelNoEng.setVisible(false);
            boltsCollectedLabel.setVisible(true);
            adBannerTextNoEng.setVisible(false);
        }
        // setDrawable does not resize an Image, so these images are resized to the minimum size of
        // their new region.
        helpTextLeftNoEng.setSize(helpTextLeftNoEng.getDrawable().getMinWidth(), helpTextLeftNoEng.getDrawable().getMinHeight());
        helpTextRightNoEng.setSize(helpTextRightNoEng.getDrawable().getMinWidth(), helpTextRightNoEng.getDrawable().getMinHeight());
        highScoreTextNoEng.setSize(highScoreTextNoEng.getDrawable().getMinWidth(), highScoreTextNoEng.getDrawable().getMinHeight());
        // The logos only take the new height; their width stays as it was.
        logoGame.setHeight(logoGame.getDrawable().getMinHeight());
        logoOver.setHeight(logoOver.getDrawable().getMinHeight());
        // The price texts depend on the language too, so they are chosen again here.
        updatePriceLanguage(prefs);
    }

    /**
     * Chooses between the text price labels and the translated images, based on realPriceLabel's
     * current text. OWNED swaps both slots to the owned images, DATA swaps only the real price to
     * the offline image, and a real price keeps the text labels. Other languages always use the
     * text labels. The images are then sized to their regions.
     */
    public void updatePriceLanguage(Preferences prefs) {
        if (prefs.getString("language").equals("jpn")) {
            if (realPriceLabel.getText().toString().contains("OWNED")) {
                realPriceLabelNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("owned_text_jpn")));
                boltPriceLabelNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("owned_text_red_jpn")));
                realPriceLabel.setVisible(false);
                boltPriceLabel.setVisible(false);
                realPriceLabelNoEng.setVisible(true);
                boltPriceLabelNoEng.setVisible(true);
            } else if (realPriceLabel.getText().toString().contains("DATA")) {
                realPriceLabelNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("offline_text_jpn")));
                realPriceLabel.setVisible(false);
                boltPriceLabel.setVisible(true);
                realPriceLabelNoEng.setVisible(true);
                boltPriceLabelNoEng.setVisible(false);
            } else {
                // A real price has no image, so the text labels show it.
                realPriceLabel.setVisible(true);
                boltPriceLabel.setVisible(true);
                realPriceLabelNoEng.setVisible(false);
                boltPriceLabelNoEng.setVisible(false);
            }
        } else if (prefs.getString("language").equals("kor")) {
            if (realPriceLabel.getText().toString().contains("OWNED")) {
                realPriceLabelNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("owned_text_kor")));
                boltPriceLabelNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("owned_text_red_kor")));
                realPriceLabel.setVisible(false);
                boltPriceLabel.setVisible(false);
                realPriceLabelNoEng.setVisible(true);
                boltPriceLabelNoEng.setVisible(true);
            } else if (realPriceLabel.getText().toString().contains("DATA")) {
                realPriceLabelNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("offline_text_kor")));
                realPriceLabel.setVisible(false);
                boltPriceLabel.setVisible(true);
                realPriceLabelNoEng.setVisible(true);
                boltPriceLabelNoEng.setVisible(false);
            } else {
                // A real price has no image, so the text labels show it.
                realPriceLabel.setVisible(true);
                boltPriceLabel.setVisible(true);
                realPriceLabelNoEng.setVisible(false);
                boltPriceLabelNoEng.setVisible(false);
            }
        } else {
            realPriceLabel.setVisible(true);
            boltPriceLabel.setVisible(true);
            realPriceLabelNoEng.setVisible(false);
            boltPriceLabelNoEng.setVisible(false);
        }
        realPriceLabelNoEng.setSize(realPriceLabelNoEng.getDrawable().getMinWidth(), realPriceLabelNoEng.getDrawable().getMinHeight());
        boltPriceLabelNoEng.setSize(boltPriceLabelNoEng.getDrawable().getMinWidth(), boltPriceLabelNoEng.getDrawable().getMinHeight());
    }

    /**
     * A flying bolt image that carries its own flight clock and endpoints, read by
     * setBoltPosition.
     */
    class Bolt extends Image {
        /**
         * True while parked and free to launch; setCountdownScore clears it on launch, and
         * setBoltPosition sets it again once time reaches the flight length.
         */
        boolean isAvailable = true;
        /**
         * Starting at 4.5, well past the 0.5 s flight, places a new bolt at its target.
         */
        float time = 4.5f;
        /**
         * Flight endpoints in stage units; x is shifted by the board's x when the bolt is placed.
         */
        int startX, startY, targetX, targetY;

        public Bolt(TextureAtlas.AtlasRegion boltTexture, int startX, int startY, int targetX, int targetY) {
            super(boltTexture);
            this.startX = startX;
            this.startY = startY;
            this.targetX = targetX;
            this.targetY = targetY;
        }
    }
}
