/*
 * Feeds a RecyclerView with one flat, mutable list of history rows of four kinds (month, day,
 * session and fast ride, told apart by getElementType). Viewholder callbacks are passed on to
 * overridable hooks on the adapter. Expanding and collapsing work by splicing child rows into or
 * out of that list and then redrawing the whole list. A session row can also be shared: the row is
 * saved as a PNG on external storage and a text summary of the session is built, and both go to a
 * chooser. If storage permission is missing, it is requested and the pending session and holder
 * are kept.
 */
package com.dranotia.skitracker.adapters;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.models.AbstractHistoryElement;
import com.dranotia.skitracker.models.HistoryElementDay;
import com.dranotia.skitracker.models.SkiInfoDbModel;
import com.dranotia.skitracker.utils.UnitsFormatter;
import com.dranotia.skitracker.viewholders.DayViewHolder;
import com.dranotia.skitracker.viewholders.FastRideViewHolder;
import com.dranotia.skitracker.viewholders.HistoryElementViewHolder;
import com.dranotia.skitracker.viewholders.HistoryExpandToggleListener;
import com.dranotia.skitracker.viewholders.MonthViewHolder;
import com.dranotia.skitracker.viewholders.SessionViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;

/**
 * RecyclerView adapter for list of history elements - {@link AbstractHistoryElement}
 */

public abstract class HistoryAdapter extends RecyclerView.Adapter<HistoryElementViewHolder> implements HistoryExpandToggleListener {

    /**
     * Rows in display order. setHistory stores the caller's list object itself, so getContentList
     * returns that same list and edits made on either side are shared. setExpandedItem,
     * setCollapsedItem, getItemCount and getItemViewType treat null as an empty list.
     */
    private LinkedList<AbstractHistoryElement> contentList;
    private UnitsFormatter formatter;
    private Context context;

    /**
     * The context goes to the month and session holders and is used for strings, permission checks
     * and startActivity. When storage permission is missing, checkStoragePermission casts it to
     * MainActivity, so in that case it must be one or a ClassCastException is thrown.
     */
    public HistoryAdapter(Context context) {
        this.context = context;
        this.formatter = new UnitsFormatter(context);
    }

    public LinkedList<AbstractHistoryElement> getContentList(){
        return contentList;
    }

    public void setHistory(LinkedList<AbstractHistoryElement> contentList){
        this.contentList = contentList;
        notifyDataSetChanged();
    }

    /**
     * Inserts the child rows right after the parent. indexOf matches by equals, so the first equal
     * row is the anchor; if the element is absent, index is -1 and the subset is inserted at
     * position 0. The whole list is then redrawn.
     */
    public void setExpandedItem(AbstractHistoryElement element, LinkedList<AbstractHistoryElement> subset){
        if (contentList != null) {
            int index = contentList.indexOf(element);
            contentList.addAll(index+1,subset);
            notifyDataSetChanged();
        }
    }

    /**
     * removeAll drops every row equal to any member of removed, wherever it sits, so the parent
     * row stays unless it is in that list.
     */
    public void setCollapsedItem(AbstractHistoryElement element, LinkedList<AbstractHistoryElement> removed){
        if (contentList != null) {
            contentList.removeAll(removed);
            notifyDataSetChanged();
        }
    }

