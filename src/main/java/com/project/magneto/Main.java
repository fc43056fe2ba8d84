/*
 * Serves as the libGDX Game entry point. create builds the single GameScreen and shows it, and
 * most callbacks forward straight to that screen. The constructor keeps the platform request
 * handler, selects the Google store and registers the entitlement offers in a
 * PurchaseManagerConfig. purchaseObserver sends completed and restored purchases to
 * checkTransaction. That method marks matching skins purchased in the shop and in preferences,
 * records ad_free and hides the loading stage. gameScreen is set only in create, so the forwarding
 * callbacks expect create to have run; only onRewardedVideoAdFailedToLoad checks for null.
 */
package com.project.magneto;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class Main extends Game implements IVideoHandler {
    /**
     * Displays the Game Screen
     */

    GameScreen gameScreen;
    /**
     * Store codes held in appStore; within this class, only setAppStore and getAppStore use them.
     */
    public static final int APPSTORE_UNDEFINED = 0;
    public static final int APPSTORE_GOOGLE = 1;
    public static final int APPSTORE_OUYA = 2;
    public static final int APPSTORE_AMAZON = 3;

    public static final int APPSTORE_DESKTOP = 4;


    public IActivityRequestHandler myRequestHandler;

    /**
     * Static, so one resolver is shared by every instance and is set through the static setter.
     */
    static PlatformResolver m_platformResolver;
    /**
     * The app store the game is running with.
     */
    private int appStore = APPSTORE_UNDEFINED;

    public Main(IActivityRequestHandler handler) {
        myRequestHandler = handler;
        setAppStore(APPSTORE_GOOGLE);

        // Each identifier is the ID checkTransaction later receives. "ad_free" is handled on its
        // own there, and the others are looked up in gameScreen.skins.
        purchaseManagerConfig = new PurchaseManagerConfig();
        //register products

        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT)
                .setIdentifier("pumpkin"));

        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT)
                .setIdentifier("fruit_hat"));

        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT)
                .setIdentifier("king"));

        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT)
                .setIdentifier("gentleman"));

        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT)
                .setIdentifier("army_green"));

        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT)
                .setIdentifier("hard_hat"));

        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT)
                .setIdentifier("ad_free"));

    }

    public void updateTopBannerHeight(int bannerHeight)
    {
        gameScreen.updateTopBannerHeight(bannerHeight);
    }

    public void setRewardForVideo(int reward) {
        gameScreen.setRewardForVideo(reward);
    }

    /*PROGRAMMING INAPP PURCHASES*/
    public PurchaseObserver purchaseObserver = new PurchaseObserver() {
        @Override
        public void handleRestore(Transaction[] transactions) {
            // Runs every restored ID through checkTransaction again; the returned flag is not
            // used.
            for (int i = 0; i < transactions.length; i++)
            {
                if ( checkTransaction(transactions[i].getIdentifier()) ) {

                }
            }
        }

        @Override
        public void handleRestoreError(Throwable e) {
            Gdx.app.log("ERROR", "PurchaseObserver: handleRestoreError!: " + e.getMessage());
            // The error is logged, then rethrown wrapped, so it propagates out of the observer.
            // Install errors, by contrast, are only logged.
            throw new GdxRuntimeException(e);
        }

        @Override
        public void handleInstall() {
            Gdx.app.log("handleInstall: ", "successfully..");
        }

        @Override
        public void handleInstallError(Throwable e) {
            Gdx.app.log("ERROR", "PurchaseObserver: handleInstallError!: " + e.getMessage());
        }

        @Override
        public void handlePurchase(Transaction transaction) {
            checkTransaction(transaction.getIdentifier());

        }

        @Override
        public void handlePurchaseError(Throwable e) {
            if("There has been a Problem with your Internet connection. Please try again later".equals(e.getMessage()))
            {
            }

            if (e.getCause() != null && "Unexpected getBuyIntent() responseCode: ResponseCode{code=7, message='Failure to purchase since item is already owned'} with response data: Bundle[{RESPONSE_CODE=7}]".equals(e.getCause().getMessage()))
            {
            }
            // Any purchase error ends with the loading stage hidden.
            gameScreen.setLoadingStageVisible(false);

        }

        @Override
        public void handlePurchaseCanceled() {
            gameScreen.setLoadingStageVisible(false);
        }
    };

    public PurchaseManagerConfig purchaseManagerConfig;

    /**
     * Applies one purchased ID. It returns true only when the ID is a key in gameScreen.skins, so
     * "ad_free" returns false unless it is also a skin key.
     */
    protected boolean checkTransaction(String ID) {

        boolean isSkin = false;
        // A skin bought while the game-over screen is up also locks the buy control on that
        // screen.
        if (gameScreen.skins.get(ID) != null && gameScreen.gameState == GameScreen.GameState.GameOver) {
            gameScreen.gameOver.lockBuy(true);
        }

        //Updating the purchased skin platform in the shop
        if (gameScreen.skins.get(ID) != null)
        {
            // Every platform whose itemID matches is updated, and each one stores the PURCHASED
            // key in its own preferences.
            for (SkinPlatform platform : gameScreen.shop.platforms)
            {
                if (platform.itemID.equals(ID))
                {
                    platform.actionButton.lockBuy();
                    platform.actionButton.setOwnedState(true);
                    platform.magnetoSkin.setOwnershipState(GameScreen.ItemOwnership.PURCHASED);
                    platform.prefs.putString(ID, platform.magnetoSkin.getOwnershipState().key);
                    platform.prefs.flush();
                }
            }
            isSkin = true;
        }

        // The platforms are refreshed for every ID, including IDs that match neither a skin nor
        // ad_free.
        gameScreen.shop.updatePlatforms();
        if (ID.equals("ad_free")) {
            gameScreen.adFree.lockBuyButton();
            gameScreen.prefs.putBoolean("ad_free", true);
            gameScreen.prefs.flush();
        }

        gameScreen.setLoadingStageVisible(false);

        return isSkin;
    }


    public PlatformResolver getPlatformResolver() {
        return m_platformResolver;
    }

    public static void setPlatformResolver(PlatformResolver platformResolver) {
        m_platformResolver = platformResolver;
    }


    public int getAppStore() {
        return appStore;
    }

    public void setAppStore(int appStore) {
        this.appStore = appStore;
    }

    @Override
	public void create () {
        
        // The screen receives this Game, which lets it reach back through the handler and the
        // purchase setup.
        gameScreen = new GameScreen(this);
        
        
        setScreen(gameScreen);
        
        
    }


    /**
     * Returning to the app clears any loading overlay left from a purchase flow.
     */
    public void onResume() {
        gameScreen.setLoadingStageVisible(false);

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        gameScreen.onRewardedVideoAdLeftApplication();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        gameScreen.onRewardedVideoAdClosed();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
       // The only forwarding callback that tolerates a call before create.
       if (gameScreen != null)  gameScreen.onRewardedVideoAdFailedToLoad(errorCode);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        gameScreen.onRewardedVideoAdLoaded();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        gameScreen.onRewardedVideoAdOpened();
    }

    @Override
    public void onRewarded(int reward) {
        gameScreen.onRewarded(reward);
    }


    @Override
    public void onRewardedVideoStarted() {
        gameScreen.onRewardedVideoStarted();
    }
}
