/*
 * Drives the recorded-session list. A raw LinkedList of ListItems supplies the rows,
 * getItemViewType reads each item's view type, onCreateViewHolder builds a matching holder
 * subclass, and bindItem hands the item to it. Holders report clicks back through the
 * SessionListCallbacks methods and through the abstract onItemClicked and onSessionMenuClicked
 * hooks that subclasses supply. selectSession stores the chosen session and holder and opens the
 * share screen when storage permission is already available; a later export error shares a
 * snapshot of that stored holder together with the exported file. Day rows collapse by removing
 * their child items from the same list, and insertItemsAfter splices items in after an anchor.
 */
package app.session.ui;

import com.dranotia.skitracker.R;
import B1.ActionViewHolder;
import B1.BaseViewHolder;
import B1.HeaderViewHolder;
import B1.ItemViewHolder;
import B1.SessionListCallbacks;
import B1.SessionViewHolder;
import B1.SummaryViewHolder;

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
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.session.DateEntry;
import app.session.ListItem;
import app.session.SkiSession;

import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.activities.ShareActivity;
import com.dranotia.skitracker.utils.GpxExporter;
import com.dranotia.skitracker.utils.UnitFormatter;

import app.subscription.FeatureFlags;
import map.HistoryFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * RecyclerView adapter that shows the recorded session list.
 *
 * The adapter delegates actual binding to ViewHolder implementations and uses
 * the attached LinkedList of ListItems (`items`) as the data source. Methods:
 * - bindItem(...) : binds the ViewHolder with its item, skipping the header
 * - onCreateViewHolder(...) : creates the ViewHolder for the view type
 * - setItems / removeItems / insertItemsAfter : mutate the list and refresh the adapter
 *
 * Additional responsibilities:
 * - share a session as image and text
 * - handle storage permission for sharing images
 * - build share text from session statistics
 */
public abstract class SessionListAdapter extends RecyclerView.Adapter<BaseViewHolder> implements SessionListCallbacks, GpxExporter.ExportListener {

    /**
     * List of data elements. Elements should be ListItems, only!
     */
    private LinkedList items;
    /**
     * Used for strings, permission checks and starting activities; the permission request path
     * casts it to MainActivity, so that path needs an activity context.
     */
    private Context context;
    /**
     * Set by selectSession and read again by onExportError, so the export flow relies on a
     * selection made beforehand.
     */
    private SkiSession selectedSession;
    private SessionViewHolder selectedHolder;
    private String pendingShareText;

    /**
     * May be null; each use is guarded.
     */
    private HistoryFragment host;
    /**
     * Set from shouldShowHeader, which returns false, so in this class the header row never
     * appears and the offset stays 0.
     */
    private boolean hasHeader;
    private UnitFormatter formatter;

    public SessionListAdapter(Context context, HistoryFragment host) {
        super();
        this.context = context;
        this.host = host;
        this.formatter = new UnitFormatter(context);
        this.hasHeader = shouldShowHeader();
    }

    @Override
    public int getItemCount() {
        // When a header is shown, it sits in front of the items and adds one to the count.
        return (items == null ? 0 : items.size()) + headerOffset();
    }

    private int headerOffset() {
        return hasHeader ? 1 : 0;
    }

    private boolean shouldShowHeader() {
        return false;
    }

