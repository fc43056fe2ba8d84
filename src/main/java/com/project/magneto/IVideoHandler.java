package com.project.magneto;

/**
 * Callbacks for each stage of a rewarded video: loaded, opened, started, rewarded with an amount,
 * closed, failed to load with a code, or left the application.
 */
public interface IVideoHandler {
    public void onRewarded(int rewardAmount);
    public void onRewardedVideoStarted();
    public void onRewardedVideoAdClosed();
    public void onRewardedVideoAdFailedToLoad(int i);
    public void onRewardedVideoAdLeftApplication();
    public void onRewardedVideoAdLoaded();
    public void onRewardedVideoAdOpened();
}
