/*
 * Shows the user's recorded ski history as an expandable list and drives the export, delete,
 * detail and promotional actions attached to it. onViewCreated builds the adapter and asks the
 * shared TrackSummaryLoader for every track. The loader callbacks, created in the constructor,
 * post their results back to the UI thread through small Runnable classes. Export and delete run
 * as AsyncTasks that read SkiDatabase off the UI thread, then report through GpxExporter callbacks
 * or onPostExecute by refreshing the list or showing a message. The flags firstResume,
 * returningFromDetail and refreshRequested decide in onResume whether the list is reloaded, and a
 * delayed handler message keeps the loading panel hidden during short loads.
 */
package map;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ride.AdManager;
import app.ride.AdMobManager;
import app.ride.TrackSummaryLoader;
import app.config.AnalyticsTracker;
import app.config.AppUtils;
import app.session.DateEntry;
import app.session.DistanceEntry;
import app.session.FastRide;
import app.session.ListItem;
import app.session.SkiSession;
import app.session.ui.SessionListAdapter;
import ads.banner.BannerController;
import storage.SkiDatabase;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.HistoryDetailActivity;
import com.dranotia.skitracker.activities.HistoryMapActivity;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.utils.GpxExporter;
import com.dranotia.skitracker.utils.ScreenTracker;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.dranotia.skitracker.utils.TintUtils;

import dialogs.IssueReportDialog;

import listeners.RewardCallback;

import com.google.android.ump.FormError;

import app.subscription.FeatureFlags;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/**
 * Owns the history screen and the lifecycle state shared by the adapter callbacks, the loader
 * callbacks and the background tasks declared inside it.
 */
public class HistoryFragment extends Fragment
{

    /**
     * Panel made visible only by loadingHandler, 300 ms after showLoading, unless hideLoading runs
     * first.
     */
    private View loadingView;
    private TrackSummaryLoader summaryLoader;
    private TextView emptyText;
    private View contentView;
    private RecyclerView historyList;
    /**
     * Becomes true after the first full load, so the gift view is hidden only once per fragment
     * instance.
     */
    private boolean historyLoaded;
    private SessionListAdapter adapter;
    /**
     * Set from outside through setRefreshRequested and consumed by the next onResume, which then
     * reloads even on first resume or on return from the detail screen.
     */
    private boolean refreshRequested;
    /**
     * Full-screen progress dialog; null means none is showing, and showProgress relies on that to
     * avoid opening a second one.
     */
    private Dialog progressDialog;
    /**
     * True until the first onResume, which skips the reload because onViewCreated has already
     * started one.
     */
    private boolean firstResume;
    /**
     * Set just before the detail activity starts, so the following onResume skips its reload; the
     * detail result handler refreshes instead when needed.
     */
    private boolean returningFromDetail;
    private View giftView;
    private Animation giftAnimation;
    /**
     * Time of the last press on the rate button. onResume shows the gift dialog once more than 5 s
     * have passed, then stores -1 so it fires only once.
     */
    private long lastRateClickTime;
    private Handler animHandler;
    private AdManager adManager;
    private DialogInterface.OnClickListener rateDialogListener;
    /**
     * GPX text kept between the export callback and onActivityResult, which writes it to the
     * document the user picked.
     */
    private String exportData;
    /**
     * Id of the first exported session, used as an epoch-millisecond time to build the export file
     * name.
     */
    private long sessionStart;
    private CheckBox doNotShowCheckBox;

    /**
     * Message code shared by showLoading, hideLoading and loadingHandler; the first two use the
     * literal 1, which must stay equal to this value.
     */
    private final int initFlag = 1;

