/*
 * Loads and shows interstitial, native and banner ads. Every load and show step is skipped when
 * ObjectStore.readString returns "Success". One interstitial is kept in a static field:
 * loadInterstitial creates it and requests the first ad, and each close requests the next one
 * through onInterstitialClosed. showInterstitialIfDue counts calls in the "fullad_count"
 * preference and shows the interstitial on a forced call or from the sixth unforced call on, if an
 * ad is loaded. Every load request also checks adsEnabled, which starts true and has no setter in
 * this class.
 */
package app.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.orhanobut.logger.Logger;
import com.midatec.filecleaner.R;

@SuppressWarnings("ALL")
public class AdManager {


    /**
     * Reached from the interstitial listener's onAdClosed callback; requests the next interstitial at
     * once.
     */
    static void onInterstitialClosed() {
        requestInterstitial();
    }

    /**
     * Each call creates a new InterstitialAd on the application context and replaces the one
     * stored before.
     */
    public static void loadInterstitial(final Activity activity) {
        if (ObjectStore.readString(activity).equals("Success"))
            return;
        interstitialAd = new InterstitialAd(activity.getApplicationContext());
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdManager.onInterstitialClosed();
            }
        });
        AdManager.requestInterstitial();
    }

    /**
     * When a native ad arrives, it inflates unified_ad_large, binds the asset views, fills them
     * from the ad, and adds the view to containerLayout. placeNumber becomes the width, in pixels,
     * of the added view.
     */
    public static void loadNativeAd(final Activity activity, final RelativeLayout containerLayout, final int placeNumber) {
        if (ObjectStore.readString(activity).equals("Success"))
            return;
        AdLoader.Builder builder = new AdLoader.Builder(activity, "YOUR_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.unified_ad_large, null);
                adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_app_icon));

                ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());

                // A missing body or call to action becomes INVISIBLE and keeps its space, while a
                // missing icon below becomes GONE and frees its space.
                if (ad.getBody() == null) {
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getBodyView()).setText(ad.getBody());
                }

                if (ad.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
                }

                if (ad.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                // Called after every asset view is filled, so the finished view is what gets
                // registered with the ad.
                adView.setNativeAd(ad);
                containerLayout.addView(adView);


                // addView gives the view layout params from the container, so they exist only
                // after that call. The width is changed in place before the next layout pass.
                LayoutParams componentParams = adView.getLayoutParams();
                componentParams.width = placeNumber;
            }
        });
        AdListener adListener = new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is only logged with its error code, and nothing retries it.
                Logger.i("Error : " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        };

        builder.withAdListener(adListener);
        AdLoader adLoader = builder.build();
        // The loader and listeners are built either way, but no request is sent while adsEnabled
        // is false.
        if (adsEnabled) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    private static boolean adsEnabled = true;

    /**
     * The banner view is made visible only in the listener's onAdLoaded callback.
     */
    public static void loadBannerAd(final AdView adView, Activity activity) {
        if (ObjectStore.readString(activity).equals("Success"))
            return;
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        };
        adView.setAdListener(adListener);
        if (adsEnabled) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    private static InterstitialAd interstitialAd;

    /**
     * Sends a new request for the stored interstitial. interstitialAd must already be set, which
     * loadInterstitial does before its first call.
     */
    private static void requestInterstitial() {
        if (adsEnabled) {
            AdRequest.Builder builder = new AdRequest.Builder();
            interstitialAd.loadAd(builder.build());
        }
    }

    /**
     * @return true if the ad was just shown due.
     */
    public static boolean showInterstitialIfDue(Activity activity, SharedPreferences prefs, boolean forced) {
        if (interstitialAd == null){
            return false;
        }
        if (ObjectStore.readString(activity).equals("Success"))
            return false;

        // Counts start at 1. Unforced calls with counts 1 to 5 each add one, so the sixth call
        // sees 6, shows the ad if it is loaded, and resets the count to 1.
        int count = prefs.getInt("fullad_count", 1);
        String str = "@@@@@@@@@@ count :: " + count;
        Logger.i(str);
        if (!forced && count < 6) {
            if (!forced) {
                // commit writes the preference synchronously before returning.
                prefs.edit().putInt("fullad_count", count + 1).commit();
            }
        } else if (interstitialAd.isLoaded()) {

            interstitialAd.show();
            // A forced showing leaves the counter untouched, so it doesn't restart the six-call
            // count.
            if (!forced)
                prefs.edit().putInt("fullad_count", 1).commit();
            return true;
        }
        return false;
    }

    public static void onAdDismissed() {
    }

}
