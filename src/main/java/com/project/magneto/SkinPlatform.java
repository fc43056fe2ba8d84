/*
 * Builds and drives one shop slot as a scene2d Group: a skin preview, its name, a price readout in
 * real money and in bolts, a fluid gauge, blinking LED arrows, a jack-and-lock animation and a
 * buy/equip button hidden behind sliding doors. The constructor creates every actor and adds them
 * in a fixed order, which sets the drawing order (later children draw on top). Each frame the
 * caller runs update(delta), which advances the button doors, the drop-in motion, the LEDs and the
 * chain from a finished jack to the lock explosion and the lock's fall. The price, name and
 * language methods read the shared MagnetoSkin ownership flags, the PlatformResolver item
 * information and the "language" preference, and updateSkinStatus refreshes those flags before
 * choosing which button to show. resetDropAnim must set the start and end heights before
 * startDropAnim begins a drop.
 */
package com.project.magneto;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;

/**
 Contains Magneto's skin, a buy button, a purchase status and a price.
 */
public class SkinPlatform extends Group {
    /**
     * The group's size, applied by setSize at the end of the constructor.
     */
    final int WIDTH = 480;
    final int HEIGHT = 258;

    // Buy Button
    final int EQUIP_X = 166; final int EQUIP_Y = 120;
    /**
     * Both the buy and the equip button sit at BUY_X, BUY_Y inside SkinButton, and the doors are
     * offset from this point.
     */
    final int BUY_X = 214; final int BUY_Y = 137;

    // Skin Preview
    final int SKIN_Y = 38;
    /**
     * The preview sprite is centred horizontally on the skin background, which starts at
     * SKIN_BCK_X.
     */
    final int SKIN_BCK_X = 66; final int SKIN_BCK_Y = 26;
    final int SKIN_LOCK_X = 94; final int SKIN_LOCK_Y = 140;

    // Status Display Window
    final int DISPLAY_BCK_X = 216;
    /**
     * The green row holds the real-money price and status text, and the red row holds the bolt
     * price. Both rows start at DISPLAY_BCK_X.
     */
    final int DISPLAY_Y_GREEN = 93;
    final int DISPLAY_Y_RED = 31;

    // Currency Label Offset Relative to Price Label
    final int CURRENCY_OFFSET_X = 8;
    /**
     * The currency code is placed 8 px to the right of the price label's right edge and 6 px
     * lower.
     */
    final int CURRENCY_OFFSET_Y = -6;

    // Deactivated Bolt Icon Location
    final int BOLT_ICON_X = 340;
    /**
     * The ON and OFF bolt icons share one spot. ON is added later and so draws over OFF, which
     * means hiding ON reveals OFF.
     */
    final int BOLT_ICON_Y = 33;

    // Name Label Adjust
    final int NAME_LABEL_CENTER = 203;
    /**
     * Names are centred on x = 203. The image used for non-English names sits 4 px lower than the
     * text label.
     */
    final int NAME_LABEL_Y = 222;

    // Digits in the Status Display
    final int NUMBER_OF_DIGITS = 9;

    // Fluid Fill
    final int FLUID_X = 10; final int FLUID_Y = 26;
    /**
     * The full gauge height, reached once the score covers the bolt price. It is also the base for
     * the colour fade bands in calculateFluidColorAlpha.
     */
    final int FLUID_FULL_HEIGHT = 150;

    // LED Arrow Beacon
    final int[] ARROWS_X = {174, 194};
    /**
     * Indexed by LED order in the loop that places the LEDs, so each array needs one entry per LED
     * added to the strip.
     */
    final int[] ARROWS_Y = {154, 154};

    // Jack Bottom
    final int BOTTOM_JACK_X = 78; final int BOTTOM_JACK_Y = -6;

    // Jack Top
    final int TOP_JACK_X = 196; final int TOP_JACK_Y = -6;

    // Exposed Lock Bite
    final int LOCK_X = 112; final int LOCK_Y = -28;

    // Jack Unplugging
    final int JACK_UNPLUG_X = 76; final int JACK_UNPLUG_Y = -36;

    /**
     * Seconds the lock bite takes to fall from LOCK_Y to y = -200 once lockFallTime starts
     * counting.
     */
    final float LOCK_FALL_DURATION = 0.5f;

    TextureAtlas textureAtlas;
    Vector2 position;
    Vector2 velocity;
    /**
     * The product id sent to PlatformResolver for prices and purchases. It also forms the atlas
     * region names of the translated skin names.
     */
    String itemID;
    /**
     * Read for the "language" key and passed to MagnetoSkin when ownership is refreshed.
     */
    Preferences prefs;
    MagnetoSkin magnetoSkin;
    Shop shop;
    /**
     * Seconds of lock fall so far. It stays 0 until the lock explosion reaches frame 5, and
     * setJacksPlugged sets it back to 0.
     */
    float lockFallTime;
    PlatformResolver platformResolver;

    /**
     * The four animated actors are built idle and are started by update or by
     * triggerLockExplosionAnim.
     */
    AnimatedActor topJack;
    AnimatedActor bottomJack;
    AnimatedActor lock;
    AnimatedActor jackUnplug;

    // Skin Description
    BitmapFont priceFont;
    BitmapFont boltFont;
    BitmapFont nameFont;
    BitmapFont currencyFont;

    Image redBoltOn; Image redBoltOff;

    /**
     * Ordered red, orange, yellow, green. updateGreenFluid fades indices 1 to 3 by index, so this
     * order matters.
     */
    ArrayList<Image> fluid;
    Image skinBackground;
    Image skinLock;
    /**
     * Bolts counted so far for the current round, eased from the original to the final bolt price.
     */
    int boltDifference;

    LedStrip arrows;

    Label currencyLabel;
    Label realPriceLabel;
    Label boltPriceLabel;
    Label skinName;
    /**
     * Atlas images that stand in for the name and status text when the language is "jpn" or "kor".
     */
    Image skinNameNoEng; Image realPriceLabelNoEng;
    /**
     * Blank labels of NUMBER_OF_DIGITS spaces drawn in the display fonts behind the live price
     * rows.
     */
    Label displayOffGreen;
    Label displayOffRed;

    AnimatedSkin skin;