    @Override
    public HistoryElementViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        HistoryElementViewHolder viewHolder = null;
        switch (viewType){
            case 0:{ // month
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_history_month, viewGroup, false);
                viewHolder = new MonthViewHolder(view,this, formatter, context) {
                    @Override
                    public void onElementLongPress(AbstractHistoryElement element) {
                        HistoryAdapter.this.onHistoryItemLongPress(element);
                    }
                };
                break;
            }
            case 1:{ // day
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_history_day, viewGroup, false);
                viewHolder = new DayViewHolder(view,this,formatter) {
                    @Override
                    public void onElementLongPress(AbstractHistoryElement element) {
                        HistoryAdapter.this.onHistoryItemLongPress(element);
                    }
                };
                break;
            }
            case 2:{ // session
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_history_session, viewGroup, false);
                viewHolder = new SessionViewHolder(view,this,formatter, context) {

                    @Override
                    public void onElementLongPress(AbstractHistoryElement element) {
                        HistoryAdapter.this.onHistoryItemLongPress(element);
                    }

                    @Override
                    public void onSessionClick(SkiInfoDbModel skiInfo, View sessionView) {
                        HistoryAdapter.this.onSessionSelected(skiInfo, sessionView);
                    }

                    @Override
                    public void onMapClick(SkiInfoDbModel skiInfoDbModel) {
                        super.onMapClick(skiInfoDbModel);
                        HistoryAdapter.this.onMapClicked(skiInfoDbModel);
                    }

                    @Override
                    public void onShareClick(SkiInfoDbModel skiInfoDbModel) {
                        super.onShareClick(skiInfoDbModel);
                        // The holder itself is passed so that onShareClicked can snapshot its
                        // itemView and hide its buttons.
                        HistoryAdapter.this.onShareClicked(skiInfoDbModel, this);
                    }

                    @Override
                    public void onWatchAdClicked() {
                        HistoryAdapter.this.onWatchRewardedAd();
                    }
                };
                break;
            }
            case 3:{ // fast ride
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_history_fast_ride, viewGroup, false);
                viewHolder = new FastRideViewHolder(view, this, formatter) {
                    @Override
                    public void onElementLongPress(AbstractHistoryElement element) {
                        HistoryAdapter.this.onHistoryItemLongPress(element);
                    }
                };
                break;
            }
        }
        return viewHolder;
    }

    /**
     * Empty hooks that subclasses override to react to session taps, long presses on any row kind,
     * map taps and the rewarded-ad button.
     */
    public void onSessionSelected(SkiInfoDbModel skiInfo, View sessionView) {
    }

    public void onHistoryItemLongPress(AbstractHistoryElement element) {

    }

    public void onMapClicked(SkiInfoDbModel skiInfo) {

    }

    public void onWatchRewardedAd() {

    }

    @Override
    public void onBindViewHolder(HistoryElementViewHolder viewHolder, int i) {
        viewHolder.updateContent(contentList.get(i));
    }

    @Override
    public int getItemCount() {
        return contentList == null ? 0 : contentList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Gives -1 for a null or empty list or for a position at or past the end; otherwise it
        // gives the row's own type, which onCreateViewHolder must know.
        return  (contentList == null || contentList.isEmpty() || contentList.size() <= position) ? -1 :
                contentList.get(position).getElementType();
    }

    @Override
    public void onExpandChanged(AbstractHistoryElement historyElement, boolean expand) {
        // Only day rows (type 1) hold two sets of descendants, keyed 0 and 1 by expansion type.
        // This method removes rows only and inserts none.
        if (historyElement.getElementType() == 1){
            HistoryElementDay day = (HistoryElementDay)historyElement;
            LinkedList<AbstractHistoryElement> list;
            // remove the descendants of the expansion type that is not currently shown
            if (day.getExpansionType() == 1){
                list = day.getDescendants(0);
            } else {
                list = day.getDescendants(1);
            }
            // A null or empty descendant list skips both the removal and the redraw.
            if (list != null && list.size() > 0) {
                setCollapsedItem(historyElement, list);
            }
        }
    }

    /**
     * Set only in the permission-missing branch of onShareClicked and never reset in this class,
     * so they hold the last pending share.
     */
    private SkiInfoDbModel skiInfoDbModelToShare;
    private SessionViewHolder sessionViewHolderToShare;
    public SkiInfoDbModel getSkiInfoDbModelToShare(){
        return skiInfoDbModelToShare;
    }
    public SessionViewHolder getSessionViewHolderToShare(){
        return sessionViewHolderToShare;
    }

    /**
     * Writes the bitmap as a PNG, where quality 100 has no effect because PNG is lossless, into
     * the SkiTracker folder on external storage. The name is always skitracker.png, so each share
     * overwrites the one before. Returns null if any step throws.
     */
    private final File insertImage(ContentResolver cr, Bitmap source, String title, String description) {
        String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SkiTracker";
        File dir = new File(file_path);
        if(!dir.exists())
            dir.mkdirs();
        File file=null;
        try {
            file = new File(dir, "skitracker.png");
            FileOutputStream fOut = null;
            fOut = new FileOutputStream(file);
            source.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        }catch (Exception e){
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * Returns true at once if WRITE_EXTERNAL_STORAGE is granted. Otherwise it starts a request
     * with code 108 and returns false. The user's answer arrives later through the activity's
     * permission callback, not through this return value.
     */
    private boolean checkStoragePermission() {
        boolean result = true;
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            result = true;
        } else {
            ActivityCompat.requestPermissions(((MainActivity)context),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    ,108);
            result = false;
        }
        return result;
    }

    public void onShareClicked(SkiInfoDbModel skiInfoDbModel, SessionViewHolder holder) {
        // The share and map buttons are hidden so the snapshot leaves them out, and they are shown
        // again at the end. startActivity does not wait for the chooser, and the snapshot is
        // already finished by then.
        if (checkStoragePermission()) {
            holder.shareBtn.setVisibility(View.GONE);
            holder.mapBtn.setVisibility(View.GONE);
            // The bitmap takes the row's measured size, so the row must have been laid out. The
            // white fill gives the PNG a white background wherever the row is transparent.
            Bitmap bigBitmap = Bitmap.createBitmap(holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Bitmap bitmap = bigBitmap;

            Canvas bigcanvas = new Canvas(bitmap);
            bigcanvas.drawColor(Color.WHITE);
            Paint paint = new Paint();
            // The drawing cache is built only for this copy, then switched off and destroyed so
            // the row doesn't keep the cached bitmap.
            holder.itemView.setDrawingCacheEnabled(true);
            holder.itemView.buildDrawingCache();
            bigcanvas.drawBitmap(holder.itemView.getDrawingCache(), 0, 0, paint);
            holder.itemView.setDrawingCacheEnabled(false);
            holder.itemView.destroyDrawingCache();

            UnitsFormatter formatter = new UnitsFormatter(context);
            String shareMsg = context.getString(R.string.my_data_from_app) + ", " + skiInfoDbModel.getSessionName();
            shareMsg += "\n\n";
            shareMsg += String.format("%s %s", context.getString(R.string.max_speed_share), formatter.getFormattedSpeed(skiInfoDbModel.getMaxSpeed()));
            shareMsg += "\n\n";
            // Times are in milliseconds and are shown as h:mm:ss. For example, 3,725,000 ms gives
            // 3725 s: 3725/3600 = 1 hour, (3725%3600)/60 = 2 minutes, 3725%60 = 5 seconds, so the
            // result is 1:02:05. Hours are not padded.
            long secSki = skiInfoDbModel.getSkiTime() / 1000;
            String skiTime = String.format("%d:%02d:%02d", secSki /3600, (secSki%3600)/60, (secSki%60));
            shareMsg += String.format("%s %s \n%s %s", context.getString(R.string.ski_distance_share), formatter.getFormattedDistance(skiInfoDbModel.getSkiDistance()), context.getString(R.string.ski_time_share), skiTime);
            shareMsg += "\n\n";
            long secAscent = skiInfoDbModel.getAscentTime() / 1000;
            String ascentTime = String.format("%d:%02d:%02d", secAscent /3600, (secAscent%3600)/60, (secAscent%60));
            shareMsg += String.format("%s %s \n%s %s", context.getString(R.string.ascent_distance_share), formatter.getFormattedDistance(skiInfoDbModel.getAscentDistance()), context.getString(R.string.ascent_time_share), ascentTime);
            shareMsg += "\n\n";
            long secTotal = skiInfoDbModel.getActivityTime() / 1000;
            String totalTime = String.format("%d:%02d:%02d", secTotal /3600, (secTotal%3600)/60, (secTotal%60));
            long secRest = skiInfoDbModel.getRestTime() / 1000;
            String restTime = String.format("%d:%02d:%02d", secRest /3600, (secRest%3600)/60, (secRest%60));
            shareMsg += String.format("%s %s \n%s %s", context.getString(R.string.total_distance_share), formatter.getFormattedDistance(skiInfoDbModel.getTotalDistance()), context.getString(R.string.total_time_share), totalTime + " " + "\n" + context.getString(R.string.including_rest) + " " + restTime);
            shareMsg += "\n\n";
            shareMsg += String.format("%s %s \n%s %s", context.getString(R.string.max_altitude_share), formatter.getFormattedAltitude(skiInfoDbModel.getMaxAltitude()), context.getString(R.string.min_altitude_share), formatter.getFormattedAltitude(skiInfoDbModel.getMinAltitude()));
            // If the write failed the file is null, so no URI is made and the share carries only
            // the text and subject.
            File pathOfBmp = insertImage(context.getContentResolver(), bigBitmap, "share_img", null);
            Uri uri = null;
            if (pathOfBmp != null) {
                // The authority must match a FileProvider declared for the app, or getUriForFile
                // throws IllegalArgumentException.
                uri = FileProvider.getUriForFile(context, "com.dranotia.skitracker.skiprovider", pathOfBmp);
            }

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/html");
            if (uri != null) {
                share.putExtra(Intent.EXTRA_STREAM, uri);
            }
            // Lets the receiving app read and write the content URI attached as the stream.
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_SUBJECT, skiInfoDbModel.getSessionName() + " - EXA " + context.getString(R.string.app_name));
            share.putExtra(Intent.EXTRA_TEXT, shareMsg);
            context.startActivity(Intent.createChooser(share, context.getString(R.string.how_to_share)));
            holder.shareBtn.setVisibility(View.VISIBLE);
            holder.mapBtn.setVisibility(View.VISIBLE);
        } else {
            // remembered so sharing can be resumed once the permission is granted
            skiInfoDbModelToShare = skiInfoDbModel;
            sessionViewHolderToShare = holder;
        }
    }
}
