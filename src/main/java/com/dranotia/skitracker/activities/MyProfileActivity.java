/*
 * Shows the stored user profile (name, location, nickname, photo), a horizontal gallery of image
 * files from the app's pictures folder, and per-sport activity summaries with a yearly distance
 * goal. onCreate copies the profile from SkiDatabase into InstanceHolder, binds the views and
 * starts LoadActivitiesTask, which reads every session on a worker thread and sorts them by sport
 * type into three lists. Each select*Tab method highlights its tab, lets showSummaries build the
 * week, year and all-time sections and set yearDistance, then reads that sport's goal preference
 * to draw the progress. selectedTab is shared by onResume, the load task and the goal dialog, so
 * each of them redraws whichever tab was last chosen. The goal dialog converts between miles and
 * the stored unit using the "units" preference and redraws the tab after saving.
 */
package com.dranotia.skitracker.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.views.ProfileGoalChartView;

import de.hdodenhof.circleimageview.CircleImageView;

import com.dranotia.skitracker.utils.InstanceHolder;
import com.dranotia.skitracker.utils.UnitFormatter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.base.BaseActivity;

import com.dranotia.skitracker.adapters.MyProfileRecyclerAdapter;
import com.dranotia.skitracker.adapters.PhotoGalleryAdapter;

import storage.SkiDatabase;

import com.dranotia.skitracker.models.MyProfileDataModel;
import com.dranotia.skitracker.models.MyProfileHeaderModel;
import app.session.SessionDraft;
import app.session.SkiSession;

/**
 * The activity is its own click listener for the profile image, the three tab layouts, the
 * set-goal button and the goal progress layout, and onClick tells them apart by view id.
 */
