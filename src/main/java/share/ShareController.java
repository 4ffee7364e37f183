package share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dranotia.skitracker.R;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.session.RoutePoint;
import app.session.SkiSession;
import storage.SkiDatabase;

/**
 * Presenter of the share screen: loads the session and its track, starts the map once the image may be
 * written, and tells when the picture can be taken.
 */
public class ShareController {

    /** The share screen as the presenter drives it. */
    public interface ShareView {
        void initMap();

        void showSensorValues(SkiSession session);

        void onDataCleared();

        void onPointsLoaded(List<RoutePoint> points);

        void onTrackUpdated();

        void onLoadStarted();

        void closeScreen();

        void showDialog(AlertDialog dialog);

        void showLoading();

        void hideLoading();

        Context getContext();

        void requestStoragePermission();

        Activity getActivity();
    }

    private final ShareView view;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean pointsLoaded;
    private boolean styleLoaded;

    public ShareController(ShareView view) {
        this.view = view;
    }

    /** Opens the map, after the storage permission the picture needs on Android 8 and older. */
    public void start() {
        if (Build.VERSION.SDK_INT < 28 && ContextCompat.checkSelfPermission(view.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            view.requestStoragePermission();
        } else {
            view.initMap();
        }
    }

    public void loadSession(final long sessionId) {
        final Context context = view.getContext().getApplicationContext();
        executor.execute(() -> {
            final SkiSession session = SkiDatabase.getInstance(context).loadSkiSession(sessionId);
            mainHandler.post(() -> {
                if (session == null) {
                    view.closeScreen();
                } else {
                    view.showSensorValues(session);
                }
            });
        });
    }

    public void loadRoutePoints(final long sessionId) {
        final Context context = view.getContext().getApplicationContext();
        pointsLoaded = false;
        view.onDataCleared();
        view.onLoadStarted();
        view.showLoading();
        executor.execute(() -> {
            final List<RoutePoint> points = SkiDatabase.getInstance(context).getRoutesForSessionAsc(sessionId);
            mainHandler.post(() -> {
                pointsLoaded = true;
                view.onPointsLoaded(points);
                if (styleLoaded) view.hideLoading();
            });
        });
    }

    /** The share screen starts no other screen for a result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The picture can be taken once the map shows its style and the track is loaded. */
    public boolean canShare() {
        return styleLoaded && pointsLoaded;
    }

    public void onMapInitialized() {
        styleLoaded = false;
    }

    public void onStyleLoaded() {
        styleLoaded = true;
        if (pointsLoaded) {
            view.onTrackUpdated();
            view.hideLoading();
        }
    }

    public LatLngBounds getBounds(List<LatLng> points) {
        return new LatLngBounds.Builder().includes(points).build();
    }

    /** Draws the overlay view (the data fields over the map) into a picture of its size. */
    public Bitmap captureBitmap(View captureView) {
        if (captureView == null || captureView.getWidth() == 0 || captureView.getHeight() == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(captureView.getWidth(), captureView.getHeight(), Bitmap.Config.ARGB_8888);
        captureView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Without the storage permission no picture can be written: the screen closes after saying so. */
    public void onPermissionDenied() {
        AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                .setMessage(R.string.share_storage_permission_denied)
                .setPositiveButton(android.R.string.ok, (d, which) -> view.closeScreen())
                .setCancelable(false)
                .create();
        view.showDialog(dialog);
    }
}
