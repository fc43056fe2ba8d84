/*
 * Runs the shop screen: a scroll pane of skin platforms joined by a tube, a top board with a bolt
 * counter and back button, and falling bolt images that feed the tube. create builds every actor
 * once, and reset must run on each entry before update and draw, because it sets prevGameState,
 * the input processor, the start positions and the scroll target. Each frame, update slides the
 * panels in while gameState is Shop. It counts tempScore from the previous visit's total toward
 * the current one, and tempScore drives the counter text, each platform's fluid, the lock
 * explosions and the tube fill height. Choosing back sets gameState to prevGameState, which slides
 * the panels out and then hands control to the main menu or the game-over HUD.
 */
package com.project.magneto;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Shop {
    /**
     * All positions in this class are in this 480x800 virtual space; create disposes this stage
     * and installs a fresh one.
     */
    Stage stage = new Stage(new StretchViewport(480, 800));
    Button back;
    Button.ButtonStyle backStyle;
    ScrollPane scrollPane;
    HashMap<String, MagnetoSkin> skins;
    ArrayList<SkinPlatform> platforms;
    Table table;
    Image tubeStart, tubeEnd, boltsInTube;
    ArrayList<Image> boltsInTubeArray;
    ArrayList<Bolt> bolts;
    /**
     * While gameState is Shop, update slides the panels in; any other value slides them out and is
     * then passed to GameScreen.
     */
    GameScreen.GameState prevGameState, gameState = GameScreen.GameState.Shop;
    /**
     * backPressed makes the hardware back key trigger goBack only once until reset clears it.
     */
    boolean scrolledToBottom, backPressed;
    /**
     * Slide animation state: each frame the velocity gains a fixed step, and the position then
     * advances by velocity times dt.
     */
    Vector2 scrollPanePosition, scrollPaneVelocity, counterPosition, counterVelocity;
    final float COUNTER_X = 0;
    final float COUNTER_START_Y = 800;
    final float COUNTER_END_Y = 644;
    final float SCROLL_PANE_X = 0;
    final float SCROLL_PANE_START_Y = 800;
    final float SCROLL_PANE_END_Y = 0;
    final float TUBE_X = 410;
    final float START_TUBE_X = 404;
    final float END_TUBE_X = 402;
    final float BACK_X = 8;
    final float BACK_Y = 46;

    /**
     * scoreTime counts seconds since reset and times the counting animation. percent is the scroll
     * fraction computed in reset and applied when the drop animations end.
     */
    float loadingStateTime = 0, scoreTime = 0, percent = 0;
    Group topBoard;

    Image totalCounter;
    long totalBolts;
    Label totalBoltsLabel;
    Image totalBoltsLabelNoEng;

    final float TOTAL_BOLTS_OFFSET_X = 130;
    final float TOTAL_BOLTS_OFFSET_Y = 65;
    final float BOLT_OFFSET_X = 384;
    final float BOLT_OFFSET_Y = 70;
    /**
     * The counter text is left-padded with spaces to this many characters.
     */
    final float NUMBER_OF_DIGITS = 10;

    final float TOTAL_BOLTS_LABEL_OFFSET_X = 64;
    final float TOTAL_BOLTS_LABEL_OFFSET_Y = 128;

    /**
     * startScore is the total recorded at the previous shop visit, targetScore is the current
     * total, and tempScore is the animated value between them.
     */
    int startScore = 0, targetScore = 0, tempScore = 0;

    final float COUNTDOWN_DURATION = 3; // the duration of the total number counting
    final float COUNTDOWN_DELAY = 1.5f;

    GlyphLayout glyphLayout;

    final int BOLT_TARGET_Y = -50;
    final int BOLT_START_Y = 820;
    TextureAtlas textureAtlas;

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage s) {
        stage = s;
    }

    public void create(TextureAtlas textureAtlas, AssetManager assetManager, HashMap<String, MagnetoSkin> skins, ArrayList<MagnetoSkin> skinsInOrder, PlatformResolver platformResolver, GameScreen gameScreen, Preferences prefs) {
        // Disposing the old stage first lets create run again without leaking the previous actors.
        stage.dispose();
        setStage(new Stage(new StretchViewport(480, 800)));
        this.textureAtlas = textureAtlas;

        totalBoltsLabel = new Label("total bolts collected", new Label.LabelStyle(assetManager.get("font/nameFont.fnt", BitmapFont.class), Color.WHITE));
        totalBoltsLabelNoEng = new Image(textureAtlas.findRegion("total_bolts_text_jpn"));
        totalBoltsLabelNoEng.setVisible(false);

        bolts = new ArrayList<Bolt>();
        // Twenty falling bolts alternate between two frames. Each gets a random horizontal jitter
        // of 0 to 21, starts at y 820 above the screen and ends at a random y from -50 to -36
        // below it.
        for (int i = 0; i < 20; i++) { // adds bolts to the board (max = 20)
            TextureRegion boltFrame;

            if (i % 2 == 0) {
                boltFrame = textureAtlas.findRegion("bolt1");
            } else {
                boltFrame = textureAtlas.findRegion("bolt2");
            }

            Bolt imgBolt = new Bolt(boltFrame, new Random().nextInt(22), BOLT_START_Y, 0, new Random().nextInt(15) - 50);
            imgBolt.setPosition(0, BOLT_TARGET_Y);
            imgBolt.setOrigin(imgBolt.getWidth() / 2, imgBolt.getHeight() / 2);
            // Each bolt spins through 1 to 10 full turns over 4.5 seconds; reset replays this
            // spin.
            imgBolt.addAction(Actions.rotateBy((new Random().nextInt(10) + 1) * 360, 4.5f));
            bolts.add(imgBolt);
        }

        this.skins = skins;

        boltsInTube = new Image(textureAtlas.findRegion("bolts_in_tube"));
        boltsInTube.setPosition(-100, -100);

        boltsInTubeArray = new ArrayList<Image>();


        backPressed = false;
        totalBolts = prefs.getLong("totalBolts");

        // set up the initial total number
        startScore = (int)prefs.getLong("lastShopTotalBolts");
        targetScore = (int)prefs.getLong("totalBolts");
        tempScore = startScore;
        prefs.putLong("lastShopTotalBolts", targetScore);

        glyphLayout = new GlyphLayout();

        gameState = GameScreen.GameState.Shop;
        scrolledToBottom = false;

        scrollPanePosition = new Vector2(SCROLL_PANE_X, SCROLL_PANE_START_Y);
        scrollPaneVelocity = new Vector2();

        counterPosition = new Vector2(COUNTER_X, COUNTER_START_Y);
        counterVelocity = new Vector2();

        totalCounter = new Image(textureAtlas.findRegion("total_counter"));

        backStyle = new Button.ButtonStyle();
        backStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("back_up"));
        backStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("back_down"));
        back = new Button(backStyle);
        back.setPosition(BACK_X, BACK_Y);

        // The label is centred in the part of the counter right of TOTAL_BOLTS_LABEL_OFFSET_X. For
        // example, a 480-wide counter gives a centre of 64 + 416/2 = 272, minus half the label
        // width.
        totalBoltsLabel.setPosition(TOTAL_BOLTS_LABEL_OFFSET_X + (totalCounter.getWidth() - TOTAL_BOLTS_LABEL_OFFSET_X) / 2 - totalBoltsLabel.getWidth() / 2, TOTAL_BOLTS_LABEL_OFFSET_Y);
        totalBoltsLabelNoEng.setPosition(TOTAL_BOLTS_LABEL_OFFSET_X + (totalCounter.getWidth() - TOTAL_BOLTS_LABEL_OFFSET_X) / 2 - totalBoltsLabelNoEng.getWidth() / 2, TOTAL_BOLTS_LABEL_OFFSET_Y);

        topBoard = new Group();
        topBoard.setSize(totalCounter.getWidth(), totalCounter.getHeight());
        topBoard.addActor(totalCounter);
        topBoard.addActor(totalBoltsLabel);
        topBoard.addActor(totalBoltsLabelNoEng);
        topBoard.addActor(back);
        topBoard.setPosition(counterPosition.x, counterPosition.y);

        // Has the same effect as goBack, except that backPressed is left unchanged.
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gameState = prevGameState;
                counterVelocity.set(0, 0);
                scrollPaneVelocity.set(0, 0);
            }
        });

        platforms = new ArrayList<SkinPlatform>();

        // Platforms are stored in the reverse of skinsInOrder, so the last skin is the first row
        // of the table and the first skin is the bottom row.
        for (int i = skinsInOrder.size() - 1; i >= 0; i--) {
            platforms.add(new SkinPlatform(textureAtlas, assetManager, skinsInOrder.get(i), platformResolver, prefs, gameScreen, this));
        }

        updatePlatforms();

        // table for skins
        table = new Table();

        // The table is a start-tube row, then one 258-high row per platform with a tube segment at
        // x 410, then an end-tube row. setBoltHeight assumes this row height.
        Group g = new Group();
        g.addActor(tubeStart = new Image(textureAtlas.findRegion("start_tube")));
        tubeStart.setPosition(406, 0);
        g.setSize(480, tubeStart.getHeight());
        table.add(g).row();


        for(SkinPlatform platform: platforms){
            Group group = new Group();


            Image tube = new Image(textureAtlas.findRegion("tube"));
            tube.setX(TUBE_X);

            group.addActor(tube);

            group.addActor(platform);

            // 258 = height of one platform row
            group.setSize(480, 258);
            table.add(group).row();
        }

        g = new Group();
        g.addActor(tubeEnd = new Image(textureAtlas.findRegion("end_tube")));
        tubeEnd.setPosition(END_TUBE_X, tubeEnd.getY());
        g.setSize(480, tubeEnd.getHeight());
        table.add(g).row();

        for (final SkinPlatform platform : platforms) {
            // Equipping locks this platform's equip button, persists the choice as selectedSkin
            // and flags only this skin as equipped. It then re-enables equip on every other
            // purchased or unlocked skin.
            platform.actionButton.equip.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    platform.actionButton.lockEquip();
                    platform.prefs.putString("selectedSkin", platform.itemID);
                    platform.prefs.flush();

                    setSkinEquipped(platform.itemID);

                    // unlock all the other skins
                    for (SkinPlatform p: platforms) {
                        if (!p.equals(platform) && (p.magnetoSkin.isPurchased() || p.magnetoSkin.isUnlocked()))
                            p.actionButton.unlockEquip();
                    }
                }
            });
        }

        // Reading platforms.get(0) requires at least one skin.
        float height = platforms.get(0).getHeight();
        float count = platforms.size();

        // Fill images overlap by 10 px, so this is enough of them to span the whole platform
        // column. For example, 8 rows of 258 with a 60-high image gives 8*258/50 = 41 images.
        int numberOfImages = (int)(count * height / (boltsInTube.getHeight() - 10));

        scrollPane = new ScrollPane(table);
        scrollPane.setBounds(0, 0, 480, 800);

        // refresh scrollPane in order to get the height of the table
        scrollPane.layout();

        // adds the falling bolts and the bolts in tube to the stage
        for (Bolt b : bolts) {
            stage.addActor(b);
        }
        stage.addActor(boltsInTube);

        // creates ArrayList of bolt images
        for (int i = 0; i < numberOfImages; i++) {
            boltsInTubeArray.add(new Image(textureAtlas.findRegion("bolts_in_tube")));
            boltsInTubeArray.get(i).setVisible(false);
            stage.addActor(boltsInTubeArray.get(i));
        }

        stage.addActor(scrollPane);
        stage.addActor(topBoard);
    }

    public void reset(final Preferences prefs, GameScreen.GameState prevGameState, GameScreen gameScreen) {
        // SingleTouchInputProcessor receives each event before the stage does.
        Gdx.input.setInputProcessor(new InputMultiplexer(new SingleTouchInputProcessor(), getStage()));

        this.prevGameState = prevGameState;

        gameState = GameScreen.GameState.Shop;

        backPressed = false;

        totalBolts = prefs.getLong("totalBolts");

        scrolledToBottom = false;
        scrollPanePosition = new Vector2(0, 800);
        scrollPaneVelocity = new Vector2();

        counterPosition = new Vector2(COUNTER_X, COUNTER_START_Y);
        counterVelocity = new Vector2();

        topBoard.setPosition(counterPosition.x, counterPosition.y);

        // A Y scroll percent of 1 is the bottom of the table. updateVisualScroll jumps there at
        // once instead of animating.
        scrollPane.setScrollPercentY(1);
        scrollPane.updateVisualScroll();

        // This walks up from the bottom row, adding one row height per platform until the first
        // LOCKED skin, then subtracts one row and the 70 px shop offset. The result is the table
        // height below the view target.
        int height = (int)tubeEnd.getHeight();
        for (int i = platforms.size() - 1; i >= 0; i--) {
            if (platforms.get(i).magnetoSkin.getOwnershipState() == GameScreen.ItemOwnership.LOCKED) {
                break;
            }

            height += 258;
        }

        // remove height of one item
        height -= 258;


        // remove height of shop initial height
        height -= 70;

        // The scrollable range is the table height minus the 800 px view, and 0 is the top. For
        // example, a 2600-high table with height 546 gives (1800 - 546) / 1800 ≈ 0.70.
        percent = (table.getHeight() - 800 - height) / (table.getHeight() - 800);

        // set up the initial total number
        startScore = (int)prefs.getLong("lastShopTotalBolts");
        targetScore = (int)prefs.getLong("totalBolts");

        int index = 0;

       for(SkinPlatform skinPlatform: platforms){
            // drop in the last three platforms from above
            if (index > platforms.size() - 1 - 3) {
                int currentIndex = index - (platforms.size() - 1 - 3);
                float dropHeight = 3000 - currentIndex * 516;



                skinPlatform.resetDropAnim(dropHeight,0);
                skinPlatform.startDropAnim();
            }
           index++;

            // plug in jacks if locked
            if (skinPlatform.magnetoSkin.getBoltPrice() > startScore && skinPlatform.magnetoSkin.getOwnershipState() != GameScreen.ItemOwnership.PURCHASED) {
                skinPlatform.setJacksPlugged();
            } else {
                skinPlatform.setJacksUnplugged();
            }
        }

        tempScore = startScore;
        scoreTime = 0;
        prefs.putLong("lastShopTotalBolts", targetScore);
        prefs.flush();

        // Clearing first stops a spin left over from the last visit from stacking with the new
        // one.
        for (Bolt b: bolts) {
            b.clearActions();
            b.addAction(Actions.rotateBy((new Random().nextInt(10) + 1) * 360, 4.5f));
        }

        updatePlatforms();

        if (gameScreen.game.myRequestHandler != null)
            gameScreen.game.myRequestHandler.showTopBanner(false);
    }

    public void update(GameScreen gameScreen, float dt) {

        loadingStateTime += dt;
        scoreTime += dt;

        // Counting starts 1.5 seconds after reset and lasts COUNTDOWN_DURATION seconds.
        if (scoreTime >= COUNTDOWN_DELAY){
            setCountdownScore(scoreTime - COUNTDOWN_DELAY, startScore, targetScore);
        }


        // gets bolt objects from array; moves the bolt images on the board
        for (int i = 0; i < bolts.size(); i++) {
            bolts.get(i).time += dt;

            int nextIndex = i + 1;
            if (nextIndex >= bolts.size()) {
                nextIndex = 0;
            }

            setBoltPosition(bolts.get(i), 0.5f, 0.5f, bolts.get(nextIndex));
        }

        if (gameState == GameScreen.GameState.Shop) {
            counterVelocity.add(0, -50);
            counterPosition.mulAdd(counterVelocity, dt);

            scrollPaneVelocity.add(0, -200);
            scrollPanePosition.mulAdd(scrollPaneVelocity, dt);

            // Positions are clamped at their end points every frame while the velocity keeps
            // growing, so the panels stop exactly there.
            if (counterPosition.y <= COUNTER_END_Y) {
                counterPosition.set(COUNTER_X, COUNTER_END_Y);
            }

            if (scrollPanePosition.y <= SCROLL_PANE_END_Y) {
                scrollPanePosition.set(SCROLL_PANE_X, SCROLL_PANE_END_Y);
            }
        } else {
            counterVelocity.add(0, 50);
            counterPosition.mulAdd(counterVelocity, dt);

            scrollPaneVelocity.add(200, 0);
            scrollPanePosition.mulAdd(scrollPaneVelocity, dt);

            // Once the scroll pane is fully off the right edge, GameScreen takes over in the state
            // stored in prevGameState, either Start or GameOver.
            if (scrollPanePosition.x >= 480) {
                scrollPanePosition.set(480, SCROLL_PANE_END_Y);

                if (gameState == GameScreen.GameState.Start) {
                    gameScreen.gameState = GameScreen.GameState.Start;
                    gameScreen.mainMenu.reset(gameScreen);
                } else if (gameState == GameScreen.GameState.GameOver) {
                    gameScreen.gameState = GameScreen.GameState.GameOver;
                    gameScreen.gameOver.resetHudPhase(true, gameScreen);
                }
            }

            if (counterPosition.y >= COUNTER_START_Y) {
                counterPosition.set(COUNTER_X, COUNTER_START_Y);
            }

        }

        scrollPane.setPosition(scrollPanePosition.x, scrollPanePosition.y);
        topBoard.setPosition(counterPosition.x, counterPosition.y);
        boolean anyPlatformDropping = false;
        for(SkinPlatform platform: platforms){
            platform.update(dt);
            platform.setBoltPriceLabel(scoreTime - COUNTDOWN_DELAY, startScore, targetScore, COUNTDOWN_DURATION, totalBolts);
            platform.updateGreenFluid(tempScore);
            // lock explosion triggers when the new total passes the price
            if((platform.magnetoSkin.getBoltPrice()>startScore)&&(platform.magnetoSkin.getBoltPrice()<=targetScore)){
                platform.triggerLockExplosionAnim(tempScore);
            }
            if(platform.animateDrop){anyPlatformDropping = true;}
        }
        // Scrolling stays disabled while any platform is dropping. On the first frame after all
        // drops end, the touchable check sees the change and jumps the view to percent once.
        if(anyPlatformDropping){
            scrollPane.setTouchable(Touchable.disabled);
        }else{
            if((scrollPane.getTouchable() != Touchable.enabled)) {
                scrollPane.setScrollPercentY(percent);
            }
            scrollPane.setTouchable(Touchable.enabled);
        }
        stage.act();

        // The tube fill is only placed once the scroll pane has come down far enough that the end
        // tube is on screen.
        if (scrollPane.getY() + tubeEnd.getHeight() < 800) {
            setBoltHeight(tempScore);
        }

        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            if (!backPressed) {
                backPressed = true;
                goBack();
            }
        }
    }
    public void updatePlatforms() {
        for (SkinPlatform platform: platforms) {
            platform.updateSkinStatus();
            platform.updatePriceLabels();
        }
    }

    public void draw(GameScreen gameScreen) {
        // The counter and icon are drawn after the stage so they sit on top of the top board.
        stage.draw();

        stage.getBatch().begin();

        // draw total counter
        String s = "";

        // For example, a tempScore of 1234 gets 6 leading spaces, making 10 characters.
        for (int i = 0; i < NUMBER_OF_DIGITS - String.valueOf(tempScore).length(); i++) {
            s += " ";
        }

        s += tempScore;

        glyphLayout.setText(gameScreen.redFont, s);
        // BitmapFont draws downward from the y it is given, so adding the text height puts the
        // bottom of the digits at the offset.
        gameScreen.greenFont.draw(stage.getBatch(), glyphLayout, topBoard.getX() + TOTAL_BOLTS_OFFSET_X, topBoard.getY() + TOTAL_BOLTS_OFFSET_Y + glyphLayout.height);


        // draw bolt icon
        Texture bolt = gameScreen.assetManager.get("other/boltSignGreen.png", Texture.class);
        stage.getBatch().draw(bolt, topBoard.getX() + BOLT_OFFSET_X, topBoard.getY() + BOLT_OFFSET_Y);

        stage.getBatch().end();
    }

    public void dispose() {
        stage.dispose();
    }

    public void goBack() {
        // Zeroing the velocities makes the slide-out in update start from rest.
        gameState = prevGameState;

        counterVelocity.set(0, 0);
        scrollPaneVelocity.set(0, 0);
    }


    public void setCountdownScore(float time, int lastScore, int targetScore) {
        // tempScore = start + (target - start) * ExpOut(time / 3), which rises quickly and then
        // flattens. With start 100 and target 200 it is 100 at time 0 and 200 at 3 s, and the
        // clamp holds it at 200 after that.
        Interpolation.ExpOut interpolation = new Interpolation.ExpOut(2, 10);

        int start = lastScore;
        int target = targetScore;

        int lastNum = tempScore;
        tempScore = target;
        tempScore -= start;

        tempScore *= interpolation.apply(time / COUNTDOWN_DURATION);
        tempScore += start;

        tempScore = MathUtils.clamp(tempScore, start, target);

        // Each frame in which the count changes launches at most one bolt. The next bolt in
        // round-robin order must be free, and the previous one must have fallen at least 0.025 s
        // or be free, so launches are spaced.
        if (lastNum != tempScore && tempScore >= 0) {
            // fills bolts one by one
            if (bolts.get(boltIterator).isAvailable && (bolts.get(previous).time >= 0.025 || bolts.get(previous).isAvailable)) {
                bolts.get(boltIterator).isAvailable = false;
                bolts.get(boltIterator).time = 0;

                boltIterator++;
                previous++;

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
     * A falling bolt image. time starts at 4.5, past the 0.5 s fall, so an unlaunched bolt rests
     * at its target below the screen.
     */
    class Bolt extends Image {
        public Bolt(TextureRegion textureRegion, int startX, int startY, int targetX, int targetY) {
            super(textureRegion);
            this.startX = startX;
            this.startY = startY;
            this.targetX = targetX;
            this.targetY = targetY;
        }
        boolean isAvailable = true;
        float time = 4.5f;
        int startX, startY, targetX, targetY;
    }

    /**
     * boltIterator picks the next bolt to launch. previous trails it by one, starting at the last
     * of the 20 bolts.
     */
    int boltIterator = 0;

    int previous = 19;

    // drop a bolt into the tube
    public void setBoltPosition(Bolt bolt, float totalTime, float time, Bolt nextBolt) {
        // y = startY + (targetY - startY) * t³ over the fall time. At time 0 the bolt is at 820
        // above the screen, and at 0.5 s it is at targetY. The clamp holds later times there.
        Interpolation.PowIn interpolation = new Interpolation.PowIn(3);
        int startY = bolt.startY;
        int targetY = bolt.targetY;


        // The bolt follows the tube fill's x plus its jitter, so it falls into the tube wherever
        // the fill currently is.
        bolt.setX(boltsInTube.getX() + bolt.startX + 8);
        bolt.setPosition(bolt.getX(), targetY);
        bolt.setPosition(bolt.getX(), bolt.getY() - startY);
        bolt.setPosition(bolt.getX(), bolt.getY() * interpolation.apply(bolt.time / time));
        bolt.setPosition(bolt.getX(), bolt.getY() + startY);
        bolt.setPosition(bolt.getX() + 1, MathUtils.clamp(bolt.getY(), targetY, startY));

        // After totalTime seconds the bolt is free to be launched again.
        if (bolt.time >= totalTime) {
            bolt.isAvailable = true;
        }
    }

    public void setBoltHeight(int score) {
        int value;
        int min = Integer.MAX_VALUE;
        int index = -1;
        // This finds the platform whose price is nearest the score; on a tie the higher index,
        // found first, is kept.
        for (int i = platforms.size() - 1; i >= 0; i--) {
            value = Math.abs(score - platforms.get(i).magnetoSkin.getBoltPrice());

            if (value < min) {
                min = value;
                index = i;
            }
        }

        int platformHigh;
        int platformLow;

        // This picks the two neighbouring rows whose prices bracket the score, so the fill can be
        // placed between them.
        if (score >= platforms.get(index).magnetoSkin.getBoltPrice()) {
            platformHigh = index;
            platformLow = index - 1;
        } else {
            platformHigh = index + 1;
            platformLow = index;
        }

        // Without a row on both sides, the fill top is set at the full height of all platform
        // rows.
        if (platformHigh < 0 || platformLow < 0) {
            float height = -boltsInTube.getHeight() + tubeEnd.getHeight() + (platforms.size() * 258);
            Vector2 coords = table.localToStageCoordinates(new Vector2(tubeEnd.getX() + 8, height));
            boltsInTube.setPosition(coords.x, coords.y);
        } else {
            // The score's position between the two prices maps linearly onto one 258 px row. For
            // example, prices 100 and 300 with a score of 200 give mag = 100 / 200 * 258 = 129,
            // half a row.
            int percent = score - platforms.get(platformHigh).magnetoSkin.getBoltPrice();
            float length = platforms.get(platformLow).magnetoSkin.getBoltPrice() - platforms.get(platformHigh).magnetoSkin.getBoltPrice();
            float mag = percent / length * 258;
            float height = -boltsInTube.getHeight() + tubeEnd.getHeight() + ((platforms.size() - platformHigh) * 258) + mag;
            // The height is computed in table coordinates and then converted, so the fill follows
            // the table as it scrolls.
            Vector2 coords = table.localToStageCoordinates(new Vector2(tubeEnd.getX() + 8, height));
            boltsInTube.setPosition(coords.x, coords.y);
        }

        // then, call the draw all bolts method
        drawAllBoltsInTube();
    }

    public void drawAllBoltsInTube() {
        for (int i = 0; i < boltsInTubeArray.size(); i++) {
            // Copies stack downward from the fill top, each overlapping the one above by 10 px.
            boltsInTubeArray.get(i).setPosition(boltsInTube.getX(), boltsInTube.getY() - ((i + 1) * (boltsInTube.getHeight() - 10)));

            float border = table.localToStageCoordinates(new Vector2(0, tubeEnd.getY())).y + tubeEnd.getHeight(); // top of the end tube in stage coordinates

            // hide images that are below the end of the tube
            if (boltsInTubeArray.get(i).getY() + boltsInTubeArray.get(i).getHeight() < border) {
                boltsInTubeArray.get(i).setVisible(false);
            } else {
                boltsInTubeArray.get(i).setVisible(true);
            }
        }
    }


    public void setSkinEquipped(String s) {
        for (Map.Entry<String, MagnetoSkin> entry : skins.entrySet()) {
            String key = entry.getKey();
            MagnetoSkin skin = entry.getValue();
            // Exactly the skin whose key matches s is flagged equipped and all others are cleared;
            // a key that matches nothing clears them all.
            skin.setEquipped(key.equals(s));
        }

        for (SkinPlatform skinPlatform: platforms) {
            skinPlatform.updatePriceLabels();
        }
    }

    public void updateLanguage(Preferences prefs) {
        for (SkinPlatform platform: platforms) {
            platform.updateLanguage(prefs);
        }

        // Japanese and Korean use a pre-rendered text image instead of the font label, and every
        // other language shows the label.
        if (prefs.getString("language").equals("jpn")) {
            totalBoltsLabelNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("total_bolts_text_jpn")));
            totalBoltsLabelNoEng.setVisible(true);
            totalBoltsLabel.setVisible(false);
        } else if (prefs.getString("language").equals("kor")) {
            totalBoltsLabelNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("total_bolts_text_kor")));
            totalBoltsLabelNoEng.setVisible(true);
            totalBoltsLabel.setVisible(false);
        } else {
            totalBoltsLabelNoEng.setVisible(false);
            totalBoltsLabel.setVisible(true);
        }

        // Resizing to the new region's size keeps the centring below correct after the drawable
        // changes.
        totalBoltsLabelNoEng.setSize(totalBoltsLabelNoEng.getDrawable().getMinWidth(), totalBoltsLabelNoEng.getDrawable().getMinHeight());

        totalBoltsLabel.setPosition((totalCounter.getWidth() - TOTAL_BOLTS_LABEL_OFFSET_X) / 2 + TOTAL_BOLTS_LABEL_OFFSET_X - totalBoltsLabel.getWidth() / 2, TOTAL_BOLTS_LABEL_OFFSET_Y);
        // The image version is placed 4 px lower than the label, using the same centring as in
        // create.
        totalBoltsLabelNoEng.setPosition((totalCounter.getWidth() - TOTAL_BOLTS_LABEL_OFFSET_X) / 2 + TOTAL_BOLTS_LABEL_OFFSET_X - totalBoltsLabelNoEng.getWidth() / 2, TOTAL_BOLTS_LABEL_OFFSET_Y - 4);
    }
}
