package com.dranotia.skitracker.myskilife.stats;

import app.resort.model.SeasonSummary;
import app.resort.model.SessionStats;
import app.session.SkiSession;
import app.store.ActivityRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Personal records (best session, best day, best season) and the lifetime totals the
 * achievements are measured against, from the saved sessions.
 */
public class StatsCalculator {

    private static final long DAY_MS = 24L * 60L * 60L * 1000L;
    private static final float MARATHON_METERS = 42195f;
    private static final int EARLY_START_MINUTES = 9 * 60;
    private static final int NIGHT_END_HOUR = 18;
    private static final int COMEBACK_DAYS = 365;
    // Months 8..11 of a season (April..July for a season from August) are its end
    private static final int SEASON_FINISH_MONTH = 8;

    public enum StatCategory {
        DAY, SEASON
    }

    public enum StatType {
        BIGGEST_VERTICAL_DROP(StatCategory.DAY, false),
        TOP_SPEED(StatCategory.DAY, false),
        LONGEST_RUN(StatCategory.DAY, false),
        LONGEST_SESSION(StatCategory.DAY, false),
        HIGHEST_ALTITUDE(StatCategory.DAY, false),
        MOST_RUNS_IN_A_DAY(StatCategory.DAY, false),
        MOST_RUNS_IN_A_SEASON(StatCategory.SEASON, false),
        MOST_SKI_DAYS_IN_A_SEASON(StatCategory.SEASON, false),
        LONGEST_STREAK(StatCategory.SEASON, false),
        MOST_VERTICAL_IN_A_SEASON(StatCategory.SEASON, false),
        BIGGEST_VERTICAL_DAY(StatCategory.DAY, true),
        LONGEST_DAY(StatCategory.DAY, true),
        LONGEST_DOWNHILL_DAY(StatCategory.DAY, true),
        MOST_LIFTS_IN_A_DAY(StatCategory.DAY, true),
        MOST_RESORTS_IN_A_SEASON(StatCategory.SEASON, true),
        EARLIEST_START(StatCategory.DAY, false);

        public final StatCategory category;
        public final boolean proOnly;

        StatType(StatCategory category, boolean proOnly) {
            this.category = category;
            this.proOnly = proOnly;
        }
    }

    /** One record: its value, the session (or day, or season start) it was set in. */
    public static class StatResult {
        public final StatType type;
        public final float value;
        public final long time;
        /** Season name of a season record, null where the date of {@link #time} is shown. */
        public final String label;
        public final boolean hasValue;

        public StatResult(StatType type, float value, long time, String label, boolean hasValue) {
            this.type = type;
            this.value = value;
            this.time = time;
            this.label = label;
            this.hasValue = hasValue;
        }
    }

    private final SeasonCalculator seasons;

    public StatsCalculator(SeasonCalculator seasons) {
        this.seasons = seasons;
    }

    /** Local midnight of the day holding the given time. */
    public static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // Days since the epoch in local time
    private static long dayNumber(long time) {
        return (time + TimeZone.getDefault().getOffset(time)) / DAY_MS;
    }

    // Sums of the sessions of one day
    private static class Day {
        long start;
        long firstSession;
        float distance;
        float skiDistance;
        float vertical;
        int runs;
        int lifts;
    }

    private static TreeMap groupByDay(List sessions) {
        TreeMap days = new TreeMap();
        for (Object o : sessions) {
            SkiSession session = (SkiSession) o;
            long key = dayNumber(session.getSessionId());
            Day day = (Day) days.get(key);
            if (day == null) {
                day = new Day();
                day.start = dayStart(session.getSessionId());
                day.firstSession = session.getSessionId();
                days.put(key, day);
            }
            day.firstSession = Math.min(day.firstSession, session.getSessionId());
            day.distance += session.getTotalDistance();
            day.skiDistance += session.getSkiDistance();
            day.vertical += session.getVerticalDownhill();
            day.runs += session.getNumOfRuns();
            day.lifts += session.getNumOfLifts();
        }
        return days;
    }

