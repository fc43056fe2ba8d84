/*
 * Checks single rules under the harness: GameParams file round trips and defaults, the debug panel
 * fields, skin ownership read from stored values and bolts, spawn switches, pooling, scoring, wall
 * hits, the first-run freeze, and Utils' easing and frame loading. Many tests put GameParams
 * values directly before calling the screen method under test, so the outcome rests on the values
 * the test chose rather than on random draws or defaults.
 */
package com.project.magneto;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonValue;

import org.junit.Test;

import javax.swing.JPanel;

import static org.junit.Assert.*;

/**
 * The rules and error paths the jobs rest on.
 */
public class RulesTest extends GameHarness {

    /**
     * Turns off each of the six spawn switches and then turns the given ones back on, so later
     * random picks draw only from those kinds.
     */
    void spawnOnly(String... keys) {
        for (String key : new String[]{"spawn_moving_box", "spawn_stuck_box", "spawn_pipe", "spawn_steel_beam", "spawn_portal_tube", "spawn_advertising_zone"}) {
            GameParams.getInstance().put(key, false);
        }
        for (String key : keys) {
            GameParams.getInstance().put(key, true);
        }
    }

    @Test
    public void gameParamsRoundTripLongBooleanAndJsonValues() {
        GameParams params = GameParams.getInstance();
        // Values put as int and boolean JsonValues must survive two save and load rounds.
        params.put("speed", new JsonValue(250));
        params.put("spawn_pipe", new JsonValue(false));
        params.saveToFile();
        params.loadFromFile();
        params.saveToFile();
        params.loadFromFile();
        assertEquals(250, (int) params.getInt("speed"));
        // moving_box_min_speed was never set, so its default of 153 must come back from the file.
        assertEquals(153, (int) params.getInt("moving_box_min_speed"));
        assertFalse(params.getBoolean("spawn_pipe"));
        // An unknown key reads as true.
        assertTrue(params.getBoolean("no_such_key"));
    }

    @Test
    public void debugControllerFieldIgnoresEmptyText() {
        SliderPanel panel = new GapSliderPanel(new JPanel(), "moving_box_", "gap");
        // Empty text leaves the default of 112 stored; the next valid number replaces it.
        panel.minTextField.setText("");
        assertEquals(112, (int) GameParams.getInstance().getInt("moving_box_min_gap"));
        panel.minTextField.setText("90");
        assertEquals(90, (int) GameParams.getInstance().getInt("moving_box_min_gap"));
    }

    @Test
    public void unknownStoredOwnershipIsDerivedAgainFromTheBoltPrice() throws Exception {
        // Sets 300 bolts, an unknown string for hard_hat, an int instead of a string for
        // army_green, and explicit purchased and locked values for king and gentleman.
        prefs().putLong("totalBolts", 300).putString("hard_hat", "bogus").putInteger("army_green", 5)
                .putString("king", "purchased").putString("gentleman", "locked").flush();
        startGame();
        // Unreadable entries are worked out again from the bolts, and 300 unlocks hard_hat and
        // army_green; stored purchased and locked values stand; pumpkin, with nothing stored,
        // stays LOCKED.
        assertEquals(GameScreen.ItemOwnership.UNLOCKED, screen.skins.get("hard_hat").getOwnershipState());
        assertEquals(GameScreen.ItemOwnership.UNLOCKED, screen.skins.get("army_green").getOwnershipState());
        assertEquals(GameScreen.ItemOwnership.PURCHASED, screen.skins.get("king").getOwnershipState());
        assertEquals(GameScreen.ItemOwnership.LOCKED, screen.skins.get("gentleman").getOwnershipState());
        assertEquals(GameScreen.ItemOwnership.LOCKED, screen.skins.get("pumpkin").getOwnershipState());
    }

    @Test
    public void obstaclesFollowTheSpawnSwitches() throws Exception {
        startGame();
        spawnOnly("spawn_stuck_box");
        // Ten random picks with only stuck boxes allowed must all be StuckBox instances.
        for (int i = 0; i < 10; i++) {
            screen.addRandomObstacle();
        }
        for (Obstacle obstacle : screen.obstacles) {
            assertTrue(obstacle instanceof StuckBox);
        }
        // The pipe check below relies on freeAllPools emptying screen.obstacles.
        screen.freeAllPools();
        spawnOnly("spawn_pipe");
        for (int i = 0; i < 10; i++) {
            screen.addRandomObstacle();
        }
        for (Obstacle obstacle : screen.obstacles) {
            // Pipes are recognised by their image, matched against the four pipe region lists.
            assertTrue(screen.shortLeftPipes.contains(obstacle.image) || screen.shortRightPipes.contains(obstacle.image)
                    || screen.longLeftPipes.contains(obstacle.image) || screen.longRightPipes.contains(obstacle.image));
        }
    }

