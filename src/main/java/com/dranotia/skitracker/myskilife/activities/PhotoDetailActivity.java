/*
 * Shows one stored photo with its date, editable caption and resort, and lets the user open it
 * fullscreen, share it or delete it. onCreate reads the photo id from the intent, and a single
 * background executor then loads the record. Once the record arrives, the executor also decodes a
 * downscaled image and performs the caption, resort and delete writes, posting any results back to
 * the UI thread. The photo field stays null until the load finishes, so the actions that need it
 * return early before then. The caption is saved on every text change, and the resort label is
 * updated locally before its write is queued.
 */
package com.dranotia.skitracker.myskilife.activities;

import app.base.BaseActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.utils.BitmapLoader;
import com.dranotia.skitracker.utils.ShareImages;

import app.core.ThemeColors;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.store.Photo;
import app.store.ResortRepository;
import dialogs.AlbumPicker;
import dialogs.DialogHelper;
import app.resort.model.Resort;
import storage.SkiDatabase;

public class PhotoDetailActivity extends BaseActivity {

    /**
     * Tasks run one at a time in submission order, so caption saves land in typing order and the
     * image decode always follows the record load. onDestroy calls shutdown, which still lets
     * already queued tasks finish.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ImageView photoView;
    private TextView dateView;
    private EditText noteEdit;
    private TextView placeView;

    private SkiDatabase photoDatabase;
    private ResortRepository resortRepository;
    private ThemeColors themeHelper;
    /**
     * Null until the background load delivers a record; fullscreen, resort picking, sharing,
     * deleting and note saving all check it and do nothing before then.
     */
    private Photo photo;
    private long photoId;
    /**
     * Raised only while showPhotoInfo fills the note field, so the loaded caption is not saved
     * back as if the user had typed it.
     */
    private boolean suppressNoteWatcher;

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    private void onPhotoClick(View v) {
        openFullscreen();
    }

    private void onResortClick(View v) {
        chooseResort();
    }

