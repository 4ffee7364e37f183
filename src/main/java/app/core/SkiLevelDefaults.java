package app.core;

import android.content.Context;

import app.session.SessionDraft;
import com.dranotia.skitracker.enums.SkillLevel;
import storage.SkiDatabase;

/**
 * Fills default ski level and title from device country.
 */
public abstract class SkiLevelDefaults {

    /**
     * Ensures {@link SessionDraft#getSessionMode()} is set and, when no title exists yet,
     * uses the detected country name. Persists the draft when anything changed.
     *
     * @return true if the draft was modified
     */
    public static boolean ensureSkiLevelDefaults(Context context, SessionDraft draft) {
        boolean changed = false;

        if (draft.getSessionMode() == null || draft.getSessionMode() == SkillLevel.NOT_CHOSEN) {
            draft.setSessionMode(SkillLevel.BEGINNER);
            changed = true;
        }

        if (draft.getTitle() == null || draft.getTitle().trim().isEmpty()) {
            String country = CountryResolver.resolveCountryName(context);
            if (country != null) {
                draft.setTitle(country);
                changed = true;
            }
        }

        if (changed) {
            SkiDatabase.getInstance(context).saveProfile(draft);
        }
        return changed;
    }
}