    @Test
    public void stuckBoxesNewAndReusedTakeTheStuckBoxSpeed() throws Exception {
        startGame();
        MovingBox moving = screen.movingBoxPool.obtain();
        // Advances the box by 0.5 so that, once it is freed later, the reset of its time can be
        // seen.
        moving.move(0.5f);
        // Equal min and max pin each speed to one value: 50 for stuck boxes and 300 for moving
        // boxes.
        GameParams.getInstance().put("stuck_box_min_speed", 50L);
        GameParams.getInstance().put("stuck_box_max_speed", 50L);
        GameParams.getInstance().put("moving_box_min_speed", 300L);
        GameParams.getInstance().put("moving_box_max_speed", 300L);
        StuckBox box = screen.stuckBoxPool.obtain();
        assertEquals(50, box.velocity.x, 0);
        screen.stuckBoxPool.free(box);
        // A reused box may face either way, hence the absolute value.
        assertEquals(50, Math.abs(screen.stuckBoxPool.obtain().velocity.x), 0);
        // A reused moving box starts a new leg, timed by its new speed.
        screen.movingBoxPool.free(moving);
        assertEquals(0, moving.time, 0);
        // duration is the leg's distance over the speed; for example, a 300 leg at a speed of 300
        // takes 1 s.
        assertEquals((moving.maxXPos - moving.leftBorder) / 300, moving.duration, 0.001f);
    }

    @Test
    public void advertisingZoneNeedsTheRateTheDiceAndAVideo() throws Exception {
        startGame();
        spawnOnly("spawn_advertising_zone", "spawn_moving_box");
        // With a rate of 2, an obstaclesGenerated of 3 is refused and 2 is accepted; a one-sided
        // die leaves the outcome to the count and the video flag.
        GameParams.getInstance().put("advertising_zone_spawn_rate", 2L);
        GameParams.getInstance().put("advertising_zone_dice_sides", 1L);
        screen.obstaclesGenerated = 3;
        assertFalse(screen.addAdvertisingZone());
        screen.obstaclesGenerated = 2;
        screen.setVideoLoaded(false);
        assertFalse(screen.addAdvertisingZone());
        screen.setVideoLoaded(true);
        assertTrue(screen.addAdvertisingZone());
        assertTrue(screen.obstacles.peekLast() instanceof AdvertisingZone);
    }

    @Test
    public void passedObstaclesGoBackToTheirOwnPoolAndScoreOnce() throws Exception {
        startRun();
        screen.obstacles.clear();
        Obstacle box = screen.addObstacle(screen.stuckBoxPool, 0, 0);
        box.setPosition(box.getLeft(), screen.magneto.getBottom() - 500);
        int score = screen.score;
        // Two countScore calls on one passed box add only 1.
        screen.countScore();
        screen.countScore();
        assertEquals(score + 1, screen.score);
        // Raising the camera by 2000 leaves the box below the view, so removeObstacle returns it
        // to stuckBoxPool and not to movingBoxPool.
        screen.camera.position.y += 2000;
        assertTrue(screen.removeObstacle());
        assertEquals(1, screen.stuckBoxPool.getFree());
        assertEquals(0, screen.movingBoxPool.getFree());
    }

    @Test
    public void theWallOnTheWrongSideExplodesMagneto() throws Exception {
        startRun();
        screen.obstacles.clear();
        Magneto magneto = screen.magneto;
        // Puts magneto against the wall opposite its facing: x 470 of 480 when it faces left, 0
        // when it faces right.
        magneto.getPosition().x = magneto.getOrientation() == Magneto.Orientation.Left ? 470 : 0;
        assertTrue(screen.hitCheck());
        assertTrue(magneto.hasExploded());
    }

    @Test
    public void firstRunFreezesUntilTheFirstTap() throws Exception {
        toMainMenu();
        click(screen.mainMenu.play);
        untilState(GameScreen.GameState.Running, 600);
        // Fresh preferences make this a first run, so after 200 settling frames another 30 frames
        // must not move magneto.
        frames(200);
        float bottom = screen.magneto.getBottom();
        frames(30);
        assertEquals(bottom, screen.magneto.getBottom(), 0);
        tap();
        frames(30);
        // The first tap clears firstTime and lets the run move.
        assertFalse(prefs().getBoolean("firstTime"));
        assertTrue(screen.magneto.getBottom() > bottom);
    }

    @Test
    public void interpolateHoldsItsEndsAndMissingFramesThrow() throws Exception {
        // Before 0 and past the duration of 2, the ends 3 and 9 come back exactly; at time 1,
        // linear gives 3 + (9 - 3) * 0.5 = 6.
        assertEquals(3f, Utils.getInstance().interpolate(-1, 3, 9, 2, Interpolation.exp5In), 0);
        assertEquals(9f, Utils.getInstance().interpolate(5, 3, 9, 2, Interpolation.exp5In), 0);
        assertEquals(6f, Utils.getInstance().interpolate(1, 3, 9, 2, Interpolation.linear), 0.001f);
        startGame();
        TextureAtlas atlas = screen.assetManager.get("gameScreen/gameScreen.atlas", TextureAtlas.class);
        // The test expects the atlas to hold four vanilla_run_red frames, so a request for five
        // reaches the missing index 5 and throws.
        assertEquals(4, Utils.getInstance().loadTextures(atlas, "vanilla_run_red", 4).size);
        try {
            Utils.getInstance().loadTextures(atlas, "vanilla_run_red", 5);
            fail();
        } catch (GdxRuntimeException expected) {
        }
    }
}
