/*
 * Drives the game only through GameHarness's headless frames, clicks, taps and key flags, then
 * checks the outcome in GameScreen fields, the preferences and GameParams. Most tests first call a
 * harness helper that brings the game to the main menu, the shop or a running world. The
 * assertions then read the state the game shares with the tests. Preferences start empty in each
 * fresh temporary folder unless a test writes them before starting.
 */
package com.project.magneto;


import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Deque;
import java.util.LinkedList;

import javax.swing.JPanel;

import static org.junit.Assert.*;

/**
 * One test for each job in ../shared/JOBS.md, through the game as the launcher joins it.
 */
public class JobsTest extends GameHarness {

    /**
     * Finds the shop platform that sells the given item; an unknown ID fails the test with that ID
     * as the message instead of returning null.
     */
    SkinPlatform platform(String itemID) {
        for (SkinPlatform platform : screen.shop.platforms) {
            if (platform.itemID.equals(itemID)) {
                return platform;
            }
        }
        throw new AssertionError(itemID);
    }

    @Test
    public void job1SkipLeadsFromTheIntroToTheMainMenu() throws Exception {
        startGame();
        // The intro is the state the game is in once loading ends, and one skip click reaches
        // Start within the single frame that click renders.
        assertEquals(GameScreen.GameState.LogoIntro, screen.gameState);
        click(screen.logoIntro.skipButton);
        assertEquals(GameScreen.GameState.Start, screen.gameState);
    }

    @Test
    public void job2LanguagePickerStoresTheLanguage() throws Exception {
        toMainMenu();
        click(screen.mainMenu.languageJpn);
        assertEquals("jpn", prefs().getString("language"));
    }

    @Test
    public void job3TapFlipsMagnetoDuringARun() throws Exception {
        startRun();
        // Checks that the run has spawned its world before the tap is measured.
        assertFalse(screen.obstacles.isEmpty());
        Magneto.Orientation before = screen.magneto.getOrientation();
        float bottom = screen.magneto.getBottom();
        // tap gives exactly one frame with justTouched true; the ten frames after it let the flip
        // show, and the bottom must have risen since.
        tap();
        frames(10);
        assertNotEquals(before, screen.magneto.getOrientation());
        assertTrue(screen.magneto.getBottom() > bottom);
    }

    @Test
    public void job4CrashStoresBoltsAndHighScore() throws Exception {
        startRun();
        // Presets a known score so the stored totals have a lower bound; crash renders frames that
        // may add to it.
        screen.score = 120;
        crash();
        assertEquals(GameScreen.GameState.GameOver, screen.gameState);
        assertTrue(screen.score >= 120);
        // Starting from empty preferences, this run's bolts are the whole stored total and also
        // the high score, and the test expects them to unlock hard_hat.
        assertEquals(screen.score, prefs().getLong("totalBolts"));
        assertEquals(screen.score, prefs().getInteger("highScore"));
        assertEquals(GameScreen.ItemOwnership.UNLOCKED, screen.skins.get("hard_hat").getOwnershipState());
    }

    @Test
    public void job5PlayAgainFromTheGameOverScreen() throws Exception {
        // With the first skin bought, no skin is UNLOCKED ahead of the first LOCKED one.
        prefs().putString("vanilla", "purchased").flush();
        startRun();
        crash();
        click(screen.gameOver.play);
        untilState(GameScreen.GameState.Running, 600);
        assertEquals(GameScreen.GameState.Running, screen.gameState);
    }

    @Test
    public void job6EquippedSkinIsWornOnTheNextRun() throws Exception {
        // 150 stored bolts let hard_hat be equipped in the shop without playing a run first.
        prefs().putLong("totalBolts", 150).flush();
        toShop();
        click(platform("hard_hat").actionButton.equip);
        assertEquals("hard_hat", prefs().getString("selectedSkin"));
        click(screen.shop.back);
        untilState(GameScreen.GameState.Start, 600);
        frames(120);
        click(screen.mainMenu.play);
        untilState(GameScreen.GameState.Running, 600);
        // equippedHat is private, so it is read by reflection and compared by identity with the
        // skin's hat.
        java.lang.reflect.Field hat = Magneto.class.getDeclaredField("equippedHat");
        hat.setAccessible(true);
        assertSame(screen.skins.get("hard_hat").hat, hat.get(screen.magneto));
    }

    @Test
    public void job7AdFreeBuyIsRefusedByTheStore() throws Exception {
        toMainMenu();
        // TestStore.paid is false here, so the buy goes to DesktopPurchaseManager.purchase, and
        // the test expects neither a loading overlay nor an ad_free flag afterwards.
        click(screen.mainMenu.adFree);
        untilState(GameScreen.GameState.AdFree, 600);
        frames(600);
        click(screen.adFree.buy);
        assertFalse(screen.isLoadingStageVisible());
        assertFalse(prefs().getBoolean("ad_free"));
    }

    @Test
    public void job8PurchaseReportedByTheStoreIsGranted() throws Exception {
        // With paid set, TestStore hands a Transaction straight to the game's observer, so the
        // purchase completes within the click.
        store.paid = true;
        toShop();
        click(platform("pumpkin").actionButton.buy);
        assertEquals("purchased", prefs().getString("pumpkin"));
        assertEquals(GameScreen.ItemOwnership.PURCHASED, screen.skins.get("pumpkin").getOwnershipState());
        // ad_free is bought through the resolver itself, with no screen involved, to check that
        // the observer grants it as well.
        game.getPlatformResolver().requestPurchase("ad_free");
        assertTrue(prefs().getBoolean("ad_free"));
    }

