/*
 * Stand-in for the ad network and the remote config service of a phone. A rewarded video is
 * always loaded and "plays" at once when shown; the top banner reports a fixed height; remote
 * config serves its defaults and the values of remote_config.json in the working directory.
 */
package com.project.magneto;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DesktopRequestHandler implements IActivityRequestHandler {
    static final int VIDEO_REWARD = 10;
    static final int BANNER_PIXEL_HEIGHT = 50;
    static final String REMOTE_CONFIG_FILE = "remote_config.json";

    private Main game;
    private Map<String, Object> defaults = new HashMap<String, Object>();
    private Map<String, Object> values = new HashMap<String, Object>();
    private boolean fetched;

    public void setGame(Main game) {
        this.game = game;
    }

    public void loadVideo() {
        game.onRewardedVideoAdLoaded();
    }

    @Override
    public void showVideo() {
        game.onRewardedVideoAdOpened();
        game.onRewardedVideoStarted();
        game.setRewardForVideo(VIDEO_REWARD);
        game.onRewarded(VIDEO_REWARD);
        game.onRewardedVideoAdClosed();
        loadVideo();
    }

    @Override
    public void showTopBanner(boolean show) {
        game.updateTopBannerHeight(show ? BANNER_PIXEL_HEIGHT : 0);
    }

    @Override
    public void setRemoteConfigDefaults(Map<String, Object> defaultsMap) {
        defaults = new HashMap<String, Object>(defaultsMap);
    }

    @Override
    public void fetchConfig() {
        Map<String, Object> fetchedValues = new HashMap<String, Object>(defaults);
        FileHandle file = Gdx.files.local(REMOTE_CONFIG_FILE);
        if (file.exists()) {
            for (JsonValue value = new JsonReader().parse(file).child; value != null; value = value.next) {
                fetchedValues.put(value.name, value.isBoolean() ? (Object) value.asBoolean() : (Object) value.asLong());
            }
        }
        if (!fetchedValues.isEmpty()) {
            values = fetchedValues;
            setFetched(true);
        }
    }

    @Override
    public Long getRemoteConfigLong(String key) {
        return ((Number) values.get(key)).longValue();
    }

    @Override
    public Boolean getRemoteConfigBoolean(String key) {
        return (Boolean) values.get(key);
    }

    @Override
    public Set<String> getAllKeys() {
        return values.keySet();
    }

    @Override
    public synchronized void setFetched(boolean fetched) {
        this.fetched = fetched;
    }

    @Override
    public synchronized boolean isFetched() {
        return fetched;
    }
}
