package app.core;

import android.content.Context;

import app.session.SessionDraft;
import com.dranotia.skitracker.enums.SkillLevel;
import storage.SkiDatabase;

/**
 * Fills default ski level and country from device country.
 */
public abstract class SkiLevelDefaults {

    /**
     * Ensures {@link SessionDraft#getSkillLevel()} is set and, when no country exists yet,
     * uses the detected country name. Persists the draft when anything changed.
     *
     * @return true if the draft was modified
     */
    public static boolean ensureSkiLevelDefaults(Context context, SessionDraft draft) {
        boolean changed = false;

        // Null and NOT_CHOSEN both become BEGINNER.
        if (draft.getSkillLevel() == null || draft.getSkillLevel() == SkillLevel.NOT_CHOSEN) {
            draft.setSkillLevel(SkillLevel.BEGINNER);
            changed = true;
        }

        // Only a null or blank country is filled in. If no country resolves, it stays as it was.
        if (draft.getCountry() == null || draft.getCountry().trim().isEmpty()) {
            String country = CountryResolver.resolveCountryName(context);
            if (country != null) {
                draft.setCountry(country);
                changed = true;
            }
        }

        // Saves only when something changed, so repeated calls don't rewrite the profile.
        if (changed) {
            SkiDatabase.getInstance(context).saveProfile(draft);
        }
        return changed;
    }
}
