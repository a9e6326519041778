/*
 * Gives ExoPlayer's ad insertion a fixed schedule of single-ad groups built from a list of AdModel
 * entries, and drives the skip label and the deep-link overlay while ads play. attachPlayer builds
 * the AdPlaybackState, reports it to the player's event listener and registers this object as a
 * player listener. From then on, onPlayerStateChanged and onPositionDiscontinuity follow the
 * player's current ad indices. Ads are keyed as (group, 0) pairs, and the same pairs record the
 * playing ad and the skipped ad, so an ad ended by the skip control or the deep link is not also
 * reported as viewed. Groups that have been played or skipped are marked skipped in the state and
 * re-sent, so the player treats them as done.
 */
package telteria.apps.nordelia.utils.videoUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import telteria.apps.nordelia.R;

/**
 * Extends the player's default event listener so that attachPlayer can register this object for
 * state and discontinuity callbacks.
 */
public class TelteriaCustomAdsLoader extends Player.DefaultEventListener implements AdsLoader {

    static {
        // Runs once when the class loads and adds this module name to the list kept by
        // ExoPlayerLibraryInfo.
        ExoPlayerLibraryInfo.registerModule("goog.exo.ima");
    }

    /**
     * Set in attachPlayer and cleared in detachPlayer. The listener callbacks and
     * updateCurrentAsSkipped dereference it without a null check, so they need a player to be
     * attached.
     */
    private Player player;
    private AdsLoader.EventListener eventListener;
    private List<String> supportedMimeTypes;

    private ArrayList<AdModel> adsModelsList;
    private Context context;
    /**
     * Content duration used to turn percentage positions into ad times. It is multiplied straight
     * into the microsecond group times, so it has to be given in microseconds. When it is null,
     * percentage ads are placed the same way as position-0 ads.
     */
    private Long sourceVideoTiming;

    private View linkingParentView;
    private TextView linkingTextView;
    private ImageView linkingIcon;

    private AdsLinkingClick adsLinkingClickListener;
    private CountDownTimer timer;
    /**
     * Seconds left in the skip countdown. startTimer resets it, and each onTick shows it and then
     * decrements it.
     */
    private int index = 3;
    /**
     * The (group, index in group) pair of the last ad seen playing at a discontinuity. It is the
     * adsHashMap key used by the skip, deep-link and viewed paths.
     */
    private Pair<Integer, Integer> currentPlayingAdId = new Pair<>(0, 0);
    /**
     * Copied from currentPlayingAdId on a skip click, on a deep-link click and after each
     * discontinuity back to content. When it holds the same values as the playing id, that ad is
     * not reported as viewed.
     */
    private Pair<Integer, Integer> currentSkippedAdId = new Pair<>(0, 0);
    /**
     * initAdvertisement fills it with key (i, 0) for the i-th AdModel. Every group holds exactly
     * one ad, so the key matches the player's (ad group index, ad index in group).
     */
    private HashMap<Pair<Integer, Integer>, AdModel> adsHashMap = new HashMap<>();

    /**
     * The last ad position seen by onPlayerStateChanged. -2 means no ad has been seen yet, which
     * keeps it apart from the player's -1 for no ad.
     */
    private int previewsAdGroupIndex = -2;
    private int previewsAdIndexInAdGroup = -2;

    /**
     * Null until attachPlayer runs initAdvertisement. It stays null when adsModelsList is null,
     * and attachPlayer then reports that null.
     */
    private AdPlaybackState adPlaybackState;
    private TextView skipTextView;

    /**
     * Any of the view arguments may be null. The skip setup runs only when skipTextView exists,
     * and the linking setup needs all three linking views.
     */
    public TelteriaCustomAdsLoader(Context context,
                                ArrayList<AdModel> adsModelsList,
                                Long sourceVideoTiming,
                                TextView skipTextView,
                                View linkingParentView,
                                TextView linkingTextView,
                                ImageView linkingIcon,
                                AdsLinkingClick adsLinkingClickListener) {
        this.adsLinkingClickListener = adsLinkingClickListener;
        this.linkingParentView = linkingParentView;
        this.linkingTextView = linkingTextView;
        this.linkingIcon = linkingIcon;
        this.context = context;
        this.adsModelsList = adsModelsList;
        this.sourceVideoTiming = sourceVideoTiming;
        this.skipTextView = skipTextView;

        // Both setups hide their views and clear their text, so nothing shows before the first ad
        // starts.
        initSkipProcess();
        initAdsLinkingProcess();
    }