    private static int minutesOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /** Longest row of consecutive ski days: {length, first day number}. */
    private static long[] longestStreak(Set dayNumbers) {
        long best = 0;
        long bestStart = 0;
        for (Object o : dayNumbers) {
            long day = (Long) o;
            if (dayNumbers.contains(day - 1)) {
                continue;
            }
            long length = 1;
            while (dayNumbers.contains(day + length)) {
                length++;
            }
            if (length > best) {
                best = length;
                bestStart = day;
            }
        }
        return new long[]{best, bestStart};
    }

    private static StatResult best(StatType type, float value, long time) {
        return new StatResult(type, value, time, null, value > 0f);
    }

    /** All records, in the order of {@link StatType}; those never set have no value. */
    public List buildStats(List sessions, List summaries, List records, Map dayInfo) {
        Map results = new HashMap();
        float topSpeed = 0f, altitude = 0f, sessionDistance = 0f, longestRun = 0f, drop = 0f;
        long topSpeedAt = 0L, altitudeAt = 0L, sessionDistanceAt = 0L, longestRunAt = 0L, dropAt = 0L;
        int earliest = Integer.MAX_VALUE;
        long earliestAt = 0L;
        for (Object o : sessions) {
            SkiSession session = (SkiSession) o;
            long id = session.getSessionId();
            if (session.getMaxSpeed() > topSpeed) { topSpeed = session.getMaxSpeed(); topSpeedAt = id; }
            if (session.getMaxAltitude() > altitude) { altitude = session.getMaxAltitude(); altitudeAt = id; }
            if (session.getTotalDistance() > sessionDistance) { sessionDistance = session.getTotalDistance(); sessionDistanceAt = id; }
            if (minutesOfDay(id) < earliest) { earliest = minutesOfDay(id); earliestAt = id; }
            StatsLoader.DayInfo info = (StatsLoader.DayInfo) dayInfo.get(id);
            if (info != null) {
                if (info.longestRun > longestRun) { longestRun = info.longestRun; longestRunAt = id; }
                if (info.biggestDrop > drop) { drop = info.biggestDrop; dropAt = id; }
            }
        }
        results.put(StatType.TOP_SPEED, best(StatType.TOP_SPEED, topSpeed, topSpeedAt));
        results.put(StatType.HIGHEST_ALTITUDE, best(StatType.HIGHEST_ALTITUDE, altitude, altitudeAt));
        results.put(StatType.LONGEST_SESSION, best(StatType.LONGEST_SESSION, sessionDistance, sessionDistanceAt));
        results.put(StatType.LONGEST_RUN, best(StatType.LONGEST_RUN, longestRun, longestRunAt));
        results.put(StatType.BIGGEST_VERTICAL_DROP, best(StatType.BIGGEST_VERTICAL_DROP, drop, dropAt));
        results.put(StatType.EARLIEST_START, new StatResult(StatType.EARLIEST_START,
                sessions.isEmpty() ? 0f : earliest, earliestAt, null, !sessions.isEmpty()));

        Day runsDay = null, verticalDay = null, distanceDay = null, downhillDay = null, liftsDay = null;
        TreeMap days = groupByDay(sessions);
        for (Object o : days.values()) {
            Day day = (Day) o;
            if (runsDay == null || day.runs > runsDay.runs) runsDay = day;
            if (verticalDay == null || day.vertical > verticalDay.vertical) verticalDay = day;
            if (distanceDay == null || day.distance > distanceDay.distance) distanceDay = day;
            if (downhillDay == null || day.skiDistance > downhillDay.skiDistance) downhillDay = day;
            if (liftsDay == null || day.lifts > liftsDay.lifts) liftsDay = day;
        }
        results.put(StatType.MOST_RUNS_IN_A_DAY, runsDay == null ? best(StatType.MOST_RUNS_IN_A_DAY, 0f, 0L)
                : best(StatType.MOST_RUNS_IN_A_DAY, runsDay.runs, runsDay.firstSession));
        results.put(StatType.BIGGEST_VERTICAL_DAY, verticalDay == null ? best(StatType.BIGGEST_VERTICAL_DAY, 0f, 0L)
                : best(StatType.BIGGEST_VERTICAL_DAY, verticalDay.vertical, verticalDay.firstSession));
        results.put(StatType.LONGEST_DAY, distanceDay == null ? best(StatType.LONGEST_DAY, 0f, 0L)
                : best(StatType.LONGEST_DAY, distanceDay.distance, distanceDay.firstSession));
        results.put(StatType.LONGEST_DOWNHILL_DAY, downhillDay == null ? best(StatType.LONGEST_DOWNHILL_DAY, 0f, 0L)
                : best(StatType.LONGEST_DOWNHILL_DAY, downhillDay.skiDistance, downhillDay.firstSession));
        results.put(StatType.MOST_LIFTS_IN_A_DAY, liftsDay == null ? best(StatType.MOST_LIFTS_IN_A_DAY, 0f, 0L)
                : best(StatType.MOST_LIFTS_IN_A_DAY, liftsDay.lifts, liftsDay.firstSession));

        SeasonSummary runsSeason = null, daysSeason = null, verticalSeason = null, resortsSeason = null;
        for (Object o : summaries) {
            SeasonSummary season = (SeasonSummary) o;
            if (runsSeason == null || season.getRunCount() > runsSeason.getRunCount()) runsSeason = season;
            if (daysSeason == null || season.getCount() > daysSeason.getCount()) daysSeason = season;
            if (verticalSeason == null || season.getTotalVertical() > verticalSeason.getTotalVertical()) verticalSeason = season;
            if (resortsSeason == null || season.getResortCount() > resortsSeason.getResortCount()) resortsSeason = season;
        }
        results.put(StatType.MOST_RUNS_IN_A_SEASON, seasonRecord(StatType.MOST_RUNS_IN_A_SEASON, runsSeason,
                runsSeason == null ? 0f : runsSeason.getRunCount()));
        results.put(StatType.MOST_SKI_DAYS_IN_A_SEASON, seasonRecord(StatType.MOST_SKI_DAYS_IN_A_SEASON, daysSeason,
                daysSeason == null ? 0f : daysSeason.getCount()));
        results.put(StatType.MOST_VERTICAL_IN_A_SEASON, seasonRecord(StatType.MOST_VERTICAL_IN_A_SEASON, verticalSeason,
                verticalSeason == null ? 0f : verticalSeason.getTotalVertical()));
        results.put(StatType.MOST_RESORTS_IN_A_SEASON, seasonRecord(StatType.MOST_RESORTS_IN_A_SEASON, resortsSeason,
                resortsSeason == null ? 0f : resortsSeason.getResortCount()));

        long[] streak = longestStreak(days.keySet());
        long streakStart = streak[0] == 0 ? 0L : ((Day) days.get(streak[1])).start;
        results.put(StatType.LONGEST_STREAK, best(StatType.LONGEST_STREAK, streak[0], streakStart));

        List list = new ArrayList();
        for (StatType type : StatType.values()) {
            list.add(results.get(type));
        }
        return list;
    }

