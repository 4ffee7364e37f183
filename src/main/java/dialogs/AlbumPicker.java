package dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import com.dranotia.skitracker.R;

import app.core.ThemeColors;
import app.resort.model.Resort;
import app.store.ActivityRecord;
import app.store.ResortRepository;
import storage.SkiDatabase;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Picks the resort a photo belongs to, among the resorts of the saved sessions, or none.
 */
public abstract class AlbumPicker {

    public interface OnAlbumChosen {
        void onAlbumChosen(Long resortId);
    }

    public static void show(Activity activity, ThemeColors colors, Executor executor, Long currentId,
                            OnAlbumChosen callback) {
        executor.execute(() -> {
            Set<Long> ids = new LinkedHashSet<>();
            for (Object o : SkiDatabase.getInstance(activity).getAllResortVisits()) {
                ids.add(((ActivityRecord) o).getResortId());
            }
            ResortRepository repository = ResortRepository.getInstance(activity);
            List<Resort> resorts = new ArrayList<>();
            for (Long id : ids) {
                Resort resort = repository.getResort(id);
                if (resort != null) {
                    resorts.add(resort);
                }
            }
            activity.runOnUiThread(() -> showList(activity, resorts, currentId, callback));
        });
    }

    private static void showList(Activity activity, List<Resort> resorts, Long currentId, OnAlbumChosen callback) {
        if (activity.isFinishing()) {
            return;
        }
        String[] names = new String[resorts.size() + 1];
        names[0] = activity.getString(R.string.photo_place_none);
        int checked = 0;
        for (int i = 0; i < resorts.size(); i++) {
            names[i + 1] = resorts.get(i).name;
            if (currentId != null && resorts.get(i).id == currentId) {
                checked = i + 1;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.photo_place_title)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    dialog.dismiss();
                    callback.onAlbumChosen(which == 0 ? null : resorts.get(which - 1).id);
                })
                .show();
    }
}