    /**
     * True while the platform falls toward endY. animate clears it when the platform lands.
     */
    boolean animateDrop;
    float startY;
    float endY;

    Button.ButtonStyle equipStyle; Button.ButtonStyle buyStyle;
    SkinButton actionButton;

    /**
     * The last result of getInformation for itemID. It may be null, and then the price shows as
     * offline.
     */
    Information itemInfo;

    /**
     * Fetches its fonts from the AssetManager, so they must already be loaded; AssetManager.get
     * throws otherwise. Children are added in a deliberate order, because scene2d draws them in
     * that order.
     */
    public SkinPlatform(final TextureAtlas textureAtlas, AssetManager assetManager, MagnetoSkin magnetoSkin,
                        final PlatformResolver platformResolver, Preferences prefs, final GameScreen gameScreen,
                        Shop shop) {
        this.textureAtlas = textureAtlas;
        position = new Vector2();
        velocity = new Vector2();
        itemID = magnetoSkin.getItemID();
        this.prefs = prefs;
        this.magnetoSkin = magnetoSkin;
        this.shop = shop;
        lockFallTime = 0;
        this.platformResolver = platformResolver;

        // Instantiate Animated Actors
        topJack = new AnimatedActor(new AnimationDrawable(new Animation(
                0.1f, Utils.getInstance().loadTextures(textureAtlas, "topJackAnim",
                new int[]{1,2,3,4,5,6,7,8,9,10,11,1,1,1,12,13,14,15,16,1,16,1,16,1}), Animation.PlayMode.NORMAL), false));
        // Each animation plays once (PlayMode.NORMAL) and stops on its last frame. The jacks use
        // 0.1 s per frame, and the lock and unplug animations use 0.07 s.
        bottomJack = new AnimatedActor(new AnimationDrawable(new Animation(
                0.1f, Utils.getInstance().loadTextures(textureAtlas, "bottomJackAnim",
                new int[]{1,2,3,4,5,6,1,1,1,1,7,8,9,10,11,1,11,1,11,1}), Animation.PlayMode.NORMAL), false));
        lock = new AnimatedActor(new AnimationDrawable(new Animation(
                0.07f, Utils.getInstance().loadTextures(textureAtlas,
                "lockExplosion", 9), Animation.PlayMode.NORMAL), false));
        jackUnplug = new AnimatedActor(new AnimationDrawable(new Animation(
                0.07f, Utils.getInstance().loadTextures(textureAtlas, "jackUnplugAnim",
                new int[]{1,1,1,2,3,4}), Animation.PlayMode.NORMAL), false));
        // Negative Y places the jacks, lock bite and unplug sprite below the group's origin.
        // Turning animating off keeps them still until update or triggerLockExplosionAnim starts
        // them.
        bottomJack.setPosition(BOTTOM_JACK_X, BOTTOM_JACK_Y);
        bottomJack.getAnimationDrawable().setAnimating(false);
        topJack.setPosition(TOP_JACK_X, TOP_JACK_Y);
        topJack.getAnimationDrawable().setAnimating(false);
        lock.setPosition(LOCK_X, LOCK_Y);
        lock.getAnimationDrawable().setAnimating(false);
        jackUnplug.setPosition(JACK_UNPLUG_X, JACK_UNPLUG_Y);
        jackUnplug.getAnimationDrawable().setAnimating(false);

        // Green font for real prices, red font for bolts, plus a name font and a currency font.
        priceFont = assetManager.get("font/shopFontGreen.fnt", BitmapFont.class);
        boltFont = assetManager.get("font/shopFontRed.fnt", BitmapFont.class);
        nameFont = assetManager.get("font/nameFont.fnt", BitmapFont.class);
        currencyFont = assetManager.get("font/dos_font.fnt", BitmapFont.class);

        // Instantiate Images
        redBoltOn = new Image(textureAtlas.findRegion("bolt_small_red_ON"));
        // ON is shown while bolts remain to be earned; setBoltPriceLabel hides it when the bolt
        // price is covered.
        redBoltOff = new Image(textureAtlas.findRegion("bolt_small_red_OFF"));
        redBoltOn.setPosition(BOLT_ICON_X, BOLT_ICON_Y);
        redBoltOff.setPosition(BOLT_ICON_X, BOLT_ICON_Y);

        // All four fluid images share one origin and grow together. The colour change comes from
        // the alpha of the upper layers, not from their position.
        fluid = new ArrayList<>();
        fluid.add(new Image(textureAtlas.findRegion("red_fluid")));
        fluid.add(new Image(textureAtlas.findRegion("orange_fluid")));
        fluid.add(new Image(textureAtlas.findRegion("yellow_fluid")));
        fluid.add(new Image(textureAtlas.findRegion("green_fluid")));
        for (Image image : fluid) {
            image.setPosition(FLUID_X, FLUID_Y);
        }

        // The padlock overlay covers the preview only while the skin's ownership state is LOCKED.
        skinBackground = new Image(textureAtlas.findRegion("skin_background"));
        skinBackground.setPosition(SKIN_BCK_X, SKIN_BCK_Y);
        skinLock = new Image(textureAtlas.findRegion("skin_lock"));
        skinLock.setPosition(SKIN_LOCK_X, SKIN_LOCK_Y);
        // The platform starts with the padlock shown only for LOCKED skins. The lock sequence in
        // update and setJacksUnplugged hide it later.
        setSkinLockVisible(magnetoSkin.getOwnershipState() == GameScreen.ItemOwnership.LOCKED);

        // Instantiate LED Arrow Beacon
        arrows = new LedStrip(new float[] {0.3f, 0.3f, 0.3f, 0.3f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f},
                new int[][] {{0, 1}, {1, 0}, {0, 1}, {1, 0}, {0, 0}, {1, 1}, {0, 0}, {1, 1}, {0, 0}});
        // The duration array and the pattern array each have nine entries, and each pattern has
        // two values, one for each of the two LEDs added here.
        arrows.addLed(new Led(new Image(textureAtlas.findRegion("led_arrow_left_on")),
                new Image(textureAtlas.findRegion("led_arrow_left_off"))));
        arrows.addLed(new Led(new Image(textureAtlas.findRegion("led_arrow_left_on")),
                new Image(textureAtlas.findRegion("led_arrow_left_off"))));
        // Places each LED at ARROWS_X[i], ARROWS_Y[i]. The loop runs over the LEDs, so the arrays
        // must be at least that long.
        for (int i = 0; i < arrows.getLedArray().size(); i++) {
            arrows.getLed(i).setPosition(ARROWS_X[i], ARROWS_Y[i]);
        }

        // Instantiate Label and NoEng
        currencyLabel = new Label("", new Label.LabelStyle(currencyFont, Color.WHITE));
        realPriceLabel = new Label("", new Label.LabelStyle(priceFont, Color.WHITE));
        boltPriceLabel = new Label("", new Label.LabelStyle(boltFont, Color.WHITE));
        skinName = new Label("", new Label.LabelStyle(nameFont, Color.WHITE));
        // Starts with the Japanese name region for this itemID and stays hidden until
        // updateLanguage picks a non-English language.
        skinNameNoEng = new Image(textureAtlas.findRegion(itemID + "_name_jpn"));
        skinNameNoEng.setVisible(false);
        // Hidden until updatePriceLanguage finds a status word in the price text.
        realPriceLabelNoEng = new Image(textureAtlas.findRegion("offline_text_jpn"));
        realPriceLabelNoEng.setVisible(false);

        // Both labels and realPriceLabelNoEng must already exist here, because updatePriceLabels
        // ends by calling updatePriceLanguage, which changes their visibility.
        setSkinName(magnetoSkin.getDisplayName());
        updatePriceLabels();

        // Instantiate Off Panels
        String emptyDisplay = "";
        // Builds a string of nine spaces, the width of the blank display panels.
        for (int i = 0; i < NUMBER_OF_DIGITS; i++) {
            emptyDisplay += " ";
        }
        // Each blank panel uses the same font as the row it backs, so its spacing matches that
        // row.
        displayOffGreen = new Label(emptyDisplay, new Label.LabelStyle(priceFont, Color.WHITE));
        displayOffGreen.setPosition(DISPLAY_BCK_X, DISPLAY_Y_GREEN);
        displayOffRed = new Label(emptyDisplay, new Label.LabelStyle(boltFont, Color.WHITE));
        displayOffRed.setPosition(DISPLAY_BCK_X, DISPLAY_Y_RED);

        // Instantiate Skin Preview
        skin = new AnimatedSkin(new AnimationDrawable(magnetoSkin.getIdleAnimation(), true));
        magnetoSkin.assignAllAnimations(skin, 0.07f, 5);
        // Centres the preview on the background. For example, a 120 px background and a 40 px
        // frame give x = 66 + 60 - 20 = 106. The frame half-width uses integer division.
        skin.setPosition(SKIN_BCK_X + skinBackground.getWidth()/2
                        - magnetoSkin.getIdleAnimation().getKeyFrame(0).getRegionWidth()/2,
                        SKIN_Y);

        // Instantiate Falling Properties
        animateDrop = false;

        // Instantiate Equip and Buy Button
        equipStyle = new Button.ButtonStyle();
        equipStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("equip_up"));
        equipStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("equip_down"));
        // A disabled button shows its pressed image, so a button locked behind the doors looks
        // pushed in.
        equipStyle.disabled = equipStyle.down;
        buyStyle = new Button.ButtonStyle();
        buyStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("buy_up"));
        buyStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("buy_down"));
        buyStyle.disabled = buyStyle.down;
        // The button starts in the owned state when the skin is unlocked or purchased. This
        // decides whether the push-out phase reveals equip or buy.
        actionButton = new SkinButton(BUY_X, BUY_Y, buyStyle, equipStyle, textureAtlas,
                magnetoSkin.isUnlocked() || magnetoSkin.isPurchased());

        // Set Button Listeners
        actionButton.buy.addListener(new ClickListener() {
            // A click shows the loading stage, then asks PlatformResolver to start the store
            // purchase for itemID.
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // An empty itemID skips the request, so no purchase starts for a skin without a
                // product id.
                if (!"".equals(itemID)) {
                    gameScreen.setLoadingStageVisible(true);
                    platformResolver.requestPurchase(itemID);
                }
            }
        });

        /* Needed so that the doors close on the tempForeground buttons,
        but are not accessible to the player */
        addActor(actionButton.topDoor);
        // The doors are the first two children, so they sit at indices 0 and 1. A button moved to
        // index 0 with setZIndex is drawn under them and hidden.
        addActor(actionButton.botDoor);

        // The lower temp halves are drawn beneath the platform frame added next, so the frame
        // covers them until they rise.
        addActor(actionButton.lowerTempEquip); addActor(actionButton.lowerTempBuy);
        // The platform frame image. It draws above the doors and the lower temp halves, and below
        // everything added after it.
        addActor(new Image(textureAtlas.findRegion("skin_platform")));
        // Each LED adds its off image before its on image, so a visible on state covers the off
        // state.
        for (Led led : arrows.getLedArray()) {
            addActor(led.offState);
            addActor(led.onState);
        }

        // Needed so that the buttons are always on top of the doors
        addActor(actionButton.upperTempEquip); addActor(actionButton.upperTempBuy);
        // Buy and equip come after the platform, the LEDs and the upper temp halves. setZIndex(10)
        // in SkinButton returns a button to this layer after it was sent under the doors.
        addActor(actionButton.buy); addActor(actionButton.equip);

        // Preview, padlock, displays, bolt icons and labels follow. The skin sprite is drawn above
        // the display labels.
        addActor(skinBackground);
        addActor(skinLock);
        addActor(displayOffGreen); addActor(displayOffRed);
        addActor(redBoltOff); addActor(redBoltOn);
        addActor(realPriceLabel); addActor(realPriceLabelNoEng);
        addActor(currencyLabel); addActor(boltPriceLabel);
        addActor(skin);
        addActor(skinName); addActor(skinNameNoEng);
        // The fluid layers are added red to green, so each greener layer draws over the one before
        // and its alpha blends the colours.
        for (Image image : fluid) {
            addActor(image);
        }
        // The lock bite, then the jacks, then the unplug sprite are added last, so they draw over
        // the whole platform.
        addActor(lock);
        addActor(bottomJack); addActor(topJack);
        addActor(jackUnplug);

        // Sets the bounds explicitly, because a Group does not size itself from its children.
        setSize(WIDTH, HEIGHT);
    }

    /**
     * Call once per frame. It advances the door and push-out motion, the skin's animation swap,
     * the drop-in, the LED strip and the jack and lock chain, in that order.
     */
    public void update(float delta) {
        actionButton.animate(delta);
        skin.swapAnimation();
        animate(delta);
        arrows.animate(delta);

        // A purchased skin plugs its top jack in, as GameOver does with its right jack.
        if (!topJack.getAnimationDrawable().isAnimating() && magnetoSkin.isPurchased()) {
            // Starts the top jack from its first frame whenever it is idle and the skin counts as
            // purchased.
            topJack.getAnimationDrawable().setAnimating(true);
            topJack.getAnimationDrawable().reset();
        }

        // Runs once per lock cycle: when the lock is idle and either jack has finished, it starts
        // the explosion and the unplug animation, hides both jacks and removes the padlock. Once
        // the lock is animating, this branch is not taken again.
        if (!lock.getAnimationDrawable().isAnimating() && (topJack.getAnimationDrawable().isAnimationFinished()
                || bottomJack.getAnimationDrawable().isAnimationFinished())) {
            // Activate Lock Fall Animation AFTER Jacks are Fully Animated (Lock Bite)
            lock.getAnimationDrawable().setAnimating(true);
            lock.getAnimationDrawable().reset();
            jackUnplug.getAnimationDrawable().setAnimating(true);
            jackUnplug.getAnimationDrawable().reset();
            jackUnplug.setVisible(true);
            bottomJack.setVisible(false);
            topJack.setVisible(false);
            setSkinLockVisible(false);
        }

        /* Animates the Exposed Lock Bite Falling.
           Once the lock explosion has passed a certain frame, the timer starts and
           the lock is moved down over LOCK_FALL_DURATION. */
        if (lock.getAnimationDrawable().getKeyFrameIndex() >= 5) {
            // Only Increment Timer if Lock Explosion Reached Noticeable Frame
            lockFallTime += delta;
        }

        // Moves the lock bite from LOCK_Y (-28) toward -200 with pow3In easing over
        // LOCK_FALL_DURATION, timed by lockFallTime. While the timer is 0 the bite stays at
        // LOCK_Y.
        lock.setY(Utils.getInstance().interpolate(lockFallTime, LOCK_Y, -200,
                LOCK_FALL_DURATION, Interpolation.pow3In));
    }

    /**
     * Velocity gains -90 every call regardless of delta, then moves the position by velocity *
     * delta. For example, at delta 1/60 the first step moves 1.5 px and the second 3 px. The
     * motion stops when y reaches endY.
     */
    private void animate(float delta) {
        if (animateDrop) {
            velocity.add(0, -90);
            position.mulAdd(velocity, delta);
            // Snaps to endY so the platform never lands below it. x is also forced to 0.
            if (position.y <= endY) {
                position.set(0, endY);
                animateDrop = false;
            }
            this.setPosition(position.x, position.y);
        }
    }

    // This method resets the position and velocity of the platform.
    public void resetDropAnim(float startY, float endY) {
        // Sets the target and puts the platform at startY, at rest with x = 0. Call this before
        // startDropAnim, or the drop uses stale endY and velocity values.
        this.endY = endY;
        position.set(0, startY);
        velocity.set(0, 0);
        this.setPosition(position.x, position.y);
    }

    /**
     * Only sets the flag. The motion happens in animate, called from update.
     */
    public void startDropAnim() {
        animateDrop = true;
    }

    /**
     * Chooses the green-row text. An owned skin shows EQUIPPED or UNLOCKED. Otherwise it shows the
     * store's local price, or OFFLINE when the item information or its price is missing.
     */
    public void updatePriceLabels() {
        itemInfo = platformResolver.getInformation(itemID);
        String realPrice;

        if (magnetoSkin.isPurchased() || magnetoSkin.isUnlocked()) {
            if (magnetoSkin.isEquipped()) {
                realPrice = "EQUIPPED ";
            } else {
                realPrice = "UNLOCKED ";
            }
        } else {
            // No store information yet, for example before the store responds or when offline, so
            // the status word is shown instead of a price.
            if (itemInfo == null) {
                realPrice = "OFFLINE  ";
            } else {
                realPrice = itemInfo.getLocalPricing();
                if (realPrice == null) {
                    realPrice = "OFFLINE  ";
                }
            }
        }

        realPriceLabel.setText(realPrice);
        realPriceLabel.setSize(realPriceLabel.getPrefWidth(), realPriceLabel.getPrefHeight());
        // Right-aligns the text on x = 324. For example, a 90 px wide label starts at x = 234.
        realPriceLabel.setPosition(324 - realPriceLabel.getWidth(), DISPLAY_Y_GREEN);

        String currency = "";
        // The currency code appears only for a LOCKED skin with store information, upper-cased.
        // Every other case clears it.
        if (magnetoSkin.getOwnershipState() == GameScreen.ItemOwnership.LOCKED && itemInfo != null) {
            currency = itemInfo.getPriceCurrencyCode() != null ?
                    itemInfo.getPriceCurrencyCode().toUpperCase() : "";
        }
        currencyLabel.setText(currency);
        // Follows the price's right edge. With the example above, the code is placed at x = 234 +
        // 90 + 8 = 332, y = 87.
        currencyLabel.setPosition(realPriceLabel.getX() + realPriceLabel.getWidth() + CURRENCY_OFFSET_X, DISPLAY_Y_GREEN + CURRENCY_OFFSET_Y);

        // updatePriceLanguage decides by reading this label's text, so it must run after setText.
        updatePriceLanguage(prefs);
    }

    /**
     * Eases the bolts counted from originalBoltPrice to finalBoltPrice with ExpOut at progress
     * roundTimer / countdownTimer, then shows the skin's bolt price minus that count. currentScore
     * is not read here.
     */
    public void setBoltPriceLabel(float roundTimer, int originalBoltPrice, int finalBoltPrice, float countdownTimer, long currentScore) {
        Interpolation.ExpOut interpolation = new Interpolation.ExpOut(2, 10);

        boltDifference = finalBoltPrice;
        boltDifference -= originalBoltPrice;
        // The compound assignment casts the float product back to int, which drops the fraction.
        boltDifference *= interpolation.apply(roundTimer/countdownTimer);
        boltDifference += originalBoltPrice;

        // Keeps the count within [original, final], so progress above 1 cannot overshoot. For
        // example, with original 200 and final 500, a bolt price of 1000 shows 800 at the start
        // and 500 at the end.
        boltDifference = MathUtils.clamp(boltDifference, originalBoltPrice, finalBoltPrice);
        // Lastly, subtract bolts acquired from Magneto score
        String price = Integer.valueOf(magnetoSkin.getBoltPrice() - boltDifference).toString();
        // Owned skins, and skins whose bolts are covered, show an empty bolt row and hide the ON
        // bolt so the OFF icon shows through.
        if (magnetoSkin.isUnlocked() || magnetoSkin.isPurchased() || magnetoSkin.getBoltPrice() - boltDifference <= 0) {
            price = "";
            redBoltOn.setVisible(false);
        } else {
            redBoltOn.setVisible(true);
        }
        boltPriceLabel.setText(price);
        boltPriceLabel.setSize(boltPriceLabel.getPrefWidth(), boltPriceLabel.getPrefHeight());
        // Right-aligned on x = 324 in the red row, the same edge as the green price.
        boltPriceLabel.setPosition(324 - boltPriceLabel.getWidth(), DISPLAY_Y_RED);
    }

    /**
     * Sizes the label to its text, then centres it on NAME_LABEL_CENTER. For example, a 100 px
     * name starts at x = 153.
     */
    public void setSkinName(String name) {
        skinName.setText(name);
        skinName.setSize(skinName.getPrefWidth(), skinName.getPrefHeight());
        skinName.setPosition(NAME_LABEL_CENTER - skinName.getWidth()/2, NAME_LABEL_Y);
    }

    /**
     * Reloads ownership from the preferences, then picks the button. An owned skin sends the doors
     * through their close and open sequence, or keeps them shut if the skin is equipped.
     */
    public void updateSkinStatus() {
        magnetoSkin.updateOwnershipStatus(prefs);
        actionButton.chooseButton(magnetoSkin.isUnlocked() || magnetoSkin.isPurchased(), magnetoSkin.isEquipped());
    }

    public void setSkinLockVisible(boolean visible) {
        skinLock.setVisible(visible);
    }

    /**
     * A purchased skin fills the gauge. Otherwise the fill is score / cost of the full height,
     * clamped. For example, a score of 300 against a cost of 1000 gives 0.3 × 150 = 45 px.
     */
    private float calculateFluidProgress(float fullHeight, int boltCost, long currentScore) {
        float fluidHeight;
        if (magnetoSkin.isPurchased()) {
            fluidHeight = fullHeight;
        } else {
            fluidHeight = ((float)currentScore/boltCost) * fullHeight;
            // The clamp caps the fill when the score exceeds the cost. It also caps a positive
            // score over a cost of 0, which divides to infinity in float arithmetic.
            fluidHeight = MathUtils.clamp(fluidHeight, 0, fullHeight);
        }
        return fluidHeight;
    }

    /**
     * Sets all four layers to the same height, then fades in orange, yellow and green over
     * successive bands. The red layer's alpha is left unchanged.
     */
    public void updateGreenFluid(int currentScore) {
        float fullHeight = FLUID_FULL_HEIGHT;

        for (Image image : fluid) {
            image.setSize(image.getWidth(), calculateFluidProgress(fullHeight, magnetoSkin.getBoltPrice(), currentScore));
        }

        // Bands as fractions of 150 px: orange fades in from 22.5 to 67.5 px, yellow from 67.5 to
        // 112.5 px, and green from 112.5 to 150 px.
        float orangeOverlapStart = 0.15f;
        float yellowOverlapStart = 0.45f;
        float greenOverlapStart = 0.75f;
        fluid.get(1).getColor().a = calculateFluidColorAlpha(fluid.get(1).getHeight(), orangeOverlapStart, yellowOverlapStart);
        fluid.get(2).getColor().a = calculateFluidColorAlpha(fluid.get(2).getHeight(), yellowOverlapStart, greenOverlapStart);
        fluid.get(3).getColor().a = calculateFluidColorAlpha(fluid.get(3).getHeight(), greenOverlapStart, 1);
    }

    // The calculation ranges from 0 to 1.
    private float calculateFluidColorAlpha(float fluidHeight, float overlapStartPercentage, float fullCoverPercentage) {
        // Linear between the band edges. For example, 45 px in the orange band gives (45 - 22.5) /
        // 45 = 0.5.
        float overlapStart = FLUID_FULL_HEIGHT * overlapStartPercentage;
        float fullCover = FLUID_FULL_HEIGHT * fullCoverPercentage;
        float alpha = (fluidHeight - overlapStart) / (fullCover - overlapStart);
        alpha = MathUtils.clamp(alpha, 0, 1);
        return alpha;
    }

    /**
     * Starts the bottom jack only when it is idle, the score covers the bolt price and the skin is
     * not purchased. When the jack finishes, update starts the lock sequence.
     */
    public void triggerLockExplosionAnim(int currentScore) {
        // The lock explosion animation will be activated only if the currentScore is high enough
        if (bottomJack.getAnimationDrawable().isAnimating() || magnetoSkin.getBoltPrice() > currentScore
                || magnetoSkin.isPurchased()) {
            // Do Nothing. A Premature Call Was Made to Trigger the Explosion Animation
        } else {
            // Reset restarts the bottom jack from its first frame.
            bottomJack.getAnimationDrawable().setAnimating(true);
            bottomJack.getAnimationDrawable().reset();
        }
    }

    // Sets the jacks to be visually unplugged using only one frame of the unplugging animation.
    public void setJacksUnplugged() {
        /* Syncs up the unplugging animation by setting it to a late
        keyFrame index and also the lock to be invisible */
        jackUnplug.getAnimationDrawable().setStateTime(2f);
        // Hides both jacks, the lock bite and the padlock, leaving only the late unplug frame
        // showing. The lock fall timer is not changed here.
        jackUnplug.setVisible(true);
        bottomJack.setVisible(false);
        topJack.setVisible(false);
        lock.setVisible(false);
        setSkinLockVisible(false);
    }

    /**
     * Shows the jacks and the lock bite again and clears lockFallTime, so the next update puts the
     * lock back at LOCK_Y. Padlock visibility and the jack and lock animations are not reset here.
     */
    public void setJacksPlugged() {
        /* This method resets all the animations so they do not overlap as a lock falls */
        jackUnplug.getAnimationDrawable().reset();
        jackUnplug.getAnimationDrawable().setAnimating(false);
        jackUnplug.setVisible(false);
        bottomJack.setVisible(true);
        topJack.setVisible(true);
        lock.setVisible(true);
        lockFallTime = 0;
    }

    /**
     * Picks the "jpn" or "kor" artwork, or the default artwork for any other value. The buttons
     * keep references to these ButtonStyle objects, so replacing the style's drawables changes
     * what the buy and equip buttons draw.
     */
    public void updateLanguage(Preferences prefs) {
        if (prefs.getString("language").equals("jpn")) {
            equipStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("equip_up_jpn"));
            equipStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("equip_down_jpn"));
            equipStyle.disabled = equipStyle.down;
            buyStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("buy_up_jpn"));
            buyStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("buy_down_jpn"));
            buyStyle.disabled = buyStyle.down;
            actionButton.upperTempBuy.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("buy_temp1_jpn")));
            actionButton.lowerTempBuy.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("buy_temp2_jpn")));
            actionButton.upperTempEquip.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("equip_temp1_jpn")));
            actionButton.lowerTempEquip.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("equip_temp2_jpn")));
            // The translated name region is looked up again from itemID, so it matches the current
            // language.
            skinNameNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion(itemID + "_name_jpn")));
            skinNameNoEng.setVisible(true);
            skinName.setVisible(false);
        } else if (prefs.getString("language").equals("kor")) {
            equipStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("equip_up_kor"));
            equipStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("equip_down_kor"));
            equipStyle.disabled = equipStyle.down;
            buyStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("buy_up_kor"));
            buyStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("buy_down_kor"));
            buyStyle.disabled = buyStyle.down;
            actionButton.upperTempBuy.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("buy_temp1_kor")));
            actionButton.lowerTempBuy.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("buy_temp2_kor")));
            actionButton.upperTempEquip.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("equip_temp1_kor")));
            actionButton.lowerTempEquip.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("equip_temp2_kor")));
            skinNameNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion(itemID + "_name_kor")));
            skinNameNoEng.setVisible(true);
            skinName.setVisible(false);
        } else {
            equipStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("equip_up"));
            equipStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("equip_down"));
            equipStyle.disabled = equipStyle.down;
            buyStyle.up = new TextureRegionDrawable(textureAtlas.findRegion("buy_up"));
            buyStyle.down = new TextureRegionDrawable(textureAtlas.findRegion("buy_down"));
            buyStyle.disabled = buyStyle.down;
            actionButton.upperTempBuy.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("buy_temp1")));
            actionButton.lowerTempBuy.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("buy_temp2")));
            actionButton.upperTempEquip.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("equip_temp1")));
            actionButton.lowerTempEquip.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("equip_temp2")));
            skinNameNoEng.setVisible(false);
            skinName.setVisible(true);
        }

        // Sizes the name image to its region and centres it like the text name, 4 px lower.
        skinNameNoEng.setSize(skinNameNoEng.getDrawable().getMinWidth(), skinNameNoEng.getDrawable().getMinHeight());
        skinNameNoEng.setPosition(NAME_LABEL_CENTER - skinNameNoEng.getWidth()/2, NAME_LABEL_Y - 4);

        // Refreshes the price row as well, so the status image follows the language change.
        updatePriceLanguage(prefs);
    }

    /**
     * Chooses between the text label and a translated status image by matching the words that
     * updatePriceLabels writes. The image is left-aligned at DISPLAY_BCK_X, while the text is
     * right-aligned at x = 324.
     */
    public void updatePriceLanguage(Preferences prefs) {
        if (prefs.getString("language").equals("jpn")) {
            if (realPriceLabel.getText().toString().contains("UNLOCKED")) {
                realPriceLabelNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("unlocked_text_jpn")));
                realPriceLabel.setVisible(false);
                realPriceLabelNoEng.setVisible(true);
            } else if (realPriceLabel.getText().toString().contains("EQUIPPED")) {
                realPriceLabelNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("equipped_text_jpn")));
                realPriceLabel.setVisible(false);
                realPriceLabelNoEng.setVisible(true);
            } else if (realPriceLabel.getText().toString().contains("OFFLINE")) {
                realPriceLabelNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("offline_text_jpn")));
                realPriceLabel.setVisible(false);
                realPriceLabelNoEng.setVisible(true);
            } else {
                // A real price has no image, so the text label shows it.
                realPriceLabel.setVisible(true);
                realPriceLabelNoEng.setVisible(false);
            }
        } else if (prefs.getString("language").equals("kor")) {
            if (realPriceLabel.getText().toString().contains("UNLOCKED")) {
                realPriceLabelNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("unlocked_text_kor")));
                realPriceLabel.setVisible(false);
                realPriceLabelNoEng.setVisible(true);
            } else if (realPriceLabel.getText().toString().contains("EQUIPPED")) {
                realPriceLabelNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("equipped_text_kor")));
                realPriceLabel.setVisible(false);
                realPriceLabelNoEng.setVisible(true);
            } else if (realPriceLabel.getText().toString().contains("OFFLINE")) {
                realPriceLabelNoEng.setDrawable(new TextureRegionDrawable(textureAtlas.findRegion("offline_text_kor")));
                realPriceLabel.setVisible(false);
                realPriceLabelNoEng.setVisible(true);
            } else {
                // A real price has no image, so the text label shows it.
                realPriceLabel.setVisible(true);
                realPriceLabelNoEng.setVisible(false);
            }
        } else {
            realPriceLabel.setVisible(true);
            realPriceLabelNoEng.setVisible(false);
        }
        // Sizes and places the status image even when it is hidden, so it is ready when it is next
        // shown.
        realPriceLabelNoEng.setSize(realPriceLabelNoEng.getDrawable().getMinWidth(), realPriceLabelNoEng.getDrawable().getMinHeight());
        realPriceLabelNoEng.setPosition(DISPLAY_BCK_X, DISPLAY_Y_GREEN);
    }

    /** Consists of an Equip and Buy Button behind a top and bot door. Both Buttons cannot be seen
     simultaneously. One button is covered behind the closed doors.
     Buttons cannot be pressed during the animation sequence. */
    class SkinButton {
        /**
         * Open door offsets from the button origin: with BUY_Y 137 the top door rests at y = 190
         * and the bottom door at y = 106.
         */
        final float TOP_DOOR_OFFSET_Y = 53;
        final float BOT_DOOR_OFFSET_Y = -31;

        /**
         * Closed door offsets: with BUY_Y 137 the top door stops at y = 162 and the bottom door at
         * y = 138.
         */
        final float TOP_DOOR_END_OFFSET_Y = 25;
        final float BOT_DOOR_END_OFFSET_Y = 1;

        /**
         * The upper temp half sits 40 px above the lower half. The lower half starts 14 px below
         * the button and rises to the button's height.
         */
        final float UPPER_TEMP_OFFSET_Y = 40;
        final float TEMP_OFFSET_Y = -14;

        private boolean ownedState; // Indicates if button will be buy or equip after doors open
        Button buy;
        Button equip;
        /**
         * The button origin. Every door and temp position is measured from it.
         */
        Vector2 position;

        /**
         * When set, the doors reopen after closing and push out the owned-state button. When
         * clear, they stay shut.
         */
        private boolean justBought;
        /**
         * The phases run close, then open, then push out. Each phase's end sets the next flag, so
         * several phases can run within one animate call.
         */
        private boolean animateClose;
        private boolean animateOpen;
        private boolean animatePushOut;

        Vector2 topDoorPosition;
        Vector2 botDoorPosition;
        /**
         * The current height of the rising temp halves. It is reset to the start height when the
         * doors close.
         */
        Vector2 pushUpPosition;

        Vector2 pushUpVelocity;
        Vector2 doorVelocity;
        Image topDoor;
        Image botDoor;

        Image upperTempBuy;
        Image lowerTempBuy;
        Image upperTempEquip;
        Image lowerTempEquip;

        /**
         * Buy and equip share one spot, the doors start in the open position and all temp halves
         * start hidden.
         */
        public SkinButton(float x, float y, Button.ButtonStyle buyStyle, Button.ButtonStyle equipStyle,
                          TextureAtlas textureAtlas, boolean ownedState) {
            this.ownedState = ownedState;
            buy = new Button(buyStyle);
            equip = new Button(equipStyle);
            position = new Vector2(x, y);
            buy.setPosition(position.x, position.y);
            equip.setPosition(position.x, position.y);

            justBought = false;
            animateClose = false;
            animateOpen = false;
            animatePushOut = false;

            topDoorPosition = new Vector2(x, y + TOP_DOOR_OFFSET_Y);
            botDoorPosition = new Vector2(x, y + BOT_DOOR_OFFSET_Y);
            pushUpPosition = new Vector2(x, y + TEMP_OFFSET_Y);

            pushUpVelocity = new Vector2();
            doorVelocity = new Vector2();

            topDoor = new Image(textureAtlas.findRegion("top_door"));
            botDoor = new Image(textureAtlas.findRegion("bot_door"));
            upperTempBuy = new Image(textureAtlas.findRegion("buy_temp1"));
            lowerTempBuy = new Image(textureAtlas.findRegion("buy_temp2"));
            upperTempEquip = new Image(textureAtlas.findRegion("equip_temp1"));
            lowerTempEquip = new Image(textureAtlas.findRegion("equip_temp2"));
            upperTempBuy.setVisible(false);
            lowerTempBuy.setVisible(false);
            upperTempEquip.setVisible(false);
            lowerTempEquip.setVisible(false);

            topDoor.setPosition(topDoorPosition.x, topDoorPosition.y);
            botDoor.setPosition(botDoorPosition.x, botDoorPosition.y);
        }

        /**
         * Door speed grows by 10 per call, and the bottom door moves opposite to the top door. At
         * delta 1/60 the bottom door's 32 px trip takes 20 calls, because 10·n(n+1)/120 ≥ 32 first
         * holds at n = 20.
         */
        public void animate(float delta) {
            if (animateClose) {
                boolean topDoorMoving = true, botDoorMoving = true;
                doorVelocity.add(0, -10);
                topDoorPosition.mulAdd(doorVelocity, delta);
                // The bottom door uses the negated velocity, so the doors move toward each other
                // when closing and apart when opening.
                botDoorPosition.mulAdd(new Vector2(0, doorVelocity.y * -1), delta);

                // The top door closes at y + 25 and the bottom door at y + 1. topDoorMoving and
                // botDoorMoving turn false when a door reaches its end, and both must be false to
                // finish.
                if (topDoorPosition.y <= position.y + TOP_DOOR_END_OFFSET_Y) {
                    topDoorPosition.set(position.x, position.y + TOP_DOOR_END_OFFSET_Y);
                    topDoorMoving = false;
                }
                if (botDoorPosition.y >= position.y + BOT_DOOR_END_OFFSET_Y) {
                    botDoorPosition.set(position.x, position.y + BOT_DOOR_END_OFFSET_Y);
                    botDoorMoving = false;
                }
                topDoor.setPosition(topDoorPosition.x, topDoorPosition.y);
                botDoor.setPosition(botDoorPosition.x, botDoorPosition.y);

                // With both doors shut, the buy button is hidden and the equip button is shown
                // disabled at index 0 under the doors. A bought skin then reopens the doors.
                if (!topDoorMoving && !botDoorMoving) {
                    // Reset the pushVelocity for the next temp button to push up
                    pushUpPosition = new Vector2(position.x, position.y + TEMP_OFFSET_Y);
                    pushUpVelocity.set(0, 0);
                    doorVelocity.set(0, 0);
                    animateClose = false;
                    removeBuyButton();
                    showEquipButton();
                    if (justBought) {
                        animateOpen = true;
                    }
                }
            }
            // Reverses the closing motion until the doors return to their open offsets.
            if (animateOpen) {
                boolean topDoorMoving = true, botDoorMoving = true;
                doorVelocity.add(0, 10);
                topDoorPosition.mulAdd(doorVelocity, delta);
                botDoorPosition.mulAdd(new Vector2(0, doorVelocity.y * -1), delta);

                if (topDoorPosition.y >= position.y + TOP_DOOR_OFFSET_Y) {
                    topDoorPosition.set(position.x, position.y + TOP_DOOR_OFFSET_Y);
                    topDoorMoving = false;
                }
                if (botDoorPosition.y <= position.y + BOT_DOOR_OFFSET_Y) {
                    botDoorPosition.set(position.x, position.y + BOT_DOOR_OFFSET_Y);
                    botDoorMoving = false;
                }
                topDoor.setPosition(topDoorPosition.x, topDoorPosition.y);
                botDoor.setPosition(botDoorPosition.x, botDoorPosition.y);

                // Once the doors are open, the push-out phase raises the temp halves of the
                // owned-state button.
                if (!topDoorMoving && !botDoorMoving) {
                    // Reset doorVelocity
                    doorVelocity.set(0, 0);
                    animateOpen = false;
                    // Trigger the pushup of the empty button
                    animatePushOut = true;
                }
            }
            // The temp halves accelerate by 10 per call. Rising 14 px at delta 1/60 takes 13
            // calls, because n(n+1) ≥ 168 first holds at n = 13.
            if (animatePushOut) {
                if (ownedState) {
                    upperTempEquip.setVisible(true);
                    lowerTempEquip.setVisible(true);
                } else {
                    upperTempBuy.setVisible(true);
                    lowerTempBuy.setVisible(true);
                }
                pushUpVelocity.add(0, 10);
                pushUpPosition.mulAdd(pushUpVelocity, delta);

                if (pushUpPosition.y >= position.y) {
                    pushUpPosition.set(position.x, position.y);
                    animatePushOut = false;
                    if (ownedState) {
                        upperTempEquip.setVisible(false);
                        lowerTempEquip.setVisible(false);
                        // Index 10 lies past the doors, the platform frame and the LEDs added
                        // first in the constructor, so the revealed button draws over them and
                        // becomes clickable.
                        equip.setZIndex(10);
                        equip.setDisabled(false);
                    } else {
                        upperTempBuy.setVisible(false);
                        lowerTempBuy.setVisible(false);
                        buy.setZIndex(10);
                        buy.setDisabled(false);
                    }
                }
                // Positions are written even on the arrival call, so the halves end exactly at the
                // button's height.
                if (ownedState) {
                    upperTempEquip.setPosition(pushUpPosition.x, pushUpPosition.y + UPPER_TEMP_OFFSET_Y);
                    lowerTempEquip.setPosition(pushUpPosition.x, pushUpPosition.y);
                } else {
                    upperTempBuy.setPosition(pushUpPosition.x, pushUpPosition.y + UPPER_TEMP_OFFSET_Y);
                    lowerTempBuy.setPosition(pushUpPosition.x, pushUpPosition.y);
                }
            }
        }

        /** Call this method when the buy button is left pushed down */
        public void lockBuy() {
            // Closes the doors and then reopens them. The buy button is disabled and moved to
            // index 0 so that the closing doors cover it.
            animateClose = true;
            justBought = true;
            buy.setDisabled(true);
            buy.setZIndex(0);
        }

        /** Call this method when the equip button is left pushed down */
        public void lockEquip() {
            // Closes the doors with no reopen, leaving the equip button disabled behind them.
            animateClose = true;
            justBought = false;
            equip.setDisabled(true);
            equip.setZIndex(0);
        }

        /**
         * Opens the doors with the equip button disabled at index 0. The push-out phase enables it
         * only when ownedState is true.
         */
        public void unlockEquip() {
            animateOpen = true;
            equip.setDisabled(true);
            equip.setVisible(true);
            equip.setZIndex(0);
        }

        /** Call this method to choose whether the buy button or the equip button is shown.
         unlocked = true replaces the buy button with the equip button.
         If equipped is also true, the equip button is locked behind the closed doors. */
        public void chooseButton(boolean unlocked, boolean equipped) {
            // actionButton is the outer field and refers to this SkinButton once construction has
            // finished, so this starts a close-and-reopen with the owned state set.
            if (unlocked) {
                actionButton.lockBuy();
                actionButton.setOwnedState(true);

                if (equipped) {
                    // Lock the Equip Button
                    lockEquip();
                    // Keep Both Doors Closed / Reset Placement of Elements Every Time
                    pushUpPosition.set(position.x, position.y + TEMP_OFFSET_Y);
                    topDoorPosition.set(position.x, position.y + TOP_DOOR_END_OFFSET_Y);
                    botDoorPosition.set(position.x, position.y + BOT_DOOR_END_OFFSET_Y);
                    topDoor.setPosition(topDoorPosition.x, topDoorPosition.y);
                    botDoor.setPosition(botDoorPosition.x, botDoorPosition.y);
                } else {
                    // Skip Door Open/Close and Remove Buy Button. Show Equip Button
                    animateClose = false;
                    // Cancels the close started by lockBuy and shows the equip button enabled at
                    // once, with no door animation.
                    removeBuyButton();
                    showEquipButton();
                    equip.setZIndex(10);
                    equip.setDisabled(false);
                    // Place the temp equip button at its pushed out position
                    pushUpPosition.set(position.x, position.y);
                }
                // Both branches place the temp equip halves at pushUpPosition: lowered when
                // equipped, pushed out otherwise.
                upperTempEquip.setPosition(pushUpPosition.x, pushUpPosition.y + UPPER_TEMP_OFFSET_Y);
                lowerTempEquip.setPosition(pushUpPosition.x, pushUpPosition.y);
            } else {
                // A skin that is not owned hides and disables the equip button. The buy button is
                // left as it is.
                equip.setDisabled(true);
                equip.setVisible(false);
            }
        }

        /**
         * Hides the buy button together with its temp halves.
         */
        public void removeBuyButton() {
            buy.setVisible(false);
            lowerTempBuy.setVisible(false);
            upperTempBuy.setVisible(false);
        }

        /**
         * Shows the equip button disabled at index 0 under the doors. Push-out or chooseButton
         * enables it later.
         */
        public void showEquipButton() {
            equip.setDisabled(true);
            equip.setVisible(true);
            equip.setZIndex(0);
        }

        /**
         * Decides which temp halves and which button the push-out phase reveals.
         */
        public void setOwnedState(boolean owned) {
            this.ownedState = owned;
        }
    }
}
