/*
 * Shows the image whose path arrives in the intent, downscaled on a background thread and placed
 * in a zoomable view over black system bars. The screen opens with the system bars and the back
 * button hidden, and each tap flips both between shown and hidden. A missing path or an image that
 * cannot be decoded closes the activity.
 */
package com.dranotia.skitracker.myskilife.activities;

import app.base.BaseActivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.utils.BitmapLoader;
import com.dranotia.skitracker.utils.StatusBarHelper;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fullscreen zoomable view of a single saved photo. Tapping the image or the
 * area around it toggles the system bars and the back button.
 */
public class PhotoFullscreenActivity extends BaseActivity {

    /**
     * A single worker thread used only for the image decode; onDestroy shuts it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private WindowInsetsControllerCompat insetsController;
    /**
     * Starts true, but onCreate hides the controls at once, so the screen opens with them hidden;
     * each tap then inverts this flag.
     */
    private boolean controlsVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_act_photo_fullscreen);

        insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // behavior 2: hidden system bars show transiently on swipe
        insetsController.setSystemBarsBehavior(2);
        StatusBarHelper.setLightStatusBar(getWindow(), false);
        StatusBarHelper.setLightNavigationBar(getWindow(), false);

        // Needs insetsController and the content view, both set just above, since it uses the
        // controller and looks up the back button.
        setControlsVisible(false);

        PhotoView photoView = findViewById(R.id.imgFullPhoto);
        photoView.setOnPhotoTapListener(this::onPhotoTap);
        photoView.setOnOutsidePhotoTapListener(this::onOutsidePhotoTap);

        findViewById(R.id.btnFullBack).setOnClickListener(this::onBackClick);

        // A missing path closes the activity; the listeners are already attached, but no load
        // starts.
        String path = getIntent().getStringExtra("extra_path");
        if (path == null) {
            finish();
            return;
        }

        loadImageAsync(path, photoView);
    }

    @Override
    protected void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void applyTheme(ColorTheme theme) {
        // Ignores the passed theme, so the status and navigation bars are always black behind the
        // photo.
        int black = ContextCompat.getColor(this, R.color.m_black);
        StatusBarHelper.setFullscreenColor(this, black);
        applyNavigationBarColor(this, black);
    }

    private void onPhotoTap(ImageView v, float x, float y) {
        toggleControls();
    }

    private void onOutsidePhotoTap(ImageView v) {
        toggleControls();
    }

    private void toggleControls() {
        setControlsVisible(!controlsVisible);
    }

    private void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        if (visible) {
            insetsController.show(WindowInsetsCompat.Type.systemBars());
        } else {
            insetsController.hide(WindowInsetsCompat.Type.systemBars());
        }
        findViewById(R.id.btnFullBack).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void loadImageAsync(String path, PhotoView photoView) {
        ProgressBar progress = findViewById(R.id.fullProgress);
        executor.execute(() -> loadBitmap(path, progress, photoView));
    }

    private void loadBitmap(String path, ProgressBar progress, PhotoView photoView) {
        // Uses a larger cap than the detail screen so zooming keeps more detail; a 4000 px side
        // gives a sample of 2, or about 2000 px.
        Bitmap bitmap = decodeScaledBitmap(path, 2200);
        runOnUiThread(() -> showBitmap(progress, bitmap, photoView));
    }

    private void showBitmap(ProgressBar progress, Bitmap bitmap, PhotoView photoView) {
        // Hides the spinner in either case; a null bitmap, from a file that could not be decoded,
        // shows an error and closes the screen.
        if (isFinishing()) return;
        progress.setVisibility(View.GONE);
        if (bitmap == null) {
            Toast.makeText(this, R.string.error_image, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        photoView.setImageBitmap(bitmap);
    }

    /**
     * Halves the resolution by powers of two until the longest side divided by the sample is at
     * most maxDim, then decodes with that sample.
     */
    private Bitmap decodeScaledBitmap(String path, int maxDim) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);

        int sample = 1;
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        while (longest / sample > maxDim) {
            sample *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapLoader.decodeFile(path, options);
    }
}