    /**
     * Notifies only when the header state actually flips, because adding or removing a leading row
     * shifts every position.
     */
    public void refreshHeader() {
        boolean newState = shouldShowHeader();
        if (newState != hasHeader) {
            hasHeader = newState;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 100 is the header row
        if (hasHeader && position == 0) return 100;
        // Item positions are adapter positions minus the header offset. An index past the end, or
        // an empty or null list, yields -1, a type that onCreateViewHolder has no case for.
        int idx = position - headerOffset();
        return items != null && !items.isEmpty() && items.size() > idx ? ((ListItem) items.get(idx)).getViewType() : -1;
    }

    /**
     * Called by RecyclerView to bind data to the ViewHolder.
     *
     * @param vh       BaseViewHolder to bind
     * @param position Item/element position in the data source
     */
    public void bindItem(BaseViewHolder vh, int position) {
        // Header holders take no data. Every other holder is bound to the item shifted by the
        // header offset, so with a header, adapter position 3 reads items index 2.
        if (vh instanceof HeaderViewHolder) {
            return;
        }
        vh.bind((ListItem) items.get(position - headerOffset()));
    }

    /**
     * Called by RecyclerView to create the ViewHolder; a new View is layouted based on
     * the view_type layout corresponding to the data element
     *
     * @param parent   ViewGroup
     * @param viewType Data element layout type
     * @return Newly created ViewHolder
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types map to layouts as follows: 0 month summary, 1 day, 2 session, 3 fast ride and
        // 100 header. Each anonymous subclass forwards onItemSelected to the abstract
        // onItemClicked.
        switch (viewType) {

            case 1:
                View dayView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.session_list_day, parent, false);
                return new ItemViewHolder(dayView, this, formatter) {

                    @Override
                    public void onItemSelected(ListItem item) {
                        onItemClicked(item);
                    }
                };

            case 2:
                View sessionView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.session_list_session, parent, false);
                return new SessionViewHolder(sessionView, this, formatter, context) {

                    @Override
                    public void onItemSelected(ListItem item) {
                        onItemClicked(item);
                    }

                    /**
                     * @param session SkiSession
                     */
                    @Override
                    public void openCutSession(SkiSession session) {
                        // Marks the host for a refresh before the cut screen opens.
                        if (host != null) host.setRefreshRequested(true);
                        super.openCutSession(session);
                    }


                    @Override
                    public void onShareClick(SkiSession session) {
                        // Runs the holder's own share handling first, then the onSessionUpdated
                        // hook, which is empty here and can be overridden by subclasses.
                        super.onShareClick(session);
                        onSessionUpdated(session);
                    }

                    @Override
                    public void onItemClick(SkiSession session, View view) {
                        // Row clicks go to the abstract menu hook together with the clicked view.
                        onSessionMenuClicked(session, view);
                    }

                    @Override
                    public void onEditClick(SkiSession session) {
                        super.onEditClick(session);
                        // After the holder's own edit handling, the session and this holder become
                        // the stored selection, which may open the share screen right away.
                        selectSession(session, this);
                    }


                    @Override
                    public void onWarningClick(SkiSession session) {
                        // Runs the holder's warning handling, then the onSessionAction hook, which
                        // is empty here.
                        super.onWarningClick(session);
                        onSessionAction(session);
                    }

                    @Override
                    public void onDetailsClick() {
                        onFreeVideoClick();
                    }
                };

