/*
 * Runs the whole game as one libGDX screen. show() queues assets and fills in default preferences.
 * render() then lets the AssetManager load for up to 50 ms per frame, builds the world once with
 * createWorld() when loading completes, and from then on calls updateWorld() and drawWorld() every
 * frame. The world is a vertical shaft between two walls: the camera follows magneto upward while
 * pooled obstacles are added above the view and recycled below it, kept in a deque ordered by
 * height. gameState picks which sub-screen (logo intro, main menu, game over, shop, ad-free) is
 * updated, drawn and given input on top of that world. The rewarded-video callbacks set flags
 * guarded by videoLock, and updateWorld and hitCheck read those flags each frame.
 */
package com.project.magneto;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/*
 * This class is responsible for managing every screen of the game.
 * There are several game states that affect update and draw methods of the renderer
 *
 *  Important functions are:
 *      render(float) -> goes every frame
 *      updateWorld() -> updates positions of objects
 *      drawWorld() -> draws objects
 *      addRandomObstacle() -> generates random obstacles
 */
public class GameScreen implements Screen, IVideoHandler {
    /**
     * Vertical acceleration handed to Magneto; it is negative because the camera is y-up
     * (setToOrtho(false, ...)).
     */
    private static final float GRAVITY = -50.0f;
    /**
     * Magneto's spawn point in the 480x800 world, used only by a hard reset; x 240 is the
     * horizontal centre of the view.
     */
    private static final float MAGNETO_START_X = 240.0f;
    private static final float MAGNETO_START_Y = 200.0f;
    /**
     * Rewarded-video flags written by the ad callbacks and read during updateWorld and hitCheck;
     * inside this class every read and write of them goes through videoLock.
     */
    boolean videoLoaded;
    boolean videoClosed;
    boolean showErrorTv;
    /**
     * Height of the top banner in world units, written by updateTopBannerHeight under
     * bannerHeightLock; updateWorld lowers the score counter's slot by it and drawWorld lowers the
     * drawn ad banner by it.
     */
    private float topBannerHeight = 0;
    private Object bannerHeightLock = new Object();
    private Object videoLock = new Object();

    /*
    * This enum dictates what screen will be drawn
    * */
    public enum GameState {
        /**
         * LogoIntro is the starting state and keeps magneto frozen; Running is the only state in
         * which new obstacles are spawned and the score counter is pinned below the top of the
         * view.
         */
        Start, Running, GameOver, Shop, AdFree, LogoIntro
    }
    /*
    * This enum is used to represent different ownership status of items
    * PURCHASED -> user bought it with real money
    * LOCKED -> user has not enough bolts to unlock it
    * UNLOCKED -> user has enough bolts to unlock it
    * */
    public enum ItemOwnership {
        /**
         * key is the string stored in preferences under each skin's item ID; createWorld removes
         * any stored value that matches none of these three keys.
         */
        PURCHASED("purchased"), LOCKED("locked"), UNLOCKED("unlocked");
        public final String key;
        private ItemOwnership(String key){
            this.key = key;
        }
    }

    /*
    * All objects that are used by this class
    * */
    GameState gameState = GameState.LogoIntro;
    /**
     * Sub-screens drawn over the world; each keeps its own stage, gets input through
     * setLoadingStageVisible or direct assignment, and is disposed in dispose().
     */
    GameOver gameOver = new GameOver();
    LogoIntro logoIntro = new LogoIntro();
    MainMenu mainMenu = new MainMenu();
    Shop shop = new Shop();
    AdFree adFree = new AdFree();
    DebugController debugController;
    ShapeRenderer shapeRenderer;
    Magneto magneto;
    BackgroundManager backgroundManager;
    SpriteBatch batch;
    OrthographicCamera camera;
    /**
     * Shared random source for getRandomValue and for the portal tube direction.
     */
    RandomXS128 random = new RandomXS128();

    /**
     * Holds every atlas, font and texture. show() queues them and render() advances loading, and
     * createWorld relies on update() having reported that everything is loaded.
     */
    AssetManager assetManager = new AssetManager();
    /**
     * Set after createWorld runs inside render, so the world is built exactly once.
     */
    boolean worldCreated = false;

    /*
    * All variables that are used by this class
    * */
    BitmapFont font, tutorialFont;
    BitmapFont counterFont;
    BitmapFont redFont;
    BitmapFont greenFont;
    TextureRegion scoreCounter;
    TextureRegion scoreCounterRedBolt;
    TextureRegion scoreCounterGreenBolt;
    TextureRegion scoreCounterRedBackground;
    TextureRegion scoreCounterGreenBackground;
    TextureRegion adBanner;
    TextureRegion adBannerTextJpn, adBannerTextKor;
    TextureRegion tutorialTextJpn, tutorialTextKor;
    /**
     * x position of the Japanese and Korean banner text images drawn over adBanner.
     */
    final float ADBANNER_TEXT_NOENG_X = 298;

    /**
     * Bottom-left corner of the score counter in world coordinates; updateWorld moves it each
     * frame instead of deriving it from the camera.
     */
    Vector2 counterPosition;
    Texture smokeScreen;
    Texture solidBackground, gradientBackground;
    Animation<TextureRegion> explosion;
    Sound explosionSound;
    GlyphLayout scoreGL;
    /**
     * score counts the obstacles passed in the current run plus rewards, and is added to the
     * stored totalBolts once the explosion animation ends.
     */
    int score = 0, highScore = 0;
    /**
     * Reward queued by setRewardForVideo; updateWorld adds it to score once and then clears it.
     */
    int videoReward = 0;
    /**
     * Number of addRandomObstacle calls since the last reset; addAdvertisingZone uses it to space
     * out advertising zones.
     */
    int obstaclesGenerated = 0;
    /**
     * Mirrors the firstTime preference; while it is set and the run is 2 s old, isFirstRun freezes
     * the world behind the tutorial overlay.
     */
    boolean firstTimeRun;
    /**
     * Set by the first hit in updateWorld and kept until the explosion animation finishes, so the
     * score is banked once per death.
     */
    boolean hitObstacle;
    boolean isPaused;
    /**
     * Persistent store for bolts, high score, skin ownership, selected skin, language and ad_free;
     * the writes in this class are persisted with flush().
     */
    Preferences prefs = Gdx.app.getPreferences("com.project.magneto.preferences");