    /**
     * Hides the overlay and routes its clicks to onAdsDeeplinkClicked.
     */
    private void initAdsLinkingProcess() {
        if (linkingParentView != null && linkingTextView != null && linkingIcon != null) {
            linkingParentView.setVisibility(View.GONE);
            linkingTextView.setText("");
            linkingParentView.setOnClickListener(view -> onAdsDeeplinkClicked());
        }
    }

    /**
     * INVISIBLE keeps the label's layout space, unlike the GONE that is used once content resumes.
     */
    private void initSkipProcess() {
        if (skipTextView != null) {
            skipTextView.setVisibility(View.INVISIBLE);
            skipTextView.setText("");
            skipTextView.setOnClickListener(view -> {
                System.out.println("TelteriaCustomAdsLoader.onClick:  clicked");
                onSkipClicked();
            });
        }
    }

    /**
     * Starts the skip countdown for an ad. A null delay is treated as 0. Otherwise a
     * CountDownTimer ticks once a second and shows the seconds left, so for canBeSkippedAfter 5 it
     * gets a 5000 ms timer, the label counts down from 5, and onFinish turns the label into the
     * enabled skip text.
     */
    private void startTimer(Integer canBeSkippedAfter) {
        if (canBeSkippedAfter == null)
            canBeSkippedAfter = 0;

        // index is set before the timer starts, so the first tick shows the full count.
        this.index = canBeSkippedAfter;

        // With no delay, the label only gets the enabled skip text. Its visibility is not changed
        // here, so the caller makes it visible first, as onPositionDiscontinuity does.
        if (canBeSkippedAfter == 0) {
            if (skipTextView != null && skipTextView.getVisibility() == View.VISIBLE) {
                skipTextView.setEnabled(true);
                skipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                skipTextView.setText(context.getString(R.string.skip_ads).toUpperCase());
            }
        } else {
            timer = new CountDownTimer(canBeSkippedAfter * 1000, 1000) {
                @Override
                @SuppressLint("SetTextI18n")
                public void onTick(long millisUntilFinished) {

                    if (skipTextView == null)
                        return;

                    // If the count reaches zero before the timer ends, the enabled skip text is
                    // shown at once through onFinish.
                    if (index < 1)
                        onFinish();
                    else {
                        // Each tick sets the label VISIBLE again, so a timer left running keeps
                        // showing the label.
                        skipTextView.setVisibility(View.VISIBLE);
                        skipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                        skipTextView.setText(context.getString(R.string.you_can_skip) + " " + index);
                        index--;
                    }
                }

                @Override
                public void onFinish() {
                    // Only a visible label is enabled, so a label hidden by a skip or by the end
                    // of the ad stays hidden and disabled.
                    if (skipTextView != null && skipTextView.getVisibility() == View.VISIBLE) {
                        skipTextView.setEnabled(true);
                        skipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        skipTextView.setText(context.getString(R.string.skip_ads).toUpperCase());
                    }
                }
            };
            timer.start();
        }
    }


    /**
     * Maps the player's content-type constants to MIME types. TYPE_OTHER adds progressive audio
     * and video formats, DASH and HLS add their manifest types, and any other type adds nothing.
     * The list is stored read-only.
     */
    @Override
    public void setSupportedContentTypes(int... contentTypes) {
        System.out.println("TelteriaAdsLoader.setSupportedContentTypes");
        List<String> supportedMimeTypes = new ArrayList<>();
        for (int contentType : contentTypes) {
            if (contentType == C.TYPE_OTHER) {
                supportedMimeTypes.addAll(Arrays.asList(
                        MimeTypes.VIDEO_MP4,
                        MimeTypes.VIDEO_WEBM,
                        MimeTypes.VIDEO_H263,
                        MimeTypes.AUDIO_MP4,
                        MimeTypes.AUDIO_MPEG));
            } else if (contentType == C.TYPE_DASH) {
                supportedMimeTypes.add(MimeTypes.APPLICATION_MPD);
            } else if (contentType == C.TYPE_HLS) {
                supportedMimeTypes.add(MimeTypes.APPLICATION_M3U8);
            }
        }
        this.supportedMimeTypes = Collections.unmodifiableList(supportedMimeTypes);
    }

