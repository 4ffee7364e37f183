package com.dranotia.skitracker.myskilife.stats;

import android.content.Context;
import android.preference.PreferenceManager;

import app.resort.model.SeasonSummary;
import app.session.SkiSession;
import app.store.ActivityRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Splits the saved sessions into ski seasons and sums each season up. A season starts on the
 * first day of the month set in the preferences ("season_start_month", 0 = January; August by
 * default) and lasts a year; it is named after the years it spans, e.g. "2024/25".
 */
public class SeasonCalculator {

    private static final String PREF_SEASON_START_MONTH = "season_start_month";

    private final int startMonth;

    public SeasonCalculator(int startMonth) {
        this.startMonth = startMonth;
    }

    public static SeasonCalculator fromPreferences(Context context) {
        return new SeasonCalculator(PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PREF_SEASON_START_MONTH, Calendar.AUGUST));
    }

    /** Year in which the season holding the given time starts. */
    public int getStartYear(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        return calendar.get(Calendar.MONTH) < startMonth ? year - 1 : year;
    }

    public long getSeasonStart(int startYear) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(startYear, startMonth, 1);
        return calendar.getTimeInMillis();
    }

    /** Months since the season's first month, 0..11. */
    public int getMonthInSeason(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return (calendar.get(Calendar.MONTH) - startMonth + 12) % 12;
    }

    public String getSeasonName(int startYear) {
        if (startMonth == Calendar.JANUARY) {
            return String.valueOf(startYear);
        }
        return String.format(Locale.US, "%d/%02d", startYear, (startYear + 1) % 100);
    }

    /** One summary for each season with sessions, newest first. */
    public List buildSeasons(List sessions, List records, Map dayInfo) {
        TreeMap bySeason = new TreeMap();
        for (Object o : sessions) {
            SkiSession session = (SkiSession) o;
            int year = getStartYear(session.getSessionId());
            List list = (List) bySeason.get(year);
            if (list == null) {
                list = new ArrayList();
                bySeason.put(year, list);
            }
            list.add(session);
        }
        List seasons = new ArrayList();
        for (Object year : bySeason.descendingKeySet()) {
            seasons.add(summarize((Integer) year, (List) bySeason.get(year), records, dayInfo));
        }
        return seasons;
    }

    /** The season running now, with whatever sessions it has. */
    public SeasonSummary getCurrentSeasonWith(List sessions, List records, Map dayInfo) {
        int year = getStartYear(System.currentTimeMillis());
        List current = new ArrayList();
        for (Object o : sessions) {
            if (getStartYear(((SkiSession) o).getSessionId()) == year) {
                current.add(o);
            }
        }
        return summarize(year, current, records, dayInfo);
    }

    private SeasonSummary summarize(int startYear, List sessions, List records, Map dayInfo) {
        Set sessionIds = new HashSet();
        Map dailyVertical = new TreeMap();
        float totalDistance = 0f;
        float trackDistance = 0f;
        float totalVertical = 0f;
        float topSpeed = 0f;
        float longestRun = 0f;
        long duration = 0L;
        int fastRuns = 0;
        int runs = 0;
        Set countries = new HashSet();
        for (Object o : sessions) {
            SkiSession session = (SkiSession) o;
            sessionIds.add(session.getSessionId());
            long day = StatsCalculator.dayStart(session.getSessionId());
            Float vertical = (Float) dailyVertical.get(day);
            dailyVertical.put(day, (vertical != null ? vertical : 0f) + session.getVerticalDownhill());
            totalDistance += session.getTotalDistance();
            trackDistance += session.getSkiDistance();
            totalVertical += session.getVerticalDownhill();
            topSpeed = Math.max(topSpeed, session.getMaxSpeed());
            duration += session.getActivityTime();
            runs += session.getNumOfRuns();
            if (session.getExtraRecords() != null) {
                fastRuns += session.getExtraRecords().size();
            }
            StatsLoader.DayInfo info = (StatsLoader.DayInfo) dayInfo.get(session.getSessionId());
            if (info != null) {
                longestRun = Math.max(longestRun, info.longestRun);
                countries.addAll(info.countries);
            }
        }
        Set resorts = new HashSet();
        for (Object o : records) {
            ActivityRecord visit = (ActivityRecord) o;
            if (sessionIds.contains(visit.getSessionId())) {
                resorts.add(visit.getResortId());
            }
        }
        long start = getSeasonStart(startYear);
        return new SeasonSummary.SeasonStatsBuilder()
                .setTitle(getSeasonName(startYear))
                .setStartYear(startYear)
                .setTimeRange(start, getSeasonStart(startYear + 1) - 1L)
                .setCount(dailyVertical.size())
                .setDuration(duration)
                .setValues(dailyVertical)
                .setCounts(sessions.size(), fastRuns, runs)
                .setPlaces(resorts.size(), countries.size())
                .setDistances(totalDistance, trackDistance, totalVertical)
                .setBests(topSpeed, longestRun)
                .build();
    }
}
