/*
 * Loads and shows one rewarded ad at a time through the Google Mobile Ads SDK and reports each
 * earned reward to the game's JavaScript side. init must run first to store the activity. onCreate
 * then initializes the SDK on the UI thread, and only that initialization's completion starts the
 * first load. The static fields sRewardedAd, sIsLoading and sIsShowing are shared by every path
 * and keep loads and shows from overlapping. showAd posts the show to the UI thread, a reward
 * evaluates GoogleAdHelper.OnAdAward on the game thread, and a dismissed or failed show clears the
 * ad and loads the next one.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;

public class GoogleAdHelper {
    private static final String TAG = GoogleAdHelper.class.getSimpleName();
    /**
     * Held weakly so the helper does not keep the activity alive; getActivity then yields null,
     * and every entry point returns early in that case.
     */
    private static WeakReference<Activity> sActivity;                                                   // 静态引用
    private static final String AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";

    /**
     * True from the start of RewardedAd.load until either load callback fires, so a second load
     * cannot start while one is pending.
     */
    private static boolean sIsLoading = false;
    /**
     * Set just before show and cleared only by the dismiss or failed-to-show callbacks, so showAd
     * calls made during playback are ignored.
     */
    private static boolean sIsShowing = false;

    /**
     * Non-null means a loaded ad that has not been shown yet; it is cleared after each show
     * attempt, so one ad object is never shown twice.
     */
    private static RewardedAd sRewardedAd = null;

    // Escapes a value for use inside a quoted JS string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return "null";
        }
        // Backslashes are replaced first so the backslashes added later for quotes and line breaks
        // are not doubled again; for example a\b becomes a\\b and it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Must run on the UI thread, which showAd arranges; it returns quietly when no ad is loaded or
     * one is already on screen.
     */
    private static void _showAd(int adTag, String customData) {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        if (null == sRewardedAd) {
            // 广告没准备好
            Log.d(TAG, "GoogleAdHelper._showAd: Ad wasn't ready yet, " +
                    "adTag[" + adTag + "], customData[" + customData + "], UnitID[" + AD_UNIT_ID + "]");
            return;
        }

        if (sIsShowing) {
            // 广告正在播放
            Log.d(TAG, "GoogleAdHelper._showAd: Ad is being shown now, " +
                    "adTag[" + adTag + "], customData[" + customData + "], UnitID[" + AD_UNIT_ID + "]");
            return;
        }

        Log.d(TAG, "GoogleAdHelper._showAd: start showing Ad, " +
                "adTag[" + adTag + "], customData[" + customData + "], UnitID[" + AD_UNIT_ID + "]");

        // The flag is set before show so repeated calls fail the check above, and the content
        // callback is attached before show so a dismiss or failure can reset the state.
        sIsShowing = true;
        setCallback();

        sRewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                int rewardAmount = rewardItem.getAmount();
                String rewardType = rewardItem.getType();
                Log.d(TAG, "GoogleAdHelper._showAd: OnUserEarnedRewardListener, " +
                        "The user earned the reward, " +
                        "RewardType[" + rewardType + "], " +
                        "RewardAmount[" + rewardAmount + "], " +
                        "adTag[" + adTag + "], customData[" + customData + "], " +
                        "UnitID[" + AD_UNIT_ID + "]");

                // adTag is written as a bare number and customData inside single quotes; for
                // example, tag 3 with data a'b gives GoogleAdHelper.OnAdAward(3, 'a\'b').
                final String callbackScript = "GoogleAdHelper.OnAdAward(" + Integer.toString(adTag) + ", '" + escapeJs(customData) + "')";
                // The script is evaluated on the game thread rather than in this listener, by
                // posting it through CocosHelper.runOnGameThread.
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString(callbackScript);
                    }
                });
            }
        });
    }

    public static Activity getActivity() {
        // Returns null once the activity has been collected; callers check for that.
        return sActivity.get();
    }

    public static void init(Activity activity) {
        sActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Runs on the UI thread via onCreate; the load is started inside the completion listener, so
     * no load is attempted before initialization finishes.
     */
    private static void initSDK() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        Log.d(TAG, "GoogleAdHelper.initSDK: MobileAds.initialize started, " +
                "Version: " + MobileAds.getVersion());
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "GoogleAdHelper.initSDK: onInitializationComplete, " +
                        "MobileAds.initialize succeed, " +
                        "Version: " + MobileAds.getVersion());

                loadRewardedAd();
            }
        });
    }

    public static boolean isAdLoaded() {
        return null != sRewardedAd;
    }

    /**
     * Does nothing if an ad is already held or a load is pending, so initialization, dismissal,
     * show failure and the retry timer can all call it without starting duplicate loads.
     */
    private static void loadRewardedAd() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        if (null != sRewardedAd) {
            Log.d(TAG, "GoogleAdHelper.loadRewardedAd: Ad is loaded, UnitID[" + AD_UNIT_ID + "]");
            return;
        }

        if (sIsLoading) {
            Log.d(TAG, "GoogleAdHelper.loadRewardedAd: Ad is being loaded, UnitID[" + AD_UNIT_ID + "]");
            return;
        }

        Log.d(TAG, "GoogleAdHelper.loadRewardedAd: start loading Ad, UnitID[" + AD_UNIT_ID + "]");
        sIsLoading = true;
        RewardedAd.load(activity, AD_UNIT_ID,
                new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        String adUnitId = ad.getAdUnitId();
                        Log.d(TAG, "GoogleAdHelper.loadRewardedAd: onAdLoaded, Ad loaded, UnitID[" + adUnitId + "]");

                        sRewardedAd = ad;
                        sIsLoading = false;

                        // The paid-event listener is attached to each newly loaded ad and hands
                        // every AdValue to SingularHelper.logAdmobPaidEvent.
                        sRewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                SingularHelper.logAdmobPaidEvent(adValue);
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e(TAG, "GoogleAdHelper.loadRewardedAd: onAdFailedToLoad, " +
                                "Ad loading failed, wait for reconnecting, " +
                                "Error: " + loadAdError.getMessage());

                        // Clearing both fields lets the delayed retry pass the guards in
                        // loadRewardedAd.
                        sRewardedAd = null;
                        sIsLoading = false;

                        // 加载失败后，延迟 5 秒重新加载
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "GoogleAdHelper.loadRewardedAd: onAdFailedToLoad, reconnecting");
                                loadRewardedAd();
                            }
                        }, 5000);
                    }
                });
    }

    /**
     * Call after init; it posts SDK initialization to the UI thread.
     */
    public static void onCreate() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initSDK();
            }
        });
    }

    /**
     * Expects sRewardedAd to be non-null; _showAd calls it right before show for that reason.
     */
    private static void setCallback() {
        sRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d(TAG, "GoogleAdHelper.setCallback: onAdClicked, Ad was clicked.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                Log.d(TAG, "GoogleAdHelper.setCallback: onAdDismissedFullScreenContent, Ad dismissed fullscreen content");

                // Clearing the ad and loading at once preloads the next ad for the following
                // showAd; the failure path repeats these steps so sIsShowing cannot stay stuck at
                // true.
                sIsShowing = false;
                sRewardedAd = null;
                loadRewardedAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.d(TAG, "GoogleAdHelper.setCallback: onAdFailedToShowFullScreenContent, Ad failed to show fullscreen content");

                sIsShowing = false;
                sRewardedAd = null;
                loadRewardedAd();
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(TAG, "GoogleAdHelper.setCallback: onAdImpression, Ad recorded an impression.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "GoogleAdHelper.setCallback: onAdShowedFullScreenContent, AD showed fullscreen content");
            }
        });
    }

    /**
     * Returns at once after posting the show to the UI thread, so the outcome reaches the game
     * only through the OnAdAward script.
     */
    public static void showAd(int adTag, String customData) {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _showAd(adTag, customData);
            }
        });
    }
}