    private void openFullscreen() {
        if (photo == null) return;
        startActivity(new Intent(this, PhotoFullscreenActivity.class)
                .putExtra("extra_path", photo.getPath()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_act_photo_detail);

        // The stored theme index falls back to 0 when the preference was never set, and it picks
        // the color set applied to every view below.
        int themeIndex = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("theme", 0);
        themeHelper = ThemeColors.forTheme(this, ColorTheme.fromIndex(themeIndex));

        findViewById(R.id.detailRoot).setBackgroundColor(themeHelper.backgroundColor);

        Toolbar toolbar = findViewById(R.id.detailToolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        themeHelper.applyToToolbar(toolbar);

        if (getSupportActionBar() != null) getSupportActionBar().setTitle("");

        photoView = findViewById(R.id.imgDetailPhoto);
        photoView.setOnClickListener(this::onPhotoClick);

        dateView = findViewById(R.id.txtPhotoDate);
        dateView.setTextColor(themeHelper.secondaryTextColor);
        noteEdit = findViewById(R.id.edtPhotoNote);
        noteEdit.setTextColor(themeHelper.primaryTextColor);
        noteEdit.setHintTextColor(themeHelper.secondaryTextColor);

        View sessionRow = findViewById(R.id.photoSessionRow);
        TextView sessionLabel = findViewById(R.id.txtPhotoSessionLabel);
        sessionLabel.setTextColor(themeHelper.primaryTextColor);
        placeView = findViewById(R.id.txtPhotoPlace);
        placeView.setTextColor(themeHelper.secondaryTextColor);
        sessionRow.setOnClickListener(this::onResortClick);

        // Keeps the RGB of the secondary text color and replaces its alpha with 0x33 (51 of 255,
        // about 20 percent), e.g. 0xFF888888 becomes 0x33888888.
        findViewById(R.id.photoSessionDivider).setBackgroundColor((themeHelper.secondaryTextColor & 0x00FFFFFF) | 0x33000000);

        photoDatabase = SkiDatabase.getInstance(this);
        resortRepository = ResortRepository.getInstance(this);
        // The id is -1 when the extra is absent; any negative id closes the screen before
        // listeners are attached or loading starts.
        photoId = getIntent().getLongExtra("extra_photo_id", -1L);
        if (photoId < 0) {
            finish();
            return;
        }

        setupListeners();

        loadPhotoAsync();
    }

    @Override
    protected void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.m_menu_photo_detail, menu);
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate gives this icon its own drawable state, so the tint does not spread to
                // other uses of the same drawable resource.
                icon.mutate().setColorFilter(themeHelper.tintColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            sharePhoto();
            return true;
        }
        if (id == R.id.action_delete) {
            confirmDelete();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadPhotoAsync() {
        executor.execute(this::loadPhoto);
    }

    private void loadPhoto() {
        // Runs on the executor thread; the result, possibly null, is handed to the UI thread.
        final Photo loaded = photoDatabase.getPhoto(photoId);
        runOnUiThread(() -> onPhotoLoaded(loaded));
    }

    private void onPhotoLoaded(Photo loaded) {
        // The user may have left while the query ran, and a null record, e.g. one already deleted,
        // closes the screen.
        if (isFinishing()) return;
        if (loaded == null) {
            finish();
            return;
        }
        photo = loaded;
        showPhotoInfo();
    }

    private void setupListeners() {
        // The Done action or an Enter key only drops focus from the note field; returning true
        // marks the event as handled.
        noteEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                noteEdit.clearFocus();
                return true;
            }
            return false;
        });
        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Every change queues a save of the trimmed text; because the executor is
            // single-threaded, the last queued save is the value left stored.
            @Override public void afterTextChanged(Editable s) {
                if (suppressNoteWatcher) return;
                saveNoteAsync(s.toString());
            }
        });
    }

    private void saveNoteAsync(String note) {
        // Edits made before the record has loaded are not saved.
        if (photo == null) return;
        final String trimmed = note.trim();
        executor.execute(() -> saveNote(trimmed));
    }

    private void saveNote(String text) {
        photoDatabase.updatePhotoCaption(photoId, text);
    }

    private void showPhotoInfo() {
        // Month names and their order follow the device's default locale.
        SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy, HH:mm", Locale.getDefault());
        dateView.setText(df.format(photo.getTimestamp()));

        // setText calls afterTextChanged synchronously, so raising the flag just around this call
        // is enough to skip that one save.
        suppressNoteWatcher = true;
        noteEdit.setText(photo.getCaption());
        suppressNoteWatcher = false;

        updatePlaceLabel();

        // The decode is queued only now because it needs the path from the loaded record.
        executor.execute(this::loadImage);
    }

    private void updatePlaceLabel() {
        // A missing resort id and an id the repository no longer resolves both show the "none"
        // string.
        if (photo.getResortId() == null) {
            placeView.setText(R.string.photo_place_none);
            return;
        }
        Resort resort = resortRepository.getResort(photo.getResortId());
        placeView.setText(resort != null ? resort.name : getString(R.string.photo_place_none));
    }

    private void chooseResort() {
        if (photo == null) return;
        // The picker receives the current resort id and this same executor, and it reports the
        // user's choice to onResortChosen.
        AlbumPicker.show(this, themeHelper, executor, photo.getResortId(),
                this::onResortChosen);
    }

    private void onResortChosen(Long resortId) {
        // Rebuilds the photo with every field copied except the resort id, so the label and later
        // picks use the new choice at once while the write runs in the background.
        photo = new Photo(photo.getPhotoId(), photo.getPath(), photo.getTimestamp(),
                photo.getSessionId(), resortId, photo.getLat(), photo.getLon(), photo.getCaption());
        updatePlaceLabel();
        executor.execute(() -> saveResort(resortId));
    }

    private void saveResort(Long resortId) {
        photoDatabase.updatePhotoResort(photoId, resortId);
    }

    private void sharePhoto() {
        if (photo == null) return;
        // The text is taken from the field as currently typed and trimmed, not from the stored
        // caption.
        String note = noteEdit.getText().toString().trim();
        ShareImages.shareFiles(this, Collections.singletonList(new File(photo.getPath())),
                uris -> shareImage(note, uris));
    }

    private void shareImage(String note, List<?> uris) {
        // An empty list means nothing could be prepared for sharing; otherwise only the first
        // element is sent.
        if (uris.isEmpty()) {
            Toast.makeText(this, R.string.error_sharing, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, (Parcelable) uris.get(0));
            if (note != null && !note.isEmpty()) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, note);
            }
            // Lets the app the user picks read the shared content uri.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error_sharing, Toast.LENGTH_SHORT).show();
        }
    }

    private void confirmDelete() {
        // deletePhoto runs only after the user confirms the dialog.
        DialogHelper.showConfirmation(this, themeHelper,
                R.string.delete_photo_title, getString(R.string.delete_photo_message),
                R.string.delete, this::deletePhoto);
    }

    private void deletePhoto() {
        if (photo == null) return;
        String path = photo.getPath();
        // The path is captured before finishing, and finish does not wait for the task; shutdown
        // in onDestroy still lets this queued deletion run.
        executor.execute(() -> deletePhotoFile(path));
        finish();
    }

    private void loadImage() {
        // Caps the longest side near 1200 px for the detail view; a null result leaves the image
        // view empty.
        Bitmap bitmap = decodeScaledBitmap(photo.getPath(), 1200);
        runOnUiThread(() -> showBitmap(bitmap));
    }

    private void showBitmap(Bitmap bitmap) {
        if (isFinishing() || bitmap == null) return;
        photoView.setImageBitmap(bitmap);
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, then the sample size doubles
     * until the longest side fits. For 4000x3000 with maxDim 1200, 4000 > 1200 gives 2, 2000 >
     * 1200 gives 4, and 1000 fits, so the result is about 1000x750. Dimensions of zero or less
     * leave the sample at 1.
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

    private void deletePhotoFile(String path) {
        // Removes the database row first, then the image file at the captured path.
        photoDatabase.deletePhoto(photoId);
        new File(path).delete();
    }
}
