package com.project.magneto;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.pay.PurchaseManager;

/**
 * Starts the game in a 480x800 window with the desktop's store and ad stand-ins.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Magneto");
        config.setWindowedMode(480, 800);
        new Lwjgl3Application(createGame(new DesktopPurchaseManager()), config);
    }

    /**
     * Joins the game with its handler and store. Both are set up once the application runs,
     * since the store's observer logs through Gdx.app.
     */
    static Main createGame(final PurchaseManager store) {
        final DesktopRequestHandler handler = new DesktopRequestHandler();
        Main game = new Main(handler) {
            @Override
            public void create() {
                Main.setPlatformResolver(new PlatformResolver(this, store));
                super.create();
                handler.loadVideo();
                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    gameScreen.debugController = new DebugController();
                }
            }
        };
        handler.setGame(game);
        return game;
    }
}