    /**
     * Builds the handler and the loader and dialog callbacks once per instance, before any view
     * exists, so each of them checks isAdded or null views before touching the UI.
     */
    public HistoryFragment()
    {
        loadingHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // The null check covers a delayed message that arrives before onViewCreated has
                // assigned the panel.
                if (msg.what == initFlag && loadingView != null)
                {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        };
        // Called when a group's children have been loaded for expanding; the true flag makes
        // addSessionsOnUi insert them after the group row.
        insertListener = new TrackSummaryLoader.SummaryCallback()
        {
            @Override
            public void onSummary(ListItem session, LinkedList items)
            {
                if (isAdded())
                {
                    addSessionsOnUi(session, items, true);
                }
            }
        };
        // Same loader callback shape as insertListener, but the false flag makes the runnable
        // remove the group's children when it collapses.
        removeListener = new TrackSummaryLoader.SummaryCallback()
        {
            @Override
            public void onSummary(ListItem session, LinkedList items)
            {
                if (isAdded())
                {
                    addSessionsOnUi(session, items, false);
                }
            }
        };

        changeListener = new TrackSummaryLoader.ListenerMarker()
        {
        };

        firstResume = true;
        // Handles the gift and rate dialog. Only the negative button with premium, or the neutral
        // button with the checkbox ticked, falls through to the code after the switch, which saves
        // the donotshowgift flag and stops the gift animation. Every other path returns first, so
        // the gift stays visible.
        rateDialogListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Both positive branches end at the return below, so pressing rate never
                        // saves the do-not-show flag. The later gift dialog in onResume handles
                        // that instead.
                        if (AppUtils.hasPremium(getContext()))
                        {
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.accounter_link))));
                            // Recording the click time arms the gift dialog that onResume shows
                            // after the user returns.
                            lastRateClickTime = System.currentTimeMillis();
                            trackGiftAction("PressRate");
                        }
                        else
                        {
                            AppUtils.openPurchase(getActivity());
                        }
                        return;
                    case DialogInterface.BUTTON_NEGATIVE:
                        if (AppUtils.hasPremium(getContext()))
                        {
                            openFeedbackForm();
                            trackGiftAction("PressOpinion");
                        }
                        else
                        {
                            AppUtils.openPurchase(getActivity());
                            return;
                        }
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        // When the checkbox is absent or unchecked, the neutral button only
                        // dismisses, and the gift will show again later.
                        if (doNotShowCheckBox == null || !doNotShowCheckBox.isChecked())
                        {
                            return;
                        }
                        break;
                    default:
                        return;
                }
                // commit writes synchronously, so the flag is on disk before the gift view is
                // hidden.
                AppUtils.getPrefs(getContext()).edit().putBoolean("donotshowgift", true).commit();
                giftView.setVisibility(View.GONE);
                // Cancelling, resetting and clearing stops the wobble. The end listener in
                // onViewCreated would otherwise keep rescheduling it, although it checks
                // visibility first.
                giftAnimation.cancel();
                giftAnimation.reset();
                giftView.clearAnimation();
            }
        };
        // Receives the full track list for both the first load and every refresh;
        // updateSessionsOnUi moves the work to the UI thread.
        loadListener = new TrackSummaryLoader.TracksCallback()
        {
            @Override
            public void onTracks(LinkedList<SkiSession> sessions)
            {
                updateSessionsOnUi(sessions);
                if (!historyLoaded)
                {
                    historyLoaded = true;
                    HistoryFragment.this.hideGiftView(summaryLoader.countTracks());

                }
            }
        };
        progressDialog = null;
    }

    /**
     * Creates the list adapter as an anonymous subclass, routing row events to this fragment:
     * opening options, the map, the detail screen, the issue dialog, rewarded video and lazy group
     * loading. It must run after historyList has been assigned in onViewCreated.
     */
    private void setupAdapter()
    {
        adapter = new SessionListAdapter(getContext(), this)
        {
            @Override
            public void onItemClicked(ListItem item)
            {
                openSession(item);
            }

            @Override
            public void onSessionUpdated(SkiSession session)
            {
                super.onSessionUpdated(session);
                // Request code 1573 is checked in onActivityResult when the map screen returns
                // RESULT_OK.
                startActivityForResult(new Intent(getContext(), HistoryMapActivity.class)
                                .putExtra("session_id", session.getSessionId()),
                        1573);
            }

            // Captures the tapped row as a PNG with its menu, title, status icons and description
            // list hidden, then opens the detail screen. The detail screen receives that image and
            // the row's window y position for its entry animation.
            @Override
            public void onSessionMenuClicked(SkiSession session, View clickedView)
            {
                int[] loc = new int[2];
                clickedView.getLocationInWindow(loc);
                // The bitmap matches the row's current size, so the row must already be laid out;
                // a zero width or height would make createBitmap throw.
                Bitmap bitmap = Bitmap.createBitmap(clickedView.getWidth(), clickedView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                View title = clickedView.findViewById(R.id.session_name);
                // The title and list visibilities are saved and restored because they vary per
                // row, while the menu and status icons are set back to VISIBLE.
                int titleVis = title.getVisibility();
                View list = clickedView.findViewById(R.id.desc_list_wrapper);
                int listVis = list.getVisibility();
                clickedView.findViewById(R.id.menu_button).setVisibility(View.INVISIBLE);
                title.setVisibility(View.INVISIBLE);
                clickedView.findViewById(R.id.download_status_icon).setVisibility(View.INVISIBLE);
                clickedView.findViewById(R.id.wifi_status_icon).setVisibility(View.INVISIBLE);
                clickedView.findViewById(R.id.sync_progress).setVisibility(View.INVISIBLE);
                list.setVisibility(View.INVISIBLE);
                clickedView.draw(canvas);
                clickedView.findViewById(R.id.menu_button).setVisibility(View.VISIBLE);
                title.setVisibility(titleVis);
                clickedView.findViewById(R.id.download_status_icon).setVisibility(View.VISIBLE);
                clickedView.findViewById(R.id.wifi_status_icon).setVisibility(View.VISIBLE);
                clickedView.findViewById(R.id.sync_progress).setVisibility(View.VISIBLE);
                list.setVisibility(listVis);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 50 has no effect on the bytes.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
                // Set before the start so the onResume that follows the detail screen does not
                // reload. Result code 1 under request 1574 triggers the reload in
                // onActivityResult.
                returningFromDetail = true;
                startActivityForResult(new Intent(getContext(), HistoryDetailActivity.class)
                        .putExtra("sessionId", session.getSessionId())
                        .putExtra("animStartY", loc[1])
                        .putExtra("animImage", stream.toByteArray())
                        .putExtra("issues", session.getTrackSamples())
                        .putExtra("isEditable", session.isEditable()), 1574);

            }

            @Override
            public void onSessionAction(SkiSession session)
            {
                super.onSessionAction(session);

                IssueReportDialog issueDialog = new IssueReportDialog();
                Bundle args = new Bundle();
                // The same sample list is passed to the detail screen as "issues", so both screens
                // read one key.
                args.putIntegerArrayList("issues", session.getTrackSamples());
                issueDialog.setArguments(args);
                issueDialog.show(getActivity());
            }

            @Override
            public void onFreeVideoClick()
            {
                // The ad callbacks can outlive the fragment, so nothing runs once it is detached.
                if (!isAdded() || getActivity() == null)
                {
                    return;
                }
                if (AppUtils.hasPremium(getContext()))
                {
                    // The rewarded-ad callbacks map loading to the full-screen progress dialog.
                    // Both a reward and a failure store a temporary-premium start time, and a
                    // failure also goes on to showRatePromptIfNeeded.
                    adManager.showRewardedAd(getString(R.string.new_features), getString(R.string.new_feat_message),
                            new RewardCallback()
                            {
                                @Override
                                public void showLoading()
                                {
                                    showProgress();
                                }

                                @Override
                                public void hideLoading()
                                {
                                    dismissProgress();
                                }

                                @Override
                                public void onRewarded()
                                {
                                    startTemporaryPremium();
                                }

                                @Override
                                public void onFailed()
                                {
                                    startTemporaryPremium();
                                    showRatePromptIfNeeded();
                                }
                            });

                    AnalyticsTracker.getInstance(getContext()).trackEvent("HISTORIA_FREE_VIDEO_CLICK", "CLICK", "CLICK", 1);
                }
                else
                {
                    AppUtils.openPurchase(getActivity());
                }


            }

            @Override
            public void onSyncStatus(int syncedWithServer, String message)
            {
            }

            // Called when a group row expands or collapses. Children already held by the model are
            // applied at once; otherwise the loader fetches them and answers through
            // insertListener or removeListener.
            @Override
            public void onItemLoad(ListItem model, boolean expanded)
            {
                super.onItemLoad(model, expanded);
                // showLoading only schedules the panel. The cached path calls hideLoading right
                // away, so the panel never appears there.
                showLoading();
                LinkedList items = model.getItems();
                if (items == null || items.isEmpty())
                {
                    summaryLoader.loadSummary(model, expanded ? insertListener : removeListener);
                }
                else
                {
                    addSessionsOnUi(model, items, expanded);
                    hideLoading();
                }
            }
        };

        historyList.setAdapter(adapter);
    }

    /**
     * Handles three request codes. 4567 writes exportData to the document the user created and
     * then offers to share a cached copy. 1573 reacts to RESULT_OK from the map screen. 1574 with
     * result 1 reloads the history.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent resultData)
    {
        if (requestCode == 4567)
        {
            try
            {
                // If the picker is cancelled, resultData is null and the exception lands in the
                // catch below, so no file is written and no dialog appears.
                OutputStream out = getActivity().getContentResolver().openOutputStream((resultData.getData()));
                if (out != null)
                {
                    final PrintWriter printWriter = new PrintWriter(out);
                    printWriter.print(exportData);
                    printWriter.flush();
                    printWriter.close();
                }
                // The dialog style follows the saved theme index: BLACK and GOLD get their own
                // styles, and any other theme uses the default style.
                ColorTheme colorTheme = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0));
                int style = colorTheme == ColorTheme.BLACK ?
                        R.style.AlertDialogCustomBlack : colorTheme == ColorTheme.GOLD
                        ? R.style.AlertDialogCustomGold : R.style.AlertDialogCustom;

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), style);
                builder.setTitle(R.string.action_export);
                builder.setMessage(getString(R.string.export_message));
                builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/*");

                        // A second copy goes into the app cache so it can be shared through the
                        // FileProvider authority below; a failed mkdirs is only logged and the
                        // write is still attempted.
                        File imagesFolder = new File(getActivity().getCacheDir(), "images");
                        if (!imagesFolder.exists())
                        {
                            if (!imagesFolder.mkdirs())
                            {
                                Log.d("SkiTracker", "Error while creating folder");
                            }
                        }
                        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
                        Date startDate = new Date(sessionStart);

                        // The time part comes from the current clock, padded to two digits. For
                        // example, hour 7 gives "07" and hour 14 gives "14".
                        String hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 9 ? "" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) : "" + "0" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        String min = Calendar.getInstance().get(Calendar.MINUTE) > 9 ? "" + Calendar.getInstance().get(Calendar.MINUTE) : "" + "0" + Calendar.getInstance().get(Calendar.MINUTE);
                        // The date part comes from sessionStart in the locale's short format, with
                        // slashes turned into dashes so the file name has no path separators.
                        String dateStartNumbered = df.format(startDate).replace("/", "-") + "-" + hour + "-" + min;
                        File file = new File(imagesFolder, "SkiTracker-export-" + dateStartNumbered + ".gpx");
                        try
                        {
                            FileOutputStream outputStream = new FileOutputStream(file);
                            final PrintWriter printWriter = new PrintWriter(outputStream);
                            printWriter.print(exportData);
                            printWriter.flush();
                            printWriter.close();
                            outputStream.close();

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }


                        Uri contentUri = FileProvider.getUriForFile(getContext(), "com.dranotia.skitracker.skiprovider", file);
                        sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


                        startActivity(Intent.createChooser(sendIntent, getString(R.string.send_gpx_data)));
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (requestCode == 1573 && resultCode == Activity.RESULT_OK)
        {
            if (getActivity() != null)
            {
                ((MainActivity) getActivity()).showInfoDialog(getString(R.string.failed_to_export_no_tracks));
            }
        }
        if (requestCode == 1574 && resultCode == 1)
        {
            refreshHistory();
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Hides the gift banner on the UI thread, since the loader callback that calls it may run on
     * another thread; it returns early when the fragment is detached.
     */
    private void hideGiftView(int sessionCount)
    {
        if (!isAdded() || getContext() == null || getActivity() == null)
        {
            return;
        }

        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                giftView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        ScreenTracker.logScreenView(getContext(), "HistoryAndroid", "HistoryFragment");

        if (adapter != null)
        {
            adapter.refreshHeader();
        }

        // Reload unless this is the first resume or a return from the detail screen; an explicit
        // refresh request overrides both cases. For example, with firstResume false,
        // returningFromDetail false and no request, the condition is true and the list reloads.
        if ((firstResume || returningFromDetail) == false || refreshRequested)
        {
            refreshHistory();
        }
        // All three flags are cleared on every resume, so each one affects only a single onResume.
        returningFromDetail = false;
        firstResume = false;
        refreshRequested = false;
        // Example: rate pressed at time T and the user is back at T+6000 ms, so 6000 > 5000 and
        // the gift dialog opens. An earlier return leaves the timer armed for a later resume.
        if (lastRateClickTime > 0 && System.currentTimeMillis() - lastRateClickTime > 5000)
        {
            lastRateClickTime = -1;
            showGiftDialog();
        }
        // Theme colours are applied on every resume, so a theme change made on another screen
        // shows up when the user returns.
        applyThemeColors();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Wires the views, creates the adapter, then starts the first track load. setupAdapter must
     * follow the historyList assignment, and showLoading must come after loadingView is found.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        animHandler = new Handler();
        adManager = new AdMobManager(getActivity());
        loadingView = view.findViewById(R.id.loading_panel);
        historyList = (RecyclerView) view.findViewById(R.id.history_list);
        historyList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        setupAdapter();
        emptyText = view.findViewById(R.id.no_sessions_text);
        contentView = view.findViewById(R.id.content_wrapper);
        showLoading();
        // The loader is shared through getInstance, so this fragment's callbacks are passed with
        // every call rather than being registered once.
        summaryLoader = TrackSummaryLoader.getInstance(getContext());
        summaryLoader.loadAllTracks(loadListener, true);
        giftView = view.findViewById(R.id.history_gift_wrapper);
        giftAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.wobble);
        giftAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // repeat the animation after a pause while the gift is visible
                animHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (giftView.getVisibility() == View.VISIBLE)
                        {
                            giftView.startAnimation(giftAnimation);
                        }
                    }
                }, 3000L);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        // Temporary premium counts as active for one hour after its stored start time: 60 × 60 ×
        // 1000 = 3,600,000 ms. A missing value reads as 0, which is long past.
        long lastTempTime = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong("temporary_premium_start_time", 0);
        boolean hasTempPremium = (System.currentTimeMillis() - lastTempTime) < (60 * 60 * 1000);
        // The free-video offer is counted as shown only for users with neither ad-free access nor
        // an active temporary premium.
        if (!AppUtils.hasAdFreeAccess(getContext()) && !hasTempPremium)
        {
            AnalyticsTracker.getInstance(getContext()).trackEvent("HISTORIA_FREE_VIDEO_SHOW", "SHOW", "SHOW", 1);
        }
    }


    /**
     * Safe to call repeatedly: errors from dismiss, for example after the window is gone, are
     * swallowed, and the field is cleared so showProgress can open a new dialog.
     */
    public void dismissProgress()
    {
        if (progressDialog != null)
        {
            if (progressDialog.isShowing())
            {
                try
                {
                    progressDialog.dismiss();
                }
                catch (Exception e)
                {
                }
            }
            progressDialog = null;
        }
    }

    /**
     * Opens a single non-cancelable full-screen spinner, but only while the fragment is attached
     * and visible. A call while one already exists does nothing.
     */
    public void showProgress()
    {
        if (progressDialog == null)
        {
            if (isAdded() && isVisible())
            {
                progressDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                progressDialog.setContentView(R.layout.quick_loading_progress);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    /**
     * Callback for the consent form in showRatePromptIfNeeded; whatever the form outcome, it shows
     * the info dialog.
     */
    private void showRateDialog(FormError formError)
    {
        showInfoDialog();
    }

    /**
     * Gift events are sent only when analytics is enabled; the second argument is passed as the
     * default.
     */
    private void trackGiftAction(String action)
    {
        if (AppUtils.isAnalyticsEnabled(getContext(), true))
        {
            AnalyticsTracker.getInstance(getContext()).trackEvent("ui_action", "GIFT", action, 1);
        }
    }

    /**
     * Runs on the UI thread to stop the loading panel and show a message through MainActivity,
     * which the cast requires the host to be.
     */
    class ShowMessageRunnable implements Runnable
    {
        String message;

        public ShowMessageRunnable(String message)
        {
            this.message = message;
        }

        @Override
        public void run()
        {
            hideLoading();
            if (getActivity() != null)
            {
                ((MainActivity) getActivity()).showInfoDialog(message);
            }
        }
    }

    /**
     * Runs on the UI thread after a file export succeeds. It shows the saved path and offers to
     * share the file through a chooser.
     */
    class ShareExportRunnable implements Runnable
    {
        private File file;

        public ShareExportRunnable(File file)
        {
            this.file = file;
        }

        @Override
        public void run()
        {
            hideLoading();
            ColorTheme colorTheme = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0));
            int style = colorTheme == ColorTheme.BLACK ?
                    R.style.AlertDialogCustomBlack : colorTheme == ColorTheme.GOLD
                    ? R.style.AlertDialogCustomGold : R.style.AlertDialogCustom;

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), style);
            builder.setTitle(R.string.action_export);
            builder.setMessage(getString(R.string.export_message_file, file.getPath()));
            builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                    try
                    {
                        // disableDeathOnFileUriExposure is not public SDK API, so it is looked up
                        // by reflection. Any failure is only logged and sharing continues with the
                        // FileProvider URI.
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    Intent attachIntent = new Intent(Intent.ACTION_SEND);
                    attachIntent.setType("text/*");
                    Uri uri = FileProvider.getUriForFile(getContext(), "com.dranotia.skitracker.skiprovider", file);
                    attachIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    attachIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getActivity().startActivity(Intent.createChooser(attachIntent, getString(R.string.send_gpx_data)));
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Background export: doInBackground gathers the sessions for the chosen list item and hands
     * them to GpxExporter, which calls back into this task with a result code.
     */
    private class ExportTask extends AsyncTask<ListItem, Void, Void> implements GpxExporter.ExportListener
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the loading panel is scheduled before the
            // database work starts.
            showLoading();
        }

        @Override
        protected Void doInBackground(ListItem... params)
        {
            return buildExportFiles(params);
        }

        /**
         * Result codes: -3 write failure, -2 permissions, -1 no tracks, 0 success, and anything
         * else a general failure. On 0 the GPX text is kept and the document picker opens, while
         * every other code shows a message. Both paths go through runOnUiThread because this may
         * be called off the UI thread.
         */
        @Override
        public void onExportSuccess(int responseCode, String gpx)
        {
            String message = "";
            switch (responseCode)
            {
                case -3:
                    message = getString(R.string.failed_to_export_write);
                    break;
                case -2:
                    message = getString(R.string.failed_to_export_permissions);

                    break;
                case -1:
                    message = getString(R.string.failed_to_export_no_tracks);

                    break;
                case 0:
                    // exportData must be set before startExportIntent, because the write in
                    // onActivityResult reads it later.
                    exportData = gpx;
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            startExportIntent();
                        }
                    });
                    return;
                default:
                    message = getString(R.string.failed_to_export);
                    break;
            }
            getActivity().runOnUiThread(new ShowMessageRunnable(message));
        }

        /**
         * Picks the sessions from the item type and reports -1 through onExportError when there
         * are none. Fast rides, type 3, and any unknown type end up there too, since null or the
         * empty starting list both fail the check below.
         */
        protected Void buildExportFiles(ListItem... sessions)
        {
            SkiDatabase database = SkiDatabase.getInstance(getContext());
            // Only the first argument is used, so executing the task with extra items exports
            // nothing more.
            int type = sessions[0].getType();
            ArrayList<SkiSession> dataSessions = new ArrayList<SkiSession>();
            switch (type)
            {
                case -1:// all sessions
                {
                    dataSessions = database.getAllSkiSessions();
                    break;
                }
                case 0:// distance
                {
                    DistanceEntry entry = (DistanceEntry) sessions[0];
                    dataSessions = database.getSkiSessionsInRange(entry.getStartTime(), entry.getEndTime());
                    break;
                }
                case 1:// date
                {
                    DateEntry entry = (DateEntry) sessions[0];
                    dataSessions = database.getSkiSessionsInRange(entry.getStartTime(), entry.getEndTime());
                    break;
                }
                case 2:// session
                {
                    dataSessions.add(((SkiSession) sessions[0]));
                    break;
                }
                case 3:// fast ride, not exported
                {
                    dataSessions = null;
                    break;
                }
            }
            if (dataSessions == null || dataSessions.isEmpty())
            {
                onExportError(-1, null);
            }
            else
            {
                // The first session's id is stored for the file name; it is read as a millisecond
                // timestamp in startExportIntent and onActivityResult.
                sessionStart = dataSessions.get(0).getSessionId();
                GpxExporter exporter = new GpxExporter();
                ArrayList<ExportSession> exportSessions = new ArrayList<>();
                for (SkiSession session : dataSessions)
                {
                    exportSessions.add(toExportSession(session, database));
                }
                exporter.exportTracks(getContext(), exportSessions, this);
            }
            return null;
        }

        /**
         * Wraps a session's points, read in ascending order, as a GpxExporter track; a null
         * session yields null.
         */
        ExportSession toExportSession(SkiSession session, SkiDatabase database)
        {
            ExportSession exportSession = null;
            if (session != null)
            {
                ArrayList<GpxExporter.TrackPoint> points = database.getRoutesForSessionAsc(session.getSessionId());
                GpxExporter.TrackPoint[] array = new GpxExporter.TrackPoint[points.size()];
                points.toArray(array);
                exportSession = new ExportSession(session.getSessionName(), array);
            }
            return exportSession;
        }

        /**
         * Code 0 means a file was written and hands it to ShareExportRunnable. The other codes map
         * to the same messages as onExportSuccess. The whole body is guarded because getActivity
         * or getString can fail after detachment.
         */
        @Override
        public void onExportError(int responseCode, File file)
        {
            try
            {
                String message = "";
                switch (responseCode)
                {
                    case -3:
                        message = getString(R.string.failed_to_export_write);
                        break;
                    case -2:
                        message = getString(R.string.failed_to_export_permissions);

                        break;
                    case -1:
                        message = getString(R.string.failed_to_export_no_tracks);

                        break;
                    case 0:
                        String notice = getString(R.string.export_success_file, file.getPath());
                        getActivity().runOnUiThread(new ShareExportRunnable(file));
                        return;
                    default:
                        message = getString(R.string.failed_to_export);
                        break;
                }
                getActivity().runOnUiThread(new ShowMessageRunnable(message));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the item picked in the history options. Items that overlap the session now being
     * recorded are refused, and the outcome is reported in onPostExecute.
     */
    class DeleteSessionsTask extends AsyncTask<ListItem, Void, Integer>
    {

        /**
         * Result codes: -3 missing item or activity, -2 blocked by the running recording, -1 a
         * single session that is the one being recorded, 0 deleted.
         */
        final private int resultInvalid = -3;
        final private int resultBlocked = -2;
        final private int resultNone = -1;
        final private int resultOk = 0;


        @Override
        protected void onPreExecute()
        {
            showLoading();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(ListItem... params)
        {
            return deleteSessions(params);
        }

        protected Integer deleteSessions(ListItem... sessions)
        {

            ListItem session = sessions[0];
            FragmentActivity activity = getActivity();
            if (session == null || activity == null)
            {
                return resultInvalid;
            }
            // The host must be MainActivity. Its elapsed time is compared against time ranges and
            // against session ids, so it is treated as the running session's start time, and 0
            // when nothing is recording.
            long elapsing = ((MainActivity) activity).getElapsedTime();
            int type = session.getType();
            // items containing the session that is being recorded are not deleted
            SkiDatabase database = SkiDatabase.getInstance(getContext());
            ArrayList<SkiSession> dataSessions = null;
            switch (type)
            {
                case -1:// all sessions
                {
                    // Deleting everything is refused while any recording is running, meaning
                    // elapsing is greater than 0.
                    if (elapsing > 0)
                    {
                        return resultBlocked;
                    }
                    dataSessions = database.getAllSkiSessions();
                    for (SkiSession currentSession : dataSessions)
                    {
                        database.deleteSkiSession(currentSession);
                    }
                    return resultOk;
                }
                case 0:// distance
                {
                    DistanceEntry entry = (DistanceEntry) session;
                    // Inclusive check. For example, a range of 1000 to 5000 with elapsing 3000 is
                    // blocked, while elapsing 0 passes for any range that starts after 0.
                    if (entry.getStartTime() <= elapsing && entry.getEndTime() >= elapsing)
                    {
                        return resultBlocked;
                    }
                    dataSessions = database.getSkiSessionsInRange(entry.getStartTime(), entry.getEndTime());
                    for (SkiSession currentSession : dataSessions)
                    {
                        database.deleteSkiSession(currentSession);
                    }
                    return resultOk;
                }
                case 1:// date
                {
                    DateEntry entry = (DateEntry) session;
                    if (entry.getStartTime() <= elapsing && entry.getEndTime() >= elapsing)
                    {
                        return resultBlocked;
                    }
                    dataSessions = database.getSkiSessionsInRange(entry.getStartTime(), entry.getEndTime());
                    for (SkiSession currentSession : dataSessions)
                    {
                        database.deleteSkiSession(currentSession);
                    }
                    return resultOk;
                }
                case 2:// session
                {
                    // A single session is refused only when its id equals the recording value,
                    // reported as resultNone instead of resultBlocked.
                    if (((SkiSession) session).getSessionId() == elapsing)
                    {
                        return resultNone;
                    }
                    database.deleteSkiSession((SkiSession) session);
                    return resultOk;
                }
                case 3:// fast ride
                {
                    database.deleteFastRide((FastRide) session);
                    return resultOk;
                }
            }
            // An unrecognised type deletes nothing but still reports success, which triggers a
            // refresh.
            return resultOk;

        }

        /**
         * Runs on the UI thread from onPostExecute. On success the loading panel stays up until
         * the reload delivers data. On invalid input it is just hidden. Otherwise the blocked or
         * not-deleted message is shown before hiding it.
         */
        protected void handleDeleteResult(Integer result)
        {

            if (result == resultOk)
            {
                // dont hide loading here
                // will be hidden after data loads
                refreshHistory();
            }
            else if (result == resultInvalid)
            {
                hideLoading();
            }
            else
            {
                // resultBlocked gets the timing message; resultNone, and any other non-zero code,
                // gets the no-session-deleted message.
                String info = getString(result == resultBlocked ? R.string.elapsed_delete_unsuccess_time : R.string.no_session_deleted);
                ((MainActivity) getActivity()).showInfoDialog(info);
                hideLoading();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            handleDeleteResult(result);
        }
    }

    /**
     * Loader callbacks may arrive on any thread, so results are posted to the UI thread; a
     * detached fragment drops them and errors are logged.
     */
    private void updateSessionsOnUi(LinkedList<SkiSession> sessions)
    {
        if (isAdded())
        {
            try
            {
                getActivity().runOnUiThread(new UpdateSessionsRunnable(sessions));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same thread handoff as updateSessionsOnUi, for one group's children; insert chooses between
     * adding and removing them.
     */
    private void addSessionsOnUi(ListItem model, LinkedList<SkiSession> sessions, boolean insert)
    {
        if (isAdded())
        {
            try
            {
                getActivity().runOnUiThread(new AddSessionsRunnable(model, sessions, insert));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the whole adapter content and switches between the list and the empty text; an
     * empty or null list shows the empty text.
     */
    private class UpdateSessionsRunnable implements Runnable
    {
        LinkedList<SkiSession> sessions;

        public UpdateSessionsRunnable(LinkedList<SkiSession> sessions)
        {
            this.sessions = sessions;
        }

        @Override
        public void run()
        {
            adapter.setItems(sessions);
            hideLoading();
            if (sessions == null || sessions.isEmpty())
            {
                emptyText.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            }
            else
            {
                emptyText.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Applies one group's children to the adapter, either after the group row or removed from
     * beneath it, then ends the loading state started by onItemLoad.
     */
    private class AddSessionsRunnable implements Runnable
    {
        ListItem session;
        LinkedList sessionList;
        boolean insert;

        public AddSessionsRunnable(ListItem session, LinkedList list, boolean insert)
        {
            this.session = session;
            sessionList = list;
            this.insert = insert;
        }

        @Override
        public void run()
        {
            if (insert)
            {
                adapter.insertItemsAfter(session, sessionList);
            }
            else
            {
                adapter.removeItems(session, sessionList);
            }
            hideLoading();
        }
    }

    /**
     * Entry point used from outside this fragment to start a delete task for one list item.
     */
    public void deleteSession(ListItem session)
    {
        new DeleteSessionsTask().execute(session);
    }

    public void exportSession(ListItem session)
    {
        new ExportTask().execute(session);
    }

    /**
     * Delays the panel by 300 ms so that loads finishing sooner, via hideLoading, never show it.
     */
    protected void showLoading()
    {
        loadingHandler.sendEmptyMessageDelayed(1, 300);
    }


    protected void hideLoading()
    {
        // Removing the pending message cancels a panel that has not appeared yet, and the
        // visibility change hides one that already has.
        loadingHandler.removeMessages(1);
        loadingView.setVisibility(View.INVISIBLE);
    }

    public SessionListAdapter getAdapter()
    {
        return adapter;
    }

    /**
     * True when no progress dialog exists or it has already been closed.
     */
    public boolean isProgressHidden()
    {
        return progressDialog == null || !progressDialog.isShowing();
    }

    /**
     * Reloads every track. The answer arrives at loadListener, which replaces the list and hides
     * the panel.
     */
    public void refreshHistory()
    {
        Log.d("SkiTracker", "Refresh history");
        showLoading();
        summaryLoader.loadAllTracks(loadListener, true);
    }

    /**
     * When at least one track exists, opens the history options for a synthetic item of type -1,
     * which export and delete treat as all sessions.
     */
    public void openNewSession()
    {
        if (summaryLoader != null && summaryLoader.countTracks() > 0)
        {
            ListItem allSessionsItem = new ListItem()
            {
                @Override
                public int getType()
                {
                    return -1;
                }
            };

            openSession(allSessionsItem);
        }
    }

    public void setRefreshRequested(boolean refreshRequested)
    {
        this.refreshRequested = refreshRequested;
    }

    /**
     * Starts the system create-document picker with a suggested name. The date part comes from
     * sessionStart with slashes replaced, and the time part is the current hour and minute padded
     * to two digits; for example, 9:05 gives "-09-05".
     */
    public void startExportIntent()
    {
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        Date startDate = new Date(sessionStart);

        String hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 9 ? "" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) : "" + "0" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String min = Calendar.getInstance().get(Calendar.MINUTE) > 9 ? "" + Calendar.getInstance().get(Calendar.MINUTE) : "" + "0" + Calendar.getInstance().get(Calendar.MINUTE);
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, "SkiTracker-export-" + df.format(startDate).replace("/", "-") + "-" + hour + "-" + min + ".gpx");
        // the chosen document is written in onActivityResult (request code 4567)
        getActivity().startActivityForResult(intent, 4567);
    }

    /**
     * Options are shown by the host activity, so this needs MainActivity and does nothing while
     * detached.
     */
    private void openSession(ListItem session)
    {
        if (isAdded())
        {
            ((MainActivity) getActivity()).showHistoryOptions(session);
        }
    }

    /**
     * Shows the feedback-form prompt. Once it is shown, the do-not-show flag is saved and the gift
     * stopped right away, whichever button is pressed later.
     */
    private void showGiftDialog()
    {
        String info = getString(R.string.open_google_form);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View inputLayout = inflater.inflate(R.layout.dialog_enter_password, null, false);
        builder.setView(inputLayout);
        builder.setNegativeButton(R.string.rate_submit_form, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                trackGiftAction("PressRateNoForm");
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.rate_submit_form_go, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                trackGiftAction("PressRateForm");
                openFeedbackForm();
            }
        });

        TextView message = ((TextView) inputLayout.findViewById(R.id.edit_message));
        message.setText(info);
        AlertDialog dialog = builder.create();
        dialog.show();
        AppUtils.getPrefs(getContext()).edit().putBoolean("donotshowgift", true).commit();
        giftView.setVisibility(View.GONE);
        giftAnimation.cancel();
        giftAnimation.reset();
        giftView.clearAnimation();
    }

    private void openFeedbackForm()
    {
        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://forms.example/feedback")));
    }

    /**
     * Non-cancelable message dialog in the theme's alert style; OK only dismisses it.
     */
    private void showInfoDialog()
    {
        ColorTheme colorTheme = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0));
        int style = colorTheme == ColorTheme.BLACK ?
                R.style.AlertDialogCustomBlack : colorTheme == ColorTheme.GOLD
                ? R.style.AlertDialogCustomGold : R.style.AlertDialogCustom;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), style);

        builder.setCancelable(false).setMessage(getResources().getString(R.string.formContent)).setPositiveButton(getString(R.string.ok), (dialog, argument) -> dismissDialog(dialog, argument));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Colours the list, empty text and content per theme. GOLD differs from the dark themes in its
     * content background and uses a dark tint for the text views. Without a context it does
     * nothing.
     */
    private void applyThemeColors()
    {
        if (getContext() == null)
        {
            return;
        }
        ColorTheme colorTheme = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0));
        switch (colorTheme)
        {
            case NORMAL:
                historyList.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.normalThemeListBg));
                emptyText.setTextColor(ContextCompat.getColor(getContext(), R.color.normalTextListAccent));
                contentView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.normalThemeSheetGradientStart));
                TintUtils.tintTextViews(contentView, ContextCompat.getColor(getContext(), R.color.normalTextTitle), true);
                break;
            case DARK:
                historyList.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.darkThemeListBg));
                emptyText.setTextColor(ContextCompat.getColor(getContext(), R.color.blackTextSecondary));
                contentView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.darkCard));
                TintUtils.tintTextViews(contentView, ContextCompat.getColor(getContext(), R.color.normalTextTitle), true);
                break;
            case BLACK:
                historyList.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blackBackground));
                emptyText.setTextColor(ContextCompat.getColor(getContext(), R.color.blackTextSecondary));
                contentView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blackBackground));
                TintUtils.tintTextViews(contentView, ContextCompat.getColor(getContext(), R.color.normalTextTitle), true);
                break;
            case GOLD:
                historyList.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.darkThemeListBg));
                emptyText.setTextColor(ContextCompat.getColor(getContext(), R.color.blackTextSecondary));
                contentView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.normalThemeSheetGradientStart));
                TintUtils.tintTextViews(contentView, ContextCompat.getColor(getContext(), R.color.blackBackground), true);
                break;
        }

    }

    /**
     * Cycles a stored counter. Counts 0, 1 and 2 open the feature screen and increment it, and
     * count 3 resets it to 0, so every fourth call takes the consent path instead. On that path, a
     * banner controller that has refused consent re-shows the consent form; otherwise the feature
     * screen opens.
     */
    public void showRatePromptIfNeeded()
    {

        if (getContext() == null)
        {
            return;
        }
        int adReplacement = SettingsPrefs.getAdReplacementCount(getContext());
        if (adReplacement < 3)
        {
            startActivity(FeatureFlags.createIntent(getContext()));
            SettingsPrefs.setAdReplacementCount(getContext(), adReplacement + 1);
        }
        else
        {
            SettingsPrefs.setAdReplacementCount(getContext(), 0);

            // The instanceof check also excludes null, so a detached fragment or another host
            // skips the consent step after the counter is reset.
            if (getActivity() != null && getActivity() instanceof MainActivity)
            {

                BannerController bannerController = ((MainActivity) getActivity()).getBannerAd();
                if (bannerController != null && bannerController.hasRefusedConsent())
                {
                    bannerController.forceConsentDialog((formError) -> showRateDialog(formError));
                }
                else
                {
                    startActivity(FeatureFlags.createIntent(getContext()));
                }
            }
        }
    }

    /**
     * Redraws the list so rows can reflect the new state, then stores the start time read by
     * onViewCreated's one-hour check. A missing context throws a NullPointerException, which is
     * caught and logged.
     */
    public void startTemporaryPremium()
    {
        if (isAdded())
        {
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
        try
        {
            // apply writes asynchronously, unlike the commit calls used for the gift flag.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putLong("temporary_premium_start_time", System.currentTimeMillis()).apply();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Holds a session name and its ordered points in the form GpxExporter.Track expects; no copy
     * is made of the array.
     */
    static class ExportSession implements GpxExporter.Track
    {
        private String name;
        private GpxExporter.TrackPoint[] points;

        public ExportSession(String name, GpxExporter.TrackPoint[] points)
        {
            this.name = name;
            this.points = points;

        }

        @Override
        public GpxExporter.TrackPoint[] getPoints()
        {
            return points;
        }

        @Override
        public String getName()
        {
            return name;
        }
    }

    /**
     * Delays the loading panel. Created in the constructor, so it exists before any showLoading
     * call.
     */
    private Handler loadingHandler;
    /**
     * The loader callbacks below are created in the constructor and reused for every load request
     * this fragment makes.
     */
    private TrackSummaryLoader.SummaryCallback insertListener;
    private TrackSummaryLoader.SummaryCallback removeListener;
    private TrackSummaryLoader.ListenerMarker changeListener;
    private TrackSummaryLoader.TracksCallback loadListener;
}