public class MyProfileActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private LinearLayout container;
    private ProgressBar loader;
    private CircleImageView profileImageView;
    private TextView profileNameTv, profileLocationTv, profileIdTv, statisticsTv;
    private RecyclerView photoGalleryRecycler;
    private RecyclerView activityRecycler;
    /**
     * Filled by loadPhotoGallery with the matching image File objects and handed unchanged to
     * PhotoGalleryAdapter.
     */
    private List photoFiles;
    private PhotoGalleryAdapter photoGalleryAdapter;
    private MyProfileRecyclerAdapter activityAdapter;

    private LinearLayout goalLayout;
    private ProfileGoalChartView goalChartView;
    /**
     * Receives an integer from 0 to 100, clamped by the select*Tab methods before it is set.
     */
    private ProgressBar goalProgressBar;//shows the percent
    private Button setGoalButton;
    private TextView goalPercentageTv;
    private RelativeLayout goalProgressLayout;

    private RelativeLayout skiTabLayout, snowboardTabLayout, crossCountryTabLayout;
    private ImageView skiTabImage, snowboardTabImage, crossCountryTabImage;
    private View skiTabDivider, snowboardTabDivider, crossCountryTabDivider;

    /**
     * Sum of getTotalDistance over the current calendar year's sessions of the tab last drawn;
     * showSummaries or an empty tab resets it, and the goal block of each select*Tab reads it
     * right after, so it must be set before that block runs.
     */
    private float yearDistance;

    /**
     * 0 is ski, 1 snowboard, 2 cross-country; the field defaults to 0, so the ski tab is drawn
     * first, and the same index picks the goal preference key in showSetGoalDialog.
     */
    private int selectedTab;

    /**
     * These lists are written on the load task's worker thread and read on the main thread; they
     * start empty, so a tab drawn by onResume before the task finishes shows no summaries until
     * onPostExecute redraws it.
     */
    private volatile ArrayList skiActivities = new ArrayList();
    private volatile ArrayList snowboardActivities = new ArrayList();
    private volatile ArrayList crossCountryActivities = new ArrayList();

    /**
     * Raw AsyncTask whose doInBackground and onPostExecute forward to the typed helpers
     * loadActivities and onActivitiesLoaded; the loader spinner is shown before the work and
     * hidden once it completes.
     */
    private class LoadActivitiesTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work starts, so the spinner is visible
            // while the database is read.
            loader.setVisibility(View.VISIBLE);
        }

        protected Void loadActivities(Void... p) {
            // Runs on the worker thread, keeping the full session read off the main thread.
            ArrayList activities = SkiDatabase.getInstance(MyProfileActivity.this).getAllSkiSessions();
            splitActivitiesByType(activities);
            return null;
        }

        protected void onActivitiesLoaded(Void p) {
            // Reached from onPostExecute, so it runs on the main thread and may touch views.
            super.onPostExecute(p);
            loader.setVisibility(View.GONE);

            // Redraws the selected tab now that the lists are filled, replacing any earlier draw
            // from onResume that used the initial empty lists.
            if (selectedTab == 0){
                selectSkiTab();
            }else if(selectedTab == 1){
                selectSnowboardTab();
            }else if(selectedTab == 2){
                selectCrossCountryTab();
            }
        }

        @Override
        protected Object doInBackground(Object[] activities) {
            // execute is given new Void[0], which the raw varargs call passes as the array itself,
            // so its runtime type is Void[] and this cast succeeds.
            return loadActivities((Void[]) activities);
        }
        @Override
        protected void onPostExecute(Object aVoid) {
            // loadActivities always returns null, and casting null to Void succeeds.
            onActivitiesLoaded((Void) aVoid);
        }
    }

    /**
     * Sorts sessions by getSkiType into ski (0), snowboard (1) and cross-country (2); any other
     * type value is dropped. The new lists are built locally and only then assigned, so the main
     * thread sees either the previous lists or the complete new ones, never a half-filled list.
     */
    private void splitActivitiesByType(ArrayList activities) {

        ArrayList ski = new ArrayList();
        ArrayList snowboard = new ArrayList();
        ArrayList crossCountry = new ArrayList();

        for (SkiSession activity: (ArrayList<SkiSession>)activities){
            if (activity.getSkiType() == 0){
                ski.add(activity);
            }else if (activity.getSkiType() == 1){
                snowboard.add(activity);
            }else if (activity.getSkiType() == 2){
                crossCountry.add(activity);
            }
        }

        // Each field is replaced by a fresh list rather than appended to, so a repeated load
        // cannot duplicate sessions.
        skiActivities = ski;
        snowboardActivities = snowboard;
        crossCountryActivities = crossCountry;
    }


    /**
     * Returns the first ImageButton child of the toolbar, or null when there is none; initViews
     * uses it to tint the navigation icon for dark themes.
     */
    private ImageButton findToolbarNavButton( Toolbar toolbar ) {
        for( int pos = 0; pos < toolbar.getChildCount(); pos++ ) {
            if( toolbar.getChildAt( pos ) instanceof ImageButton)
                return (ImageButton) toolbar.getChildAt( pos );
        }
        return null;
    }

    /**
     * Gives the largest power of two not above floor(factor), with 1 as the minimum. For example
     * 5.7 floors to 5 and highestOneBit gives 4; a factor of 1 gives 1; and a factor below 1
     * floors to 0, where highestOneBit returns 0 and the method returns 1.
     */
    private int calculateSampleSize(double factor) {
        int factorFloor = (int) Math.floor(factor);
        int size = Integer.highestOneBit(factorFloor);
        if (size == 0) return 1;
        else return size;
    }

    /**
     * Decodes in two passes: the first reads only the image bounds, the second decodes pixels with
     * an inSampleSize chosen so the longer side roughly fits the view width. Returns null when the
     * bounds cannot be read, and throws IOException when the stream cannot be opened.
     */
    private Bitmap decodeScaledBitmap(Uri selectedImage, ImageView iView) throws IOException {
        Log.d("SkiTrackerProfile", "Get bitmap from uri1 ");
        InputStream mInputStream = getContentResolver().openInputStream(selectedImage);
        Log.d("SkiTrackerProfile", "Get bitmap from uri 2");

        BitmapFactory.Options dbo = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
        // allocates no pixels.
        dbo.inJustDecodeBounds = true;
        dbo.inDither = true;
        dbo.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(mInputStream, null, dbo);
        mInputStream.close();
        int rotatedWidth = 0, rotatedHeight = 0;
        // BitmapFactory reports -1 for a dimension it could not decode, and the method then
        // returns null without a second pass.
        if (dbo.outWidth != -1 && dbo.outHeight != -1) {
            // The swap leaves maxSize unchanged, because only the larger of the two sides is used
            // below.
            rotatedWidth = dbo.outHeight;
            rotatedHeight = dbo.outWidth;
        } else {
            return null;
        }
        // Find the correct scale value. It should be the power of 2.
        int maxSize = (rotatedWidth > rotatedHeight) ? rotatedWidth : rotatedHeight;
        // The view width is used as the target size, which is why loadProfileImage calls this only
        // after layout, once the width is measured.
        int currentSize = iView.getWidth();
        double factor = 1;
        // A factor above 1 occurs only when the image is larger than the view. For example, a 4000
        // px side and a 300 px view give 13.33, a sample size of 8, and a decoded side of 500 px.
        if (maxSize > currentSize) {
            factor = maxSize / (1.0 * currentSize);
        }

        BitmapFactory.Options bpo = new BitmapFactory.Options();
        bpo.inSampleSize = calculateSampleSize(factor);
        bpo.inDither = true;
        bpo.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // The stream is opened again because the bounds pass consumed and closed the first one.
        mInputStream = getContentResolver().openInputStream(selectedImage);
        Log.d("SkiTrackerProfile", "Get bitmap from uri");
        Bitmap b = BitmapFactory.decodeStream(mInputStream, null, bpo);
        mInputStream.close();
        return b;
    }

    /**
     * Looks in a folder named by R.string.file_name under the app's external pictures directory.
     * Extension matching is case-sensitive, since lower-casing these literals leaves them as they
     * are, so a name ending in ".PNG" is not picked up.
     */
    private void loadPhotoGallery() {
        photoFiles = new ArrayList();
        File file = new File(getExternalFilesDir(
                Environment.DIRECTORY_PICTURES), getString(R.string.file_name));

        if (file.exists()) {
            File[] files = file.listFiles();
            for (File file1 : files) {
                if (file1.getName().endsWith(".png".toLowerCase())
                        || file1.getName().endsWith(".jpg".toLowerCase())
                        || file1.getName().endsWith(".jpeg".toLowerCase())
                        || file1.getName().endsWith(".bmp".toLowerCase()))
                    photoFiles.add(file1);
            }
        }

        // A GridLayoutManager with span 1 and horizontal orientation lays the photos out in a
        // single row that scrolls sideways.
        if (photoFiles.size() > 0) {
            LinearLayoutManager layoutManager = new GridLayoutManager(this, 1,
                    GridLayoutManager.HORIZONTAL, false);
            photoGalleryRecycler.setLayoutManager(layoutManager);
            photoGalleryRecycler.setHasFixedSize(false);
            photoGalleryAdapter = new PhotoGalleryAdapter(this, photoFiles);
            photoGalleryRecycler.setAdapter(photoGalleryAdapter);
        } else {
            // No photos, hide the gallery
            photoGalleryRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views, applies theme colours and wires the listeners. The load task is started
     * last, because its callbacks use the loader and the tab views, which must already be bound.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The toolbar back arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loader = findViewById(R.id.my_profile_loader);
        container = findViewById(R.id.my_profile_container);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.my_profile));
        }

        // Theme 0 means light. For other values, builds with the is_gold flag use the dark-theme
        // bar colours for theme 1 and the darker bar colours otherwise, while builds without the
        // flag always use the darker bar colours.
        int theme = PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0);
        boolean isLight = theme == 0;

        container.setBackgroundColor(ContextCompat.getColor(this, isLight ? R.color.colorCardBgLight : R.color.colorCardBgDark));

        if (!isLight) {
            if (getResources().getBoolean(R.bool.is_gold)) {
                // Reads the same preference as theme above, so this test is equivalent to theme ==
                // 1.
                if (PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0) == 1) {
                    //Dark theme
                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorBarDarkTheme));
                    toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbarDarkThemeTextColor));
                    findToolbarNavButton(toolbar).setColorFilter(ContextCompat.getColor(this, R.color.toolbarItemColorDark));
                } else {
                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorBarDarkDarkTheme));
                    toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorButton));
                    findToolbarNavButton(toolbar).setColorFilter(ContextCompat.getColor(this, R.color.colorButton));
                }

            } else {
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorBarDarkDarkTheme));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorButton));
                findToolbarNavButton(toolbar).setColorFilter(ContextCompat.getColor(this, R.color.colorButton));
            }
        }
        statisticsTv = findViewById(R.id.profile_statistics_tv);
        loader = findViewById(R.id.my_profile_loader);
        profileImageView = findViewById(R.id.profile_image_view);
        // A placeholder face stays shown until loadProfileImage decodes the saved picture, or for
        // good when there is no image path.
        profileImageView.setImageResource(R.drawable.empty_face);
        profileImageView.setOnClickListener(this);
        profileNameTv = findViewById(R.id.profile_name_tv);
        profileLocationTv = findViewById(R.id.profile_location_tv);
        profileIdTv = findViewById(R.id.profile_id_tv);

        photoGalleryRecycler = findViewById(R.id.profile_gallery_recycler_view);

        // The spinner is tinted to contrast with the light or dark container background set above.
        if (isLight) {
            loader.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        } else {
            loader.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        activityRecycler = findViewById(R.id.my_profile_recycler_view);

        skiTabLayout = findViewById(R.id.profile_tab_view_ski_layout);
        skiTabLayout.setOnClickListener(this);
        snowboardTabLayout = findViewById(R.id.profile_tab_view_snowboard_layout);
        snowboardTabLayout.setOnClickListener(this);
        crossCountryTabLayout = findViewById(R.id.profile_tab_view_crosscountry_layout);
        crossCountryTabLayout.setOnClickListener(this);

        skiTabImage = findViewById(R.id.profile_tab_view_ski_img_view);
        snowboardTabImage = findViewById(R.id.profile_tab_view_snowboard_img_view);
        crossCountryTabImage = findViewById(R.id.profile_tab_view_crosscountry_img_view);

        skiTabDivider = findViewById(R.id.profile_tab_view_ski_layout_divider);
        snowboardTabDivider = findViewById(R.id.profile_tab_view_snowboard_divider);
        crossCountryTabDivider = findViewById(R.id.profile_tab_view_crosscountry_divider);

        setGoalButton = findViewById(R.id.profile_select_goal_btn);
        setGoalButton.setOnClickListener(this);
        goalChartView = findViewById(R.id.profile_goal_chart_view);
        goalLayout = findViewById(R.id.profile_goal_layout);
        goalProgressBar = findViewById(R.id.profile_goal_progress_bar);
        goalPercentageTv = findViewById(R.id.profile_goal_percentage_tv);
        goalProgressLayout = findViewById(R.id.profile_goal_progress_layout);
        goalProgressLayout.setOnClickListener(this);

        // The empty Void array is what doInBackground receives and casts back to Void[].
        new LoadActivitiesTask().execute(new Void[0]);
    }

    /**
     * Creates a new layout manager and adapter on every call, replacing the whole list. It also
     * makes the recycler visible again after an empty tab has hidden it.
     */
    private void showActivityList(ArrayList sectionsList){
        activityRecycler.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        activityRecycler.setLayoutManager(layoutManager);
        activityAdapter = new MyProfileRecyclerAdapter(this, sectionsList);
        activityRecycler.setAdapter(activityAdapter);
    }


    /**
     * All three tab methods follow the same order: record the selection, restyle the tabs, draw
     * the summaries, then the goal. The goal must come last because its percentage reads the
     * yearDistance that showSummaries has just set.
     */
    private void selectCrossCountryTab(){
        selectedTab = 2;

        skiTabLayout.setBackgroundColor(Color.TRANSPARENT);
        snowboardTabLayout.setBackgroundColor(Color.TRANSPARENT);
        crossCountryTabLayout.setBackgroundResource(R.drawable.tab_view_profile);

        skiTabImage.setColorFilter(ContextCompat.getColor(this, R.color.ChartV2LightColor), PorterDuff.Mode.SRC_ATOP);
        snowboardTabImage.setColorFilter(ContextCompat.getColor(this, R.color.ChartV2LightColor), PorterDuff.Mode.SRC_ATOP);
        crossCountryTabImage.setColorFilter(ContextCompat.getColor(this, R.color.colorProfileHeaderText), PorterDuff.Mode.SRC_ATOP);

        skiTabDivider.setVisibility(View.GONE);
        snowboardTabDivider.setVisibility(View.GONE);
        crossCountryTabDivider.setVisibility(View.VISIBLE);

        // An empty tab zeroes yearDistance so the goal shows 0% rather than the previous tab's
        // total, and it hides the summary list.
        if (crossCountryActivities != null){
            if (crossCountryActivities.size() > 0) {
                showSummaries(crossCountryActivities);
            }else{
                yearDistance = 0;
                activityRecycler.setVisibility(View.GONE);
            }
        }

        // A stored goal of 0, which is also the default when unset, shows the set-goal button; any
        // other value shows the chart and the percentage.
        int goal = PreferenceManager.getDefaultSharedPreferences(this).getInt("crosscountry_goal", 0);
        if (goal == 0){
            setGoalButton.setVisibility(View.VISIBLE);
            goalChartView.setVisibility(View.GONE);
            goalLayout.setVisibility(View.GONE);
            statisticsTv.setVisibility(View.GONE);
        }else{
            statisticsTv.setVisibility(View.VISIBLE);
            setGoalButton.setVisibility(View.GONE);
            goalChartView.setVisibility(View.VISIBLE);
            goalLayout.setVisibility(View.VISIBLE);


            // Dividing by 1000 puts the distance in the same unit as the stored goal. For example,
            // 45000 with a goal of 100 gives 0.45 and 45%; 150000 gives 1.5, which is clamped to
            // 100%; and 0.999 truncates to 99%.
            float km = yearDistance / 1000f;
            float done = km / (float)(goal * 1.0f);
            if (done > 1f) done = 1f;
            int progress = (int)(done * 100f);
            goalProgressBar.setProgress(progress);
            goalPercentageTv.setText(progress + "% " + getString(R.string.completed));

        }
    }

    /**
     * Same steps as selectCrossCountryTab, but for snowboard sessions and the "snowboard_goal"
     * key.
     */
    private void selectSnowboardTab(){
        selectedTab = 1;

        skiTabLayout.setBackgroundColor(Color.TRANSPARENT);
        snowboardTabLayout.setBackgroundResource(R.drawable.tab_view_profile);
        crossCountryTabLayout.setBackgroundColor(Color.TRANSPARENT);

        skiTabImage.setColorFilter(ContextCompat.getColor(this, R.color.ChartV2LightColor), PorterDuff.Mode.SRC_ATOP);
        snowboardTabImage.setColorFilter(ContextCompat.getColor(this, R.color.colorProfileHeaderText), PorterDuff.Mode.SRC_ATOP);
        crossCountryTabImage.setColorFilter(ContextCompat.getColor(this, R.color.ChartV2LightColor), PorterDuff.Mode.SRC_ATOP);

        skiTabDivider.setVisibility(View.GONE);
        snowboardTabDivider.setVisibility(View.VISIBLE);
        crossCountryTabDivider.setVisibility(View.GONE);

        // The list is never null after construction, so only its size decides between drawing
        // summaries and the empty case.
        if (snowboardActivities != null){
            if (snowboardActivities.size() > 0) {
                showSummaries(snowboardActivities);
            }else{
                yearDistance = 0;
                activityRecycler.setVisibility(View.GONE);
            }
        }

        int goal = PreferenceManager.getDefaultSharedPreferences(this).getInt("snowboard_goal", 0);
        if (goal == 0){
            setGoalButton.setVisibility(View.VISIBLE);
            goalChartView.setVisibility(View.GONE);
            goalLayout.setVisibility(View.GONE);
            statisticsTv.setVisibility(View.GONE);
        }else{
            statisticsTv.setVisibility(View.VISIBLE);
            setGoalButton.setVisibility(View.GONE);
            goalChartView.setVisibility(View.VISIBLE);
            goalLayout.setVisibility(View.VISIBLE);

            float km = yearDistance / 1000f;
            float done = km / (float)(goal * 1.0f);
            if (done > 1f) done = 1f;
            int progress = (int)(done * 100f);
            goalProgressBar.setProgress(progress);
            goalPercentageTv.setText(progress + "% " + getString(R.string.completed));

        }
    }

    /**
     * Same steps as the other tab methods, but for ski sessions and the "ski_goal" key.
     */
    private void selectSkiTab(){
        selectedTab = 0;

        skiTabLayout.setBackgroundResource(R.drawable.tab_view_profile);
        snowboardTabLayout.setBackgroundColor(Color.TRANSPARENT);
        crossCountryTabLayout.setBackgroundColor(Color.TRANSPARENT);

        skiTabImage.setColorFilter(ContextCompat.getColor(this, R.color.colorProfileHeaderText), PorterDuff.Mode.SRC_ATOP);
        snowboardTabImage.setColorFilter(ContextCompat.getColor(this, R.color.ChartV2LightColor), PorterDuff.Mode.SRC_ATOP);
        crossCountryTabImage.setColorFilter(ContextCompat.getColor(this, R.color.ChartV2LightColor), PorterDuff.Mode.SRC_ATOP);

        skiTabDivider.setVisibility(View.VISIBLE);
        snowboardTabDivider.setVisibility(View.GONE);
        crossCountryTabDivider.setVisibility(View.GONE);

        if (skiActivities != null){
            if (skiActivities.size() > 0) {
                showSummaries(skiActivities);
            }else{
                yearDistance = 0;
                activityRecycler.setVisibility(View.GONE);
            }
        }

        // Read after showSummaries, so the progress below uses this tab's yearDistance.
        int goal = PreferenceManager.getDefaultSharedPreferences(this).getInt("ski_goal", 0);
        if (goal == 0){
            setGoalButton.setVisibility(View.VISIBLE);
            goalChartView.setVisibility(View.GONE);
            goalLayout.setVisibility(View.GONE);
            statisticsTv.setVisibility(View.GONE);
        }else{
            statisticsTv.setVisibility(View.VISIBLE);
            setGoalButton.setVisibility(View.GONE);
            goalChartView.setVisibility(View.VISIBLE);
            goalLayout.setVisibility(View.VISIBLE);

            float km = yearDistance / 1000f;
            float done = km / (float)(goal * 1.0f);
            if (done > 1f) done = 1f;
            int progress = (int)(done * 100f);
            goalProgressBar.setProgress(progress);
            goalPercentageTv.setText(progress + "% " + getString(R.string.completed));

        }
    }

    /**
     * Builds three sections (this week, this year, all time), each with the session count, total
     * time, total distance and top maximum speed. Session dates come from getSessionId read as
     * epoch milliseconds, compared with the current date in the default time zone.
     */
    private void showSummaries(ArrayList activities){
        //Calculate summary of this week, this year and overall
        ArrayList stats = new ArrayList();

        Calendar c = Calendar.getInstance();
        // WEEK_OF_YEAR follows the default locale's week rules, so which sessions count as this
        // week depends on the device locale.
        int week = c.get(Calendar.WEEK_OF_YEAR);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        ArrayList thisWeekActivities = new ArrayList();
        ArrayList thisYearActivities = new ArrayList();
        // Reset before summing, so switching tabs never adds one tab's distance to another's.
        yearDistance = 0;
        for (SkiSession trackedActivity: (ArrayList<SkiSession>)activities){
            Calendar activityDate = Calendar.getInstance();
            activityDate.setTimeInMillis(trackedActivity.getSessionId());
            int activitiyWeek = activityDate.get(Calendar.WEEK_OF_YEAR);
            int activitiyMonth = activityDate.get(Calendar.MONTH);
            int activitiyYear = activityDate.get(Calendar.YEAR);

            if(year == activitiyYear){
                thisYearActivities.add(trackedActivity);
            }
            if(year == activitiyYear){
                yearDistance += trackedActivity.getTotalDistance();
            }
            // The year is checked as well, so the same week number in a past year does not count
            // as this week.
            if (week == activitiyWeek && year == activitiyYear) {
                thisWeekActivities.add(trackedActivity);
            }
        }

        // These accumulators are reused for each section: duration is summed milliseconds,
        // distance is summed, and speed keeps the maximum, starting from 0.
        long duration = 0;
        float distance = 0f;
        float speed = 0f;

        for (SkiSession act: (ArrayList<SkiSession>)thisWeekActivities){
            duration += act.getActivityTime();
            distance += act.getTotalDistance();
            if (act.getMaxSpeed() > speed){
                speed = act.getMaxSpeed();
            }
        }

        UnitFormatter uf = new UnitFormatter(this);
        ArrayList section1Items = new ArrayList();
        // The count row takes its value from the size of the section's list, turned into a string.
        section1Items.add(new MyProfileDataModel(MyProfileHeaderModel.RowType.DATA, getString(R.string.ski_activity), thisWeekActivities.size() + ""));
        section1Items.add(new MyProfileDataModel(MyProfileHeaderModel.RowType.DATA, getString(R.string.my_profile_time), formatDuration(duration)));
        section1Items.add(new MyProfileDataModel(MyProfileHeaderModel.RowType.DATA, getString(R.string.my_profile_distance), uf.formatLongDistance(distance).toString()));
        section1Items.add(new MyProfileDataModel(MyProfileHeaderModel.RowType.DATA, getString(R.string.my_profile_top_max_speed), uf.formatSpeed(speed).toString()));

        // A separator header followed by its four data rows; the last argument is true here
        // because four items were always added.
        MyProfileHeaderModel section1 = new MyProfileHeaderModel(MyProfileHeaderModel.RowType.SEPARATOR, getString(R.string.my_profile_weekly_activity_title), section1Items, section1Items.size() > 0);
        stats.add(section1);

        duration = 0;
        distance = 0f;
        speed = 0f;

        for (SkiSession act: (ArrayList<SkiSession>)thisYearActivities){
            duration += act.getActivityTime();
            distance += act.getTotalDistance();
            if (act.getMaxSpeed() > speed){
                speed = act.getMaxSpeed();
            }
        }
        ArrayList section2Items = new ArrayList();
        section2Items.add(new MyProfileDataModel(MyProfileHeaderModel.RowType.DATA, getString(R.string.ski_activity), thisYearActivities.size() + ""));
        section2Items.add(new MyProfileDataModel(MyProfileHeaderModel.RowType.DATA, getString(R.string.my_profile_time), formatDuration(duration)));
        section2Items.add(new MyProfileDataModel(MyProfileHeaderModel.RowType.DATA, getString(R.string.my_profile_distance), uf.formatLongDistance(distance).toString()));
        section2Items.add(new MyProfileDataModel(MyProfileHeaderModel.RowType.DATA, getString(R.string.my_profile_top_max_speed), uf.formatSpeed(speed).toString()));

        MyProfileHeaderModel section2 = new MyProfileHeaderModel(MyProfileHeaderModel.RowType.SEPARATOR, getString(R.string.my_profile_year_to_date_title), section2Items, section2Items.size() > 0);
        stats.add(section2);


        duration = 0;
        distance = 0f;
        speed = 0f;

        // The all-time section runs over the whole list for this tab, not a filtered one.
        for (SkiSession act: (ArrayList<SkiSession>)activities){
            duration += act.getActivityTime();
            distance += act.getTotalDistance();
            if (act.getMaxSpeed() > speed){
                speed = act.getMaxSpeed();
            }
        }
        ArrayList section3Items = new ArrayList();
        section3Items.add(new MyProfileDataModel(MyProfileHeaderModel.RowType.DATA, getString(R.string.ski_activity), activities.size() + ""));
        section3Items.add(new MyProfileDataModel(MyProfileHeaderModel.RowType.DATA, getString(R.string.my_profile_time), formatDuration(duration)));
        section3Items.add(new MyProfileDataModel(MyProfileHeaderModel.RowType.DATA, getString(R.string.my_profile_distance), uf.formatLongDistance(distance).toString()));
        section3Items.add(new MyProfileDataModel(MyProfileHeaderModel.RowType.DATA, getString(R.string.my_profile_top_max_speed), uf.formatSpeed(speed).toString()));

        MyProfileHeaderModel section3 = new MyProfileHeaderModel(MyProfileHeaderModel.RowType.SEPARATOR, getString(R.string.my_profile_all_time_title), section3Items, section3Items.size() > 0);
        stats.add(section3);

        // Each call replaces the recycler's adapter with these three sections.
        showActivityList(stats);
    }

    /**
     * Opens a dialog for the given tab's goal, prefilled in the display unit. When "units" is 1
     * the stored value is shown in miles: 100 shows as 62. On save, miles are converted back and
     * truncated, so entering 62 stores 99.
     */
    private void showSetGoalDialog(final int tabIndex){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view;
        view = getLayoutInflater().inflate(R.layout.dialog_set_goal, null);
        final EditText goalEdit = view.findViewById(R.id.set_goal_dialog_goal_et);
        int goal = 0;
        switch (tabIndex) {
            case 0:
                goal = PreferenceManager.getDefaultSharedPreferences(this).getInt("ski_goal", 0);
                break;
            case 1:
                goal = PreferenceManager.getDefaultSharedPreferences(this).getInt("snowboard_goal", 0);
                break;
            case 2:
                goal = PreferenceManager.getDefaultSharedPreferences(this).getInt("crosscountry_goal", 0);
                break;
        }
        if (goal != 0) {
            if (PreferenceManager.getDefaultSharedPreferences(this).getInt("units", 0) == 1) {
                goal =(int)( goal * 0.621371192);
            }
        }
        String title = getString(R.string.select_goal);
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("units", 0) == 0)
            title += " (" + getString(R.string.km) + ")";
        else title += " (" + getString(R.string.mi) + ")";

        if (goal != 0) {
            goalEdit.setText(goal + "");
        }
        // Holds the goal in display units, so an unchanged entry is compared with what was shown
        // and nothing is written.
        final int goalValue = goal;
        builder.setView(view)
                .setTitle(title)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Empty input saves nothing. Non-numeric input throws
                        // NumberFormatException, which is caught and printed, and the dialog still
                        // closes. Entering 0 stores 0, which the tab treats as no goal, so the
                        // set-goal button comes back.
                        if (!goalEdit.getText().toString().isEmpty()){
                            try {
                                int enteredGoal = Integer.parseInt(goalEdit.getText().toString());

                                if (enteredGoal != goalValue) {
                                    switch (tabIndex) {
                                        case 0:
                                            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("units", 0) == 0) {
                                                // commit writes synchronously, so the tab redraw
                                                // below reads the new goal.
                                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                                        .edit().putInt("ski_goal", enteredGoal).commit();
                                            } else {
                                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                                        .edit().putInt("ski_goal", (int)(enteredGoal/0.621371192)).commit();
                                            }
                                            break;
                                        case 1:
                                            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("units", 0) == 0) {
                                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                                        .edit().putInt("snowboard_goal", enteredGoal).commit();
                                            } else {
                                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                                        .edit().putInt("snowboard_goal", (int)(enteredGoal/0.621371192)).commit();
                                            }
                                            break;
                                        case 2:
                                            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("units", 0) == 0) {
                                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                                        .edit().putInt("crosscountry_goal", enteredGoal).commit();
                                            } else {
                                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                                        .edit().putInt("crosscountry_goal", (int)(enteredGoal/0.621371192)).commit();
                                            }
                                            break;
                                    }

                                    // Redraws the current tab so the new goal and percentage show
                                    // at once; tabIndex came from selectedTab, so this is the same
                                    // tab that was edited.
                                    if (selectedTab == 0){
                                        selectSkiTab();
                                    }else if(selectedTab == 1){
                                        selectSnowboardTab();
                                    }else if(selectedTab == 2){
                                        selectCrossCountryTab();
                                    }
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
        ;

        // Because the dialog is not cancelable, it closes only through its OK or Cancel button.
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //Format activity duration from milliseconds
    private String formatDuration(long milliseconds) {
        // Hours are not wrapped into days. For example, 3725000 ms gives 01:02:05 and 90000000 ms
        // gives 25:00:00.
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(1));
    }


    /**
     * Defers decoding until profileImageView is laid out, because decodeScaledBitmap sizes the
     * picture by the view's width. The listener removes itself on its first call, so each call of
     * this method decodes once.
     */
    private void loadProfileImage() {
        // The path comes from the profile that onCreate placed in InstanceHolder; loadProfileInfo
        // calls this only when that path is non-null.
        final Uri imageUri = Uri.fromFile(new File(InstanceHolder.getInstance().getProfile().getProfileImagePath()));

        try {
            profileImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override
                public void onGlobalLayout() {
                    profileImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    try {
                        // A failed decode is only printed, leaving the placeholder face in place.
                        profileImageView.setImageBitmap(decodeScaledBitmap(imageUri, profileImageView));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Called from onResume, so each return to this screen re-reads whatever profile InstanceHolder
     * holds and refreshes the header; nothing is shown when that profile is null.
     */
    private void loadProfileInfo() {
        SessionDraft userProfile = InstanceHolder.getInstance().getProfile();

        if (userProfile != null) {

            if (userProfile.getProfileImagePath() != null) {
                loadProfileImage();
            }

            // Shows "First Last" when both names are non-empty, otherwise whichever one is
            // present, otherwise the placeholder.
            if (userProfile.getFirstName() != null && !userProfile.getFirstName().isEmpty()
                    && userProfile.getLastName() != null && !userProfile.getLastName().isEmpty())
                profileNameTv.setText(userProfile.getFirstName() + " " + userProfile.getLastName());
            else if (userProfile.getFirstName() != null && !userProfile.getFirstName().isEmpty())
                profileNameTv.setText(userProfile.getFirstName());
            else if (userProfile.getLastName() != null && !userProfile.getLastName().isEmpty())
                profileNameTv.setText(userProfile.getLastName());
            else profileNameTv.setText(getString(R.string.name_placeholder));

            // The location is shown only when both city and state are non-empty; a city alone
            // falls back to the placeholder.
            if (userProfile.getCity() != null && !userProfile.getCity().isEmpty()
                    && userProfile.getState() != null && !userProfile.getState().isEmpty())
                profileLocationTv.setText(userProfile.getCity() + ", " + userProfile.getState());
            else profileLocationTv.setText(getString(R.string.address_placeholder));

            // The nickname is prefixed with the R.string.id label; with no nickname, the id
            // placeholder is shown.
            if (userProfile.getNickname() != null && !userProfile.getNickname().isEmpty()) {
                profileIdTv.setText(getString(R.string.id) + " " + userProfile.getNickname());

            } else profileIdTv.setText(getString(R.string.id_placeholder));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        // The profile must be in InstanceHolder before onResume calls loadProfileInfo, which reads
        // it from there.
        InstanceHolder.getInstance().setProfile(SkiDatabase.getInstance(this).getProfile());
        // initViews runs before loadPhotoGallery because the gallery uses photoGalleryRecycler,
        // which initViews binds.
        initViews();
        loadPhotoGallery();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_my_profile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The edit action opens the same profile-data screen as tapping the picture, and still
        // returns the superclass result.
        if (id == R.id.action_edit) {
            Intent myProfileDataActivity = new Intent(MyProfileActivity.this, MyProfileDataActivity.class);
            startActivity(myProfileDataActivity);
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadProfileInfo();
        // Redraws the current tab on every resume, so goals or sessions changed elsewhere are
        // shown when the user returns.
        if (selectedTab == 0) {
            selectSkiTab();
        }else if(selectedTab == 1){
            selectSnowboardTab();
        }else if(selectedTab == 2){
            selectCrossCountryTab();
        }
    }

    @Override
    public void onClick(View v) {
        // The set-goal button and the goal progress layout both open the dialog for the tab
        // currently selected.
        int id = v.getId();
        if (id == R.id.profile_image_view) {
            Intent myProfileDataActivity = new Intent(MyProfileActivity.this, MyProfileDataActivity.class);
            startActivity(myProfileDataActivity);
        } else if (id == R.id.profile_tab_view_ski_layout) {
            selectSkiTab();
        } else if (id == R.id.profile_tab_view_snowboard_layout) {
            selectSnowboardTab();
        } else if (id == R.id.profile_tab_view_crosscountry_layout) {
            selectCrossCountryTab();
        } else if (id == R.id.profile_select_goal_btn) {
            showSetGoalDialog(selectedTab);
        } else if (id == R.id.profile_goal_progress_layout) {
            showSetGoalDialog(selectedTab);
        }
    }
}
