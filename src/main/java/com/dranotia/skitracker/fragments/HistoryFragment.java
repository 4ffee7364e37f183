/*
 * Shows the ski history as an expandable list of months, days, sessions and fast rides, loaded
 * asynchronously through HistoryManager and applied to the adapter by small Runnables posted to
 * the UI thread. The anonymous HistoryAdapter subclass sends taps back into the fragment:
 * expanding reuses cached descendants or asks HistoryManager for them, selecting a session
 * snapshots its row for the detail screen's entry animation, and long presses open MainActivity's
 * options dialog. deleteFromHistory and exportFromHistory run AsyncTasks against DBManager and end
 * by refreshing the list or showing a result dialog. showLoader and hideLoader toggle one shared
 * progress view, and every async path is written to hide it again when it ends.
 */
package com.dranotia.skitracker.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Pinkamena;
import com.rennenia.applib.logic.AppLibTracker;
import com.rennenia.applib.logic.Settings;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.HistoryDetailActivity;
import com.dranotia.skitracker.activities.HistoryMapActivity;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.adapters.HistoryAdapter;
import com.dranotia.skitracker.db.DBManager;
import com.dranotia.skitracker.managers.HistoryManager;
import com.dranotia.skitracker.models.AbstractHistoryElement;
import com.dranotia.skitracker.models.FastRideDbModel;
import com.dranotia.skitracker.models.HistoryElementDay;
import com.dranotia.skitracker.models.HistoryElementMonth;
import com.dranotia.skitracker.models.MapRouteDbModel;
import com.dranotia.skitracker.models.SkiInfoDbModel;
import com.dranotia.skitracker.utils.LocationExporter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class HistoryFragment extends Fragment {

    /**
     * Request code for HistoryMapActivity opened from a session row; onActivityResult matches it
     * together with RESULT_OK.
     */
    public static final int REQUEST_SHOW_MAP_FROM_HISTORY = 1573;

    private Animation giftPulse;
    private View giftButton;
    private View progress;
    /**
     * Set on the first history load so initGift runs once per fragment instance, even though
     * refreshHistory reloads the list many times.
     */
    private boolean isGiftLoaded;
    /**
     * Set just before the detail screen is launched, so that the next onResume skips the reload;
     * onResume clears it again.
     */
    private boolean showDetails;
    /**
     * Time the rewarded video opened; onRewardedVideoAdClosed compares it with the close time
     * against 3000 ms.
     */
    private long rewardedAdStartTime = -1;
    /**
     * Time the user left for the store rating page; onResume uses it to show the thanks dialog
     * once more than 5000 ms have passed, then sets it to -1.
     */
    private long ratingStartTime;

    private RewardedVideoAd rewardedVideoAd;

    private RecyclerView list;
    private HistoryAdapter historyAdapter;
    private HistoryManager historyManager;

    private TextView noDataText;

    /**
     * Created in onViewCreated on the main thread, so runnables posted to it run there: the gift
     * pulse restart and the loader hide after an export.
     */
    private Handler handler;

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new Handler();
        progress = view.findViewById(R.id.history_progress_bar);
        list = (RecyclerView) view.findViewById(R.id.historyContentList);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        list.setAdapter(historyAdapter = new HistoryAdapter(getContext()) {
            @Override
            public void onExpandChanged(AbstractHistoryElement historyElement, boolean expand) {
                super.onExpandChanged(historyElement, expand);
                // The loader is shown before both branches, and each branch hides it: directly
                // below, or through HistoryExpandUpdater once HistoryManager answers.
                showLoader();
                LinkedList<AbstractHistoryElement> desc = historyElement.getDescendants();
                // Children are fetched only when the element has none cached. The listener passed
                // decides whether the answer is applied as an expand or a collapse, because both
                // arrive through the same callback type.
                if (desc == null || desc.isEmpty()) {
                    historyManager.getChildrenForHistoryElement(historyElement, expand ? expandListener : collapseListener);
                } else {
                    setExpandChanged(historyElement, desc, expand);
                    hideLoader();
                }

            }

            @Override
            public void onSessionSelected(SkiInfoDbModel model, View sessionItem) {
                // Window coordinates of the row; pos[1] becomes animStartY so the detail screen
                // can start its animation where the row was.
                int[] pos = new int[2];
                sessionItem.getLocationInWindow(pos);

                // The bitmap matches the row's current size and receives a software draw of the
                // row below.
                Bitmap historyImg = Bitmap.createBitmap(sessionItem.getWidth(),
                        sessionItem.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(historyImg);
                View fastRideBtn = sessionItem.findViewById(R.id.history_fast_ride_button);
                // The fast ride button's visibility is saved and restored because it can differ
                // between rows, while the separator and the map and share buttons are set back to
                // VISIBLE unconditionally.
                int preVisibility = fastRideBtn.getVisibility();
                // The separator and the action buttons are hidden only for the draw call, so the
                // snapshot shows just the row's content; they are restored right after drawing.
                sessionItem.findViewById(R.id.history_below_separator).setVisibility(View.INVISIBLE);
                fastRideBtn.setVisibility(View.INVISIBLE);
                sessionItem.findViewById(R.id.history_session_map_button).setVisibility(View.INVISIBLE);
                sessionItem.findViewById(R.id.history_session_share_button).setVisibility(View.INVISIBLE);
                sessionItem.draw(c);
                sessionItem.findViewById(R.id.history_below_separator).setVisibility(View.VISIBLE);
                fastRideBtn.setVisibility(preVisibility);
                sessionItem.findViewById(R.id.history_session_map_button).setVisibility(View.VISIBLE);
                sessionItem.findViewById(R.id.history_session_share_button).setVisibility(View.VISIBLE);
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality value of 50; the whole encoded
                // image is sent as a byte array extra.
                historyImg.compress(Bitmap.CompressFormat.PNG, 50, byteStream);
                // Keeps the list as it is when the user returns from the detail screen, which
                // avoids collapsing the expanded rows through a reload.
                showDetails = true;
                startActivity(new Intent(getContext(), HistoryDetailActivity.class)
                        .putExtra("sessionId", model.getSessionId())
                        .putExtra("animStartY", pos[1])
                        .putExtra("animImage", byteStream.toByteArray()));
            }

            @Override
            public void onHistoryItemLongPress(AbstractHistoryElement element) {
                showOptionsDialog(element);
            }

            @Override
            public void onMapClicked(SkiInfoDbModel model) {
                super.onMapClicked(model);
                // Opened for a result so that onActivityResult can react to the map screen's
                // RESULT_OK.
                startActivityForResult(new Intent(getContext(), HistoryMapActivity.class)
                        .putExtra("session_id", model.getSessionId()), REQUEST_SHOW_MAP_FROM_HISTORY);
            }

            @Override
            public void onWatchRewardedAd() {
                playVideoAd();
            }
        });
        noDataText = (TextView) view.findViewById(R.id.no_data_tv);


        // First load. historyLoadListener hands the list to setHistoryContent, whose
        // HistoryChangeUpdater hides this loader.
        showLoader();
        historyManager = HistoryManager.getInstance(getContext());
        historyManager.getHistoryAsync(historyLoadListener, true);

        giftButton = view.findViewById(R.id.gift_button);
        // The pulse restarts itself 3000 ms after each run, but only while the gift button is
        // VISIBLE, so setting the button to GONE ends the loop.
        giftPulse = AnimationUtils.loadAnimation(getContext(), R.anim.gift_pulse);
        giftPulse.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (giftButton.getVisibility() == View.VISIBLE) {
                            giftButton.startAnimation(giftPulse);
                        }
                    }
                }, 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Active while less than 3600000 ms (one hour) has passed since the stored start. If the
        // key is missing, the default of 0 makes the elapsed time huge, so the flag is false.
        // Example: a start stored at 10:00 keeps it true until 11:00.
        boolean temporaryPremiumActive = System.currentTimeMillis()
                - PreferenceManager.getDefaultSharedPreferences(getContext()).getLong("temporary_premium_start_time", 0) < 3600000;

        // The free video offer event is tracked only for non-premium users outside the one-hour
        // window.
        if (!Settings.isPremiumVersion(getContext()) && !temporaryPremiumActive) {
            AppLibTracker.getInstance(getContext()).send("HISTORIA_FREE_VIDEO_SHOW", "SHOW", "SHOW", 1);
        }

    }

    public HistoryAdapter getHistoryAdapter() {
        return historyAdapter;
    }

    /**
     * A "theme" preference of 0 selects the light colours and any other value the dark ones. The
     * check on getContext skips the change when the fragment is detached.
     */
    private void updateTheme() {
        if (getContext() != null) {
            boolean isLight = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getInt("theme", 0) == 0;
            list.setBackgroundColor(ContextCompat.getColor(getContext(), isLight ? R.color.colorCardBgLight : R.color.colorCardBgDark));
            noDataText.setTextColor(ContextCompat.getColor(getContext(), isLight ? R.color.colorTextDark : R.color.colorTextDarkTheme));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The first onResume follows onViewCreated, which already started a load, so only later
     * resumes refresh the list.
     */
    private boolean firstResume = true;
    @Override
    public void onResume() {
        super.onResume();
        if (!firstResume && !showDetails) {
            refreshHistory();
        }
        showDetails = false;
        firstResume = false;
        // Example: the user leaves to rate at t and returns at t+3000, so nothing happens and
        // ratingStartTime stays set. A later resume after t+5000 shows the thanks dialog once,
        // because the value is set to -1 first.
        if (ratingStartTime > 0 && (System.currentTimeMillis() - ratingStartTime) > 5000) {
            ratingStartTime = -1;
            showThanksForRating();
        }
        // Runs on every resume, so a theme changed elsewhere is applied when the user comes back.
        updateTheme();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    /**
     * Hides the gift button. The guard returns early when the fragment is detached, because the
     * history load callback can arrive after that, and runOnUiThread lets the change work from
     * whichever thread the callback uses.
     */
    private void initGift(final int sessionCnt) {

        if (!this.isAdded() || getContext() == null || getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                giftButton.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the map screen shows the export_file_fail_1 message through MainActivity.
        if (requestCode == REQUEST_SHOW_MAP_FROM_HISTORY && resultCode == Activity.RESULT_OK) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showInfoDialog(getString(R.string.export_file_fail_1));
            }
        }
    }

    /**
     * Opens the form address in whatever app handles ACTION_VIEW; needs an attached activity.
     */
    private void showCommentForm() {
        String url = "https://docs.google.com/forms/d/YOUR_FORM_ID";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        getActivity().startActivity(i);
    }

    /**
     * Builds a synthetic element of type -1, which both DeleteFromHistoryTask and HistoryExporter
     * treat as the whole history. Nothing happens until at least one session is loaded.
     */
    public void selectAllOptions() {
        if (historyManager != null && historyManager.getLoadedSessionsCnt() > 0) {
            showOptionsDialog(new AbstractHistoryElement() {
                @Override
                public int getElementType() {
                    return -1;
                }
            });
        }
    }

    /**
     * All three buttons share giftDialogListener. The checkbox is stored in giftDoNotShow so the
     * neutral button can read its state after the dialog closes.
     */
    private void showGiftDialog() {
        String message = getString(R.string.gift_info);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_info_checkbox, null, false);
        builder.setView(view);
        builder.setNegativeButton(R.string.gift_opinion, this.giftDialogListener);
        builder.setNeutralButton(R.string.gift_close, this.giftDialogListener);
        builder.setPositiveButton(R.string.gift_rate, this.giftDialogListener);
        AlertDialog dialog = builder.create();
        ((TextView) view.findViewById(R.id.checkbox_dialog_message)).setText(message);
        giftDoNotShow = (CheckBox) view.findViewById(R.id.checkbox_dialog_checkbox);
        dialog.show();
    }

    /**
     * Both buttons track an event, and the positive one also opens the comment form. Showing this
     * dialog also marks the gift as not to be shown again and stops the pulse.
     */
    private void showThanksForRating() {
        String message = getString(R.string.gift_thanks_for_rating);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_info, null, false);
        builder.setView(view);
        builder.setNegativeButton(R.string.gift_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendGiftEvent("PressRateNoForm");
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.gift_select_gift, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sendGiftEvent("PressRateForm");
                showCommentForm();
            }
        });
        ((TextView) view.findViewById(R.id.dialog_info_tv)).setText(message);
        AlertDialog dialog = builder.create();
        dialog.show();
        // commit writes synchronously, so the opt-out is stored before the button is hidden.
        Settings.getPrefs(getContext()).edit().putBoolean("donotshowgift", true).commit();
        // Setting the button to GONE before cancelling makes the delayed restart in onAnimationEnd
        // find it not VISIBLE, which ends the pulse loop.
        giftButton.setVisibility(View.GONE);
        giftPulse.cancel();
        giftPulse.reset();
        giftButton.clearAnimation();
    }

    /**
     * Positive opens the store page when online and records ratingStartTime for the thanks dialog.
     * Neutral opts out only if the checkbox is ticked. Negative opens the comment form and always
     * opts out. When offline, positive and negative show the offline alert and nothing is stored.
     */
    private DialogInterface.OnClickListener giftDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            boolean doNotShow = false;
            dialog.dismiss();
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (Settings.isOnline(getContext())) {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.applib_app_market_link))));
                        ratingStartTime = System.currentTimeMillis();
                        sendGiftEvent("PressRate");
                    } else {
                        Settings.showAlertOffline(getActivity());
                    }
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    if (giftDoNotShow != null) {
                        doNotShow = giftDoNotShow.isChecked();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    if (Settings.isOnline(getContext())) {
                        doNotShow = true;
                        showCommentForm();
                        sendGiftEvent("PressOpinion");
                    } else {
                        Settings.showAlertOffline(getActivity());
                    }
                    break;
            }
            // The same opt-out sequence as in showThanksForRating: the stored flag, the hidden
            // button and a stopped animation.
            if (doNotShow) {
                Settings.getPrefs(getContext()).edit().putBoolean("donotshowgift", true).commit();
                giftButton.setVisibility(View.GONE);
                giftPulse.cancel();
                giftPulse.reset();
                giftButton.clearAnimation();
            }
        }
    };
    /**
     * Null until showGiftDialog has inflated the dialog, which is why the neutral branch checks
     * it.
     */
    private CheckBox giftDoNotShow;

    /**
     * Assumes the host activity is MainActivity; a different host would fail on the cast.
     */
    private void showOptionsDialog(AbstractHistoryElement element) {
        MainActivity act = (MainActivity) getActivity();
        act.showHistoryOptionsDialog(element);
    }

    public void deleteFromHistory(final AbstractHistoryElement element) {
        new DeleteFromHistoryTask().execute(element);
    }

    public void exportFromHistory(AbstractHistoryElement element) {
        new HistoryExporter().execute(element);
    }

    /**
     * Shows the loader and reloads everything; the list is replaced as a whole by
     * HistoryChangeUpdater.
     */
    public void refreshHistory() {
        Log.d("SkiTracker", "Refresh history");
        showLoader();
        historyManager.getHistoryAsync(historyLoadListener, true);
    }

    private HistoryManager.IHistoryLoadListener historyLoadListener = new HistoryManager.IHistoryLoadListener() {
        @Override
        public void onHistoryLoaded(LinkedList<AbstractHistoryElement> list) {
            setHistoryContent(list);
            // Only the first load hides the gift button, using the session count of that load.
            if (!isGiftLoaded) {
                isGiftLoaded = true;
                initGift(historyManager.getLoadedSessionsCnt());
            }
        }
    };

    /**
     * Results are dropped once the fragment is detached, because setExpandChanged needs
     * getActivity.
     */
    private HistoryManager.IHistoryExpandListener expandListener = new HistoryManager.IHistoryExpandListener() {
        @Override
        public void onHistoryExpandLoaded(AbstractHistoryElement parent, LinkedList<AbstractHistoryElement> list) {
            if (HistoryFragment.this.isAdded()) {
                setExpandChanged(parent, list, true);
            }
        }
    };
    private HistoryManager.IHistoryExpandListener collapseListener = new HistoryManager.IHistoryExpandListener() {
        @Override
        public void onHistoryExpandLoaded(AbstractHistoryElement parent, LinkedList<AbstractHistoryElement> list) {
            if (HistoryFragment.this.isAdded()) {
                setExpandChanged(parent, list, false);
            }
        }
    };

    /**
     * Starts the map screen with the routes, but only while the fragment is attached.
     */
    private HistoryManager.IMapRoutesLoadListener mapRoutesLoadListener = new HistoryManager.IMapRoutesLoadListener() {
        @Override
        public void onMapRoutesLoaded(ArrayList<MapRouteDbModel> mapRoutes) {
            if (HistoryFragment.this.isAdded()) {
                showMapRoutes(mapRoutes);
            }
        }
    };

    /**
     * The isAdded check comes first because getActivity is null after detaching. Exceptions from
     * posting are printed and swallowed, so a failed post leaves the loader visible.
     */
    private void setHistoryContent(LinkedList<AbstractHistoryElement> list) {
        if (!isAdded()) {
            return;
        }
        try {
            getActivity().runOnUiThread(new HistoryChangeUpdater(list));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Same pattern as setHistoryContent. The updater applies the expand or collapse and hides the
     * loader on the UI thread.
     */
    private void setExpandChanged(AbstractHistoryElement elementExpanded, LinkedList<AbstractHistoryElement> children, boolean expand) {
        if (!isAdded()) {
            return;
        }
        try {
            getActivity().runOnUiThread(new HistoryExpandUpdater(elementExpanded, children, expand));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private void showMapRoutes(ArrayList<MapRouteDbModel> mapRoutes) {
        if (!isAdded()) {
            return;
        }
        try {
            getActivity().runOnUiThread(new MapRoutesStarter(mapRoutes));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Shared by every async path; callers must pair it with hideLoader.
     */
    protected void showLoader() {
        this.progress.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the progress view's layout space, so content does not shift when it toggles.
     */
    protected void hideLoader() {
        this.progress.setVisibility(View.INVISIBLE);
    }

    /**
     * Carries an expand or collapse result to the UI thread and then hides the loader.
     */
    private class HistoryExpandUpdater implements Runnable {

        AbstractHistoryElement expandedElement;
        LinkedList<AbstractHistoryElement> childrenToExpand;
        boolean expand;

        public HistoryExpandUpdater(AbstractHistoryElement expandedElement, LinkedList<AbstractHistoryElement> childrenToExpand, boolean expand) {
            this.expandedElement = expandedElement;
            this.childrenToExpand = childrenToExpand;
            this.expand = expand;
        }

        @Override
        public void run() {
            if (expand) {
                historyAdapter.setExpandedItem(expandedElement, childrenToExpand);
            } else {
                historyAdapter.setCollapsedItem(expandedElement, childrenToExpand);
            }
            hideLoader();
        }
    }

    /**
     * Replaces the adapter's whole list. A null or empty list shows the no-data text, and anything
     * else hides it.
     */
    private class HistoryChangeUpdater implements Runnable {

        LinkedList<AbstractHistoryElement> listToUpdate;

        public HistoryChangeUpdater(LinkedList<AbstractHistoryElement> listToUpdate) {
            this.listToUpdate = listToUpdate;
        }

        @Override
        public void run() {
            historyAdapter.setHistory(listToUpdate);
            hideLoader();
            if (listToUpdate == null || listToUpdate.isEmpty()) {
                noDataText.setVisibility(View.VISIBLE);
            } else {
                noDataText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Launches the map screen with the routes wrapped in a Bundle under "routes_bundle".
     */
    private class MapRoutesStarter implements Runnable {

        ArrayList<MapRouteDbModel> mapRoutes;

        public MapRoutesStarter(ArrayList<MapRouteDbModel> mapRoutes) {
            this.mapRoutes = mapRoutes;
        }

        @Override
        public void run() {
            Intent intent = new Intent(getContext(), HistoryMapActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("routes", mapRoutes);
            intent.putExtra("routes_bundle", bundle);
            startActivity(intent);
        }
    }

    /**
     * Deletes a history element off the UI thread. The negative codes report why nothing was
     * deleted, and onPostExecute turns them into a refresh, a silent hide or a dialog.
     */
    class DeleteFromHistoryTask extends AsyncTask<AbstractHistoryElement, Void, Integer> {

        private final int DELETING_ELEMENT_NULL = -3;
        private final int DELETING_SET_CONTAINS_ACTIVE_SESSION = -2;
        private final int DELETING_ACTIVE_SESSION = -1;
        private final int DELETING_SUCCESS = 0;

        DeleteFromHistoryTask() {
        }

        @Override
        protected void onPreExecute() {
            showLoader();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(AbstractHistoryElement... params) {
            // Only the first argument is used; deleteFromHistory always passes exactly one.
            AbstractHistoryElement element = params[0];
            Activity acc = getActivity();
            if (element != null && acc != null) {
                // The running session id from MainActivity is checked against the element before
                // anything is deleted, so a running session is never removed.
                long activeSession = ((MainActivity) acc).getSessionId();
                int type = element.getElementType();
                DBManager dbManager = DBManager.getInstance(getContext());
                switch (type) {
                    case -1: // whole history
                        // The whole history is refused whenever the active id is positive, meaning
                        // any session is running.
                        if (activeSession > 0) {
                            return DELETING_SET_CONTAINS_ACTIVE_SESSION;
                        }
                        ArrayList<SkiInfoDbModel> history = dbManager.getHistory();
                        for (SkiInfoDbModel ms : history) {
                            dbManager.delete(ms);
                        }
                        break;
                    case 0: // month
                        HistoryElementMonth month = (HistoryElementMonth) element;
                        // Month and day use inclusive bounds. Example: a day spanning 1000..1999
                        // with an active id of 1500 returns -2, while 2000 lets the deletion go
                        // ahead.
                        if (month.getStartTime() <= activeSession && month.getEndTime() >= activeSession) {
                            return DELETING_SET_CONTAINS_ACTIVE_SESSION;
                        }
                        ArrayList<SkiInfoDbModel> sessionsAtMonth = dbManager.getSkiInfosBetween(month.getStartTime(), month.getEndTime());
                        for (SkiInfoDbModel m : sessionsAtMonth) {
                            dbManager.delete(m);
                        }
                        break;
                    case 1: // day
                        HistoryElementDay day = (HistoryElementDay) element;
                        if (day.getStartTime() <= activeSession && day.getEndTime() >= activeSession) {
                            return DELETING_SET_CONTAINS_ACTIVE_SESSION;
                        }
                        ArrayList<SkiInfoDbModel> sessionsAtDay = dbManager.getSkiInfosBetween(day.getStartTime(), day.getEndTime());
                        for (SkiInfoDbModel s : sessionsAtDay) {
                            dbManager.delete(s);
                        }
                        break;
                    case 2: // single session
                        SkiInfoDbModel session = (SkiInfoDbModel) element;
                        // A single session is refused only when its id equals the active id, and
                        // that case gives the distinct code -1.
                        if (session.getSessionId() == activeSession) {
                            return DELETING_ACTIVE_SESSION;
                        }
                        dbManager.delete(session);
                        break;
                    case 3: // fast ride
                        // Fast rides are deleted with no active-session check. Any other element
                        // type deletes nothing but still reports success.
                        dbManager.delete((FastRideDbModel) element);
                        break;
                }
            } else {
                return DELETING_ELEMENT_NULL;
            }
            return DELETING_SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // The Integer is unboxed for comparison. Success reloads the list, which hides the
            // loader through HistoryChangeUpdater.
            if (integer == DELETING_SUCCESS) {
                refreshHistory();
            } else if (integer == DELETING_ELEMENT_NULL) {
                hideLoader();
            } else {
                // -2 maps to the current_session_set message and -1 to current_session.
                String message = getString(integer == DELETING_SET_CONTAINS_ACTIVE_SESSION ? R.string.current_session_set : R.string.current_session);
                ((MainActivity) getActivity()).showInfoDialog(message);
                hideLoader();
            }

            super.onPostExecute(integer);
        }
    }

    /**
     * Posted to the UI thread for failed exports; hides the loader and shows the message if an
     * activity is still attached.
     */
    class ExportResultFailedPublisher implements Runnable {
        String message;

        public ExportResultFailedPublisher(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            hideLoader();
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showInfoDialog(message);
            }
        }
    }

    /**
     * Posted after a successful export. It offers to share the written file, and "No" just closes
     * the dialog.
     */
    class ExportResultSuccessPublisher implements Runnable {

        private String path;

        public ExportResultSuccessPublisher(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(R.string.gpx_exported)
                    .setMessage(getString(R.string.gpx_exported_desc, path))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                            intentShareFile.setType("text/*");
                            intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                            intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            getActivity().startActivity(Intent.createChooser(intentShareFile, getString(R.string.how_to_share)));
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    /**
     * Collects the sessions for the chosen element, converts them into Tracking objects and hands
     * them to LocationExporter, which reports back through onExportFinished.
     */
    private class HistoryExporter extends AsyncTask<AbstractHistoryElement, Void, Void> implements LocationExporter.FileExportListener {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoader();
        }

        @Override
        protected Void doInBackground(AbstractHistoryElement... params) {
            DBManager db = DBManager.getInstance(getContext());
            // Starts as an empty list, so an unknown element type also ends in the empty-list
            // failure below.
            ArrayList<SkiInfoDbModel> models = new ArrayList<>();
            switch (params[0].getElementType()) {
                case -1: // whole history
                    models = db.getHistory();
                    break;
                case 0: // month
                    HistoryElementMonth month = (HistoryElementMonth) params[0];
                    models = db.getSkiInfosBetween(month.getStartTime(), month.getEndTime());
                    break;
                case 1: // day
                    HistoryElementDay day = (HistoryElementDay) params[0];
                    models = db.getSkiInfosBetween(day.getStartTime(), day.getEndTime());
                    break;
                case 2: // single session
                    models.add((SkiInfoDbModel) params[0]);
                    break;
                case 3: // fast ride, not exportable
                    // Fast rides cannot be exported; null sends them into the same failure path as
                    // an empty result.
                    models = null;
                    break;
            }
            if (models == null || models.isEmpty()) {
                // Reuses the exporter's callback with -1, so "nothing to export" shows the
                // export_file_fail_1 message.
                onExportFinished(-1, null);
                return null;
            }
            LocationExporter exporter = new LocationExporter();
            ArrayList<LocationExporter.ITracking> out = new ArrayList<>();
            // Each session becomes one Tracking entry holding its name and its route points loaded
            // from the database.
            for (SkiInfoDbModel s : models) {
                out.add(getTrackingFromDB(s, db));
            }
            // The result arrives through this task's onExportFinished; doInBackground itself
            // returns nothing.
            exporter.exportToGPX(getContext(), out, this);
            return null;
        }

        /**
         * The loader is hidden through the main-thread handler. The codes -1, -2 and -3 map to
         * specific messages, 0 shows the share dialog and returns early, and any other code gets
         * export_file_fail_4. Exceptions, such as a detached activity, are printed and swallowed.
         */
        @Override
        public void onExportFinished(int result, File fileUri) {
            try {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoader();
                    }
                });
                String message;
                switch (result) {
                    case -1:
                        message = getString(R.string.export_file_fail_1);
                        break;
                    case -2:
                        message = getString(R.string.export_file_fail_2);
                        break;
                    case -3:
                        message = getString(R.string.export_file_fail_3);
                        break;
                    case 0:
                        message = getString(R.string.export_file_success, fileUri.getPath());
                        getActivity().runOnUiThread(new ExportResultSuccessPublisher(fileUri.getPath()));
                        return;
                    default:
                        message = getString(R.string.export_file_fail_4);
                        break;
                }
                getActivity().runOnUiThread(new ExportResultFailedPublisher(message));

            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        /**
         * Returns null for a null session. Otherwise the session's export routes are copied into
         * an array of tracking points.
         */
        Tracking getTrackingFromDB(SkiInfoDbModel session, DBManager manager) {
            Tracking out = null;
            if (session != null) {
                out = new Tracking(session.getSessionName(),
                        manager.getMapRoutesForFileExport(session.getSessionId())
                                .toArray(new LocationExporter.ITrackingPoint[0]));
            }
            return out;
        }
    }

    /**
     * Holds the name and the point array given to it, and returns both to LocationExporter
     * unchanged.
     */
    static class Tracking implements LocationExporter.ITracking {

        private String name;
        private LocationExporter.ITrackingPoint[] points;

        public Tracking(String name, LocationExporter.ITrackingPoint[] points) {
            this.name = name;
            this.points = points;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public LocationExporter.ITrackingPoint[] getTrackingData() {
            return points;
        }
    }

    /**
     * Sends events only when analytics is on; all of them use the "ui_action" category and the
     * "GIFT" label.
     */
    private void sendGiftEvent(String action) {
        if (Settings.isAnalyticsOn(getContext(), true)) {
            AppLibTracker.getInstance(getContext()).send("ui_action", "GIFT", action, 1);
        }
    }


    /**
     * Takes the shared rewarded video instance, sets a listener that hides the loader on load or
     * failure, shows the loader and tracks the click.
     */
    private void playVideoAd() {

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getContext());
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                try {
                    hideLoader();
                    Pinkamena.DianePie();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                // Marks the start of viewing; the close handler measures from here.
                rewardedAdStartTime = System.currentTimeMillis();
            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // The one-hour window is granted only after at least 3000 ms between open and
                // close. Example: opened at t and closed at t+2500 grants nothing.
                if (System.currentTimeMillis() - rewardedAdStartTime >= 3000) {
                    if (getContext() != null) {
                        PreferenceManager.getDefaultSharedPreferences(getContext())
                                .edit().putLong("temporary_premium_start_time", System.currentTimeMillis()).commit();
                        // Rebinds every row once the new start time is stored.
                        historyAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                try {
                    hideLoader();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                try {
                    Pinkamena.DianePie();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        });

        showLoader();
        getString(R.string.rewarded_video_ad_id);
        new AdRequest.Builder().build();
        Pinkamena.DianePie();
        AppLibTracker.getInstance(getContext()).send("HISTORIA_FREE_VIDEO_CLICK", "CLICK", "CLICK", 1);
    }

    /**
     * A closed interstitial and one that failed to load both store a new start time and rebind the
     * list, so both start the one-hour window.
     */
    public void showInterstitial() {
        ((MainActivity) getActivity()).interstitial(true, new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (getContext() != null) {
                    PreferenceManager.getDefaultSharedPreferences(getContext())
                            .edit().putLong("temporary_premium_start_time", System.currentTimeMillis()).commit();
                    if (historyAdapter != null) {
                        historyAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (getContext() != null) {
                    PreferenceManager.getDefaultSharedPreferences(getContext())
                            .edit().putLong("temporary_premium_start_time", System.currentTimeMillis()).commit();
                    if (historyAdapter != null) {
                        historyAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        }, 10000);
    }
}