    private static StatResult seasonRecord(StatType type, SeasonSummary season, float value) {
        if (season == null) {
            return new StatResult(type, 0f, 0L, null, false);
        }
        return new StatResult(type, value, season.getStartTime(), season.getTitle(), value > 0f);
    }

    /** Lifetime totals of the sessions, for the achievements. */
    public SessionStats buildSessionStats(List sessions, List records, Map dayInfo) {
        SessionStats stats = SessionStats.defaults();
        stats.welcomed = true;
        TreeMap days = groupByDay(sessions);
        Set earlyDays = new HashSet();
        Set nightDays = new HashSet();
        for (Object o : sessions) {
            SkiSession session = (SkiSession) o;
            long id = session.getSessionId();
            stats.totalDistance += session.getTotalDistance();
            stats.totalVertical += session.getVerticalDownhill();
            stats.totalRuns += session.getNumOfRuns();
            stats.timeOnSnowMillis += session.getActivityTime();
            stats.maxSpeed = Math.max(stats.maxSpeed, session.getMaxSpeed());
            stats.maxAltitude = Math.max(stats.maxAltitude, session.getMaxAltitude());
            if (minutesOfDay(id) < EARLY_START_MINUTES) {
                earlyDays.add(dayNumber(id));
            }
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(id + session.getActivityTime());
            if (end.get(Calendar.HOUR_OF_DAY) >= NIGHT_END_HOUR && dayNumber(end.getTimeInMillis()) == dayNumber(id)) {
                nightDays.add(dayNumber(id));
            }
            StatsLoader.DayInfo info = (StatsLoader.DayInfo) dayInfo.get(id);
            if (info != null) {
                stats.longestRun = Math.max(stats.longestRun, info.longestRun);
            }
        }
        stats.earlyBirdDays = earlyDays.size();
        stats.earlyBirdCount = earlyDays.size();
        stats.nightSkiDays = nightDays.size();
        stats.skiDays = days.size();

        Map seasonDays = new HashMap();
        Map seasonMonths = new HashMap();
        long previous = Long.MIN_VALUE;
        for (Object o : days.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            long number = (Long) entry.getKey();
            Day day = (Day) entry.getValue();
            stats.maxDayVertical = Math.max(stats.maxDayVertical, day.vertical);
            stats.maxRunsPerDay = Math.max(stats.maxRunsPerDay, day.runs);
            if (day.distance >= MARATHON_METERS) stats.marathonDays++;
            if (previous != Long.MIN_VALUE && number - previous >= COMEBACK_DAYS) stats.comebackDays++;
            previous = number;

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(day.start);
            int month = calendar.get(Calendar.MONTH);
            int date = calendar.get(Calendar.DAY_OF_MONTH);
            if (month == Calendar.DECEMBER && date == 25) stats.christmasDays++;
            if (month == Calendar.JANUARY && date == 1) stats.newYearsDays++;
            if (month == Calendar.FEBRUARY && date == 29) stats.leapDays++;
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && days.containsKey(number + 1)) {
                stats.weekendWarriorDays++;
            }
            if (seasons.getMonthInSeason(day.start) >= SEASON_FINISH_MONTH) stats.seasonFinisherDays++;

            int season = seasons.getStartYear(day.start);
            Integer count = (Integer) seasonDays.get(season);
            seasonDays.put(season, count == null ? 1 : count + 1);
            Set months = (Set) seasonMonths.get(season);
            if (months == null) {
                months = new HashSet();
                seasonMonths.put(season, months);
            }
            months.add(month);
        }
        stats.seasonCount = seasonDays.size();
        for (Object count : seasonDays.values()) {
            stats.maxSeasonDays = Math.max(stats.maxSeasonDays, (Integer) count);
        }
        for (Object months : seasonMonths.values()) {
            stats.grandSlamCount = Math.max(stats.grandSlamCount, ((Set) months).size());
        }
        stats.longestStreak = longestStreak(days.keySet())[0];

        Set resorts = new HashSet();
        for (Object o : records) {
            resorts.add(((ActivityRecord) o).getResortId());
        }
        Set countries = new HashSet();
        for (Object info : dayInfo.values()) {
            countries.addAll(((StatsLoader.DayInfo) info).countries);
        }
        stats.resortCount = resorts.size();
        stats.countryCount = countries.size();
        return stats;
    }
}
