package com.project.magneto;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * Runs the game headless as DesktopLauncher joins it: no-op GL, 480x800 screen, fixed 1/60 s
 * frames, a test Input, preferences and working files in a fresh temporary folder.
 */
public abstract class GameHarness {
    static {
        System.setProperty("user.home", System.getProperty("java.io.tmpdir"));
    }

    /** The store stand-in; only here can it be told to report purchases as paid. */
    static class TestStore extends DesktopPurchaseManager {
        boolean paid;

        @Override
        public void purchase(String identifier) {
            if (!paid) {
                super.purchase(identifier);
                return;
            }
            Transaction transaction = new Transaction();
            transaction.setIdentifier(identifier);
            observer.handlePurchase(transaction);
        }
    }

    static class TestInput extends MockInput {
        boolean touched, back;
        InputProcessor processor;

        @Override public boolean justTouched() { return touched; }
        @Override public boolean isKeyPressed(int key) { return back && key == Keys.BACK; }
        @Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
        @Override public InputProcessor getInputProcessor() { return processor; }
    }

    File work;
    TestInput input = new TestInput();
    TestStore store = new TestStore();
    Main game;
    GameScreen screen;

    @Before
    public void startApplication() throws IOException {
        work = java.nio.file.Files.createTempDirectory("magneto").toFile();
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1;
        config.preferencesDirectory = work.getName() + "/prefs/";
        new HeadlessApplication(new ApplicationAdapter() {}, config);
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (proxy, method, args) -> {
            if (method.getName().equals("glGetShaderiv") || method.getName().equals("glGetProgramiv")) {
                int name = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS ? 1 : 0);
            }
            Class<?> type = method.getReturnType();
            return type == int.class ? (Object) 1 : type == boolean.class ? (Object) false : type == String.class ? "" : null;
        });
        ShaderProgram.pedantic = false;
        Gdx.graphics = new MockGraphics() {
            @Override public float getDeltaTime() { return 1 / 60f; }
            @Override public int getWidth() { return 480; }
            @Override public int getHeight() { return 800; }
            @Override public int getBackBufferWidth() { return 480; }
            @Override public int getBackBufferHeight() { return 800; }
        };
        Gdx.input = input;
        final Files files = Gdx.files;
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[]{Files.class}, (proxy, method, args) ->
                method.getName().equals("local") ? files.absolute(new File(work, (String) args[0]).getPath()) : method.invoke(files, args));
        GameParams.getInstance().loadFromFile();
    }

    @After
    public void stopApplication() {
        if (screen != null) {
            screen.assetManager.dispose();
        }
    }

    /** Builds the game as the launcher does and renders until the assets are loaded. */
    void startGame() throws InterruptedException {
        game = DesktopLauncher.createGame(store);
        game.create();
        screen = game.gameScreen;
        for (int i = 0; i < 2000 && !screen.worldCreated; i++) {
            game.render();
            Thread.sleep(5);
        }
        frames(2);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.render();
        }
    }

    /** One frame in which the screen was just touched. */
    void tap() {
        input.touched = true;
        frames(1);
        input.touched = false;
    }

    /** Touches the middle of an actor, as its stage does for a finger on it. */
    void click(Actor actor) {
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(actor.getStage());
            event.setStageX(point.x);
            event.setStageY(point.y);
            actor.fire(event);
        }
        frames(1);
    }

    void untilState(GameScreen.GameState state, int maxFrames) {
        for (int i = 0; i < maxFrames && screen.gameState != state; i++) {
            game.render();
        }
    }

    /** Skips the intro and waits until the main menu has arrived. */
    void toMainMenu() throws InterruptedException {
        startGame();
        click(screen.logoIntro.skipButton);
        frames(120);
    }

    Preferences prefs() {
        return Gdx.app.getPreferences("com.project.magneto.preferences");
    }

    /** Opens the shop from the main menu and waits until its platforms have dropped in. */
    void toShop() throws InterruptedException {
        toMainMenu();
        click(screen.mainMenu.shop);
        untilState(GameScreen.GameState.Shop, 600);
        frames(400);
    }

    /** Starts a run from the main menu without the first-run tutorial. */
    void startRun() throws InterruptedException {
        prefs().putBoolean("firstTime", false).flush();
        toMainMenu();
        click(screen.mainMenu.play);
        untilState(GameScreen.GameState.Running, 600);
        frames(60);
    }

    /** Puts a beam over magneto and plays until the game-over screen has settled. */
    void crash() {
        Obstacle beam = screen.addObstacle(screen.solidObstaclePool, 0, 0);
        beam.setPosition(screen.magneto.getLeft(), screen.magneto.getBottom());
        untilState(GameScreen.GameState.GameOver, 600);
        frames(300);
    }
}