    @Test
    public void job9RewardedVideoAddsItsRewardToTheScore() throws Exception {
        startRun();
        // When magneto's left edge is below 240, half of the 480 width, a tap and 30 frames flip
        // it before the zone is placed.
        if (screen.magneto.getLeft() < 240) {
            tap();
            frames(30);
        }
        // With the list cleared, the zone placed 200 below magneto's bottom is the only obstacle.
        screen.obstacles.clear();
        Obstacle zone = screen.addObstacle(screen.advertisingPool, 0, 0);
        zone.setPosition(zone.getLeft(), screen.magneto.getBottom() - 200);
        int score = screen.score;
        // Renders until the reward arrives or 1200 frames pass, which is 20 s at the harness's
        // 1/60 s.
        for (int i = 0; i < 1200 && screen.score < score + DesktopRequestHandler.VIDEO_REWARD; i++) {
            game.render();
        }
        assertTrue(((AdvertisingZone) zone).getWasRewarded());
        assertTrue(screen.score >= score + DesktopRequestHandler.VIDEO_REWARD);
        assertFalse(screen.isGamePaused());
    }

    @Test
    public void job10CounterSitsBelowTheTopBanner() throws Exception {
        startRun();
        assertEquals(DesktopRequestHandler.BANNER_PIXEL_HEIGHT, screen.getTopBannerHeight(), 0.01f);
        float top = screen.camera.position.y + 400;
        // Expected y is the view top (camera y plus half of 800), minus the counter height, a 22
        // margin and the banner height; the check allows a tolerance of 1.
        assertEquals(top - screen.scoreCounter.getRegionHeight() - 22 - DesktopRequestHandler.BANNER_PIXEL_HEIGHT, screen.counterPosition.y, 1f);
    }

    @Test
    public void job11RemoteConfigLandsInGameParamsAndItsFile() throws Exception {
        // Written into the work folder, where Gdx.files.local resolves, before start, so the game
        // finds it while starting.
        Files.write(new File(work, "remote_config.json").toPath(), "{\"speed\": 300, \"spawn_pipe\": false}".getBytes(StandardCharsets.UTF_8));
        startGame();
        assertEquals(300, (int) GameParams.getInstance().getInt("speed"));
        assertFalse(GameParams.getInstance().getBoolean("spawn_pipe"));
        // Overwriting speed in memory and then reloading shows that the remote values reached the
        // parameter file.
        GameParams.getInstance().put("speed", 1L);
        GameParams.getInstance().loadFromFile();
        assertEquals(300, (int) GameParams.getInstance().getInt("speed"));
    }

    @Test
    public void job12BrokenParameterFileFallsBackToDefaults() throws Exception {
        // An unparsable file falls back to the defaults (speed 213) and is rewritten, so it
        // contains speed again.
        Files.write(new File(work, "magnet_data.json").toPath(), "{ broken".getBytes(StandardCharsets.UTF_8));
        GameParams.getInstance().loadFromFile();
        assertEquals(213, (int) GameParams.getInstance().getInt("speed"));
        assertTrue(new String(Files.readAllBytes(new File(work, "magnet_data.json").toPath()), StandardCharsets.UTF_8).contains("speed"));
        // A file holding only spawn_pipe keeps the default for the missing speed and the file's
        // value for spawn_pipe.
        Files.write(new File(work, "magnet_data.json").toPath(), "{\"spawn_pipe\": false}".getBytes(StandardCharsets.UTF_8));
        GameParams.getInstance().loadFromFile();
        assertEquals(213, (int) GameParams.getInstance().getInt("speed"));
        assertFalse(GameParams.getInstance().getBoolean("spawn_pipe"));
    }

    @Test
    public void job13DebugControllerValuesAreSavedAndSurviveARestart() throws Exception {
        // The panel is built without a running game; its text field writes to GameParams on each
        // edit.
        ObstaclePanel panel = new ObstaclePanel(new JPanel(), "stuck_box_", true, true);
        panel.speed.maxTextField.setText("400");
        assertEquals(400, (int) GameParams.getInstance().getInt("stuck_box_max_speed"));
        // Two save and load rounds check that the value survives being written back out after a
        // reload.
        GameParams.getInstance().saveToFile();
        GameParams.getInstance().loadFromFile();
        GameParams.getInstance().saveToFile();
        GameParams.getInstance().loadFromFile();
        assertEquals(400, (int) GameParams.getInstance().getInt("stuck_box_max_speed"));
    }

    @Test
    public void job14CartsAreAddedAndDroppedBelowTheView() throws Exception {
        toMainMenu();
        Deque<Cart> carts = new LinkedList<>();
        screen.addCart(carts, "layer1", 100, "backL1", 0);
        screen.addCart(carts, "layer2", 100, "backL2", 0);
        // The second of two carts added with 100 is expected at 200.
        assertEquals(200, carts.peekLast().position.y, 0);
        screen.camera.position.y = 400;
        // At a camera y of 400 nothing is removed; at 5000 a single call drops both carts and
        // returns true.
        assertFalse(screen.removeCart(carts));
        screen.camera.position.y = 5000;
        assertTrue(screen.removeCart(carts));
        assertTrue(carts.isEmpty());
    }

    @Test
    public void job15BackKeyLeavesTheShop() throws Exception {
        toShop();
        // back stays set, so isKeyPressed reports BACK on every frame until the state returns to
        // Start.
        input.back = true;
        untilState(GameScreen.GameState.Start, 600);
        assertEquals(GameScreen.GameState.Start, screen.gameState);
    }
}