    /*
    * All images used by obstacles
    * */
    List<TextureRegion> movingBoxImages = new ArrayList<>();
    List<TextureRegion> stuckBoxImages = new ArrayList<>();
    List<TextureRegion> advertisingZoneImages = new ArrayList<>();
    List<TextureRegion> longLeftSteelBeams = new ArrayList<>();
    List<TextureRegion> longRightSteelBeams = new ArrayList<>();
    List<TextureRegion> shortLeftSteelBeams = new ArrayList<>();
    List<TextureRegion> shortRightSteelBeams = new ArrayList<>();
    List<TextureRegion> longLeftPipes = new ArrayList<>();
    List<TextureRegion> longRightPipes = new ArrayList<>();
    List<TextureRegion> shortLeftPipes = new ArrayList<>();
    List<TextureRegion> shortRightPipes = new ArrayList<>();
    List<TextureRegion> portalTubeImages = new ArrayList<>();
    /**
     * Pools hand out recycled obstacles through obtain(), and newObject runs only when a pool has
     * no idle instance. The random choices made in newObject (piece kind, speed, direction) are
     * therefore fixed for the life of that instance and come back unchanged when it is obtained
     * again.
     */
    Pool<AdvertisingZone> advertisingPool = new Pool<AdvertisingZone>() {
        @Override
        protected AdvertisingZone newObject() {
            AdvertisingZone zone = new AdvertisingZone(advertisingZoneImages, Magneto.Orientation.Right, camera.viewportWidth, assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class));
            zone.reset();
            return zone;
        }
    };
    Pool<SolidObstacle> solidObstaclePool = new Pool<SolidObstacle>() {
        @Override
        protected SolidObstacle newObject() {
            // The first roll covers all eight kinds and is kept when both spawn_steel_beam and
            // spawn_pipe are off. The branches below narrow it otherwise: cases 1 to 4 are steel
            // beams and 5 to 8 are pipes.
            int dice = getRandomValue(1, 8);
            SolidObstacle obstacle = null;
            // Pipes and steel beams can be disabled by the game params
            if (GameParams.getInstance().getBoolean("spawn_steel_beam") && GameParams.getInstance().getBoolean("spawn_pipe")) {
                dice = getRandomValue(1, 8);
            } else if (GameParams.getInstance().getBoolean("spawn_steel_beam") && !GameParams.getInstance().getBoolean("spawn_pipe")) {
                dice = getRandomValue(1, 4);
            } else if (!GameParams.getInstance().getBoolean("spawn_steel_beam") && GameParams.getInstance().getBoolean("spawn_pipe")) {
                dice = getRandomValue(5, 8);
            }
            // Odd cases build left-wall pieces and even cases right-wall pieces; the long pipes
            // pass 0.95 where every other piece passes 1.0.
            switch (dice) {
                case 1:
                    obstacle = new SolidObstacle(longLeftSteelBeams, Magneto.Orientation.Left, camera.viewportWidth, 1.0f, 0.9f);
                    break;

                case 2:
                    obstacle = new SolidObstacle(longRightSteelBeams, Magneto.Orientation.Right, camera.viewportWidth, 1.0f, 0.9f);
                    break;

                case 3:
                    obstacle = new SolidObstacle(shortLeftSteelBeams, Magneto.Orientation.Left, camera.viewportWidth, 1.0f, 0.9f);
                    break;

                case 4:
                    obstacle = new SolidObstacle(shortRightSteelBeams, Magneto.Orientation.Right, camera.viewportWidth, 1.0f, 0.9f);
                    break;

                case 5:
                    obstacle = new SolidObstacle(shortLeftPipes, Magneto.Orientation.Left, camera.viewportWidth, 1.0f, 0.9f);
                    break;

                case 6:
                    obstacle = new SolidObstacle(shortRightPipes, Magneto.Orientation.Right, camera.viewportWidth, 1.0f, 0.9f);
                    break;

                case 7:
                    obstacle = new SolidObstacle(longLeftPipes, Magneto.Orientation.Left, camera.viewportWidth, 0.95f, 0.9f);
                    break;

                case 8:
                    obstacle = new SolidObstacle(longRightPipes, Magneto.Orientation.Right, camera.viewportWidth, 0.95f, 0.9f);
                    break;
            }
            if (obstacle != null) {
                obstacle.reset();
            }
            return obstacle;
        }
    };
    Pool<MovingBox> movingBoxPool = new Pool<MovingBox>() {
        @Override
        protected MovingBox newObject() {
            // Speed is drawn once per new box from the inclusive range moving_box_min_speed to
            // moving_box_max_speed and has no vertical part. The box receives the inner wall edges
            // from getLeftGround and getRightGround.
            Vector2 velocity = new Vector2(getRandomValue(GameParams.getInstance().getInt("moving_box_min_speed"), GameParams.getInstance().getInt("moving_box_max_speed")), 0);
            return new MovingBox(movingBoxImages,
                    getLeftGround(), getRightGround(),
                    velocity,
                    assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class));
        }
    };
    Pool<StuckBox> stuckBoxPool = new Pool<StuckBox>() {
        @Override
        protected StuckBox newObject() {
            Vector2 velocity = new Vector2(getRandomValue(GameParams.getInstance().getInt("stuck_box_min_speed"), GameParams.getInstance().getInt("stuck_box_max_speed")), 0);
            return new StuckBox(stuckBoxImages, assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), getLeftGround(), getRightGround(), velocity);
        }
    };
    Pool<PortalTube> portalTubePool = new Pool<PortalTube>() {
        @Override
        protected PortalTube newObject() {
            // Returns null while portalTubeImages is empty, which is the case until createWorld
            // fills it, so this pool is only usable after world creation.
            if (!portalTubeImages.isEmpty()) {
                // The tube's limits extend two barrel widths past each inner wall edge. For
                // example, a 40 px barrel with walls at 40 and 440 gives limits of -40 and 520.
                // The direction is flipped with a 50% chance.
                float barrelWidth = portalTubeImages.get(0).getRegionWidth();
                Vector2 velocity = new Vector2(getRandomValue(GameParams.getInstance().getInt("portal_tube_min_speed"), GameParams.getInstance().getInt("portal_tube_max_speed")), 0);
                if (random.nextBoolean()) {
                    velocity.x *= -1;
                }
                return new PortalTube(portalTubeImages, getLeftGround() - barrelWidth * 2, getRightGround() + barrelWidth * 2, velocity, assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class));
            }
            return null;
        }
    };
    /**
     * Active obstacles in spawn order, which is also ascending y because each one is placed above
     * the previous tail. removeObstacle examines only the head and spawning looks only at the
     * tail, so this order has to be kept.
     */
    Deque<Obstacle> obstacles = new LinkedList<>();

    /**
     * Background carts for two layers, appended by addCart and trimmed from the front by
     * removeCart.
     */
    Deque<Cart> cartsL1 = new LinkedList<>();
    Deque<Cart> cartsL2 = new LinkedList<>();

    /**
     * skins maps each item ID, which is also the preference key for its ownership, to its skin.
     * skinsInOrder holds the same skins by ascending bolt price for the shop and game over
     * screens.
     */
    HashMap<String, MagnetoSkin> skins;
    ArrayList<MagnetoSkin> skinsInOrder;

    /**
     * Used only by updateTopBannerHeight to convert screen pixels into the 480x800 world.
     */
    Stage dummyStage = new Stage(new StretchViewport(480, 800));
    //Whenever the game needs to load something (i.e. on start)
    //  a sign will blink and a blurry screen will be visible
    private boolean loadingStageVisible = false;
    private Stage loadingStage;

    /**
     * Last jitter applied by screenShake; on each axis it keeps its previous value when the camera
     * is already inside the allowed band.
     */
    Vector2 screenShakeVector = new Vector2(50, 50);
    /**
     * True until the first screenShake call, which stores shakeAmplitude and clears this flag.
     */
    boolean newShake = true;
    int shakeAmplitude;
    Main game;

    /*
    * Basic constructor
    * */
    public GameScreen(Main game) {
        this.game = game;
    }

    @Override
    public void onRewardedVideoAdLeftApplication(){
        // Leaving the app for the ad marks the video as not loaded, so addAdvertisingZone spawns
        // no zones until onRewardedVideoAdLoaded fires again, unless ad_free is set.
        setVideoLoaded(false);
    }

    /*
    * Video has closed
    * */
    @Override
    public void onRewardedVideoAdClosed () {
        synchronized (videoLock) {
            // videoClosed is consumed by hitCheck, which unpauses the game and clears it.
            videoClosed = true;
        }
        setVideoLoaded(false);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // A load failure makes the oldest advertising zone show its error TV (see the end of
        // updateWorld) and stops new zones from spawning unless ad_free is set.
        setShowErrorTv(true);
        setVideoLoaded(false);
    }

    /*
    * Video has finished loading
    * */
    @Override
    public void onRewardedVideoAdLoaded () {
        setShowErrorTv(false);
        // Within this class this is the only call that sets videoLoaded to true, which enables
        // advertising zones for players without ad_free.
        setVideoLoaded(true);
    }

    @Override
    public void onRewardedVideoAdOpened(){
        // Opening or starting a video raises showErrorTv, which makes the oldest advertising zone
        // show its error TV unless that zone was already rewarded or ad_free is on.
        setShowErrorTv(true);
        setVideoLoaded(false);
    }

    /*
    * User was rewarded for watching the video
    * */
    @Override
    public void onRewarded (int reward) {
        setShowErrorTv(false);
        // mark the first advertising zone as rewarded
        synchronized (videoLock) {
            // Marks only the first zone in the deque, the same zone the error-TV loop in
            // updateWorld checks; the loop runs under videoLock like the other video flags.
            for (Obstacle obstacle : obstacles) {
                if (obstacle instanceof AdvertisingZone) {
                    AdvertisingZone advertisingZone = (AdvertisingZone) obstacle;
                    advertisingZone.setWasRewarded(true);
                    break;
                }
            }
        }
        setVideoLoaded(false);
    }

    @Override
    public void onRewardedVideoStarted () {
        setShowErrorTv(true);
        setVideoLoaded(false);
    }

    /*
    * Getter/setter for videoLoaded
    * */
    public boolean getVideoLoaded() {
        synchronized (videoLock) {
            return videoLoaded;
        }
    }

    public void setVideoLoaded(boolean videoLoaded) {
        synchronized (videoLock) {
            this.videoLoaded = videoLoaded;
        }
    }

    /*
    * Getter/setter for videoClosed
    * */
    public boolean getVideoClosed() {
        synchronized (videoLock) {
            return videoClosed;
        }
    }

    public void setVideoClosed(boolean videoClosed) {
        synchronized (videoLock) {
            this.videoClosed = videoClosed;
        }
    }

    /*
    * Getter/setter for showErrorTv
    * */
    public boolean getShowErrorTv() {
        synchronized (videoLock) {
            return showErrorTv;
        }
    }

    public void setShowErrorTv(boolean showErrorTv) {
        synchronized (videoLock) {
            this.showErrorTv = showErrorTv;
        }
    }

    /*
    * Renders Logo Intro, usually this is when user startup's the game
    * */
    public void renderLoadingScreen(float delta) {
        // Advances the logo intro by the given delta. render passes 0 while assets are still
        // loading, so the intro is drawn during that time but does not advance.
        logoIntro.update(this, delta);
        logoIntro.draw();
    }

    /*
    * Every frame we update and draw here
    * */
    @Override
    public void render(float delta) {
        // AssetManager should load all assets
        //  needed for every other gameState
        if (assetManager.update(50)) {
            // update(50) spends up to 50 ms of this frame on loading and returns true once every
            // queued asset is ready. The first frame that returns true only builds the world, and
            // nothing is drawn until the next frame.
            if (!worldCreated) {
                //LogoIntro comes after loading assets, which can take longer
                createWorld();
                logoIntro.createRest(assetManager.get("intro/intro.atlas", TextureAtlas.class), prefs, this);
                updateLanguage(prefs);
                worldCreated = true;
            } else {
                // Once built, the world is updated and drawn every frame, even during LogoIntro,
                // which is painted over it afterwards.
                updateWorld();
                drawWorld();
                if(gameState == GameState.LogoIntro) {
                    renderLoadingScreen(delta);
                }
            }
        } else {
            //before we create world we want to load progress bar
            renderLoadingScreen(0f);
        }
    }

    /*
    * Resize of screen
    * */
    @Override
    public void resize(int width, int height) {

    }

    /*
    * Called when this screen becomes the current screen
    * */
    @Override
    public void show() {
        // load LogoIntro loading screen
        assetManager.load("intro/loadingScreen.atlas", TextureAtlas.class);
        // finishLoading blocks until the loading-screen atlas is in, so the logo intro can draw on
        // the first render frame; everything queued after this point is loaded step by step from
        // render.
        assetManager.finishLoading();
        Gdx.input.setInputProcessor(logoIntro.getStage());
        logoIntro.create(assetManager.get("intro/loadingScreen.atlas", TextureAtlas.class));

        // Non blocking Loading of all assets besides intro LoadingScreen
        assetManager.load("intro/intro.atlas", TextureAtlas.class);

        // Clears any video state and pause left over from an earlier show.
        setVideoClosed(false);
        setGamePaused(false);

        // get variables needed for the game
        if (!prefs.contains("firstTime")) {
            // Defaults are written only when a key is missing, so existing progress is kept.
            // firstTime stays true until the player's first tap during the tutorial in
            // updateWorld.
            prefs.putBoolean("firstTime", true);
            prefs.flush();
        }
        firstTimeRun = prefs.getBoolean("firstTime");

        if (!prefs.contains("totalBolts")) {
            // totalBolts is the spendable balance that createWorld compares with skin prices and
            // that each finished run increases.
            prefs.putLong("totalBolts", 0);
            prefs.flush();
        }

        if (!prefs.contains("highScore")) {
            prefs.putInteger("highScore", 0);
            prefs.flush();
        }
        if (!prefs.contains("lastShopTotalBolts")) {
            prefs.putLong("lastShopTotalBolts", 0);
            prefs.flush();
        }
        // check language, if it's first time user starts game
        if (!prefs.contains("language")) {
            // The default locale decides the initial language: ja_JP gives jpn, ko_KR or ko_KP
            // gives kor, and anything else, for example en_US, gives eng. No flush is done here;
            // the flushes in createWorld persist it.
            if (Locale.getDefault().toString().toLowerCase().equals("ja_jp")) {
                prefs.putString("language", "jpn");
            } else if (Locale.getDefault().toString().toLowerCase().equals("ko_kr")
                    || Locale.getDefault().toString().toLowerCase().equals("ko_kp")) {
                prefs.putString("language", "kor");
            } else {
                prefs.putString("language", "eng");
            }
        }

        // Catch the back button on Android so the app does not close
        Gdx.input.setCatchBackKey(true);

        shapeRenderer = new ShapeRenderer();

        batch = new SpriteBatch();
        camera = new OrthographicCamera();

        // A y-up 480x800 world with the camera centred at (240, 400); the stages in this class use
        // the same 480x800 size, so their layouts line up with the world.
        camera.setToOrtho(false, 480, 800);

        // Fonts owned directly by this screen for the counter and tutorial text; dispose()
        // releases them.
        counterFont = new BitmapFont(Gdx.files.internal("font/counterFont.fnt"));
        counterFont.setColor(1, 1, 1, 1);
        counterFont.getData().setScale(1, 1);

        tutorialFont = new BitmapFont(Gdx.files.internal("font/nameFont.fnt"));
        tutorialFont.setColor(1, 1, 1, 1);
        tutorialFont.getData().setScale(1, 1);

        greenFont = new BitmapFont(Gdx.files.internal("font/greenFont.fnt"));
        greenFont.setColor(1, 1, 1, 1);
        greenFont.getData().setScale(1, 1);

        redFont = new BitmapFont(Gdx.files.internal("font/redFont.fnt"));
        redFont.setColor(1, 1, 1, 1);
        redFont.getData().setScale(1, 1);

        font = new BitmapFont(Gdx.files.internal("font/shopFontGreen.fnt"));
        font.setColor(1, 1, 1, 1);
        font.getData().setScale(1, 1);

        scoreGL = new GlyphLayout();

        // These are only queued here; loading finishes over later render calls, and createWorld
        // reads the results through assetManager.get.
        assetManager.load("font/counterFont.fnt", BitmapFont.class);
        assetManager.load("font/dos_font.fnt", BitmapFont.class);
        assetManager.load("font/greenFont.fnt", BitmapFont.class);
        assetManager.load("font/high_score_font.fnt", BitmapFont.class);
        assetManager.load("font/nameFont.fnt", BitmapFont.class);
        assetManager.load("font/redFont.fnt", BitmapFont.class);
        assetManager.load("font/scoreFont.fnt", BitmapFont.class);
        assetManager.load("font/shopFontGreen.fnt", BitmapFont.class);
        assetManager.load("font/shopFontRed.fnt", BitmapFont.class);
        assetManager.load("other/sky_gradient.png", Texture.class);
        assetManager.load("other/boltSignGreen.png", Texture.class);
        assetManager.load("other/boltSignRed.png", Texture.class);
        assetManager.load("obstacles/advertisingZone/advertisingZoneRight.png", Texture.class);

        assetManager.load("newBackground/background.atlas", TextureAtlas.class);
        assetManager.load("mainMenu/mainMenu.atlas", TextureAtlas.class);
        assetManager.load("gameOver/gameOver.atlas", TextureAtlas.class);
        assetManager.load("gameScreen/gameScreen.atlas", TextureAtlas.class);
        assetManager.load("shop/shop.atlas", TextureAtlas.class);
        assetManager.load("adFree/adFree.atlas", TextureAtlas.class);

        // get skin IDs from the purchase offers
        ArrayList<String> skinIDs = new ArrayList<String>();
        skinIDs.add("vanilla");
        for (int i = 0; i < game.purchaseManagerConfig.getOfferCount(); i++) {
            final String ID = game.purchaseManagerConfig.getOffer(i).getIdentifier();
            if (!ID.equals("android.test.purchased") && !ID.equals("ad_free")) {
                skinIDs.add(ID);
            }
        }
        if (game.myRequestHandler != null) {
            // Starts a remote-config fetch; updateWorld polls isFetched() and copies the values
            // into GameParams once the fetch completes.
            game.myRequestHandler.fetchConfig();
        }
    }

    /*
    * Create everything needed to run the game
    * */

    public void createWorld() {
        // Runs once from render after every asset is loaded, so each assetManager.get below finds
        // its asset. It builds the background layers, magneto, the skins and their ownership, the
        // sub-screens and the obstacle images, and ends with a hard reset.
        backgroundManager = new BackgroundManager(assetManager.get("newBackground/background.atlas", TextureAtlas.class));
        // Parallax effect
        backgroundManager.add("backL1", "layer1_background", 1, 0.8f);
        backgroundManager.add("backL2", "layer2_background", 1, 0.7f);
        backgroundManager.add("backL3Left", "layer3_left_background", 1, 0.6f);
        backgroundManager.add("backL3Right", "layer3_right_background", 1, 0.6f);
        backgroundManager.add("backL4Left", "layer4_left_background", 1, 0.5f);
        backgroundManager.add("backL4Right", "layer4_right_background", 1, 0.4f);
        backgroundManager.add("backL5Left", "layer5_left_background", 1, 0.3f);
        backgroundManager.add("backL5Right", "layer5_right_background", 1, 0.3f);
        backgroundManager.add("backL6Left", "layer6_left_background", 1, 0.2f, 0, 300);
        backgroundManager.add("backL6Right", "layer6_right_background", 1, 0.2f, 0, 300);
        backgroundManager.add("backL7Left", "layer7_left_background", 1, 0.1f, 0, 200);
        backgroundManager.add("backL7Right", "layer7_right_background", 1, 0.1f, 0, 200);
        backgroundManager.add("wallLeft", "leftWall", 1);
        backgroundManager.add("wallFixLeft", "leftWall", 1);
        backgroundManager.add("wallRight", "rightWall", 1);
        backgroundManager.add("wallFixRight", "rightWall", 1);
        backgroundManager.add("pipeLeft", "left_pipe", 3, 0f, 800, 1000);
        backgroundManager.add("pipeRight", "right_pipe", 3, 0f, 800, 1000);

        // The two back layers are centred on camera x 240. The right-hand layers, the right wall
        // and the right pipe are right-aligned to the 480 wide view, so a 100 px region is placed
        // at x 380.
        backgroundManager.get("backL1").setPosition(camera.position.x - backgroundManager.get("backL1").getPrimary().getRegionWidth() / 2, 0);
        backgroundManager.get("backL2").setPosition(camera.position.x - backgroundManager.get("backL2").getPrimary().getRegionWidth() / 2, 0);
        backgroundManager.get("backL3Right").setPosition(camera.viewportWidth - backgroundManager.get("backL3Right").getPrimary().getRegionWidth(), 0);
        backgroundManager.get("backL4Right").setPosition(camera.viewportWidth - backgroundManager.get("backL4Right").getPrimary().getRegionWidth(), 0);
        backgroundManager.get("backL5Right").setPosition(camera.viewportWidth - backgroundManager.get("backL5Right").getPrimary().getRegionWidth(), 0);
        backgroundManager.get("backL6Right").setPosition(camera.viewportWidth - backgroundManager.get("backL6Right").getPrimary().getRegionWidth(), 0);
        backgroundManager.get("backL7Right").setPosition(camera.viewportWidth - backgroundManager.get("backL7Right").getPrimary().getRegionWidth(), 0);
        backgroundManager.get("wallRight").setPosition(camera.viewportWidth - backgroundManager.get("wallRight").getPrimary().getRegionWidth(), 0);
        backgroundManager.get("pipeRight").setPosition(camera.viewportWidth - backgroundManager.get("pipeRight").getPrimary().getRegionWidth(), 0);
        // The fill strips sit just outside the walls and overlap the view by 6 px. The left strip
        // is shifted left by a full right-wall width and then moved 6 back in; the right strip
        // starts at x 474.
        backgroundManager.get("wallFixLeft").setPosition(-backgroundManager.get("wallRight").getPrimary().getRegionWidth() + 6, 0);
        backgroundManager.get("wallFixRight").setPosition(camera.viewportWidth - 6, 0);

        // Magneto moves between the inner wall edges. The run animations loop at 0.1 s per frame,
        // and the 11-frame polarity transitions play once at 0.03 s per frame, about 0.33 s each.
        // The last six arguments are three blue destruction parts facing right and three red ones
        // facing left.
        magneto = new Magneto(GRAVITY, getLeftGround(), getRightGround(),
                new Animation<TextureRegion>(0.1f, Utils.getInstance().loadTextures(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), "vanilla_run_red", 4), Animation.PlayMode.LOOP),
                new Animation<TextureRegion>(0.1f, Utils.getInstance().loadTextures(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), "vanilla_run_blue", 4), Animation.PlayMode.LOOP),
                new Animation<TextureRegion>(0.1f, Utils.getInstance().loadTextures(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), "vanilla_run_red_no_head", 4), Animation.PlayMode.LOOP),
                new Animation<TextureRegion>(0.1f, Utils.getInstance().loadTextures(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), "vanilla_run_blue_no_head", 4), Animation.PlayMode.LOOP),
                new Animation<TextureRegion>(0.03f, Utils.getInstance().loadTextures(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), "vanilla_blueToRed", 11), Animation.PlayMode.NORMAL),
                new Animation<TextureRegion>(0.03f, Utils.getInstance().loadTextures(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), "vanilla_redToBlue", 11), Animation.PlayMode.NORMAL),
                assetManager, assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class),
                new MagnetoPart(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("destruction_blue", 1), Magneto.Orientation.Right),
                new MagnetoPart(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("destruction_blue", 2), Magneto.Orientation.Right),
                new MagnetoPart(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("destruction_blue", 3), Magneto.Orientation.Right),
                new MagnetoPart(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("destruction_red", 1), Magneto.Orientation.Left),
                new MagnetoPart(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("destruction_red", 2), Magneto.Orientation.Left),
                new MagnetoPart(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("destruction_red", 3), Magneto.Orientation.Left)
        );
        // magneto stays hidden while the world is being created
        magneto.setVisible(false);


        skins = new HashMap<String, MagnetoSkin>();

        // Every skin uses the same frame orders and the same 0.07 s frame time. Skins differ in
        // price, transition offset, hat and display name, and the int arrays are passed through
        // unchanged.
        MagnetoSkin vanilla = new MagnetoSkin("vanilla", new int[]{0, 17, 17, 18, 18, 19, 19, 17, 0}, 0.07f, assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), assetManager.get("shop/shop.atlas", TextureAtlas.class));
        vanilla.addOrder(new int[]{0, 13, 14, 15, 15, 14, 16, 16, 13, 13, 0});
        vanilla.addOrder(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1, 0});
        vanilla.addOrder(new int[]{0, 1, 2, 3, 8, 8, 9, 9, 9, 10, 10, 10, 9, 9, 8, 3, 2, 1, 0});
        vanilla.addOrder(new int[]{0, 11, 12, 0});
        // This ownership is replaced by the preference loops below, like every other skin's.
        vanilla.setOwnershipState(ItemOwnership.UNLOCKED);
        vanilla.setBoltPrice(0);
        vanilla.setDisplayName("\"noob\"");

        MagnetoSkin hardHat = new MagnetoSkin("hard_hat", new int[]{0, 17, 17, 18, 18, 19, 19, 17, 0}, 0.07f, assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), assetManager.get("shop/shop.atlas", TextureAtlas.class));
        hardHat.addOrder(new int[]{0, 13, 14, 15, 15, 14, 16, 16, 13, 13, 0});
        hardHat.addOrder(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1, 0});
        hardHat.addOrder(new int[]{0, 1, 2, 3, 8, 8, 9, 9, 9, 10, 10, 10, 9, 9, 8, 3, 2, 1, 0});
        hardHat.addOrder(new int[]{0, 11, 12, 0});
        hardHat.setBoltPrice(100);
        hardHat.setTransitionOffset(-12);
        // Hat offsets are set separately for a right-facing and a left-facing magneto.
        Hat hardHatHat = new Hat(magneto, assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), "hard_hat_hat_right", "hard_hat_hat_left");
        hardHatHat.setOffset(new Vector2(-10, 2));
        hardHatHat.setLeftOffset(new Vector2(46, 2));
        hardHat.setHat(hardHatHat);
        hardHat.setDisplayName("\"hard-ly working\"");

        MagnetoSkin armyGreen = new MagnetoSkin("army_green", new int[]{0, 17, 17, 18, 18, 19, 19, 17, 0}, 0.07f, assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), assetManager.get("shop/shop.atlas", TextureAtlas.class));
        armyGreen.addOrder(new int[]{0, 13, 14, 15, 15, 14, 16, 16, 13, 13, 0});
        armyGreen.addOrder(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1, 0});
        armyGreen.addOrder(new int[]{0, 1, 2, 3, 8, 8, 9, 9, 9, 10, 10, 10, 9, 9, 8, 3, 2, 1, 0});
        armyGreen.addOrder(new int[]{0, 11, 12, 0});
        armyGreen.setBoltPrice(250);
        armyGreen.setTransitionOffset(-15);
        Hat armyGreenHat = new Hat(magneto, assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), "army_green_hat_right", "army_green_hat_left");
        armyGreenHat.setOffset(new Vector2(-12, -10));
        armyGreenHat.setLeftOffset(new Vector2(50, -10));
        armyGreen.setHat(armyGreenHat);
        armyGreen.setDisplayName("\"armany\"");

        MagnetoSkin gentleman = new MagnetoSkin("gentleman", new int[]{0, 17, 17, 18, 18, 19, 19, 17, 0}, 0.07f, assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), assetManager.get("shop/shop.atlas", TextureAtlas.class));
        gentleman.addOrder(new int[]{0, 13, 14, 15, 15, 14, 16, 16, 13, 13, 0});
        gentleman.addOrder(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1, 0});
        gentleman.addOrder(new int[]{0, 1, 2, 3, 8, 8, 9, 9, 9, 10, 10, 10, 9, 9, 8, 3, 2, 1, 0});
        gentleman.addOrder(new int[]{0, 11, 12, 0});
        gentleman.setBoltPrice(500);
        gentleman.setTransitionOffset(-20);
        Hat gentlemanHat = new Hat(magneto, assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), "gentleman_hat_right", "gentleman_hat_left");
        gentlemanHat.setOffset(new Vector2(-18, -4));
        gentlemanHat.setLeftOffset(new Vector2(50, -4));
        gentleman.setHat(gentlemanHat);
        gentleman.setDisplayName("\"gentleman\"");

        MagnetoSkin king = new MagnetoSkin("king", new int[]{0, 17, 17, 18, 18, 19, 19, 17, 0}, 0.07f, assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), assetManager.get("shop/shop.atlas", TextureAtlas.class));
        king.addOrder(new int[]{0, 13, 14, 15, 15, 14, 16, 16, 13, 13, 0});
        king.addOrder(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1, 0});
        king.addOrder(new int[]{0, 1, 2, 3, 8, 8, 9, 9, 9, 10, 10, 10, 9, 9, 8, 3, 2, 1, 0});
        king.addOrder(new int[]{0, 11, 12, 0});
        king.setBoltPrice(1200);
        king.setTransitionOffset(-14);
        Hat kingHat = new Hat(magneto, assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), "king_hat_right", "king_hat_left");
        kingHat.setOffset(new Vector2(-10, 4));
        kingHat.setLeftOffset(new Vector2(50, 4));
        king.setHat(kingHat);
        king.setDisplayName("\"king in the north!\"");

        MagnetoSkin fruitHat = new MagnetoSkin("fruit_hat", new int[]{0, 17, 17, 18, 18, 19, 19, 17, 0}, 0.07f, assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), assetManager.get("shop/shop.atlas", TextureAtlas.class));
        fruitHat.addOrder(new int[]{0, 13, 14, 15, 15, 14, 16, 16, 13, 13, 0});
        fruitHat.addOrder(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1, 0});
        fruitHat.addOrder(new int[]{0, 1, 2, 3, 8, 8, 9, 9, 9, 10, 10, 10, 9, 9, 8, 3, 2, 1, 0});
        fruitHat.addOrder(new int[]{0, 11, 12, 0});
        fruitHat.setBoltPrice(1800);
        fruitHat.setTransitionOffset(-36);
        Hat fruitHatHat = new Hat(magneto, assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), "fruit_hat_hat_right", "fruit_hat_hat_left");
        fruitHatHat.setOffset(new Vector2(-34, 0));
        fruitHatHat.setLeftOffset(new Vector2(48, 0));
        fruitHat.setHat(fruitHatHat);
        fruitHat.setDisplayName("\"fruit hat\"");

        MagnetoSkin pumpkin = new MagnetoSkin("pumpkin", new int[]{0, 17, 17, 18, 18, 19, 19, 17, 0}, 0.07f, assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), assetManager.get("shop/shop.atlas", TextureAtlas.class));
        pumpkin.addOrder(new int[]{0, 13, 14, 15, 15, 14, 16, 16, 13, 13, 0});
        pumpkin.addOrder(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1, 0});
        pumpkin.addOrder(new int[]{0, 1, 2, 3, 8, 8, 9, 9, 9, 10, 10, 10, 9, 9, 8, 3, 2, 1, 0});
        pumpkin.addOrder(new int[]{0, 11, 12, 0});
        pumpkin.setBoltPrice(2600);
        pumpkin.setTransitionOffset(-12);

        int[] headOrder = new int[]{2, 2, 3, 3, 3, 2, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 2, 2};
        AnimatedHat pumpkinHat = new AnimatedHat(magneto, assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), "pumpkin_hat_right", headOrder);
        pumpkinHat.setOffset(new Vector2(-8, 4));
        pumpkinHat.setLeftOffset(new Vector2(26, 4));
        pumpkin.setHat(pumpkinHat);
        pumpkin.setDisplayName("\"spooky pumpkin\"");
        // Pumpkin shows its animated hat instead of the running animation's head.
        pumpkin.setDrawRunningAnimHead(false);

        // The map is keyed by item ID and its order does not matter. The display order lives in
        // skinsInOrder, ascending by price from 0 to 2600.
        skins.put(fruitHat.getItemID(), fruitHat);
        skins.put(king.getItemID(), king);
        skins.put(gentleman.getItemID(), gentleman);
        skins.put(armyGreen.getItemID(), armyGreen);
        skins.put(vanilla.getItemID(), vanilla);
        skins.put(hardHat.getItemID(), hardHat);
        skins.put(pumpkin.getItemID(), pumpkin);

        skinsInOrder = new ArrayList<MagnetoSkin>();
        skinsInOrder.add(vanilla);
        skinsInOrder.add(hardHat);
        skinsInOrder.add(armyGreen);
        skinsInOrder.add(gentleman);
        skinsInOrder.add(king);
        skinsInOrder.add(fruitHat);
        skinsInOrder.add(pumpkin);

        // remove invalid ownership values from preferences
        for (String key : skins.keySet()) {
            // Each stored ownership must be one of the three ItemOwnership keys. Anything else,
            // including a value that is not a string, is removed so the next loop recomputes it
            // from the bolt balance.
            try {
                if (prefs.contains(key)) {
                    if(prefs.getString(key).equals(ItemOwnership.LOCKED.key) || prefs.getString(key).equals(ItemOwnership.UNLOCKED.key) || prefs.getString(key).equals(ItemOwnership.PURCHASED.key)) {
                        continue;
                    } else {
                        // unknown value, ownership is set again below
                        prefs.remove(key);
                    }
                }
            } catch(ClassCastException ex) {
                // stored value is not a string
                prefs.remove(key);
            }
        }
        prefs.flush();

        // every item is set with ownership status
        for (String key : skins.keySet()) {
            // Missing ownership is derived from the balance. With 300 totalBolts, vanilla (0),
            // hard_hat (100) and army_green (250) become unlocked and the rest locked. Stored
            // values are applied unchanged.
            if (!prefs.contains(key)) {
                if (skins.get(key).getBoltPrice() <= prefs.getLong("totalBolts")) {
                    prefs.putString(key, ItemOwnership.UNLOCKED.key);
                    skins.get(key).setOwnershipState(ItemOwnership.UNLOCKED);
                } else {
                    prefs.putString(key, ItemOwnership.LOCKED.key);
                    skins.get(key).setOwnershipState(ItemOwnership.LOCKED);
                }
                prefs.flush();
            } else {
                skins.get(key).setOwnershipState(Utils.getInstance().getOwnershipFromString(prefs.getString(key)));
            }
        }

        // last used skin is saved
        if (!prefs.contains("selectedSkin")) {
            prefs.putString("selectedSkin", "vanilla");
        }
        prefs.flush();

        // if user removed ads in the adFree screen
        if (!prefs.contains("ad_free")) {
            prefs.putBoolean("ad_free", false);
        }
        prefs.flush();

        // selectedSkin has to be a key of skins; a stored ID outside the map would make get()
        // return null here.
        skins.get(prefs.getString("selectedSkin")).setEquipped(true);

        // The shop needs both the map and the ordered list, so it is created only after ownership
        // is settled.
        shop.create(assetManager.get("shop/shop.atlas", TextureAtlas.class), assetManager, skins, skinsInOrder, game.getPlatformResolver(), this, prefs);
        adFree.create(prefs, assetManager.get("adFree/adFree.atlas", TextureAtlas.class), game.getPlatformResolver(), this);

        // Frame lists are read from indexed atlas regions starting at 1. The counts have to match
        // the atlas, because findRegion returns null for an index it does not contain.
        for (int i = 1; i <= 19; i++) {
            movingBoxImages.add(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("movingBox_tank", i));
        }

        for (int i = 1; i <= 3; i++) {
            stuckBoxImages.add(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("stuckBox", i));
        }

        for (int i = 1; i <= 6; i++) {
            longLeftSteelBeams.add(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("steelBeam_left_long", i));
            longRightSteelBeams.add(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("steelBeam_right_long", i));
        }

        for (int i = 1; i <= 4; i++) {
            shortLeftSteelBeams.add(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("steelBeam_left_short", i));
            shortRightSteelBeams.add(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("steelBeam_right_short", i));
        }

        for (int i = 1; i <= 2; i++) {
            shortLeftPipes.add(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("pipes_left_short", i));
            shortRightPipes.add(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("pipes_right_short", i));
        }

        for (int i = 1; i <= 2; i++) {
            longLeftPipes.add(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("pipes_left_long", i));
            longRightPipes.add(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("pipes_right_long", i));
        }

        for (int i = 1; i <= 16; i++) {
            portalTubeImages.add(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("portalTube_barrel", i));
        }

        advertisingZoneImages.add(new TextureRegion(assetManager.get("obstacles/advertisingZone/advertisingZoneRight.png", Texture.class)));

        gameOver.setStage(new Stage(new StretchViewport(480, 800)));
        gameOver.create(prefs,
                assetManager,
                assetManager.get("gameOver/gameOver.atlas", TextureAtlas.class),
                skinsInOrder,
                game.getPlatformResolver(),
                this);
        Gdx.input.setInputProcessor(gameOver.getStage());

        mainMenu.setStage(new Stage(new StretchViewport(480, 800)));
        mainMenu.create(this, prefs, assetManager.get("mainMenu/mainMenu.atlas", TextureAtlas.class), assetManager);

        Pixmap backgroundPixmap = new Pixmap(480, 800, Pixmap.Format.RGBA8888);
        backgroundPixmap.setColor(new Color(0.58431373f, 0.93725491f, 1, 1));
        backgroundPixmap.fillRectangle(0, 0, 480, 800);
        // Each pixmap is disposed as soon as its texture is built, because the texture keeps its
        // own copy of the pixels.
        solidBackground = new Texture(backgroundPixmap);
        backgroundPixmap.dispose();

        Pixmap smokeScreenPixmap = new Pixmap(480, 800, Pixmap.Format.RGBA8888);
        smokeScreenPixmap.setColor(new Color(Color.BLACK));
        smokeScreenPixmap.fillRectangle(0, 0, 480, 800);
        smokeScreen = new Texture(smokeScreenPixmap);
        smokeScreenPixmap.dispose();

        gradientBackground = assetManager.get("other/sky_gradient.png");
        towerRedBlue = assetManager.get("adFree/adFree.atlas", TextureAtlas.class).findRegion("high_tower_red_blue");
        towerPurple = assetManager.get("adFree/adFree.atlas", TextureAtlas.class).findRegion("high_tower_purple");
        purpleSky = assetManager.get("adFree/adFree.atlas", TextureAtlas.class).findRegion("purple_sky");

        scoreCounter = assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("scoreCounter");
        scoreCounterGreenBolt = assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("boltGreen");
        scoreCounterRedBolt = assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("boltRed");
        scoreCounterRedBackground = assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("scoreCounterRedBackground");
        scoreCounterGreenBackground = assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("scoreCounterGreenBackground");

        adBanner = assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("adBanner");
        adBannerTextJpn = assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("adBanner_text_jpn");
        adBannerTextKor = assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("adBanner_text_kor");
        tutorialTextJpn = assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("tutorial_text_jpn");
        tutorialTextKor = assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("tutorial_text_kor");

        explosion = new Animation<TextureRegion>(0.07f, Utils.getInstance().loadTextures(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), "explosion", 9), Animation.PlayMode.NORMAL);
        // The counter starts horizontally centred with its bottom on the top edge of the view,
        // just off screen; the positioning in updateWorld brings it into view.
        counterPosition = new Vector2(camera.position.x - scoreCounter.getRegionWidth() / 2, camera.position.y + camera.viewportHeight / 2);

        try {
            // Asks the platform to restore earlier purchases; a GdxRuntimeException from the
            // resolver is ignored so world creation continues.
            game.getPlatformResolver().requestPurchaseRestore();
        } catch (GdxRuntimeException e) {
            // do nothing
        }

        loadingStage = new Stage(new StretchViewport(480, 800));
        // The loading overlay is a 13-frame looping animation centred at (240, 400), over a 70%
        // opaque image stretched 50 units past the stage's left and bottom edges.
        AnimatedActor loadingAnim = new AnimatedActor(new AnimationDrawable(new Animation<TextureRegion>(0.1f, Utils.getInstance().loadTextures(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class), "loading", 13), Animation.PlayMode.LOOP), false));
        loadingAnim.setPosition(240 - loadingAnim.getWidth() / 2, 400 - loadingAnim.getHeight() / 2);
        Image smokeScreen = new Image(assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class).findRegion("movingBox_blackDot"));
        smokeScreen.getColor().a = 0.7f;
        smokeScreen.setBounds(-50, -50, loadingStage.getWidth() + 50, loadingStage.getHeight() + 50);
        loadingStage.addActor(smokeScreen);
        loadingStage.addActor(loadingAnim);

        // Hides the overlay and hands input to the stage of the current state, which replaces the
        // game over processor assigned above.
        setLoadingStageVisible(false);
        // A hard reset puts the camera at y 400 and magneto at the start point for the first run.
        resetWorld(true);
    }


    TextureRegion towerRedBlue;
    TextureRegion towerPurple;
    TextureRegion purpleSky;

    public void setRewardForVideo(int reward) {
        // The reward is applied on the next updateWorld rather than here, so the score only
        // changes inside the frame loop.
        videoReward = reward;
    }

    public void advertisementVideoLoaded() {

    }

    public void updateTopBannerHeight(int pixelHeight) {
        // Converts a height in screen pixels, measured from the top, into world units through the
        // 480x800 stage camera. For example, if the point unprojects to y 750, the banner takes 50
        // world units. getTopBannerHeight reads the value under the same lock.
        Vector3 position = dummyStage.getCamera().unproject(new Vector3(0, pixelHeight, 0));
        synchronized(bannerHeightLock) {
            topBannerHeight = 800 - position.y;
        }
    }

    public float getTopBannerHeight() {
        synchronized(bannerHeightLock) {
            return topBannerHeight;
        }
    }

    /**
     * Starts a new run by zeroing the score, the obstacle count and the hit flag. A hard reset
     * puts the camera at y 400 and magneto at (240, 200). A soft reset recentres the camera on
     * magneto's current bottom and passes a null position to magneto.reset. Obstacles are dropped
     * last, so the deque stays empty until startGame fills it.
     */
    public void resetWorld(boolean hardReset) {
        obstaclesGenerated = 0;
        score = 0;
        hitObstacle = false;
        Vector2 newPosition = null;

        if (hardReset) {
            camera.position.y = 400;
            newPosition = new Vector2(MAGNETO_START_X, MAGNETO_START_Y);
        } else {
            resetCamera();
        }
        magneto.reset(newPosition, skins, prefs);
        freeAllPools();
    }

    public void resetWorld() {
        resetWorld(false);
    }

    /**
     * Seeds eight obstacles, each placed by generateObstacleY above the previous one starting from
     * the top of the view; updateWorld then adds one more whenever the highest obstacle comes into
     * view.
     */
    public void startGame() {
        // add obstacles
        for (int i = 0; i < 8; i++) {
            addRandomObstacle();
        }
    }

    @Override
    public void hide() {}

    @Override
    public void pause() {
        // On any platform other than desktop, pausing while the intro is still showing exits the
        // app.
        if (gameState == GameState.LogoIntro && Gdx.app.getType() != Application.ApplicationType.Desktop ) {
            Gdx.app.exit();
        }
    }

    @Override
    public void resume() {}

    @Override
    public void dispose() {
        // Releases the resources this screen owns. The AssetManager disposes every asset it
        // loaded, including the atlases that the skins, obstacles and sub-screens draw from.
        shapeRenderer.dispose();
        batch.dispose();
        backgroundManager.dispose();
        assetManager.dispose();
        counterFont.dispose();
        tutorialFont.dispose();
        greenFont.dispose();
        redFont.dispose();
        font.dispose();
        solidBackground.dispose();
        smokeScreen.dispose();
        // Every sub-screen holds its own stages, whatever the current state.
        logoIntro.dispose();
        mainMenu.dispose();
        gameOver.dispose();
        shop.dispose();
        adFree.dispose();
        obstacles.clear();
        cartsL1.clear();
        cartsL2.clear();
    }

    private void updateWorld() {
        // deltaTime stays 0 while the tutorial waits for a tap or the game is paused. That freezes
        // movement, obstacles and the sub-screen updates that receive it.
        float deltaTime = 0;
        if (isFirstRun()) {
            if (Gdx.input.justTouched()) {
                // The first tap clears the firstTime preference and ends the tutorial; the world
                // stays frozen for the rest of this frame.
                prefs.putBoolean("firstTime", false);
                prefs.flush();
                firstTimeRun = prefs.getBoolean("firstTime");
            }
        } else {
            if (!isGamePaused()) {
                // The frame delta comes from Gdx.graphics rather than from render's argument.
                deltaTime = Gdx.graphics.getDeltaTime();
            }
        }


        // Runs once per completed fetch. Keys starting with spawn are stored as booleans and every
        // other key as a long; the params are saved and the fetched flag is cleared so the copy is
        // not repeated.
        if (game.myRequestHandler != null && game.myRequestHandler.isFetched()) {
            Set<String> paramsToFetch = game.myRequestHandler.getAllKeys();
            // grab params and store them in Params class
            for (String param : paramsToFetch) {
                if (param.startsWith("spawn")) {
                    GameParams.getInstance().put(param, game.myRequestHandler.getRemoteConfigBoolean(param));
                } else {
                    GameParams.getInstance().put(param, game.myRequestHandler.getRemoteConfigLong(param));
                }
            }
            GameParams.getInstance().saveToFile();
            game.myRequestHandler.setFetched(false);
        }
        //FirstTimeRun is special case, there magneto is standing still
        // Also, magneto frozen in place while intro is running
        if (gameState != GameState.LogoIntro) {
            magneto.move(deltaTime);
        }

        // The camera keeps magneto's bottom 200 units below its centre. With an 800 high view,
        // that is 200 units above the bottom edge.
        camera.position.y = magneto.getBottom() + 200;

        // Only magneto's vertical speed reaches the background, because the x component is scaled
        // to 0.
        backgroundManager.update(camera, deltaTime, magneto.getVelocity().cpy().scl(0.0f, 1f));

       if(gameState == GameState.Running) {
            // Needs at least one obstacle already queued, which startGame provides. When the
            // highest obstacle's y is at or below the top edge of the view, one more is placed
            // above it, at most one per frame.
            if (!obstacles.isEmpty()) {
                Obstacle lastObstacle = obstacles.peekLast();
                if (lastObstacle.position.y <= camera.position.y + camera.viewportHeight / 2f) {
                    addRandomObstacle();
                }
            }
        }

        // At most one obstacle, the lowest, is recycled per frame; see removeObstacle.
        removeObstacle();
        countScore();
        if (videoReward > 0) {
            score += videoReward;
            videoReward = 0;
        }

        // Each obstacle updates first. Stuck boxes whose top is below camera centre + 200 get
        // stickToGround(), moving obstacles advance, and magneto reacts to each obstacle through
        // checkObstacle.
        for (Obstacle obstacle : obstacles) {
            obstacle.update(deltaTime, magneto);
            if (obstacle instanceof StuckBox && obstacle.getTop() < camera.position.y + 200) {
                ((StuckBox) obstacle).stickToGround();
            }
            if (obstacle instanceof MovingObstacle) {
                ((MovingObstacle) obstacle).move(deltaTime);
            }
            magneto.checkObstacle(obstacle);
        }

        // The OR keeps the flag set on later frames even when hitCheck no longer reports a
        // collision.
        hitObstacle |= hitCheck();
        if (hitObstacle) {
            // The switch to GameOver happens 0.5 s into the explosion, and at most once per death
            // because gameState is compared first.
            if(gameState != GameState.GameOver && magneto.getExplosionTime() >= 0.5f) {
                gameState = GameState.GameOver;
                gameOver.resetLogoPhase();
            }
            // When the explosion ends, the run is banked: score is added to totalBolts (90 bolts
            // plus a score of 15 stores 105), the high score is raised if beaten, and ownership is
            // refreshed against the new balance. Clearing hitObstacle first makes this run once.
            if (magneto.hasExplosionAnimationFinished()) {
                hitObstacle = false;
                // Added score to users treasure
                prefs.putLong("totalBolts", prefs.getLong("totalBolts") + score);
                if (score > prefs.getInteger("highScore")) {
                    prefs.putInteger("highScore", score);
                }
                prefs.flush();
                // update skin ownership
                for (MagnetoSkin skin : skinsInOrder) {
                    skin.updateOwnershipStatus(prefs);
                }
                shop.updatePlatforms();
                freeAllPools();
                Gdx.input.setInputProcessor(gameOver.getStage());
            }
        }

        // One of these four sub-screens is updated per frame, chosen by gameState; Running and
        // LogoIntro update none of them here.
        if (gameState == GameState.Start) {
            mainMenu.update(this, deltaTime);
        }

        if (gameState == GameState.GameOver) {
            gameOver.update(this, deltaTime);
        }

        if (gameState == GameState.Shop) {
            shop.update(this, deltaTime);
        }

        if (gameState == GameState.AdFree) {
            adFree.update(this, deltaTime);
        }

        if(isLoadingStageVisible()) {
            loadingStage.act();
        }

        // During a run the counter can only move up. Whenever it falls below its slot under the
        // top of the view, it is snapped to that slot; without ad_free the slot is lowered by a
        // further 22 plus the banner height. After the menu, the counter stays put until the
        // climbing camera brings the slot up to it.
        if(gameState == GameState.Running) {
            if (prefs.getBoolean("ad_free")) {
                if (counterPosition.y <= camera.position.y + camera.viewportHeight / 2 - scoreCounter.getRegionHeight()) {
                    counterPosition.y = camera.position.y + camera.viewportHeight / 2 - scoreCounter.getRegionHeight();
                }
            } else {
                if (counterPosition.y <= camera.position.y + camera.viewportHeight / 2 - scoreCounter.getRegionHeight() - 22 - getTopBannerHeight()) {
                    counterPosition.y = camera.position.y + camera.viewportHeight / 2 - scoreCounter.getRegionHeight() - 22 - getTopBannerHeight();
                }
            }
        } else {
            // Outside a run the counter rises at magneto's vertical speed plus 200 units/s and
            // stops at the top edge of the view, just off screen. With magneto standing still at
            // 60 fps, that is about 3.3 units per frame.
            counterPosition.mulAdd(new Vector2(0, magneto.getVelocity().y + 200), deltaTime);
            if (counterPosition.y >= camera.position.y + camera.viewportHeight / 2) {
                counterPosition.y = camera.position.y + camera.viewportHeight / 2;
            }
        }

        // Only the first advertising zone in the deque is examined; the break after it leaves
        // later zones untouched.
        for (Obstacle obstacle : obstacles) {
            if (obstacle instanceof AdvertisingZone) {
                if (getShowErrorTv() && !((AdvertisingZone) obstacle).getWasRewarded() && !prefs.getBoolean("ad_free"))
                {
                    ((AdvertisingZone) obstacle).showErrorTv();
                }
                break;
            }
        }
    }

    private float getLeftGround() {
        // Inner edge of the left wall, which equals its region width; a 40 px wall gives 40.
        return backgroundManager.get("wallLeft").getPrimary().getRegionWidth();
    }

    private float getRightGround() {
        // Inner edge of the right wall; with a 480 wide view and a 40 px wall it is 440.
        return camera.viewportWidth - backgroundManager.get("wallRight").getPrimary().getRegionWidth();
    }

    /**
     * Draws the world back to front in one SpriteBatch pass. The active sub-screen stage, the
     * loading overlay and, on desktop, hit-box outlines are then drawn over it.
     */
    private void drawWorld() {
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        shapeRenderer.setProjectionMatrix(camera.combined);
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        batch.begin();

        // A 48000 by 80000 sky-coloured rectangle centred on the camera, so it fills the view far
        // beyond the 480x800 frame.
        batch.draw(solidBackground, camera.position.x - 500 * 48, camera.position.y - 1000 * 40, 1000 * 48, 2000 * 40);
        // The gradient is drawn with 1 minus the alpha that adFree.setTowerAlpha returns. The
        // colour is reset to opaque white afterwards so later draws are not tinted.
        batch.setColor(1, 1, 1, 1 - adFree.setTowerAlpha(adFree.zoomTime, 7));
        batch.draw(gradientBackground, camera.position.x - gradientBackground.getWidth() / 2, camera.position.y - gradientBackground.getHeight() / 2);
        batch.setColor(1, 1, 1, 1);

        // Parallax layers 1 to 7 are drawn in order, then the wall fill strips and the walls over
        // them.
        backgroundManager.get("backL1").draw(batch);
        backgroundManager.get("backL2").draw(batch);
        backgroundManager.get("backL3Left").draw(batch);
        backgroundManager.get("backL3Right").draw(batch);
        backgroundManager.get("backL4Left").draw(batch);
        backgroundManager.get("backL4Right").draw(batch);
        backgroundManager.get("backL5Left").draw(batch);
        backgroundManager.get("backL5Right").draw(batch);
        backgroundManager.get("backL6Left").draw(batch);
        backgroundManager.get("backL6Right").draw(batch);
        backgroundManager.get("backL7Left").draw(batch);
        backgroundManager.get("backL7Right").draw(batch);

        backgroundManager.get("wallFixRight").draw(batch);
        backgroundManager.get("wallFixLeft").draw(batch);
        backgroundManager.get("wallLeft").draw(batch);
        backgroundManager.get("wallRight").draw(batch);

        //draw advertising zone obstacles
        for (Obstacle obstacle : obstacles) {
            if (obstacle instanceof AdvertisingZone) {
                obstacle.draw(batch, shapeRenderer);
            }
        }

        // Advertising zones are drawn behind magneto and every other obstacle in front of it;
        // splitting the two loops keeps that layering.
        magneto.draw(batch);
        //draw all obstacles
        for (Obstacle obstacle : obstacles) {
            if(!(obstacle instanceof AdvertisingZone)) {
                obstacle.draw(batch, shapeRenderer);
            }
        }

        // The foreground pipes are drawn over magneto and the obstacles.
        backgroundManager.get("pipeLeft").draw(batch);
        backgroundManager.get("pipeRight").draw(batch);


        // The counter is hidden in the AdFree and LogoIntro states.
        if (gameState != GameState.AdFree && gameState != GameState.LogoIntro) {
            batch.draw(scoreCounter, counterPosition.x, counterPosition.y);

            String s = score + "";
            // Inserts a comma before each group of three digits counted from the right: 1234567
            // becomes 1,234,567, while 999 is unchanged. The lookbehind skips digits that follow a
            // decimal point.
            s = s.replaceAll("(?<!\\.\\d{0,6})\\d+?(?=(?:\\d{3})+(?:\\D|$))", "$0,");
            scoreGL.setText(redFont, s);

            // The counter is styled red while the run is below the stored high score and green
            // once it equals or beats it. The number is right-aligned by subtracting its measured
            // width, so its right edge sits at counter x + 222.
            if (score < prefs.getInteger("highScore")) {
                batch.draw(scoreCounterRedBackground, counterPosition.x + 56 + 14, counterPosition.y + 24 + 22);
                redFont.draw(batch, scoreGL, (counterPosition.x + 209 - scoreGL.width - 1 + 14), (counterPosition.y + 24 + 22 + scoreGL.height - 3));
                batch.draw(scoreCounterRedBolt, counterPosition.x + 217 + 14, counterPosition.y + 27 + 22);
            } else {
                batch.draw(scoreCounterGreenBackground, counterPosition.x + 56 + 14, counterPosition.y + 24 + 22);
                greenFont.draw(batch, scoreGL, (counterPosition.x + 209 - scoreGL.width - 1 + 14), (counterPosition.y + 24 + 22 + scoreGL.height - 3));
                batch.draw(scoreCounterGreenBolt, counterPosition.x + 217 + 14, counterPosition.y + 27 + 22);
            }

            // The banner is drawn only during a run without ad_free, just below the banner height.
            // Japanese and Korean add a text image at x 298; other languages get the banner image
            // alone.
            if (gameState == GameState.Running && !prefs.getBoolean("ad_free")) {
                batch.draw(adBanner, 0, camera.position.y + camera.viewportHeight / 2 - getTopBannerHeight() - 22);
                if (prefs.getString("language").equals("jpn")) {
                    batch.draw(adBannerTextJpn, ADBANNER_TEXT_NOENG_X, camera.position.y + camera.viewportHeight / 2 - getTopBannerHeight() - 22);
                } else if (prefs.getString("language").equals("kor")) {
                    batch.draw(adBannerTextKor, ADBANNER_TEXT_NOENG_X, camera.position.y + camera.viewportHeight / 2 - getTopBannerHeight() - 22);
                }
            }
        }

        // The sky and tower images are drawn 48 times their region size, with alpha from
        // adFree.setTowerAlpha and vertical offset from adFree.calculateY, both driven by
        // adFree.zoomTime.
        final int SCALE = 48;
        batch.setColor(1, 1, 1, adFree.setTowerAlpha(adFree.zoomTime - 0.3f));

        batch.setColor(1, 1, 1, adFree.setTowerAlpha(adFree.zoomTime - 0.5f));
        // purpleSky is scaled by 48 * 10 / 6 = 80 in integer arithmetic and centred on the camera.
        // A 100 px wide region becomes 8000 wide with its left edge 4000 left of the camera.
        batch.draw(purpleSky, camera.position.x - (purpleSky.getRegionWidth()/2) * SCALE * 10/6, camera.position.y - (purpleSky.getRegionHeight()/2) * SCALE * 10/6, purpleSky.getRegionWidth() * SCALE * 10/6, purpleSky.getRegionHeight() * SCALE * 10/6);

        batch.setColor(1, 1, 1, adFree.setTowerAlpha(adFree.zoomTime));
        // Both towers use towerRedBlue's size and the same position, so the purple tower covers
        // the red-blue one and the two differ only in alpha.
        batch.draw(towerRedBlue, camera.position.x - camera.viewportWidth / 2 - 100 * SCALE, camera.position.y - camera.viewportHeight/2 - 700 * SCALE + adFree.calculateY(adFree.zoomTime, 40000f), towerRedBlue.getRegionWidth() * SCALE, towerRedBlue.getRegionHeight() * SCALE);
        batch.setColor(1, 1, 1, adFree.setTowerAlpha(adFree.zoomTime - 0.5f));
        batch.draw(towerPurple, camera.position.x - camera.viewportWidth / 2 - 100 * SCALE, camera.position.y - camera.viewportHeight/2 - 700 * SCALE + adFree.calculateY(adFree.zoomTime, 40000f), towerRedBlue.getRegionWidth() * SCALE, towerRedBlue.getRegionHeight() * SCALE);
        batch.setColor(1, 1, 1, 1);

        // Tutorial overlay: a 30% black screen exactly covering the 480x800 view, then the
        // Japanese or Korean text image centred on the camera. Other languages get the English
        // text, centred using the GlyphLayout measured just before.
        if (isFirstRun()) {
            batch.setColor(1, 1, 1, 0.3f);
            batch.draw(smokeScreen, 0, camera.position.y - 400);
            batch.setColor(1, 1, 1, 1);

            scoreGL.setText(tutorialFont, "Tap anywhere\nto change polarity\nof magneto");
            if (prefs.getString("language").equals("jpn")) {
                batch.draw(tutorialTextJpn, camera.position.x - tutorialTextJpn.getRegionWidth() / 2, camera.position.y - tutorialTextJpn.getRegionHeight() / 2);
            } else if (prefs.getString("language").equals("kor")) {
                batch.draw(tutorialTextKor, camera.position.x - tutorialTextKor.getRegionWidth() / 2, camera.position.y - tutorialTextKor.getRegionHeight() / 2);
            } else {
                tutorialFont.draw(batch, "Tap anywhere\nto change polarity\nof magneto", camera.position.x - scoreGL.width / 2f, camera.position.y - scoreGL.height / 2f, scoreGL.width, 1, true);
            }
        }
        // The batch is ended before the stages draw over it with their own batches.
        batch.end();

        if (gameState == GameState.Start) {
            mainMenu.draw(this);
        }
        if (gameState == GameState.GameOver) {
            gameOver.draw(this);
        }
        if (gameState == GameState.Shop) {
            shop.draw(this);
        }
        if (gameState == GameState.AdFree) {
            adFree.draw(this);
        }
        if(loadingStageVisible) {
            loadingStage.draw();
        }

        // Desktop builds outline hit boxes. Magneto's box and marked obstacles are red, side boxes
        // and each zone's advertisement box blue, stuck boxes yellow, right-facing solid obstacles
        // cyan, and obstacles in the final branch green.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.setColor(1, 0, 0, 1);
            shapeRenderer.rect(magneto.hitBox.x, magneto.hitBox.y, magneto.hitBox.width, magneto.hitBox.height);

            shapeRenderer.setColor(0, 0, 1, 1);
            shapeRenderer.rect(magneto.leftHitBox.x, magneto.leftHitBox.y, magneto.leftHitBox.width, magneto.leftHitBox.height);

            shapeRenderer.setColor(0, 0, 1, 1);
            shapeRenderer.rect(magneto.rightHitBox.x, magneto.rightHitBox.y, magneto.rightHitBox.width, magneto.rightHitBox.height);

            for (Obstacle o : obstacles) {
                if (o instanceof AdvertisingZone) {
                    AdvertisingZone zone = (AdvertisingZone) o;
                    shapeRenderer.setColor(0, 0, 1, 1);
                    shapeRenderer.rect(zone.advertisementHitBox.x, zone.advertisementHitBox.y, zone.advertisementHitBox.width, zone.advertisementHitBox.height);
                }
                if (o.isMarked()) {
                    shapeRenderer.setColor(1, 0, 0, 1);
                } else if (o instanceof StuckBox) {
                    shapeRenderer.setColor(1, 1, 0, 1);
                } else if (o instanceof SolidObstacle) {
                    SolidObstacle sp = (SolidObstacle) o;
                    if (sp.orientation == Magneto.Orientation.Right) {
                        shapeRenderer.setColor(0, 1, 1, 1);
                    }
                } else {
                    shapeRenderer.setColor(0, 1, 0, 1);
                }
                shapeRenderer.rect(o.hitBox.x, o.hitBox.y, o.hitBox.width, o.hitBox.height);
                if (o instanceof MovingBox) {
                    shapeRenderer.setColor(0, 0, 0, 1);
                }
            }
            shapeRenderer.end();
        }
    }

    /**
     * Places a new obstacle a random gap above the top of the current tail, or above the top edge
     * of the view when the deque is empty. For example, a tail at y 1000 that is 100 high, with
     * gaps 200 to 300, gives 1300 to 1400.
     */
    private float generateObstacleY(int minGap, int maxGap) {
        float y = camera.position.y + camera.viewportHeight / 2;
        Obstacle last = obstacles.peekLast();
        if (last != null) {
            y = last.position.y + last.getHeight();
        }
        return y + getRandomValue(minGap, maxGap);
    }

    private float generateObstacleY(int distance) {
        return generateObstacleY(distance, distance);
    }

    private float generateObstacleX(Magneto.Orientation orientation) {
        // Left orientation maps to the inner edge of the left wall and Right to the inner edge of
        // the right wall.
        return orientation == Magneto.Orientation.Left ? backgroundManager.get("wallLeft").getPrimary().getRegionWidth() :
                camera.viewportWidth - backgroundManager.get("wallRight").getPrimary().getRegionWidth();
    }

    private float generateObstacleX() {
        // Picks either wall with equal chance, using a new Random on each call.
        return (new Random().nextBoolean()) ? generateObstacleX(Magneto.Orientation.Left) : generateObstacleX(Magneto.Orientation.Right);
    }

    /**
     * Obtains an instance from the given pool, which may create one. Solid obstacles keep the x
     * their constructor derived from their orientation, while others get a random wall edge. The
     * obstacle is appended at the tail, keeping the ascending-y order.
     */
    public Obstacle addObstacle(Pool source, int minGap, int maxGap) {
        Obstacle obstacle = (Obstacle) source.obtain();
        float x = (obstacle instanceof SolidObstacle ? obstacle.getLeft() : generateObstacleX());
        obstacle.setPosition(x, generateObstacleY(minGap, maxGap));
        obstacle.setExplosion(explosion, explosionSound);
        obstacles.add(obstacle);
        return obstacle;
    }

    /**
     * Candidate kinds come from the enabled spawn flags. Pipes and steel beams both draw from
     * solidObstaclePool, whose newObject picks the exact piece. When a zone is due, it replaces
     * the rolled obstacle for this call.
     */
    public void addRandomObstacle() {

        ArrayList<Integer> dices = new ArrayList<Integer>();
        if (GameParams.getInstance().getBoolean("spawn_moving_box")) {
            dices.add(1);
        }
        if (GameParams.getInstance().getBoolean("spawn_stuck_box")) {
            dices.add(2);
        }
        if (GameParams.getInstance().getBoolean("spawn_pipe")) {
            dices.add(3);
        }
        if (GameParams.getInstance().getBoolean("spawn_steel_beam")) {
            dices.add(4);
        }
        if (GameParams.getInstance().getBoolean("spawn_portal_tube")) {
            dices.add(5);
        }

        // At least one of these five flags has to be on, otherwise the list is empty and there is
        // nothing to pick. With all five enabled, a solid obstacle is rolled two times in five
        // before any advertising zone takes over.
        int dice = dices.get(getRandomValue(0, dices.size() - 1));

        if (addAdvertisingZone()) {
            // obstacle added
        } else {
            switch (dice) {
                case 1:
                    addObstacle(movingBoxPool, GameParams.getInstance().getInt("moving_box_min_gap"),
                            GameParams.getInstance().getInt("moving_box_max_gap"));
                    break;
                case 2:
                    addObstacle(stuckBoxPool, GameParams.getInstance().getInt("stuck_box_min_gap"),
                            GameParams.getInstance().getInt("stuck_box_max_gap"));
                    break;
                case 3:
                    addObstacle(solidObstaclePool, GameParams.getInstance().getInt("solid_obstacle_min_gap"),
                            GameParams.getInstance().getInt("solid_obstacle_max_gap"));
                    break;
                case 4:
                    addObstacle(solidObstaclePool, GameParams.getInstance().getInt("solid_obstacle_min_gap"),
                            GameParams.getInstance().getInt("solid_obstacle_max_gap"));
                    break;
                case 5:
                    addObstacle(portalTubePool, GameParams.getInstance().getInt("portal_tube_min_gap"),
                            GameParams.getInstance().getInt("portal_tube_max_gap"));
                    break;
                default:
                    break;
            }
        }
        // Counted even when an advertising zone was placed instead, so the spacing in
        // addAdvertisingZone counts every call.
        obstaclesGenerated++;
    }

    public boolean addAdvertisingZone() {
        boolean retValue = false;
         // Zones need spawn_advertising_zone plus either a loaded video or ad_free. They are
         // considered only when obstaclesGenerated is a positive multiple of
         // advertising_zone_spawn_rate, which must not be 0, and then appear with chance 1 in
         // advertising_zone_dice_sides. With rate 10 and 4 sides, the 11th, 21st and later such
         // calls each have a 25% chance.
         if (GameParams.getInstance().getBoolean("spawn_advertising_zone") && (getVideoLoaded() || prefs.getBoolean("ad_free"))) {
            if (obstaclesGenerated % GameParams.getInstance().getInt("advertising_zone_spawn_rate") == 0
                    && obstaclesGenerated > 0) {
                int dice = getRandomValue(1, GameParams.getInstance().getInt("advertising_zone_dice_sides"));
                if (dice == 1) {
                    // A zone is placed exactly 200 units above the tail.
                    addObstacle(advertisingPool, 200, 200);
                    retValue = true;
                }
            }
        }
        return retValue;
    }

    /* @returns if obstacle was removed or not */
    public boolean removeObstacle() {
        // Only the head is checked, so at most one obstacle goes per call. It is removed once its
        // top is more than a full view height below the camera centre: with camera y 2000 and an
        // 800 high view, the limit is 1200, so an obstacle at 1000 that is 150 high (top 1150) is
        // freed to the pool of its type.
        if (!obstacles.isEmpty()) {
            Obstacle obstacle = obstacles.peekFirst();
            if ((camera.position.y - camera.viewportHeight) > (obstacle.position.y + obstacle.getHeight())) {
                if (obstacle instanceof PortalTube) {
                    portalTubePool.free((PortalTube) obstacle);
                } else if (obstacle instanceof StuckBox) {
                    stuckBoxPool.free((StuckBox) obstacle);
                } else if (obstacle instanceof MovingBox) {
                    movingBoxPool.free((MovingBox) obstacle);
                } else if (obstacle instanceof AdvertisingZone) {
                    advertisingPool.free((AdvertisingZone) obstacle);
                } else if (obstacle instanceof SolidObstacle) {
                    solidObstaclePool.free((SolidObstacle) obstacle);
                }

                obstacles.pollFirst();
                return true;
            }
        }
        return false;
    }

    public void addCart(Deque<Cart> collection, String layer, float offset, String cartLayer, float velocityY) {
        // Builds a cart on the left or right track with equal chance, offset vertically from the
        // previous cart in the collection, or from 0 when it is empty. Each call loads new cart
        // and rail textures from newBackground/<layer>/.
        float x = backgroundManager.get("backL4Left").getPrimary().getRegionWidth() - 64;
        Vector2 velocity = new Vector2(0, velocityY);

        TextureRegion image = new TextureRegion(new Texture(Gdx.files.internal("newBackground/" + layer + "/cart1.png")));
        Texture rail = new Texture(Gdx.files.internal("newBackground/" + layer + "/rail1.png"));
        boolean isRight = new Random().nextBoolean();
        if (isRight) {
            x = camera.viewportWidth - backgroundManager.get("backL4Right").getPrimary().getRegionWidth() + backgroundManager.get("wallRight").getPrimary().getRegionWidth() - image.getRegionWidth();
        }

        Cart last = collection.peekLast();
        float y = 0f;
        if (last != null) {
            y = last.position.y;
        }

        y += offset;

        List<TextureRegion> carts = new ArrayList<TextureRegion>();
        carts.add(image);
        Cart cart = new Cart(carts, rail, backgroundManager.get("backL4Left").getPrimary().getRegionWidth() - backgroundManager.get("wallLeft").getPrimary().getRegionWidth(),
                camera.viewportWidth - backgroundManager.get("backL4Right").getPrimary().getRegionWidth() + backgroundManager.get("wallRight").getPrimary().getRegionWidth(), velocity, cartLayer);

        cart.setPosition(x, y);
        collection.addLast(cart);
    }

    /* @returns if cart was removed or not */
    public boolean removeCart(Deque<Cart> collection) {
        Cart cart = collection.peekFirst();
        boolean removedAtLeastOne = false;
        // Drops every leading cart whose top is below the bottom edge of the view. isEmpty is
        // tested first, so the null that peekFirst gives on an empty deque is never dereferenced.
        while (!collection.isEmpty() && camera.position.y - (camera.viewportHeight / 2f) > (cart.position.y + cart.image.getRegionHeight())) {
            collection.pollFirst();
            cart = collection.peekFirst();
            removedAtLeastOne = true;
        }
        return removedAtLeastOne;
    }

    public boolean hitCheck() {
        // With Left orientation, crossing the right wall's inner edge explodes magneto; with
        // Right, crossing the left one does. The obstacle loop stops at the first overlap with a
        // non-zone obstacle, which explodes both. A zone overlap never counts as a hit; it drives
        // the video, pause and reward instead.
        boolean hit = false;
        if (magneto.getOrientation() == Magneto.Orientation.Left) { // right
            if (magneto.getRight() > getRightGround()) {
                hit = true;
                magneto.explode();
            }
        }
        if (magneto.getOrientation() == Magneto.Orientation.Right) { // left
            if (magneto.getLeft() < getLeftGround()) {
                hit = true;
                magneto.explode();
            }
        }
        for (Obstacle o : obstacles) {
            // if there is a collision
            if (magneto.hitBox.overlaps(o.hitBox ) && !(o instanceof AdvertisingZone)) {
                hit = true;
                o.explode();
                magneto.explode();
                break;
            } else if (o instanceof AdvertisingZone) {
                AdvertisingZone zoneObstacle = (AdvertisingZone)o;
                if(magneto.hitBox.overlaps(zoneObstacle.advertisementHitBox) && (game.myRequestHandler != null)) {
                    // the video is shown once the camera has zoomed in far enough
                    if (camera.zoom <= zoneObstacle.MIN_ZOOM && !zoneObstacle.advertisementHasPlayed()) {
                        // Marking the zone as played means the video is requested once per zone.
                        // With ad_free the zone is marked without pausing or showing anything.
                        zoneObstacle.setAdvertisementPlayed();
                        if (!prefs.getBoolean("ad_free")) {
                            setGamePaused(true);
                            game.myRequestHandler.showVideo();
                        }
                    }

                    // Unpauses when the video was closed or when no video is loaded, and clears
                    // the closed flag so it is consumed once.
                    if ((getVideoClosed()) || !getVideoLoaded()) {
                        setGamePaused(false);
                        setVideoClosed(false);
                    }

                    // without ad-free the camera zooms in, otherwise the reward is given directly
                    if (!prefs.getBoolean("ad_free")) {
                        zoneObstacle.zoomCamera(camera, (int) camera.position.y, GameParams.getInstance().getInt("speed"));
                    } else {
                        if(!zoneObstacle.getWasRewarded()) {
                            // Players with ad_free get 20 points once per zone, guarded by
                            // wasRewarded.
                            score += 20;
                            zoneObstacle.setWasRewarded(true);
                        }
                    }
                }
            }
        }
        return hit;
    }

    public void countScore() {
        // A non-zone obstacle scores 1 on the first frame magneto's hit box y is above the
        // obstacle's, and scores nothing after magneto has exploded; the counted flag stops
        // repeats.
        for (Obstacle o : obstacles) {
            if (!(o instanceof AdvertisingZone)) {
                if (!o.counted && magneto.hitBox.y > o.hitBox.y && !magneto.hasExploded()) {
                    score++;
                    o.counted = true;
                }
            }
        }
    }

    public int getRandomValue(int min, int max) {
        // Inclusive on both ends: (1, 8) calls nextInt(8) and adds 1, giving 1 to 8. max must not
        // be below min.
        return random.nextInt(max - min + 1) + min;
    }

    public boolean isFirstRun() {
        // The tutorial applies only during a run, while firstTimeRun is set and magneto's state
        // time has reached 2 s, so magneto moves briefly before the world freezes.
        return (gameState == GameState.Running && firstTimeRun && magneto.getStateTime() >= 2);
    }

    public void setLoadingStageVisible(boolean isVisible) {
        // Showing the overlay routes all input to it. Hiding it returns input to the current
        // state's stage, with Running and the default branch both using the main menu stage.
        if(isVisible) {
            Gdx.input.setInputProcessor(loadingStage);
        } else {
            switch (gameState) {
                case LogoIntro:
                    Gdx.input.setInputProcessor(logoIntro.getStage());
                    break;
                case Start:
                    Gdx.input.setInputProcessor(mainMenu.getStage());
                    break;
                case AdFree:
                    Gdx.input.setInputProcessor(adFree.getStage());
                    break;
                case Shop:
                    Gdx.input.setInputProcessor(shop.getStage());
                    break;
                case GameOver:
                    Gdx.input.setInputProcessor(gameOver.getStage());
                    break;
                case Running:
                    Gdx.input.setInputProcessor(mainMenu.getStage());
                    break;
                default:
                    Gdx.input.setInputProcessor(mainMenu.getStage());
                    break;
            }
        }
        loadingStageVisible = isVisible;
    }

    public boolean isLoadingStageVisible() {
        return loadingStageVisible;
    }

    public void freeAllPools() {
        // Pool.clear discards only idle instances. Obstacles in use are not returned to their
        // pools but dropped with the deque, so later obtain calls build new ones through
        // newObject.
        movingBoxPool.clear();
        stuckBoxPool.clear();
        solidObstaclePool.clear();
        portalTubePool.clear();
        advertisingPool.clear();
        obstacles.clear();
    }

    public void screenShake(int horizontalOffset, int verticalOffset) {
        if (gameState != GameState.Running) {
            // The first call of a new shake stores the amplitude. Each later call ignores its
            // arguments and uses that amplitude, which shrinks by 2 per call. Starting at 10, the
            // steps are 10, 8, 6, 4, 2, and the call at 2 recenters the camera. horizontalOffset
            // bounds the x jitter and verticalOffset bounds the y jitter.
            if (newShake) {
                shakeAmplitude = horizontalOffset;
                newShake = false;
            } else {
                horizontalOffset = shakeAmplitude;
                verticalOffset = shakeAmplitude;
            }

            // The jitter points back toward the centre. Past the band on one side, a random step
            // toward the other side is chosen; inside the band, the previous step on that axis is
            // reused. The vertical centre is the follow position, magneto bottom + 200.
            if (camera.position.x > (camera.viewportWidth / 2) + horizontalOffset) {
                screenShakeVector.x = getRandomValue(-horizontalOffset, -1);
            } else if (camera.position.x < (camera.viewportWidth / 2) - horizontalOffset) {
                screenShakeVector.x = getRandomValue(1, horizontalOffset);
            }

            if (camera.position.y > (magneto.getBottom() + 200) + verticalOffset) {
                screenShakeVector.y = getRandomValue(-verticalOffset, -1);
            } else if (camera.position.y < (magneto.getBottom() + 200) - verticalOffset) {
                screenShakeVector.y = getRandomValue(1, verticalOffset);
            }

            camera.position.add(screenShakeVector.x, screenShakeVector.y, 0);
            if (shakeAmplitude > 2) {
                shakeAmplitude -= 2;
            } else {
                screenShakeVector.set(0, 0);
                resetCamera();
            }
            // The menu and logo stage cameras follow the shaken camera. At rest their y is 400,
            // the centre of their 800 high stages, and they move by the same shake offset.
            mainMenu.stage.getViewport().getCamera().position.set(camera.position.x,
                    camera.position.y - magneto.getBottom() + 200, camera.position.z);
            logoIntro.stage.getViewport().getCamera().position.set(camera.position.x,
                    camera.position.y - magneto.getBottom() + 200, camera.position.z);
        }
    }

    public void resetCamera() {
        // Follows the same rule as updateWorld: horizontal centre 240, and y equal to magneto's
        // bottom + 200.
        camera.position.set(camera.viewportWidth / 2, magneto.getBottom() + 200, 0);
    }

    public void setGamePaused(boolean isPaused) {
        // Pausing only zeroes deltaTime in updateWorld; drawing, hitCheck and the other per-frame
        // steps still run.
        this.isPaused = isPaused;
    }

    public boolean isGamePaused() {
        return isPaused;
    }

    public void updateLanguage(Preferences prefs) {
        // Pushes the language preference to every sub-screen; render calls this once right after
        // createWorld.
        mainMenu.updateLanguage(prefs);
        logoIntro.updateLanguage(prefs);
        shop.updateLanguage(prefs);
        adFree.updateLanguage(prefs);
        gameOver.updateLanguage(prefs);
    }
}