    /**
     * The ads media source calls this when it starts, and this is where the schedule is built, so
     * adsModelsList and sourceVideoTiming have to be set by then.
     */
    @Override
    public void attachPlayer(
            ExoPlayer player, AdsLoader.EventListener eventListener, ViewGroup adViewGroup) {
        System.out.println("TelteriaAdsLoader.attachPlayer");
        this.player = player;
        this.eventListener = eventListener;
        // The listener is added before the schedule is built. An exception is printed, and the
        // empty state that initAdvertisement left is reported, so the content still plays.
        this.player.addListener(this);

        try {
            initAdvertisement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        eventListener.onAdPlaybackState(adPlaybackState);

    }

    /**
     * Turns each AdModel into one ad group time in microseconds. A non-null getAdPosition is used
     * as is, a percentage is scaled by sourceVideoTiming, and an entry with neither throws. The
     * times keep list order and are not sorted.
     */
    private void initAdvertisement() throws Exception {
        System.out.println("TelteriaAdsLoader.initAdvertisement");
        if (adsModelsList == null)
            return;

        long[] adGroupTimesUs = new long[adsModelsList.size()];

        int droppedNullValuesCount = 0;

        for (int i = 0; i < adsModelsList.size(); i++) {

            if (adsModelsList.get(i).getAdPosition() != null) {
                if (adsModelsList.get(i).getAdPosition() == 0) {
                    // Only the first entry that lands at 0 stays at 0. The counter then stays at
                    // 1, so every later zero entry moves to (1 + 5) seconds. For example,
                    // positions [0, 0, 30000000] give times [0, 6000000, 30000000].
                    if (droppedNullValuesCount > 0) {
                        adGroupTimesUs[i] = adsModelsList.get(i).getAdPosition() + (droppedNullValuesCount + 5) * 1000000L;
                    } else {
                        adGroupTimesUs[i] = adsModelsList.get(i).getAdPosition();
                        droppedNullValuesCount++;
                    }
                } else {
                    adGroupTimesUs[i] = adsModelsList.get(i).getAdPosition();
                }
            } else if (adsModelsList.get(i).getPositionPercentageFromTheSourceVideo() != null) {
                if (sourceVideoTiming == null) {
                    if (droppedNullValuesCount > 0) {
                        adGroupTimesUs[i] = (droppedNullValuesCount + 5) * 1000000L;
                    } else {
                        adGroupTimesUs[i] = 0;
                        droppedNullValuesCount++;
                    }
                } else {
                    // For example, sourceVideoTiming 120000000 with 25 percent gives 30000000.
                    adGroupTimesUs[i] = (long) (sourceVideoTiming
                            * (adsModelsList.get(i).getPositionPercentageFromTheSourceVideo() / 100.0));
                }
            } else {
                // A single bad entry discards the times already built for earlier entries, and the
                // schedule falls back to an empty one.
                adPlaybackState = new AdPlaybackState();
                throw new Exception("Incompatible ads data, ad should have AdPosition or PositionPercentageFromTheSourceVideo");
            }
        }

        // Creates one group per AdModel in list order, so group index i always matches list index
        // i. Groups with equal times stay separate.
        adPlaybackState = new AdPlaybackState(adGroupTimesUs);
        for (int i = 0; i < adsModelsList.size(); i++) {
            // Gives each group exactly one ad, at index 0, with the URI taken from the model.
            adPlaybackState.adGroups[i] = adPlaybackState.adGroups[i].withAdCount(1);
            adPlaybackState.adGroups[i] =
                    adPlaybackState.adGroups[i].withAdUri(adsModelsList.get(i).getAdsUri(), 0);
            if (adsHashMap == null)
                adsHashMap = new HashMap<>();
            adsHashMap.put(new Pair<>(i, 0), adsModelsList.get(i));
        }
    }

    /**
     * Drops the player and the listener. The schedule and adsHashMap are kept, and release only
     * logs.
     */
    @Override
    public void detachPlayer() {
        System.out.println("TelteriaAdsLoader.detachPlayer");

        player.removeListener(this);
        player = null;
        eventListener = null;
    }

    @Override
    public void release() {
        System.out.println("TelteriaAdsLoader.release");
    }

    /**
     * Only logs, so the schedule is left unchanged when an ad fails to prepare.
     */
    @Override
    public void handlePrepareError(int adGroupIndex, int adIndexInAdGroup, IOException exception) {
        System.out.println("TelteriaAdsLoader.handlePrepareError");
        if (this.player == null)
            return;
    }

    /**
     * Follows ad group transitions and reports stops. While an ad is playing, it remembers the
     * current position. Every combination other than playWhenReady with BUFFERING or READY calls
     * onVideoStop, and that includes a pause (playWhenReady false).
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        System.out.println("TelteriaAdsLoader.onPlayerStateChanged");

        System.out.println("TelteriaAdsLoader.onPlayerStateChanged");

        System.out.println("TelteriaAdsLoader.onPlayerStateChanged : " + player.isPlayingAd());
        System.out.println("TelteriaAdsLoader.onPlayerStateChanged: getCurrentAdGroupID = " + player.getCurrentAdGroupIndex());
        System.out.println("TelteriaAdsLoader.onPlayerStateChanged: getCurrentAdIndexInAdGroup= " + player.getCurrentAdIndexInAdGroup());

        if(player.getCurrentAdGroupIndex()!=-1 && player.getCurrentAdIndexInAdGroup()!=-1) {

            // With -2 nothing has been remembered yet, so the first ad seen marks nothing. For
            // example, if group 0 was last seen and the player now reports group 1, group 0 is
            // marked skipped and the state is re-sent.
            if(previewsAdGroupIndex!=-2 && previewsAdIndexInAdGroup!=-2
                    && previewsAdGroupIndex!=player.getCurrentAdGroupIndex()) {
                System.out.println("TelteriaAdsLoader.onPlayerStateChanged:  here we need to remove the old first ");
                updateCurrentAsSkipped(previewsAdGroupIndex);
            }


            // removeOldPlayedAds uses this later to mark the group skipped once content resumes.
            previewsAdGroupIndex = player.getCurrentAdGroupIndex();
            previewsAdIndexInAdGroup =  player.getCurrentAdIndexInAdGroup();

            System.out.println("TelteriaCustomAdsLoader.onPlayerStateChanged : ads played");
        }


        if (playWhenReady && playbackState == Player.STATE_BUFFERING) {
            System.out.println("PlayerStatus: (MANAGER) PlayerManager.onPlayerStateChanged , STATE_BUFFERING 1");
            System.out.println("PlayerManager. onVideoRunning 6");
        } else if (playWhenReady && playbackState == Player.STATE_READY) {
            System.out.println("PlayerStatus: (MANAGER) PlayerManager.onPlayerStateChanged , STATE_READY && playWhenReady 1");
            System.out.println("PlayerManager. onVideoRunning 7");
        } else if (playWhenReady && playbackState == Player.STATE_ENDED) {
            System.out.println("PlayerStatus: (MANAGER) PlayerManager.onPlayerStateChanged , STATE_ENDED 12");
            System.out.println("PlayerManager. onVideoStop 18");
            adsLinkingClickListener.onVideoStop();
        } else if (playWhenReady && playbackState == Player.STATE_IDLE) {
            System.out.println("PlayerStatus: (MANAGER) PlayerManager.onPlayerStateChanged , STATE_IDLE 1 18");
            adsLinkingClickListener.onVideoStop();
        } else if (playWhenReady) {
            System.out.println("PlayerStatus: (MANAGER) PlayerManager.onPlayerStateChanged , playWhenReady 1");
            System.out.println("PlayerManager. onVideoStop 19");
            adsLinkingClickListener.onVideoStop();
        } else {
            System.out.println("PlayerStatus: (MANAGER) PlayerManager.onPlayerStateChanged , STATE_BUFFERING 1");
            adsLinkingClickListener.onVideoStop();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        System.out.println("TelteriaAdsLoader.onPlayerError");
        // Any playback error, whether in an ad or in content, is passed on as onVideoStop.
        adsLinkingClickListener.onVideoStop();
    }

    @Override
    public void onPositionDiscontinuity (  int reason){

        System.out.println("TelteriaAdsLoader.onPositionDiscontinuity");

        System.out.println("TelteriaAdsLoader.onPositionDiscontinuity --> checking ads = " + player.isPlayingAd());

        System.out.println("TelteriaAdsLoader1.onPositionDiscontinuity: getCurrentAdGroupID = " + player.getCurrentAdGroupIndex());
        System.out.println("TelteriaAdsLoader1.onPositionDiscontinuity: getCurrentAdIndexInAdGroup= " + player.getCurrentAdIndexInAdGroup());

        // -1 is the player's value for no ad group.
        if (player.isPlayingAd() && player.getCurrentAdGroupIndex() != -1) {
            currentPlayingAdId = new Pair<>(player.getCurrentAdGroupIndex(),player.getCurrentAdIndexInAdGroup());
            AdModel model = adsHashMap.get(currentPlayingAdId);
            // An unknown id (null model) gets a hidden overlay and a default 3-second skip delay.
            if (model != null) {
                // A skippable ad shows a disabled label first, and startTimer enables it when the
                // delay runs out.
                if (model.isSkippable()) {
                    if (skipTextView != null) {
                        skipTextView.setVisibility(View.VISIBLE);
                        skipTextView.setEnabled(false);
                    }
                    startTimer(model.getCanBeSkippedAfter());
                } else {
                    // The countdown from an earlier ad is cancelled here, because a running onTick
                    // would make the label visible again.
                    if (timer != null)
                        timer.cancel();
                    if (skipTextView != null)
                        skipTextView.setVisibility(View.INVISIBLE);
                }
                handleAdsInnerLinkingProcess(model);
            } else {
                handleAdsInnerLinkingProcess(model);
                if (skipTextView != null) {
                    skipTextView.setVisibility(View.VISIBLE);
                    skipTextView.setEnabled(false);
                }
                startTimer(3);
            }

        } else {

            // Back in content, the last group seen by onPlayerStateChanged is marked skipped in
            // the schedule.
            removeOldPlayedAds();
            handleAdsInnerLinkingProcess(null);
            handleAdsInnerLinkingProcess(null);

            if (skipTextView != null)
                skipTextView.setVisibility(View.GONE);

            // Once any ad has been seen, this block runs on every later discontinuity outside an
            // ad.
            if (timer != null)
                timer.cancel();
            // Viewing is reported only after some ad has been seen. The ids are compared by value,
            // so a skip or deep-link click during the ad, which copied the playing id, suppresses
            // the viewed report.
            if (previewsAdGroupIndex != -2) {

                if (currentSkippedAdId != null && currentPlayingAdId != null
                        && currentSkippedAdId.first.equals(currentPlayingAdId.first)
                        && currentSkippedAdId.second.equals(currentPlayingAdId.second)) {
                    // the current ad was already skipped
                } else {
                    Toast.makeText(context, "The user viewed the ad", Toast.LENGTH_SHORT).show();
                    System.out.println("TelteriaCustomAdsLoader.onPositionDiscontinuity:  the ad finished playing");
                    AdModel model = adsHashMap.get(new Pair<>(currentPlayingAdId.first, currentPlayingAdId.second));
                    if (model != null) {
                        VideoStatisticsManager.onAdsShowing(model, false);
                    } else {
                        VideoStatisticsManager.onAdsShowing(null, false);
                    }
                }
                // Recording the id here means later discontinuities in content report nothing more
                // for the same ad.
                currentSkippedAdId = currentPlayingAdId;
            }
        }
    }

    /**
     * Shows the overlay only for an ad whose deep-linking details include a title, and puts that
     * title in the text view. A null model or an untitled ad hides the overlay.
     */
    private void handleAdsInnerLinkingProcess(AdModel model) {
        if (model == null) {
            if (linkingParentView != null)
                linkingParentView.setVisibility(View.GONE);
        } else {
            if (linkingParentView != null) {
                if (model.getDeepLinkingDetails() != null &&
                        model.getDeepLinkingDetails().getAdTitle() != null) {
                    linkingParentView.setVisibility(View.VISIBLE);
                    if (linkingTextView != null)
                        linkingTextView.setText(model.getDeepLinkingDetails().getAdTitle());
                    model.getDeepLinkingDetails().getIconUrl();
                } else {
                    linkingParentView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Copies the playing id first so the ad is not reported as viewed when content resumes. It
     * then reports the deep link and passes the model to the listener, and does nothing more for
     * an unknown id.
     */
    private void onAdsDeeplinkClicked() {
        currentSkippedAdId = currentPlayingAdId;
        System.out.println("TelteriaAdsLoader1.onSkipClicked");
        Toast.makeText(context, "Inner ads details clicked", Toast.LENGTH_SHORT).show();

        AdModel model = adsHashMap.get(new Pair<>(currentPlayingAdId.first, currentPlayingAdId.second));
        if (model != null) {
            VideoStatisticsManager.onAdsDeepLinking(model);

            if (adsLinkingClickListener != null) {
                adsLinkingClickListener.onDeepLinkingProceeded(model);
            }
        }
    }

    /**
     * Reports the current ad as ended by the user (true flag), marks the group the player is on as
     * skipped so the player leaves it, and hides both overlays. The id is copied first, so the
     * next discontinuity does not also report the ad as viewed.
     */
    private void onSkipClicked() {
        currentSkippedAdId = currentPlayingAdId;
        System.out.println("TelteriaAdsLoader1.onSkipClicked");
        System.out.println("TelteriaCustomAdsLoader.onPositionDiscontinuity:  the user stopped the ad");
        Toast.makeText(context, "The user skipped this ad", Toast.LENGTH_SHORT).show();
        AdModel model = adsHashMap.get(new Pair<>(currentPlayingAdId.first, currentPlayingAdId.second));
        if (model != null) {
            VideoStatisticsManager.onAdsShowing(model, true);
        } else {
            VideoStatisticsManager.onAdsShowing(null, true);
        }
        updateCurrentAsSkipped(null);

        if (skipTextView != null) {
            skipTextView.setVisibility(View.INVISIBLE);
            skipTextView.setEnabled(false);
        }
        if (linkingParentView != null) {
            linkingParentView.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the last remembered group skipped, while -2 (none yet) and -1 (no ad) mark nothing.
     * previewsAdGroupIndex is not reset, so each later call marks the same group again.
     */
    private void removeOldPlayedAds() {

        if(previewsAdGroupIndex!=-2 && previewsAdGroupIndex!=-1 ) {
            updateCurrentAsSkipped(previewsAdGroupIndex);
        }
    }

    // marks the given ad group (or the current one when null) as skipped
    private void updateCurrentAsSkipped(Integer oldPlayedGroupIndex) {
        System.out.println("TelteriaAdsLoader1.updateCurrentAsSkipped");
        // AdPlaybackState is immutable, so the new copy must be stored back. The state is re-sent
        // to the listener even when no group was marked and nothing changed.
        if(oldPlayedGroupIndex!=null) {
            if (oldPlayedGroupIndex != -1) {
                System.out.println("TelteriaAdsLoader1.updateCurrentAsSkipped : the ad group is " + oldPlayedGroupIndex);
                adPlaybackState = adPlaybackState.withSkippedAdGroup(oldPlayedGroupIndex);
            } else {
                System.out.println("TelteriaAdsLoader1.updateCurrentAsSkipped : the ad group is -1");
            }
            eventListener.onAdPlaybackState(adPlaybackState);
        } else {
            // With null, the group is read from the player at call time, so this has to run while
            // the ad is still current, as it does in onSkipClicked.
            if (player.getCurrentAdGroupIndex() != -1) {
                System.out.println("TelteriaAdsLoader1.updateCurrentAsSkipped : the ad group is " + player.getCurrentAdGroupIndex());
                adPlaybackState = adPlaybackState.withSkippedAdGroup(player.getCurrentAdGroupIndex());
            } else {
                System.out.println("TelteriaAdsLoader1.updateCurrentAsSkipped : the ad group is -1");
            }
            eventListener.onAdPlaybackState(adPlaybackState);
        }
    }
}
