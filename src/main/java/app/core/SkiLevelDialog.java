/*
 * Shows a single-choice dialog of the three selectable ski levels and reports the picked level
 * through a callback. Labels are built in LEVELS order, the current level is preselected by its
 * index, and the dialog's chosen index is mapped back through the same array.
 */
package app.core;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.SkillLevel;
import dialogs.ChoiceDialogFragment;

public abstract class SkiLevelDialog {

    /**
     * This order sets both the label order and the index-to-level mapping. NOT_CHOSEN is absent,
     * so it can never be picked.
     */
    private static final SkillLevel[] LEVELS = {
            SkillLevel.BEGINNER, SkillLevel.ADVANCED, SkillLevel.PRO
    };

    public interface SkiLevelListener {
        void onLevelSelected(SkillLevel skillLevel);
    }

    public static void showLevelPicker(FragmentActivity activity, SkillLevel current, SkiLevelListener listener) {
        String[] levels = new String[LEVELS.length];
        // Stays -1 when current is null or not in LEVELS.
        int selected = -1;
        for (int i = 0; i < LEVELS.length; i++) {
            levels[i] = getLevelLabel(activity, LEVELS[i]);
            if (LEVELS[i] == current) {
                selected = i;
            }
        }

        ChoiceDialogFragment dialog = ChoiceDialogFragment.newInstance(
                R.string.primary_style_header_title, levels, selected);
        dialog.setListener(which -> notifyLevelSelected(listener, which));
        dialog.show(activity.getSupportFragmentManager(), "edit_ski_level");
    }

    public static String getLevelLabel(Context context, SkillLevel level) {
        // The string resource names differ from the enum names: ADVANCED uses the intermediate
        // string, and PRO uses the advanced one.
        if (level == SkillLevel.BEGINNER) return context.getString(R.string.app_dranotia_beginner);
        if (level == SkillLevel.ADVANCED) return context.getString(R.string.app_dranotia_intermediate);
        if (level == SkillLevel.PRO) return context.getString(R.string.app_dranotia_advanced);
        // Any other value, including null and NOT_CHOSEN, gets the not-chosen label.
        return context.getString(R.string.not_chosen);
    }

    private static void notifyLevelSelected(SkiLevelListener listener, int which) {
        // which indexes LEVELS directly. Any index outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        listener.onLevelSelected(LEVELS[which]);
    }
}
