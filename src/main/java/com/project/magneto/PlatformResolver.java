package com.project.magneto;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;

/**
 * The game's access to the platform's store. The purchase manager is installed with the game's
 * observer and offers, which receive every result.
 */
public class PlatformResolver {
    private PurchaseManager purchaseManager;

    public PlatformResolver(Main game, PurchaseManager purchaseManager) {
        this.purchaseManager = purchaseManager;
        purchaseManager.install(game.purchaseObserver, game.purchaseManagerConfig, true);
    }

    public void requestPurchase(String identifier) {
        purchaseManager.purchase(identifier);
    }

    public void requestPurchaseRestore() {
        purchaseManager.purchaseRestore();
    }

    public Information getInformation(String identifier) {
        return purchaseManager.getInformation(identifier);
    }
}
