/*
 * Lists the calls the game makes into the platform layer: showing a video or a top banner, setting
 * defaults for remote config, fetching it and reading it by key, and a flag that records whether a
 * fetch has happened.
 */
package com.project.magneto;

import java.util.Map;
import java.util.Set;

public interface IActivityRequestHandler {
    public void showVideo();
    public void showTopBanner(final boolean show);
    public void setRemoteConfigDefaults(final Map<String, Object> defaultsMap);
    public void fetchConfig();
    public Long getRemoteConfigLong(String key);
    public Boolean getRemoteConfigBoolean(String key);
    public Set<String> getAllKeys();
    public void setFetched(boolean fetched);
    public boolean isFetched();
}