            case 0:
                View monthView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.session_list_month, parent, false);
                return new SummaryViewHolder(monthView, this, formatter, context) {

                    @Override
                    public void onItemSelected(ListItem item) {
                        onItemClicked(item);
                    }

                };

            case 3:
                View fastRideView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.session_list_fast_ride, parent, false);
                return new ActionViewHolder(fastRideView, this, formatter) {

                    @Override
                    public void onItemSelected(ListItem item) {
                        onItemClicked(item);
                    }
                };

            case 100:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.session_list_header, parent, false);
                return new HeaderViewHolder(headerView, this) {
                    @Override
                    public void onHeaderClick() {
                        // Uses the host's activity when one is attached and falls back to the
                        // adapter's context otherwise.
                        if (host != null && host.getActivity() != null) {
                            FeatureFlags.openFromActivity(host.getActivity());
                        } else {
                            FeatureFlags.openFromContext(context);
                        }
                    }
                };

        }
        // Unknown view types, including the -1 from getItemViewType, return null.
        return null;
    }

    public SessionViewHolder getSelectedHolder() {
        return selectedHolder;
    }

    public SkiSession getSelectedSession() {
        return selectedSession;
    }

    /**
     * Select a session for sharing and ensure storage permission is available.
     *
     * @param session SkiSession selected
     * @param holder  SessionViewHolder related to view
     */
    public void selectSession(SkiSession session, SessionViewHolder holder) {
        // Both branches store the selection and clear any pending text; the share screen opens
        // only when permission is already available. After a permission request, the selection
        // stays stored but nothing is shared here.
        if (checkOrRequestStoragePermission()) {
            selectedSession = session;
            selectedHolder = holder;
            pendingShareText = null;
            shareSessionText(session, holder);
        } else {
            selectedSession = session;
            selectedHolder = holder;
            pendingShareText = null;
        }
    }

    private boolean checkOrRequestStoragePermission() {
        // Only API 28 and lower need the write permission; newer versions report true without
        // checking.
        if (Build.VERSION.SDK_INT <= 28) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                MainActivity activity = (MainActivity) context;
                // Requests with code 108 and returns false, so the result arrives at the activity
                // and the caller does not share in the meantime.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        108);
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Share a snapshot of the holder's view, plus an optional export file, through a chooser.
     * The file URI exposure check is disabled via reflection first.
     */
    public void shareImage(SkiSession session, SessionViewHolder holder, File exportFile) {
        Uri imageUri = null;
        try {
            // Looks up StrictMode's disableDeathOnFileUriExposure by reflection and invokes it
            // statically. If the method is absent or the call fails, the stack trace is printed
            // and sharing continues.
            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
            m.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The snapshot uses the view's measured size, so the holder must have been laid out; a
        // zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(holder.itemView.getMeasuredWidth(),
                holder.itemView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Fills with white first so that transparent parts of the row come out white in the saved
        // PNG.
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        // The drawing cache supplies a bitmap of the row, which is copied onto the canvas and then
        // released.
        holder.itemView.setDrawingCacheEnabled(true);
        holder.itemView.buildDrawingCache();
        canvas.drawBitmap(holder.itemView.getDrawingCache(), 0f, 0f, paint);
        holder.itemView.setDrawingCacheEnabled(false);
        holder.itemView.destroyDrawingCache();

        String shareText = buildShareText(session);


        ContentResolver contentResolver = context.getContentResolver();
        // A null file from a failed save leaves imageUri null, and the image is then left out of
        // the stream list.
        File file = saveBitmapToFile(contentResolver, bitmap, "share_img", null);
        if (file != null) {
            imageUri = FileProvider.getUriForFile(context, "com.dranotia.skitracker.skiprovider", file);
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
        send.setType("*/*");
        send.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        if (imageUri != null) {

            // With an image, the export file is placed ahead of it only when non-empty. Without an
            // image, the export file is attached whatever its length. With neither, no stream
            // extra is set.
            if (exportFile != null && exportFile.length() > 0) {
                ArrayList<Uri> files = new ArrayList<>();

                Uri uri = FileProvider.getUriForFile(context, "com.dranotia.skitracker.skiprovider", exportFile);

                files.add(uri);
                files.add(imageUri);

                send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            } else {
                ArrayList<Uri> files = new ArrayList<>();
                files.add(imageUri);
                send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            }
        } else {
            if (exportFile != null) {
                Uri exportUri = FileProvider.getUriForFile(context, "com.dranotia.skitracker.skiprovider", exportFile);
                ArrayList<Uri> files = new ArrayList<>();
                files.add(exportUri);
                send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            }
        }
        // Grants receivers access to the content URIs; setFlags replaces any flags set earlier.
        send.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        send.putExtra(Intent.EXTRA_SUBJECT, session.getSessionName() + " - EXA " + context.getString(R.string.app_name));
        send.putExtra(Intent.EXTRA_TEXT, shareText);
        // The share text goes into EXTRA_TEXT next to the streams, and the chooser lets the user
        // pick the target app.
        context.startActivity(Intent.createChooser(send, context.getString(R.string.share_via)));
        // Sets both buttons back to visible after the chooser is launched.
        holder.editButton.setVisibility(View.VISIBLE);
        holder.shareButton.setVisibility(View.VISIBLE);
    }

    /**
     * Open the share screen and pass share text and session id.
     */
    public void shareSessionText(SkiSession session, SessionViewHolder holder) {
        // Starts ShareActivity from the holder's own context, passing the session id and the same
        // text that buildShareText produces.
        Intent intent = new Intent(holder.itemView.getContext(), ShareActivity.class);
        intent.putExtra("sessionId", session.getSessionId());
        intent.putExtra("shareMsg", buildShareText(session));
        holder.itemView.getContext().startActivity(intent);
    }

    /**
     * Build human-readable share text for session statistics.
     */
    private String buildShareText(SkiSession session) {

        UnitFormatter formatter = new UnitFormatter(context);
        // Builds the message as sections separated by blank lines: max speed, ski distance and
        // time, ascent distance and time, total distance with total and rest time, max and min
        // altitude, then vertical down, up and total.
        String shareMsg = context.getString(R.string.share_my_ski_session) + ", " + session.getSessionName();

        shareMsg += "\n\n";
        shareMsg += String.format("%s %s", context.getString(R.string.share_max_speed), formatter.formatSpeed(session.getMaxSpeed()));

        shareMsg += "\n\n";
        // Durations arrive in milliseconds and are shown as h:mm:ss; for example 5025000 ms is
        // 5025 s, giving 1:23:45. These formats pass no explicit locale, so the default locale
        // applies.
        long skiTime = session.getSkiTime() / 1000;
        String ts = String.format("%d:%02d:%02d",
                skiTime / 3600, (skiTime % 3600) / 60, (skiTime % 60));

        shareMsg += String.format("%s %s \n%s %s", context.getString(R.string.share_ski_distance), formatter.formatLongDistance(session.getSkiDistance()),
                context.getString(R.string.share_ski_time), ts);

        shareMsg += "\n\n";
        long ascTime = session.getAscentTime() / 1000;
        String ascString = String.format("%d:%02d:%02d",
                ascTime / 3600, (ascTime % 3600) / 60, (ascTime % 60));

        shareMsg += String.format("%s %s \n%s %s", context.getString(R.string.share_ascent_distance), formatter.formatLongDistance(session.getAscentDistance()),
                context.getString(R.string.share_ascent_time), ascString);

        shareMsg += "\n\n";
        long ttlTime = session.getActivityTime() / 1000;
        String totalTime = String.format("%d:%02d:%02d",
                ttlTime / 3600, (ttlTime % 3600) / 60, (ttlTime % 60));
        long stpTime = session.getRestTime() / 1000;
        String stoppedTime = String.format("%d:%02d:%02d",
                stpTime / 3600, (stpTime % 3600) / 60, (stpTime % 60));

        shareMsg += String.format("%s %s \n%s %s", context.getString(R.string.share_total_distance), formatter.formatLongDistance(session.getTotalDistance()),
                context.getString(R.string.share_total_time), totalTime + " \n" + context.getString(R.string.share_rest_time) + " " + stoppedTime);

        shareMsg += "\n\n";
        // Altitudes and vertical values use formatDistance, while route distances use
        // formatLongDistance.
        shareMsg += String.format("%s %s \n%s %s", context.getString(R.string.share_max_altitude), formatter.formatDistance(session.getMaxAltitude()),
                context.getString(R.string.share_min_altitude), formatter.formatDistance(session.getMinAltitude()));


        shareMsg += "\n\n";
        shareMsg += String.format("%s \n%s %s \n%s %s \n%s %s", context.getString(R.string.share_vertical),
                context.getString(R.string.share_vertical_down), formatter.formatDistance(session.getVerticalDownhill()),
                context.getString(R.string.share_vertical_up), formatter.formatDistance(session.getVerticalUphill()),
                context.getString(R.string.share_vertical_total), formatter.formatDistance(session.getVerticalTotal()));

        return shareMsg;
    }

    /**
     * Update items data source and notify adapter.
     */
    public void setItems(LinkedList items) {
        // Keeps a reference to the caller's list, so later calls to removeItems and
        // insertItemsAfter change that same list.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Implemented by subclasses; receives selections from day, month, fast ride and session rows.
     */
    public abstract void onItemClicked(ListItem item);

    public abstract void onSessionMenuClicked(SkiSession session, View view);

    private final File saveBitmapToFile(final ContentResolver contentResolver,
                                        final Bitmap bitmap, final String title, final String description) {

        // Writes into a SkiTracker folder at the external storage root, creating it if missing;
        // every call writes skitracker.png there, replacing the previous image.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SkiTracker";
        File outputDir = new File(filePath);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        // Save the image
        try {
            File imageFile = new File(outputDir, "skitracker.png");
            FileOutputStream fos = new FileOutputStream(imageFile);
            // The PNG format ignores the quality value. Flush and close run only when compressing
            // succeeds, and any exception makes the method return null.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return imageFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onItemCollapsed(ListItem item, boolean showsFastRides) {
        // Handles only day entries (view type 1). When their display mode is 1, child list 0 is
        // removed, otherwise child list 1; a null or empty child list removes nothing.
        if (item.getViewType() == 1) {
            DateEntry dateEntry = (DateEntry) item;
            boolean fastRidesOn = dateEntry.getDisplayMode() == 1;
            // get the contents depending on the setting
            LinkedList previousChildren = fastRidesOn ? dateEntry.getChildItems(0) : dateEntry.getChildItems(1);
            if (previousChildren != null && previousChildren.size() > 0) {
                removeItems(item, previousChildren);
            }
        }
    }

    @Override
    public void onExportSuccess(int responseCode, String gpx) {
    }

    @Override
    public void onExportError(int responseCode, File file) {
        // An export error still leads to sharing: a snapshot of the stored selection goes out
        // together with the file the exporter reports, so a session must have been selected first.
        shareImage(selectedSession, selectedHolder, file);
    }

    public void onSessionAction(SkiSession session) {
    }

    public void onSessionUpdated(SkiSession session) {
    }

    /**
     * Remove the given items and notify adapter.
     */
    public void removeItems(ListItem anchor, LinkedList itemsToRemove) {
        if (items != null) {
            // removeAll drops every element equal to one in the given list, wherever it sits, and
            // then all rows are refreshed.
            items.removeAll(itemsToRemove);
            notifyDataSetChanged();
        }
    }

    /**
     * Insert items after a given anchor and notify adapter.
     */
    public void insertItemsAfter(ListItem anchor, LinkedList itemsToInsert) {
        if (items != null) {
            // Inserts right after the anchor; for example, an anchor at index 4 puts the new items
            // at index 5 onward. An anchor not in the list gives index -1, so the items go to the
            // front.
            int index = items.indexOf(anchor);
            items.addAll(index + 1, itemsToInsert);
            notifyDataSetChanged();
        }
    }

    /**
     * Bind holder position is calculated based on the Data list
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Delegates to bindItem, which applies the header offset.
        bindItem(holder, position);
    }
}
