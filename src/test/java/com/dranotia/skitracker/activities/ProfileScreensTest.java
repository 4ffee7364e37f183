package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.session.SessionDraft;
import app.session.SkiSession;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.Gender;
import com.dranotia.skitracker.utils.InstanceHolder;
import de.hdodenhof.circleimageview.CircleImageView;
import storage.SkiDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    /** The gallery app's MediaStore: answers the picked image's file path. */
    public static class PickedImages extends ContentProvider {
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private SkiDatabase database;

    @Before
    public void setUp() throws Exception {
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        InstanceHolder.getInstance().setProfile(null);
        database = SkiDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    private static SkiSession session(long start, int type, float distance, long time, float maxSpeed) {
        return new SkiSession(start, "s", "", type, maxSpeed, 5f, distance, 0f, distance, time, time, 0L, 0L,
                1500f, 1000f, 3, 2, 0, 0f, 0f, 0f, 0, 0L);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 5000);
        idle();
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Waits for the screen's background loading task to hand its result to the main thread. */
    private static void awaitLoaded(MyProfileActivity activity) throws InterruptedException {
        View loader = activity.findViewById(R.id.my_profile_loader);
        for (int i = 0; i < 200 && loader.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.GONE, loader.getVisibility());
    }

    @Test
    public void profileScreenShowsStoredProfileAndTotalsPerActivity() throws Exception {
        SessionDraft profile = new SessionDraft(null, "skier42", "a@b.c", "Anna", "Nowak", "Zakopane", "Tatra",
                Gender.WOMAN, null, 170f, 60f);
        database.saveProfile(profile);
        long now = System.currentTimeMillis();
        database.insertSkiSession(session(now, 0, 12000f, 3600000L, 20f));
        database.insertSkiSession(session(now - 1000, 0, 8000f, 1800000L, 25f));
        database.insertSkiSession(session(now - 2000, 1, 5000f, 600000L, 15f));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("ski_goal", 40).commit();

        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        awaitLoaded(activity);
        layout(activity);

        assertEquals("Anna Nowak", ((TextView) activity.findViewById(R.id.profile_name_tv)).getText().toString());
        assertEquals("Zakopane, Tatra", ((TextView) activity.findViewById(R.id.profile_location_tv)).getText().toString());
        assertEquals(activity.getString(R.string.id) + " skier42", ((TextView) activity.findViewById(R.id.profile_id_tv)).getText().toString());

        // ski tab: two ski sessions this week, their time, summed distance and the top speed
        List<String> shown = new ArrayList<>();
        texts(activity.findViewById(R.id.my_profile_recycler_view), shown);
        assertTrue(shown.toString(), shown.contains("2"));
        assertTrue(shown.toString(), shown.contains("01:30:00"));
        assertTrue(shown.toString(), shown.contains("20.0 km"));
        // the yearly ski goal of 40 km, half done
        assertEquals("50% " + activity.getString(R.string.completed),
                ((TextView) activity.findViewById(R.id.profile_goal_percentage_tv)).getText().toString());
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.my_profile_all_time_title)));

        // snowboard tab: only the snowboard session
        activity.findViewById(R.id.profile_tab_view_snowboard_layout).performClick();
        layout(activity);
        shown.clear();
        texts(activity.findViewById(R.id.my_profile_recycler_view), shown);
        assertTrue(shown.toString(), shown.contains("1"));
        assertTrue(shown.toString(), shown.contains("00:10:00"));
        assertTrue(shown.toString(), !shown.contains("2"));

        // cross-country tab: no sessions, so nothing of its 40 km goal done
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("crosscountry_goal", 40).commit();
        activity.findViewById(R.id.profile_tab_view_ski_layout).performClick();
        activity.findViewById(R.id.profile_tab_view_crosscountry_layout).performClick();
        assertEquals("0% " + activity.getString(R.string.completed),
                ((TextView) activity.findViewById(R.id.profile_goal_percentage_tv)).getText().toString());
    }

    @Test
    public void editorSavesProfileAndProfileScreenShowsIt() throws Exception {
        // a picked gallery image
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PickedImages.path = image.getAbsolutePath();
        Robolectric.setupContentProvider(PickedImages.class, "media");

        ActivityController<MyProfileDataActivity> editor = Robolectric.buildActivity(MyProfileDataActivity.class).setup();
        MyProfileDataActivity edit = editor.get();
        ((EditText) edit.findViewById(R.id.profile_edit_first_name_et)).setText("Jan");
        ((EditText) edit.findViewById(R.id.profile_edit_last_name_et)).setText("Kowalski");
        ((EditText) edit.findViewById(R.id.profile_edit_city_et)).setText("Szczyrk");
        ((EditText) edit.findViewById(R.id.profile_edit_state_et)).setText("Beskidy");
        edit.findViewById(R.id.profile_edit_man_btn).performClick();

        // weight 82.5 kg and height 1 m 84 cm through their pickers
        edit.findViewById(R.id.profile_edit_weight_et).performClick();
        AlertDialog weightDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) weightDialog.findViewById(R.id.dialog_weight_picker_first_picker)).setValue(82);
        ((NumberPicker) weightDialog.findViewById(R.id.dialog_weight_picker_second_picker)).setValue(5);
        weightDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        edit.findViewById(R.id.profile_edit_height_et).performClick();
        AlertDialog heightDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) heightDialog.findViewById(R.id.dialog_height_picker_first_picker)).setValue(1);
        ((NumberPicker) heightDialog.findViewById(R.id.dialog_height_picker_second_picker)).setValue(84);
        heightDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // avatar from the gallery pick
        edit.findViewById(R.id.profile_edit_image_view).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        editor.pause().stop().destroy();
        for (int i = 0; i < 200 && database.getProfile().getFirstName() == null; i++) Thread.sleep(10);

        SessionDraft stored = database.getProfile();
        assertEquals("Jan", stored.getFirstName());
        assertEquals("Kowalski", stored.getLastName());
        assertEquals(Gender.MAN, stored.getGender());
        assertEquals(image.getAbsolutePath(), stored.getProfileImagePath());

        // the editor opened again reads weight and height back
        MyProfileDataActivity again = Robolectric.buildActivity(MyProfileDataActivity.class).setup().get();
        assertEquals(String.format("%.1f %s", 82.5f, again.getString(R.string.kg)),
                ((EditText) again.findViewById(R.id.profile_edit_weight_et)).getText().toString());
        assertEquals("1" + again.getString(R.string.m) + " 84" + again.getString(R.string.cm),
                ((EditText) again.findViewById(R.id.profile_edit_height_et)).getText().toString());

        // the profile screen: name, place, avatar and a yearly ski goal of 100 km
        InstanceHolder.getInstance().setProfile(null);
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        awaitLoaded(profile);
        layout(profile);
        assertEquals("Jan Kowalski", ((TextView) profile.findViewById(R.id.profile_name_tv)).getText().toString());
        assertEquals("Szczyrk, Beskidy", ((TextView) profile.findViewById(R.id.profile_location_tv)).getText().toString());
        CircleImageView avatar = profile.findViewById(R.id.profile_image_view);
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

        database.insertSkiSession(session(System.currentTimeMillis(), 0, 25000f, 3600000L, 20f));
        profile.findViewById(R.id.profile_select_goal_btn).performClick();
        AlertDialog goalDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) goalDialog.findViewById(R.id.set_goal_dialog_goal_et)).setText("100");
        goalDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(100, PreferenceManager.getDefaultSharedPreferences(profile).getInt("ski_goal", 0));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_goal_layout).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_select_goal_btn).getVisibility());
    }
}
