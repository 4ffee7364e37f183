/*
 * Shows Google Play Games leaderboards for speed, distance and altitude, chosen with three
 * spinners for collection, time span and board type, and pages the scores into a RecyclerView.
 * Each reload first asks for the player's own entry. That result picks either a short list (the
 * top ten, plus five scores around the player when they rank lower) or, for full-version users, a
 * paged list that grows as the user scrolls. Spinner positions are stored in shared preferences
 * and read back before every request. While a request runs, the spinner listeners are removed so a
 * new selection cannot start a second load. The fragment also shows or removes a banner ad
 * depending on the full-version and ad-block settings.
 */
package com.dranotia.skitracker.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppUtils;
import com.rennenia.games.basegameutils.GameHelper;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.activities.PremiumActivity;
import com.dranotia.skitracker.adapters.LeaderboardAdapter;
import com.dranotia.skitracker.adapters.LeaderboardPremiumAdapter;
import com.dranotia.skitracker.adapters.LeaderboardSpinnerAdapter;
import com.dranotia.skitracker.utils.Settings;
import com.dranotia.skitracker.utils.UnitsFormatter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class LeaderboardFragment extends Fragment implements View.OnClickListener {

    /**
     * Result types computed in reloadLeaderboard from the player's own variant. They decide which
     * list is built and which info dialog, if any, showInformDialog opens.
     */
    private final int PLAYER_SCORE_AVAILABLE = 0;
    private final int PLAYER_SCORE_RANK_HIDDEN = 1;
    private final int PLAYER_SCORE_UNAVALIABLE = -1;

    /**
     * Positions in the type spinner; getLeaderboardId maps them to leaderboard ids.
     * LeaderboardFormatter.format switches on the same values written as literals 0, 1 and 2.
     */
    private final int LEADERBOARD_SPEED_NR = 0;
    private final int LEADERBOARD_DISTANCE_NR = 1;
    private final int LEADERBOARD_ALTITUDE_NR = 2;

    /**
     * Positions in the time span spinner, mapped to LeaderboardVariant time spans by
     * getLeaderboardTimeSpan.
     */
    private final int LEADERBOARD_TOTAL_NR = 0;
    private final int LEADERBOARD_WEEK_NR = 1;
    private final int LEADERBOARD_DAY_NR = 2;

    /**
     * Shared preference keys that hold the last selected position of each spinner.
     */
    private final String LEADERBOARD_COLLECTON_TAG  = "leaderboardcollection";
    private final String LEADERBOARD_TIME_SPAN_TAG  = "leaderboardtimespan";
    private final String LEADERBOARD_TYPE_TAG       = "leaderboardtype";

    /**
     * Tags passed with the info dialogs that showInformDialog opens.
     */
    private final String SHOW_PRIVATE_PROFILE_DIALOG_TAG = "showPrivateProfileDialog";
    private final String SHOW_NO_SCORE_FOR_USER_DIALOG_TAG = "showNoScoreForUserDialog";

    /**
     * Every PendingResult callback in this class is registered with this 10 second timeout.
     */
    private final long OPERATION_TIMEOUT = 10;
    private final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;

    /**
     * Leaderboard ids read from string resources in onViewCreated; getLeaderboardId returns one of
     * them.
     */
    private String SPEED_LEADERBOARD;
    private String DISTANCE_LEADERBOARD;
    private String HEIGHT_LEADERBOARD;

    private AppCompatSpinner collectionSpinner;
    private AppCompatSpinner timeSpinner;
    private AppCompatSpinner typeSpinner;
    private RecyclerView scoresList;
    private TextView totalScores;
    private View noData;

    private GameHelper gameHelper;

    private View progress;
    private TextView failedMessage;
    private ImageButton retry;
    private ImageButton signin;

    private View scoresListContainer;
    private View failedMessageContainer;

    /**
     * Spinner positions loaded from preferences by loadLeaderboardVariant. All later requests and
     * the formatter read these, not the spinners.
     */
    private int collectionNr;
    private int timeSpanNr;
    private int leaderboardTypeNr;

    /**
     * The short list uses adapter and the paged list uses premiumAdapter. consumePlayerScoreResult
     * and switchToPremiumList keep at most one of them set, and the scroll listener pages only
     * while premiumAdapter is non-null.
     */
    private LeaderboardFormatter formatter;
    private LeaderboardAdapter adapter;
    private LeaderboardPremiumAdapter premiumAdapter;
    private LinearLayoutManager scoresLayoutManager;

    /**
     * True between startLoading and finishLoading; the scroll listener checks it so one page
     * request does not overlap another.
     */
    private boolean isLoading;
    /**
     * Direction of the last loadMore call, kept so its callback can tell the adapter at which end
     * to add the new scores.
     */
    private int updateDirection;
    /**
     * Re-read from the full-version setting on each onResume; it picks the paged list and the
     * behaviour of the adapter's buttons.
     */
    private boolean isPremium;
    private AdView adView;
    private ImageView exa;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leaderboard, container, false);
    }

    /**
     * Called by the host when sign-in succeeds, so the boards load with the new connection.
     */
    public void onSignedInSuccess(){
        reloadLeaderboard();
    }

    /**
     * Passes -1, which never equals STATUS_NETWORK_ERROR_NO_DATA. handleError therefore shows the
     * failure panel with an offline, sign-in or unknown message.
     */
    public void onSignInFailed() {
        handleError(PLAYER_SCORE_UNAVALIABLE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // The cast to MainActivity below needs a host; without one the views stay unset, and
        // reloadLeaderboard makes no request because it checks isAdded first.
        if (getActivity() != null){
            SPEED_LEADERBOARD = getString(R.string.leaderboard_speed);
            DISTANCE_LEADERBOARD = getString(R.string.leaderboard_distance);
            HEIGHT_LEADERBOARD = getString(R.string.leaderboard_altitude);

            // The formatter is created before any adapter because every adapter built later takes
            // it in its constructor.
            formatter = new LeaderboardFormatter(getContext());
            scoresList = (RecyclerView) view.findViewById(R.id.leaderboard_list);
            scoresList.setLayoutManager(scoresLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            collectionSpinner = (AppCompatSpinner) view.findViewById(R.id.collectionSpinner);
            timeSpinner = (AppCompatSpinner) view.findViewById(R.id.timeSpanSpinner);
            typeSpinner = (AppCompatSpinner) view.findViewById(R.id.leaderboardTypeSpinner);

            // Each spinner is filled from its own string array. The item order must match the *_NR
            // constants and the switches in getLeaderboardCollection, getLeaderboardTimeSpan and
            // getLeaderboardId.
            collectionSpinner.setAdapter(new LeaderboardSpinnerAdapter(getContext(), R.array.leaderboard_people_type));
            timeSpinner.setAdapter(new LeaderboardSpinnerAdapter(getContext(), R.array.leaderboard_period));
            typeSpinner.setAdapter(new LeaderboardSpinnerAdapter(getContext(), R.array.leaderboard_type));

            totalScores = (TextView) view.findViewById(R.id.total_scores);

            totalScores.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLeaderboardsDialog();
                }
            });


            noData = view.findViewById(R.id.no_data_tv_leaderboard);

            noData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLeaderboardsDialog();
                }
            });

            // The GameHelper is owned by MainActivity and shared. Every request below checks
            // isSignedIn on it before using its API client.
            gameHelper = ((MainActivity) getActivity()).getGameHelper();

            retry = (ImageButton) view.findViewById(R.id.leaderboard_retry);
            signin = (ImageButton) view.findViewById(R.id.leaderboard_sign_in);
            failedMessage = (TextView) view.findViewById(R.id.failedToLoadMessage);

            scoresListContainer = view.findViewById(R.id.leaderboardListContainer);
            failedMessageContainer = view.findViewById(R.id.failMessageContainer);

            // Retry, sign-in and invite clicks are all handled by this fragment's onClick, which
            // switches on the view id.
            retry.setOnClickListener(this);
            signin.setOnClickListener(this);

            View btnInvite = view.findViewById(R.id.leaderboardInviteFriends);

            btnInvite.setOnClickListener(this);
            progress = view.findViewById(R.id.progress_leaderboard);

            view.findViewById(R.id.leaderboard_help).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isAdded() && getActivity()!=null) {
                        ((MainActivity) (getActivity())).showInfoDialog(getString(R.string.leaderboard_help_text));
                    }
                }
            });
            // initAds reads views through getView(), so it must run only after the view exists, as
            // it does here.
            initAds();
        }
        // First load for the saved spinner positions; the sign-in callbacks above trigger later
        // loads.
        reloadLeaderboard();

    }

    /**
     * Removes ads at once when the app is the full version or ads are blocked. Otherwise it puts a
     * fresh smart banner into the ad container and starts a load.
     */
    private void initAds() {
        RelativeLayout rl = (RelativeLayout) getView().findViewById(R.id.ad_view_layout);
        exa = (ImageView) getView().findViewById(R.id.ad_image_exa);
        if (Settings.isFullVersion(getContext()) || Settings.isAdBlocked(getContext())) {
            onAdsRemoved();
        } else if (rl != null) {
            // Clears the container first, so only the new AdView is attached.
            rl.removeAllViews();
            adView = new AdView(getContext());
            adView.setAdUnitId(getString(R.string.applib_admob_unit_id));
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The exa image stays visible until an ad has loaded, then it is hidden.
                    if (exa != null) {
                        exa.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
            rl.addView(adView);
            // Any exception from loadAd is caught and ignored, so a failed ad never stops the
            // leaderboard from being set up.
            try {
                adView.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
            }

            if (exa != null) {
                exa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity activity = (MainActivity) getActivity();
                        if (isAdded() && activity != null) {
                            // Opens the market URI only when AppUtils reports a connection;
                            // otherwise the offline text is shown in an info dialog.
                            if (AppUtils.isOnline(activity)) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(activity.getString(R.string.applib_app_market_uri)));
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                }
                            } else {
                                activity.showInfoDialog(activity.getString(R.string.applib_alert_offline_title));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Called from onResume. A purchase or ad block made while paused removes the banner here;
     * otherwise the existing AdView resumes.
     */
    void onResumeAds() {

        if (Settings.isFullVersion(getContext()) || Settings.isAdBlocked(getContext())) {
            onAdsRemoved();
        } else if (isAdded() && adView != null) {
            adView.resume();
        }
    }

    void onPauseAds() {
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Hides the exa image, then pauses and destroys the AdView before emptying its container.
     * Setting adView to null makes onPauseAds and onResumeAds skip it later.
     */
    public void onAdsRemoved() {
        if (isAdded() && getActivity() != null && getView() != null) {
            RelativeLayout rl = (RelativeLayout) getView().findViewById(R.id.ad_view_layout);
            ImageView exa = (ImageView) getView().findViewById(R.id.ad_image_exa);
            if (exa != null) {
                exa.setVisibility(View.GONE);
            }
            if (adView != null) {
                adView.pause();
                adView.destroy();
            }
            if (rl != null) {
                rl.removeAllViews();
                adView = null;
            }
        }
    }

    /**
     * Each spinner listener saves the new position before reloading. The save must come first
     * because reloadLeaderboard reads the positions back from preferences.
     */
    private AdapterView.OnItemSelectedListener collectionChangeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            saveSpinnerSelection(LEADERBOARD_COLLECTON_TAG, position);
            reloadLeaderboard();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener timeSpanChangeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            saveSpinnerSelection(LEADERBOARD_TIME_SPAN_TAG, position);
            reloadLeaderboard();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener typeChangeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            saveSpinnerSelection(LEADERBOARD_TYPE_TAG, position);
            reloadLeaderboard();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private void showLeaderboardsDialog(){
    }

    /**
     * Reloads the saved positions, rebuilds the formatter for the current context, refreshes the
     * premium flag and restores the spinners. The positions are applied before the listeners are
     * attached again.
     */
    @Override
    public void onResume() {
        super.onResume();

        formatter = new LeaderboardFormatter(getContext());
        isPremium = Settings.isFullVersion(getContext());
        loadLeaderboardVariant();
        // Passing false for animate only jumps the spinner to the stored position.
        collectionSpinner.setSelection(collectionNr, false);
        timeSpinner.setSelection(timeSpanNr, false);
        typeSpinner.setSelection(leaderboardTypeNr, false);
        onResumeAds();

        collectionSpinner.setOnItemSelectedListener(collectionChangeListener);
        timeSpinner.setOnItemSelectedListener(timeSpanChangeListener);
        typeSpinner.setOnItemSelectedListener(typeChangeListener);
    }

    /**
     * Removes the listeners so spinner changes while paused do not start loads.
     */
    @Override
    public void onPause() {
        super.onPause();

        collectionSpinner.setOnItemSelectedListener(null);
        timeSpinner.setOnItemSelectedListener(null);
        typeSpinner.setOnItemSelectedListener(null);
        onPauseAds();
    }

    /**
     * Hides all three result panels and shows the progress view. It then requests only the
     * player's own entry (one result) to find their score and rank for the chosen board. The chain
     * continues in consumePlayerScoreResult or ends in handleError.
     */
    private void reloadLeaderboard() {
        if (isAdded() && getActivity()!=null) {
            noData.setVisibility(View.GONE);
            scoresListContainer.setVisibility(View.GONE);
            failedMessageContainer.setVisibility(View.GONE);
            loadLeaderboardVariant();
            startLoading();
            if (gameHelper != null && gameHelper.isSignedIn()) {

                // The final true forces a fresh load; this call and every later score request in
                // this class pass it.
                PendingResult<Leaderboards.LoadScoresResult> pendingResult = Games.Leaderboards.loadPlayerCenteredScores(gameHelper.getApiClient(), getLeaderboardId(), getLeaderboardTimeSpan(), getLeaderboardCollection(), 1, true);
                pendingResult.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                    @Override
                    public void onResult(@NonNull Leaderboards.LoadScoresResult loadScoresResult) {
                        int status = loadScoresResult.getStatus().getStatusCode();
                        if (status == GamesStatusCodes.STATUS_OK) {
                            int resultType = PLAYER_SCORE_UNAVALIABLE;
                            long rank = -1;
                            LeaderboardVariant variant = findLeaderboardVariant(loadScoresResult.getLeaderboard().getVariants());
                            if (variant != null) {
                                // A negative raw score means the player has no score on this
                                // variant. With a score, a rank of 1 or more gives AVAILABLE, and
                                // a rank of 0 or less gives RANK_HIDDEN with that rank kept. For
                                // example, score 1200 and rank 57 gives AVAILABLE with rank 57.
                                final long score = variant.getRawPlayerScore();
                                if (score >= 0) {
                                    rank = variant.getPlayerRank();
                                    resultType = rank > 0 ? PLAYER_SCORE_AVAILABLE : PLAYER_SCORE_RANK_HIDDEN;
                                } else {
                                    resultType = PLAYER_SCORE_UNAVALIABLE;
                                }
                            }

                            consumePlayerScoreResult(resultType, rank);

                        } else if (status == GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA) {
                            consumePlayerScoreResult(PLAYER_SCORE_UNAVALIABLE,-1);

                        } else {
                            handleError(status);
                        }
                    }
                }, OPERATION_TIMEOUT, TIMEOUT_UNIT);

            } else {
                // Without a signed-in client the request is skipped. handleError then shows the
                // offline or sign-in message.
                handleError(PLAYER_SCORE_UNAVALIABLE);
            }
        }
    }

    /**
     * Removes the spinner listeners so a selection made during a request is not handled.
     * finishLoading puts them back. The progress view is changed on the UI thread because callers
     * may run on a result callback.
     */
    public void startLoading() {
        isLoading = true;
        collectionSpinner.setOnItemSelectedListener(null);
        timeSpinner.setOnItemSelectedListener(null);
        typeSpinner.setOnItemSelectedListener(null);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Exceptions are swallowed; for example, progress is still null if
                        // onViewCreated ran without an activity.
                        progress.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Hides the progress view, puts the spinner listeners back and clears isLoading. Every path
     * that ends a load must reach this, or the spinners stay unresponsive.
     */
    public void finishLoading() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        progress.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
        }
        collectionSpinner.setOnItemSelectedListener(collectionChangeListener);
        timeSpinner.setOnItemSelectedListener(timeSpanChangeListener);
        typeSpinner.setOnItemSelectedListener(typeChangeListener);
        isLoading = false;
    }

    /**
     * Pages the premium list. Scrolling up with row 0 visible asks for 25 earlier scores;
     * scrolling down with the last row visible asks for 25 later ones. Both are ignored while a
     * load is running.
     */
    private RecyclerView.OnScrollListener mPremiumScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!isLoading && premiumAdapter != null) {
                int cnt = premiumAdapter.getItemCount();
                // Page direction: 1 loads previous scores, 0 loads next scores
                if (dy < 0 && scoresLayoutManager.findFirstVisibleItemPosition() == 0) {
                    loadMore(25, 1);
                } else if (dy > 0 && scoresLayoutManager.findLastVisibleItemPosition() == cnt - 1) {
                    loadMore(25, 0);
                }
            }
        }
    };

    /**
     * Drops the short-list adapter and builds the paged list. A rank above 0 loads 25 scores
     * centred on the player; otherwise it loads the top 25.
     */
    private void switchToPremiumList(int rank) {
        if (gameHelper != null && gameHelper.isSignedIn()) {
            startLoading();
            if (adapter != null) {
                adapter.clearLeaderboard();
                adapter = null;
            }

            if (rank > 0) {
                PendingResult<Leaderboards.LoadScoresResult> pendingResult = Games.Leaderboards.loadPlayerCenteredScores(gameHelper.getApiClient(), getLeaderboardId(), getLeaderboardTimeSpan(), getLeaderboardCollection(), 25, true);
                pendingResult.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                    @Override
                    public void onResult(@NonNull Leaderboards.LoadScoresResult loadScoresResult) {
                        // A new LeaderboardPremiumAdapter is made for each result. Clearing the
                        // other scroll listeners first ensures only one paging listener is
                        // attached.
                        scoresList.setAdapter(premiumAdapter = new LeaderboardPremiumAdapter(formatter));
                        scoresList.clearOnScrollListeners();
                        scoresList.addOnScrollListener(mPremiumScrollListener);
                        consumePremiumRankResult(loadScoresResult);
                    }
                }, OPERATION_TIMEOUT, TIMEOUT_UNIT);

            } else {
                PendingResult<Leaderboards.LoadScoresResult> pendingResult = Games.Leaderboards.loadTopScores(gameHelper.getApiClient(), getLeaderboardId(), getLeaderboardTimeSpan(), getLeaderboardCollection(), 25, true);
                pendingResult.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                    @Override
                    public void onResult(@NonNull Leaderboards.LoadScoresResult loadScoresResult) {
                        scoresList.setAdapter(premiumAdapter = new LeaderboardPremiumAdapter(formatter));
                        scoresList.clearOnScrollListeners();
                        scoresList.addOnScrollListener(mPremiumScrollListener);
                        consumePremiumRankResult(loadScoresResult);
                    }
                }, OPERATION_TIMEOUT, TIMEOUT_UNIT);
            }
        }
    }

    /**
     * Extends the premium adapter's current buffer by cnt scores in the given direction and merges
     * only a successful result. A cnt of 0 or less returns at once without calling finishLoading.
     */
    private void loadMore(int cnt, int direction) {
        if (cnt > 0) {
            if (gameHelper != null && gameHelper.isSignedIn()) {
                startLoading();
                updateDirection = direction;
                // The request continues from premiumAdapter.getBuffer(), so a premium list must
                // already have been set up by switchToPremiumList.
                PendingResult<Leaderboards.LoadScoresResult> pendingResult = Games.Leaderboards.loadMoreScores(gameHelper.getApiClient(), premiumAdapter.getBuffer(), cnt, direction);
                pendingResult.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                    @Override
                    public void onResult(@NonNull Leaderboards.LoadScoresResult loadScoresResult) {
                        if (premiumAdapter != null && loadScoresResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                            premiumAdapter.updateBuffer(loadScoresResult.getScores(), updateDirection);
                        }
                        finishLoading();
                    }
                }, OPERATION_TIMEOUT, TIMEOUT_UNIT);
            } else {
                // Not signed in: nothing is requested, but finishLoading still runs so the
                // spinners work again.
                finishLoading();
            }
        }
    }

    /**
     * Chooses the list for a player result. Premium users whose rank is 13 or less (including -1
     * for a missing or hidden rank) go to the paged list. For example, rank 5 with AVAILABLE
     * centres it on the player, and rank -1 starts it at the top. Everyone else gets the short
     * list: the top ten scores, finished by consumeFirstResult.
     */
    private void consumePlayerScoreResult(int resultType, long rank) {
        if (isAdded()) {

            if (isPremium && rank <= 13) {
                // Only an AVAILABLE result centres the list on the player; a hidden or missing
                // rank passes -1 and loads the top 25.
                switchToPremiumList(resultType == PLAYER_SCORE_AVAILABLE ? 1 : -1);

            } else {
                // The short-list adapter is built once and reused. Clearing premiumAdapter when it
                // is built stops the scroll listener from paging.
                if (adapter == null) {
                    premiumAdapter = null;
                    scoresList.setAdapter(adapter = new LeaderboardAdapter(formatter) {
                        @Override
                        public void onGoToPremiumClicked() {
                            if (!isPremium) {
                                // The button opens PremiumActivity only for non-premium users; for
                                // them onShowAllClicked does nothing.
                                getActivity().startActivity(new Intent(getActivity(), PremiumActivity.class));
                            }
                        }

                        @Override
                        public void onShowAllClicked() {
                            if (isPremium) {
                                switchToPremiumList(1);
                            }
                        }
                    });
                }
                // Old rows are cleared before each new request so results from another board or
                // span are not mixed in.
                adapter.clearLeaderboard();

                PendingResult<Leaderboards.LoadScoresResult> pendingResult = Games.Leaderboards.loadTopScores(gameHelper.getApiClient(), getLeaderboardId(), getLeaderboardTimeSpan(), getLeaderboardCollection(), 10, true);

                pendingResult.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                    @Override
                    public void onResult(@NonNull Leaderboards.LoadScoresResult loadScoresResult) {
                        consumeFirstResult(loadScoresResult);
                    }
                }, OPERATION_TIMEOUT, TIMEOUT_UNIT);
            }
            // Runs whether the short or the paged list was chosen, so the player is told about a
            // hidden or missing score in either case.
            showInformDialog(resultType);

        }else{
            // The fragment is detached, so nothing is shown, but the loading state is still ended.
            finishLoading();
        }
    }

    /**
     * Opens a checkbox info dialog for RANK_HIDDEN or UNAVAILABLE and passes that case's tag.
     * AVAILABLE matches no case, so no dialog appears.
     */
    private void showInformDialog(int resultType) {

        if (isAdded()) {
            switch (resultType) {
                case PLAYER_SCORE_RANK_HIDDEN:
                    ((MainActivity) getActivity()).showInfoCheckboxDialog(getString(R.string.leaderboard_info_private_profile), SHOW_PRIVATE_PROFILE_DIALOG_TAG);
                    break;
                case PLAYER_SCORE_UNAVALIABLE:
                    ((MainActivity) getActivity()).showInfoCheckboxDialog(getString(R.string.leaderboard_info_no_data), SHOW_NO_SCORE_FOR_USER_DIALOG_TAG);
                    break;
            }
        }
    }

    /**
     * Fills the short list from the top-ten result. Boards with 10 or fewer scores are shown in
     * full. Larger boards show the top ten, then either five scores around a player ranked below
     * ten or a premium footer. For example, 250 scores and rank 42 gives the top ten plus five
     * rows near rank 42; 8 scores gives all 8 rows.
     */
    private void consumeFirstResult(Leaderboards.LoadScoresResult loadScoresResult) {

        if (isAdded()) {
            if (loadScoresResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                scoresListContainer.setVisibility(View.VISIBLE);
                failedMessageContainer.setVisibility(View.GONE);
                noData.setVisibility(View.GONE);

                LeaderboardVariant variant = findLeaderboardVariant(loadScoresResult.getLeaderboard().getVariants());
                long numScores = -1;
                long rank = -1;
                if (variant != null) {
                    numScores = variant.getNumScores();
                    rank = variant.getPlayerRank();
                }
                // The rank is set before any rows are added, so the adapter can mark the player's
                // row.
                adapter.setCurrentPlayerRank(rank);

                if (numScores > 10) {
                    adapter.setFirstPartLoadScores(loadScoresResult.getScores());

                    if (rank > 0 && rank > 10) {
                        // Asks for five scores centred on the player. The rank in this newer
                        // result replaces the earlier one only when it is positive.
                        PendingResult<Leaderboards.LoadScoresResult> playerCenteredResult = Games.Leaderboards.loadPlayerCenteredScores(gameHelper.getApiClient(), getLeaderboardId(),
                                getLeaderboardTimeSpan(), getLeaderboardCollection(), 5, true);
                        playerCenteredResult.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                            @Override
                            public void onResult(@NonNull Leaderboards.LoadScoresResult loadScoresResult) {

                                if (loadScoresResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {

                                    LeaderboardVariant variant = findLeaderboardVariant(loadScoresResult.getLeaderboard().getVariants());
                                    if (variant != null) {
                                        final long rank = variant.getPlayerRank();
                                        if (rank > 0) {
                                            adapter.setCurrentPlayerRank(rank);
                                        }
                                    }

                                    adapter.addPlayerCenteredScores(loadScoresResult.getScores(), findLeaderboardVariant(loadScoresResult.getLeaderboard().getVariants()).getNumScores(), isPremium);
                                    // In this branch loading ends only when the nested request
                                    // returns, not on the outer path.
                                    finishLoading();
                                } else {
                                    handleError(loadScoresResult.getStatus().getStatusCode());
                                }
                            }
                        }, OPERATION_TIMEOUT, TIMEOUT_UNIT);
                    } else {
                        if (numScores > 10) {
                            // The player is in the top ten or has no rank, so the adapter gets the
                            // total count and the premium flag to show a footer below the ten
                            // rows.
                            adapter.addPremiumInfoAtEnd(numScores, isPremium);
                        }
                        finishLoading();
                    }

                } else {
                    adapter.setScores(loadScoresResult.getScores());
                    finishLoading();
                }

                // With no scores at all the list is hidden and the no-data view shown instead of
                // the total count.
                if (numScores > 0) {
                    totalScores.setVisibility(View.VISIBLE);
                    totalScores.setText(getString(R.string.total_scores, "" + numScores));
                } else {
                    totalScores.setVisibility(View.INVISIBLE);
                    scoresListContainer.setVisibility(View.GONE);
                    failedMessageContainer.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }

            } else {
                handleError(loadScoresResult.getStatus().getStatusCode());
            }
        } else {
            finishLoading();
        }
    }

    /**
     * Loads the first page into the new premium adapter. It scrolls so up to three rows sit above
     * the player (position 7 scrolls to 4, position 2 to 0). If the page is short it asks for more
     * scores toward the player's side.
     */
    private void consumePremiumRankResult(Leaderboards.LoadScoresResult loadScoresResult) {

        if (isAdded()) {
            if (loadScoresResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                scoresListContainer.setVisibility(View.VISIBLE);
                failedMessageContainer.setVisibility(View.GONE);
                noData.setVisibility(View.GONE);

                LeaderboardVariant variant = findLeaderboardVariant(loadScoresResult.getLeaderboard().getVariants());
                long numScores = -1;
                long rank = -1;
                long loadedCnt = -1;
                if (variant != null) {
                    numScores = variant.getNumScores();
                    rank = variant.getPlayerRank();
                    loadedCnt = loadScoresResult.getScores().getCount();
                }

                premiumAdapter.setCurrentPlayerRank(rank);

                premiumAdapter.setBuffer(loadScoresResult.getScores());
                int pos = premiumAdapter.getPlayerPosition();
                if (pos < 3) {
                    pos = 0;
                } else {
                    pos -= 3;
                }
                scoresList.scrollToPosition(pos);

                if (numScores > 0) {
                    totalScores.setVisibility(View.VISIBLE);
                    totalScores.setText(getString(R.string.total_scores, "" + numScores));
                    // Fill up a short page so the list is not cut off around the player
                    if (loadedCnt > 0 && loadedCnt < 25 && loadedCnt < numScores && rank > 0) {
                        final int diff = 12 - (int)(loadedCnt/2);
                        if (diff > 0) {
                            loadMore(diff, rank > 12 ? 1 : 0);
                        }
                    }
                } else {
                    totalScores.setVisibility(View.INVISIBLE);
                    scoresListContainer.setVisibility(View.GONE);
                    failedMessageContainer.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }

            } else {
                handleError(loadScoresResult.getStatus().getStatusCode());
            }
        }
        // Runs on every path, including after the top-up loadMore above has started its own
        // request.
        finishLoading();
    }

    /**
     * Ends loading, then picks what to show. A no-data status shows the no-data view. Otherwise
     * the failure panel shows the offline message with retry, the sign-in message with the sign-in
     * button when the helper is not signed in, or the unknown-error message with retry.
     */
    private void handleError(int errorValue) {
        if (isAdded() && getContext() != null) {
            finishLoading();
            totalScores.setVisibility(View.INVISIBLE);

            if (errorValue == GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA) {
                noData.setVisibility(View.VISIBLE);
                scoresListContainer.setVisibility(View.GONE);
                failedMessageContainer.setVisibility(View.GONE);
            } else {
                if (!isOnline()) {
                    failedMessage.setText(getString(R.string.leaderboard_error_offline));
                    signin.setVisibility(View.GONE);
                    retry.setVisibility(View.VISIBLE);
                } else if (gameHelper != null && !gameHelper.isSignedIn()) {
                    failedMessage.setText(getString(R.string.leaderboard_error_singnin));
                    signin.setVisibility(View.VISIBLE);
                    retry.setVisibility(View.GONE);
                } else {
                    failedMessage.setText(getString(R.string.leaderboard_error_unknown));
                    signin.setVisibility(View.GONE);
                    retry.setVisibility(View.VISIBLE);
                }

                noData.setVisibility(View.GONE);
                scoresListContainer.setVisibility(View.GONE);
                failedMessageContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns false when the fragment is detached or has no context, so handleError then picks the
     * offline message.
     */
    private boolean isOnline() {
        return isAdded() && getContext() != null && AppUtils.isOnline(getContext());
    }

    /**
     * Returns the first variant whose time span and collection match the current selection, or
     * null for a null or empty list or no match. Every result in this class is read through the
     * variant this returns.
     */
    private LeaderboardVariant findLeaderboardVariant(ArrayList<LeaderboardVariant> allVariants) {
        if (allVariants != null && allVariants.size() > 0) {
            final int leaderboardTimeSpan = getLeaderboardTimeSpan();
            final int leaderboardCollection = getLeaderboardCollection();

            for (LeaderboardVariant v : allVariants) {
                if (v.getTimeSpan() == leaderboardTimeSpan && v.getCollection() == leaderboardCollection) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Reads the three stored spinner positions, each defaulting to 0 (all-time, public, speed)
     * when unset. Nothing changes when the fragment is detached.
     */
    private void loadLeaderboardVariant() {
        if (isAdded() && getContext() != null) {
            collectionNr = AppUtils.getPrefs(getContext()).getInt(LEADERBOARD_COLLECTON_TAG, 0);
            timeSpanNr = AppUtils.getPrefs(getContext()).getInt(LEADERBOARD_TIME_SPAN_TAG, 0);
            leaderboardTypeNr = AppUtils.getPrefs(getContext()).getInt(LEADERBOARD_TYPE_TAG, 0);
        }
    }

    /**
     * Position 0 maps to the public collection and 1 to the social collection.
     */
    private int getLeaderboardCollection() {
        switch (collectionNr) {
            case 0:
                return LeaderboardVariant.COLLECTION_PUBLIC;
            case 1:
                return LeaderboardVariant.COLLECTION_SOCIAL;
            default:
                return 0;
        }

    }

    /**
     * Positions outside 0 to 2 fall back to all-time.
     */
    private int getLeaderboardTimeSpan() {
        switch (timeSpanNr) {
            case LEADERBOARD_TOTAL_NR:
                return LeaderboardVariant.TIME_SPAN_ALL_TIME;
            case LEADERBOARD_WEEK_NR:
                return LeaderboardVariant.TIME_SPAN_WEEKLY;
            case LEADERBOARD_DAY_NR:
                return LeaderboardVariant.TIME_SPAN_DAILY;
            default:
                return LeaderboardVariant.TIME_SPAN_ALL_TIME;
        }
    }

    /**
     * Positions outside 0 to 2 fall back to the altitude leaderboard.
     */
    private String getLeaderboardId() {
        String leaderboardType;
        switch (leaderboardTypeNr) {
            case LEADERBOARD_SPEED_NR:
                leaderboardType = SPEED_LEADERBOARD;
                break;
            case LEADERBOARD_DISTANCE_NR:
                leaderboardType = DISTANCE_LEADERBOARD;
                break;
            case LEADERBOARD_ALTITUDE_NR:
                leaderboardType = HEIGHT_LEADERBOARD;
                break;
            default:
                leaderboardType = HEIGHT_LEADERBOARD;
        }
        return leaderboardType;
    }

    /**
     * Uses commit, which writes synchronously, so the reload that follows reads the new value.
     */
    private void saveSpinnerSelection(String spinnerIdentification, int value) {
        if (isAdded() && getContext() != null) {
            AppUtils.getPrefs(getContext()).edit().putInt(spinnerIdentification, value).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (isAdded()) {
            switch (v.getId()) {
                case R.id.leaderboard_retry:
                    reloadLeaderboard();
                    break;
                case R.id.leaderboard_sign_in:
                    // Shows progress and removes the spinner listeners while sign-in runs. The
                    // host reports back through onSignedInSuccess or onSignInFailed, which both
                    // end the loading state.
                    startLoading();
                    gameHelper.beginUserInitiatedSignIn();
                    break;
                case R.id.leaderboardInviteFriends:
                    String name = "";
                    // Any exception from the player lookup is ignored, so sharing still works
                    // without a name. The alias text is added only for names longer than one
                    // character.
                    try{
                        name = Games.Players.getCurrentPlayer(gameHelper.getApiClient()).getDisplayName();
                    }catch (Exception ignore){

                    }
                    String and = "";
                    if (name != null && name.length()>1) {
                        and = getString(R.string.leaderboard_share_message_alias, name);
                    }
                    final String dialogTitle = getString(R.string.leaderboard_share_dialog_title);
                    String message = getString(R.string.leaderboard_share_message, and);
                    String mailTitle = getString(R.string.leaderboard_share_mail_title);
                    String messageMail = getString(R.string.leaderboard_share_mail_message, and);
                    AppUtils.share(getActivity(), dialogTitle, message, mailTitle, messageMail);
                    break;


                default:
                    return;
            }
        }
    }

    /**
     * Inner class, so format reads the fragment's current leaderboardTypeNr each time it is
     * called. Rows re-render in the new units after the type changes.
     */
    public class LeaderboardFormatter {

        private UnitsFormatter formatter;

        LeaderboardFormatter(Context context) {
            formatter = new UnitsFormatter(context);
        }

        public SpannableStringBuilder format(long value) {
            switch (leaderboardTypeNr) {
                case 0:
                    // Speed scores are divided by 10 before formatting, so a raw 523 is passed as
                    // 52.3. Distance and altitude are passed unchanged.
                    return formatSpeed(value / 10f);
                case 1:
                    return formatDistance(value);
                case 2:
                    return formatAltitude(value);
                default:
                    return formatDistance(value);
            }
        }

        private SpannableStringBuilder formatSpeed(float speed) {
            return formatter.getFormattedSpeed(speed);
        }

        private SpannableStringBuilder formatAltitude(float alt) {
            return formatter.getFormattedAltitude(alt);
        }

        private SpannableStringBuilder formatDistance(float distance) {
            return formatter.getFormattedDistance(distance);
        }
    }
}
