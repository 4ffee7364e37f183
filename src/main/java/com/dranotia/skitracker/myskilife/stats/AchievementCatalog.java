/*
 * Builds a fixed, ordered catalog of skiing achievement badges and measures how far a SessionStats
 * snapshot has got toward each one. The constructor calls buildAchievements once with the chosen
 * unit system. Each entry is made either directly or by a create* factory, then given a level
 * through withTier or withSecretTier, and the finished list is wrapped as unmodifiable. Every
 * badge holds an evaluator lambda that calls one of the private progress functions, and each of
 * these returns either a 1/0 flag or ratioOrZero of a stats field over a target. The
 * unit-dependent factories pick imperial or metric resources and convert imperial targets into the
 * metric unit of the stats field, so evaluation compares like with like whatever unit is
 * displayed.
 */
package com.dranotia.skitracker.myskilife.stats;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.UnitSystem;
import app.resort.model.SessionStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The unit system is fixed when the catalog is built, so titles, icons and targets follow a change
 * of units only after a new catalog is constructed.
 */
public class AchievementCatalog {

   /**
    * Kept in the order buildAchievements adds them and wrapped by Collections.unmodifiableList, so
    * an add or remove through getBadges throws UnsupportedOperationException.
    */
   private final List badges;

   /**
    * Progress is totalRuns over runCount, and runCount also becomes the displayed target with the
    * runs label; for example, runCount 500 with 125 recorded runs gives 0.25.
    */
   private static Badge createRunsTotalBadge(String key, int titleRes, int descriptionRes, int iconRes, int runCount) {
      return new Badge(key, titleRes, descriptionRes, iconRes, (stats) -> {
         return runsTotalProgress(runCount, stats);
      }, (long)runCount, R.string.achievement_progress_runs);
   }

   /**
    * Progress is seasonCount over the wanted number of seasons, e.g. 2 seasons toward 5 gives 0.4,
    * shown with the seasons label.
    */
   private static Badge createSeasonCountBadge(String key, int titleRes, int descriptionRes, int iconRes, int seasonCount) {
      return new Badge(key, titleRes, descriptionRes, iconRes, (stats) -> {
         return seasonCountProgress(seasonCount, stats);
      }, (long)seasonCount, R.string.achievement_progress_seasons);
   }

   /**
    * The title, description and icon come from the imperial set only when units is IMPERIAL; any
    * other value, null included, takes the metric set. The evaluator always compares maxSpeed
    * against a km/h target, while the displayed target stays in the user's unit.
    */
   private static Badge createSpeedBadge(String key, int titleRes, int descriptionRes, int iconRes, float metricTarget, int imperialTitleRes, int imperialDescriptionRes, int imperialIconRes, float imperialTarget, UnitSystem units) {
      boolean imperial;
      if(units == UnitSystem.IMPERIAL) {
         imperial = true;
      } else {
         imperial = false;
      }

      int chosenTitleRes;
      if(imperial) {
         chosenTitleRes = imperialTitleRes;
      } else {
         chosenTitleRes = titleRes;
      }

      int chosenDescriptionRes;
      if(imperial) {
         chosenDescriptionRes = imperialDescriptionRes;
      } else {
         chosenDescriptionRes = descriptionRes;
      }

      int chosenIconRes;
      if(imperial) {
         chosenIconRes = imperialIconRes;
      } else {
         chosenIconRes = iconRes;
      }

      float target;
      if(imperial) {
         // Miles per hour to km/h: an imperial target of 30 becomes about 48.28, so maxSpeed is
         // measured against km/h in both unit systems.
         target = imperialTarget * 1.609344F;
      } else {
         target = metricTarget;
      }
      // The lambda captures target, which works because target is assigned exactly once in the
      // branch above and is therefore effectively final.
      Badge.Evaluator evaluator = (stats) -> {
         return speedProgress(target, stats);
      };
      // The rounded target in the display unit, e.g. 30 for the mph badge rather than the
      // converted 48.28; it is paired with the mph or km/h progress label chosen below.
      long tier = (long)Math.round(imperial?imperialTarget:metricTarget);
      if (imperial)
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator,tier, R.string.achievement_progress_mph));
      else
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier, R.string.achievement_progress_kmh));
   }

   /**
    * Progress is timeOnSnowMillis over the hours converted to milliseconds, so 50 hours on snow
    * toward a 100-hour badge gives 0.5.
    */
   private static Badge createTimeOnSnowBadge(String key, int titleRes, int descriptionRes, int iconRes, int hours) {
      return new Badge(key, titleRes, descriptionRes, iconRes, (stats) -> {
         return timeOnSnowProgress(hours, stats);
      }, (long)hours, R.string.achievement_progress_hours);
   }

   /**
    * Follows the same pattern as createSpeedBadge, but for the best single-day vertical: imperial
    * targets are given in feet and are turned into meters before they are compared with
    * maxDayVertical.
    */
   private static Badge createVerticalDayBadge(String key, int titleRes, int descriptionRes, int iconRes, float metricTarget, int imperialTitleRes, int imperialDescriptionRes, int imperialIconRes, float imperialTarget, UnitSystem units) {

      boolean imperial;
      if(units == UnitSystem.IMPERIAL) {
         imperial = true;
      } else {
         imperial = false;
      }

      int chosenTitleRes;
      if(imperial) {
         chosenTitleRes = imperialTitleRes;
      } else {
         chosenTitleRes = titleRes;
      }

      int chosenDescriptionRes;
      if(imperial) {
         chosenDescriptionRes = imperialDescriptionRes;
      } else {
         chosenDescriptionRes = descriptionRes;
      }

      int chosenIconRes;
      if(imperial) {
         chosenIconRes = imperialIconRes;
      } else {
         chosenIconRes = iconRes;
      }

      float target;
      if(imperial) {
         // Feet to meters: 3300 ft becomes 1005.84 m, slightly above the 1000 m metric target, so
         // the two unit systems unlock at slightly different verticals.
         target = imperialTarget * 0.3048F;
      } else {
         target = metricTarget;
      }

      Badge.Evaluator evaluator = (stats) -> {
         return verticalDayProgress(target, stats);
      };
      // The displayed target stays as entered in feet or meters, e.g. 3300 with the feet label,
      // not the converted meter value.
      long tier = (long)Math.round(imperial?imperialTarget:metricTarget);
      if (imperial)
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator,tier , R.string.achievement_progress_feet));
      else
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier, R.string.achievement_progress_meters));
   }

   /**
    * Uses the same resource choice and feet-to-meter conversion as createVerticalDayBadge, but
    * against totalVertical summed over all sessions; for example, 29032 ft becomes about 8848.95
    * m.
    */
   private static Badge createVerticalTotalBadge(String key, int titleRes, int descriptionRes, int iconRes, float metricTarget, int imperialTitleRes, int imperialDescriptionRes, int imperialIconRes, float imperialTarget, UnitSystem units) {
      boolean imperial;
      if(units == UnitSystem.IMPERIAL) {
         imperial = true;
      } else {
         imperial = false;
      }

      int chosenTitleRes;
      if(imperial) {
         chosenTitleRes = imperialTitleRes;
      } else {
         chosenTitleRes = titleRes;
      }

      int chosenDescriptionRes;
      if(imperial) {
         chosenDescriptionRes = imperialDescriptionRes;
      } else {
         chosenDescriptionRes = descriptionRes;
      }

      int chosenIconRes;
      if(imperial) {
         chosenIconRes = imperialIconRes;
      } else {
         chosenIconRes = iconRes;
      }

      float target;
      if(imperial) {
         target = 0.3048F * imperialTarget;
      } else {
         target = metricTarget;
      }

      Badge.Evaluator evaluator = (stats) -> {
         return verticalTotalProgress(target, stats);
      };
      long tier = (long)Math.round(imperial?imperialTarget:metricTarget);
      if (imperial)
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier,  R.string.achievement_progress_feet));
      else
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier, R.string.achievement_progress_meters));

   }

   /**
    * Follows the same pattern for the highest altitude reached: imperial 10000 ft becomes 3048 m,
    * which is compared with maxAltitude.
    */
   private static Badge createAltitudeBadge(String key, int titleRes, int descriptionRes, int iconRes, float metricTarget, int imperialTitleRes, int imperialDescriptionRes, int imperialIconRes, float imperialTarget, UnitSystem units) {

      boolean imperial;
      if(units == UnitSystem.IMPERIAL) {
         imperial = true;
      } else {
         imperial = false;
      }

      int chosenTitleRes;
      if(imperial) {
         chosenTitleRes = imperialTitleRes;
      } else {
         chosenTitleRes = titleRes;
      }

      int chosenDescriptionRes;
      if(imperial) {
         chosenDescriptionRes = imperialDescriptionRes;
      } else {
         chosenDescriptionRes = descriptionRes;
      }

      int chosenIconRes;
      if(imperial) {
         chosenIconRes = imperialIconRes;
      } else {
         chosenIconRes = iconRes;
      }

      float target;
      if(imperial) {
         target = 0.3048F * imperialTarget;
      } else {
         target = metricTarget;
      }

      Badge.Evaluator evaluator = (stats) -> {
         return altitudeProgress(target, stats);
      };
      long tier = (long)Math.round(imperial?imperialTarget:metricTarget);
      if (imperial)
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier, R.string.achievement_progress_feet));
      else
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier, R.string.achievement_progress_meters));

   }

   /**
    * A linear search in catalog order that returns the first badge whose id equals the argument,
    * or null when none matches, which includes an empty catalog.
    */
   public Badge findById(String id) {
      Iterator iterator = this.badges.iterator();

      Badge badge;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         badge = (Badge)iterator.next();
      } while(!badge.id.equals(id));

      return badge;
   }

   /**
    * Returns the shared unmodifiable list itself, so every caller sees the same badge instances in
    * the same order.
    */
   public List getBadges() {
      return this.badges;
   }

   /**
    * Adds every badge in display order. The first argument of withTier or withSecretTier is a
    * level, separate from the count or unit target stored in the badge. Reordering these lines
    * changes the order of getBadges and which badge findById returns first when ids repeat.
    */
   private static List buildAchievements(UnitSystem units) {

      // Mutable only here; the constructor wraps the returned list before anyone else can see it.
      final List achievements = new ArrayList();
      // Flag badges without a numeric target use the shorter Badge constructor, so no target or
      // progress label is attached.
      achievements.add((withTier(5, new Badge("welcome_ski_life", R.string.achievement_welcome_ski_life, R.string.achievement_desc_welcome_ski_life, R.drawable.achievement_welcome_ski_life, (stats) -> AchievementCatalog.welcomeProgress(stats)))));
      achievements.add((withTier(10, new Badge("first_day", R.string.achievement_first_day, R.string.achievement_desc_first_day, R.drawable.achievement_first_day, (stats) -> AchievementCatalog.firstDayProgress(stats)))));
      achievements.add(withTier(25, createSkiDayBadge("ski_days_10", R.string.achievement_ski_days_10, R.string.achievement_desc_ski_days_10, R.drawable.achievement_ski_days_10, 10)));
      achievements.add(withTier(50, createSkiDayBadge("ski_days_50", R.string.achievement_ski_days_50, R.string.achievement_desc_ski_days_50, R.drawable.achievement_ski_days_50, 50)));
      achievements.add(withTier(100, createSkiDayBadge("ski_days_100", R.string.achievement_ski_days_100, R.string.achievement_desc_ski_days_100, R.drawable.achievement_ski_days_100, 100)));
      // withSecretTier passes true to withLevel where withTier passes false; this 250-day badge
      // gets level 200 while its target stays 250.
      achievements.add(withSecretTier(200, createSkiDayBadge("ski_days_250", R.string.achievement_ski_days_250, R.string.achievement_desc_ski_days_250, R.drawable.achievement_ski_days_250, 250)));
      // The season-day badges measure the best single season (maxSeasonDays), not the lifetime
      // skiDays that the ski_days badges count.
      achievements.add(withSecretTier(50, new Badge("season_days_30", R.string.achievement_season_days_30, R.string.achievement_desc_season_days_30, R.drawable.achievement_season_days_30, (stats) -> AchievementCatalog.season30Progress(stats), 30, R.string.achievement_progress_days)));
      achievements.add(withSecretTier(100, new Badge("season_days_60", R.string.achievement_season_days_60, R.string.achievement_desc_season_days_60, R.drawable.achievement_season_days_60, (stats) -> AchievementCatalog.season60Progress(stats), 60, R.string.achievement_progress_days)));

      // The season-count badges are all secret, and both the 10-season and 15-season badges share
      // level 100.
      achievements.add(withSecretTier(25, createSeasonCountBadge("seasons_3", R.string.achievement_seasons_3, R.string.achievement_desc_seasons_3, R.drawable.achievement_seasons_3, 3)));
      achievements.add(withSecretTier(50, createSeasonCountBadge("seasons_5", R.string.achievement_seasons_5, R.string.achievement_desc_seasons_5, R.drawable.achievement_seasons_5, 5)));
      achievements.add(withSecretTier(100, createSeasonCountBadge("seasons_10", R.string.achievement_seasons_10, R.string.achievement_desc_seasons_10, R.drawable.achievement_seasons_10, 10)));
      achievements.add(withSecretTier(100, createSeasonCountBadge("seasons_15", R.string.achievement_seasons_15, R.string.achievement_desc_seasons_15, R.drawable.achievement_seasons_15, 15)));

      // Distance targets come in km and mile pairs (100 km with 60 mi), and only the member that
      // matches units is used for resources, target and label.
      achievements.add(withTier(10, createDistanceBadge("distance_100km", R.string.achievement_distance_100km, R.string.achievement_desc_distance_100km, R.drawable.achievement_distance_100km, 100.0F, R.string.achievement_distance_100km_imperial, R.string.achievement_desc_distance_100km_imperial, R.drawable.achievement_distance_100km_imperial, 60.0F, units)));
      achievements.add(withTier(25, createDistanceBadge("distance_500km", R.string.achievement_distance_500km, R.string.achievement_desc_distance_500km, R.drawable.achievement_distance_500km, 500.0F, R.string.achievement_distance_500km_imperial, R.string.achievement_desc_distance_500km_imperial, R.drawable.achievement_distance_500km_imperial, 300.0F, units)));
      achievements.add(withTier(50, createDistanceBadge("distance_1000km", R.string.achievement_distance_1000km, R.string.achievement_desc_distance_1000km, R.drawable.achievement_distance_1000km, 1000.0F, R.string.achievement_distance_1000km_imperial, R.string.achievement_desc_distance_1000km_imperial, R.drawable.achievement_distance_1000km_imperial, 600.0F, units)));
      achievements.add(withSecretTier(100, createDistanceBadge("distance_2500km", R.string.achievement_distance_2500km, R.string.achievement_desc_distance_2500km, R.drawable.achievement_distance_2500km, 2500.0F, R.string.achievement_distance_2500km_imperial, R.string.achievement_desc_distance_2500km_imperial, R.drawable.achievement_distance_2500km_imperial, 1500.0F, units)));
      achievements.add(withSecretTier(200, createDistanceBadge("distance_5000km", R.string.achievement_distance_5000km, R.string.achievement_desc_distance_5000km, R.drawable.achievement_distance_5000km, 5000.0F, R.string.achievement_distance_5000km_imperial, R.string.achievement_desc_distance_5000km_imperial, R.drawable.achievement_distance_5000km_imperial, 3000.0F, units)));
      // Vertical-day pairs are given in meters and feet, e.g. 1000 m with 3300 ft, both judged
      // against maxDayVertical after conversion.
      achievements.add(withTier(10, createVerticalDayBadge("vertical_day_1000m", R.string.achievement_vertical_day_1000m, R.string.achievement_desc_vertical_day_1000m, R.drawable.achievement_vertical_day_1000m, 1000.0F, R.string.achievement_vertical_day_1000m_imperial, R.string.achievement_desc_vertical_day_1000m_imperial, R.drawable.achievement_vertical_day_1000m_imperial, 3300.0F, units)));
      achievements.add(withTier(25, createVerticalDayBadge("vertical_day_5000m", R.string.achievement_vertical_day_5000m, R.string.achievement_desc_vertical_day_5000m, R.drawable.achievement_vertical_day_5000m, 5000.0F, R.string.achievement_vertical_day_5000m_imperial, R.string.achievement_desc_vertical_day_5000m_imperial, R.drawable.achievement_vertical_day_5000m_imperial, 16000.0F, units)));
      achievements.add(withTier(50, createVerticalDayBadge("vertical_day_10000m", R.string.achievement_vertical_day_10000m, R.string.achievement_desc_vertical_day_10000m, R.drawable.achievement_vertical_day_10000m, 10000.0F, R.string.achievement_vertical_day_10000m_imperial, R.string.achievement_desc_vertical_day_10000m_imperial, R.drawable.achievement_vertical_day_10000m_imperial, 33000.0F, units)));
      achievements.add(withSecretTier(100, createVerticalDayBadge("vertical_day_30000m", R.string.achievement_vertical_day_30000m, R.string.achievement_desc_vertical_day_30000m, R.drawable.achievement_vertical_day_30000m, 30000.0F, R.string.achievement_vertical_day_30000m_imperial, R.string.achievement_desc_vertical_day_30000m_imperial, R.drawable.achievement_vertical_day_30000m_imperial, 100000.0F, units)));
      // Everest tier pairs 8849 m with 29032 ft against lifetime totalVertical.
      achievements.add(withTier(25, createVerticalTotalBadge("vertical_total_everest", R.string.achievement_vertical_total_everest, R.string.achievement_desc_vertical_total_everest, R.drawable.achievement_vertical_total_everest, 8849.0F, R.string.achievement_vertical_total_everest, R.string.achievement_desc_vertical_total_everest_imperial, R.drawable.achievement_vertical_total_everest_imperial, 29032.0F, units)));
      achievements.add(withSecretTier(50, createVerticalTotalBadge("vertical_total_100k", R.string.achievement_vertical_total_100k, R.string.achievement_desc_vertical_total_100k, R.drawable.achievement_vertical_total_100k, 100_000.0F, R.string.achievement_vertical_total_100k_imperial, R.string.achievement_desc_vertical_total_100k_imperial, R.drawable.achievement_vertical_total_100k_imperial, 330_000.0F, units)));
      achievements.add(withSecretTier(100, createVerticalTotalBadge("vertical_total_500k", R.string.achievement_vertical_total_500k, R.string.achievement_desc_vertical_total_500k, R.drawable.achievement_vertical_total_500k, 500_000.0F, R.string.achievement_vertical_total_500k_imperial, R.string.achievement_desc_vertical_total_500k_imperial, R.drawable.achievement_vertical_total_500k_imperial, 1_640_000.0F, units)));
      achievements.add(withSecretTier(200, createVerticalTotalBadge("vertical_total_1m", R.string.achievement_vertical_total_1m, R.string.achievement_desc_vertical_total_1m, R.drawable.achievement_vertical_total_1m, 1_000_000.0F, R.string.achievement_vertical_total_1m_imperial, R.string.achievement_desc_vertical_total_1m_imperial, R.drawable.achievement_vertical_total_1m_imperial, 3_300_000.0F, units)));
      // Speed pairs are given in km/h and mph (50 with 30); every mph value is converted to km/h
      // before comparison.
      achievements.add(withTier(10, createSpeedBadge("speed_50kmh", R.string.achievement_speed_50kmh, R.string.achievement_desc_speed_50kmh, R.drawable.achievement_speed_50kmh, 50.0F, R.string.achievement_speed_50kmh_imperial, R.string.achievement_desc_speed_50kmh_imperial, R.drawable.achievement_speed_50kmh_imperial, 30.0F, units)));
      achievements.add(withTier(25, createSpeedBadge("speed_70kmh", R.string.achievement_speed_70kmh, R.string.achievement_desc_speed_70kmh, R.drawable.achievement_speed_70kmh, 70.0F, R.string.achievement_speed_70kmh_imperial, R.string.achievement_desc_speed_70kmh_imperial, R.drawable.achievement_speed_70kmh_imperial, 45.0F, units)));
      achievements.add(withSecretTier(50, createSpeedBadge("speed_90kmh", R.string.achievement_speed_90kmh, R.string.achievement_desc_speed_90kmh, R.drawable.achievement_speed_90kmh, 90.0F, R.string.achievement_speed_90kmh_imperial, R.string.achievement_desc_speed_90kmh_imperial, R.drawable.achievement_speed_90kmh_imperial, 60.0F, units)));
      achievements.add(withTier(10, createRunsTotalBadge("runs_total_100", R.string.achievement_runs_total_100, R.string.achievement_desc_runs_total_100, R.drawable.achievement_runs_total_100, 100)));
      achievements.add(withSecretTier(25, createRunsTotalBadge("runs_total_500", R.string.achievement_runs_total_500, R.string.achievement_desc_runs_total_500, R.drawable.achievement_runs_total_500, 500)));
      achievements.add(withSecretTier(50, createRunsTotalBadge("runs_total_1000", R.string.achievement_runs_total_1000, R.string.achievement_desc_runs_total_1000, R.drawable.achievement_runs_total_1000, 1000)));
      achievements.add(withSecretTier(100, createRunsTotalBadge("runs_total_5000", R.string.achievement_runs_total_5000, R.string.achievement_desc_runs_total_5000, R.drawable.achievement_runs_total_5000, 5000)));
      // The runs-per-day badges use maxRunsPerDay, the best single day, unlike the runs_total
      // badges that use lifetime totalRuns.
      achievements.add(withSecretTier(25, new Badge("runs_day_20", R.string.achievement_runs_day_20, R.string.achievement_desc_runs_day_20, R.drawable.achievement_runs_day_20, (stats) -> AchievementCatalog.runsDay20Progress(stats), 20, R.string.achievement_progress_runs)));
      achievements.add(withSecretTier(50, new Badge("runs_day_40", R.string.achievement_runs_day_40, R.string.achievement_desc_runs_day_40, R.drawable.achievement_runs_day_40, (stats) -> AchievementCatalog.runsDay40Progress(stats), 40, R.string.achievement_progress_runs)));
      // Longest-run targets are given in km and miles and are converted to meters inside
      // createLongestRunBadge.
      achievements.add(withSecretTier(25, createLongestRunBadge("longest_run_5km", R.string.achievement_longest_run_5km, R.string.achievement_desc_longest_run_5km, R.drawable.achievement_longest_run_5km, 5.0F, R.string.achievement_longest_run_5km_imperial, R.string.achievement_desc_longest_run_5km_imperial, R.drawable.achievement_longest_run_5km_imperial, 3.0F, units)));
      achievements.add(withSecretTier(50, createLongestRunBadge("longest_run_10km", R.string.achievement_longest_run_10km, R.string.achievement_desc_longest_run_10km, R.drawable.achievement_longest_run_10km, 10.0F, R.string.achievement_longest_run_10km_imperial, R.string.achievement_desc_longest_run_10km_imperial, R.drawable.achievement_longest_run_10km_imperial, 6.0F, units)));
      achievements.add(withSecretTier(25, createAltitudeBadge("altitude_3000m", R.string.achievement_altitude_3000m, R.string.achievement_desc_altitude_3000m, R.drawable.achievement_altitude_3000m, 3000.0F, R.string.achievement_altitude_3000m_imperial, R.string.achievement_desc_altitude_3000m_imperial, R.drawable.achievement_altitude_3000m_imperial, 10000.0F, units)));
      achievements.add(withSecretTier(50, createAltitudeBadge("altitude_3500m", R.string.achievement_altitude_3500m, R.string.achievement_desc_altitude_3500m, R.drawable.achievement_altitude_3500m, 3500.0F, R.string.achievement_altitude_3500m_imperial, R.string.achievement_desc_altitude_3500m_imperial, R.drawable.achievement_altitude_3500m_imperial, 11500.0F, units)));
      // Time-on-snow targets are whole hours and are converted to milliseconds only at evaluation.
      achievements.add(withSecretTier(50, createTimeOnSnowBadge("time_on_snow_100h", R.string.achievement_time_on_snow_100h, R.string.achievement_desc_time_on_snow_100h, R.drawable.achievement_time_on_snow_100h, 100)));
      achievements.add(withSecretTier(100, createTimeOnSnowBadge("time_on_snow_500h", R.string.achievement_time_on_snow_500h, R.string.achievement_desc_time_on_snow_500h, R.drawable.achievement_time_on_snow_500h, 500)));
      achievements.add(withTier(25, new Badge("marathon", R.string.achievement_marathon, R.string.achievement_desc_marathon, R.drawable.achievement_marathon, (stats) -> marathonProgress(stats))));
      // All three streak badges read the same longestStreak field, so one streak of 30 days
      // completes all of them at once.
      achievements.add(withTier(25, new Badge("streak_7", R.string.achievement_streak_7, R.string.achievement_desc_streak_7, R.drawable.achievement_streak_7, (stats) -> streak7Progress(stats), 7, R.string.achievement_progress_days)));
      achievements.add(withSecretTier(50, new Badge("streak_14", R.string.achievement_streak_14, R.string.achievement_desc_streak_14, R.drawable.achievement_streak_14, (stats) -> streak14Progress(stats), 14, R.string.achievement_progress_days)));
      achievements.add(withSecretTier(100, new Badge("streak_30", R.string.achievement_streak_30, R.string.achievement_desc_streak_30, R.drawable.achievement_streak_30, (stats) -> streak30Progress(stats), 30, R.string.achievement_progress_days)));
      // Each day-counter flag badge completes as soon as its counter is positive, so a single
      // qualifying day is enough.
      achievements.add(withTier(10, new Badge("night_ski", R.string.achievement_night_ski, R.string.achievement_desc_night_ski, R.drawable.achievement_night_ski, (stats) -> nightSkiProgress(stats))));
      achievements.add(withTier(10, (new Badge("early_bird", R.string.achievement_early_bird, R.string.achievement_desc_early_bird, R.drawable.achievement_early_bird, (stats) -> earlyBirdProgress(stats)))));
      // early_bird_5 and early_bird_10 read earlyBirdCount as a ratio, while early_bird above
      // reads the separate earlyBirdDays field as a flag.
      achievements.add(withTier(25, ((new Badge("early_bird_5", R.string.achievement_early_bird_5, R.string.achievement_desc_early_bird_5, R.drawable.achievement_early_bird_5, (stats) -> earlyBirdFiveProgress(stats), 5, R.string.achievement_progress_days)))));
      achievements.add(withTier(50, ((new Badge("early_bird_10", R.string.achievement_early_bird_10, R.string.achievement_desc_early_bird_10, R.drawable.achievement_early_bird_10, (stats) -> earlyBirdTenProgress(stats), 10, R.string.achievement_progress_days)))));
      achievements.add(withTier(10, (new Badge("weekend_warrior", R.string.achievement_weekend_warrior, R.string.achievement_desc_weekend_warrior, R.drawable.achievement_weekend_warrior, (stats) -> weekendProgress(stats)))));
      achievements.add((withTier(10, new Badge("season_finisher", R.string.achievement_season_finisher, R.string.achievement_desc_season_finisher, R.drawable.achievement_season_finisher, (stats) -> seasonFinisherProgress(stats)))));
      // Grand slam progress is grandSlamCount over 5, shown with the months label.
      achievements.add(withSecretTier(50, (new Badge("grand_slam", R.string.achievement_grand_slam, R.string.achievement_desc_grand_slam, R.drawable.achievement_grand_slam,(stats) -> grandSlamProgress(stats), 5, R.string.achievement_progress_months))));
      achievements.add(withTier(25, (new Badge("comeback", R.string.achievement_comeback, R.string.achievement_desc_comeback, R.drawable.achievement_comeback,(stats) -> comebackProgress(stats)))));
      achievements.add(withTier(10, new Badge("christmas_day", R.string.achievement_christmas_day, R.string.achievement_desc_christmas_day, R.drawable.achievement_christmas_day, (stats) -> christmasProgress(stats))));
      achievements.add(withTier(25, new Badge("new_years_day", R.string.achievement_new_years_day, R.string.achievement_desc_new_years_day, R.drawable.achievement_new_years_day, (stats) -> newYearsProgress(stats))));
      achievements.add((withTier(100, new Badge("leap_day", R.string.achievement_leap_day, R.string.achievement_desc_leap_day, R.drawable.achievement_leap_day, (stats) -> leapDayProgress(stats)))));
      // The resort badges run from 3 to 50 resorts; the last two are secret.
      achievements.add(withTier(10, createResortBadge("resorts_3", R.string.achievement_resorts_3, R.string.achievement_desc_resorts_3, R.drawable.achievement_resorts_3, 3)));
      achievements.add(withTier(25, createResortBadge("resorts_10", R.string.achievement_resorts_10, R.string.achievement_desc_resorts_10, R.drawable.achievement_resorts_10, 10)));
      achievements.add(withTier(50, createResortBadge("resorts_15", R.string.achievement_resorts_15, R.string.achievement_desc_resorts_15, R.drawable.achievement_resorts_15, 15)));
      achievements.add(withSecretTier(100, createResortBadge("resorts_20", R.string.achievement_resorts_20, R.string.achievement_desc_resorts_20, R.drawable.achievement_resorts_20, 20)));
      achievements.add(withSecretTier(200, createResortBadge("resorts_50", R.string.achievement_resorts_50, R.string.achievement_desc_resorts_50, R.drawable.achievement_resorts_50, 50)));
      // The country badges all go through countryProgress; only the 15-country badge is secret.
      achievements.add((withTier(10, createCountryBadge("countries_2", R.string.achievement_countries_2, R.string.achievement_desc_countries_2, R.drawable.achievement_countries_2, 2))));
      achievements.add((withTier(25, createCountryBadge("countries_5", R.string.achievement_countries_5, R.string.achievement_desc_countries_5, R.drawable.achievement_countries_5, 5))));
      achievements.add((withTier(50, createCountryBadge("countries_10", R.string.achievement_countries_10, R.string.achievement_desc_countries_10, R.drawable.achievement_countries_10, 10))));
      achievements.add((withSecretTier(100, createCountryBadge("countries_15", R.string.achievement_countries_15, R.string.achievement_desc_countries_15, R.drawable.achievement_countries_15, 15))));
      return achievements;

   }

   /**
    * Progress is countryCount over the target, e.g. 3 countries toward 5 gives 0.6.
    */
   private static Badge createCountryBadge(String key, int titleRes, int descriptionRes, int iconRes, int countryCount) {
      return new Badge(key, titleRes, descriptionRes, iconRes, (stats) -> {
         return countryProgress(countryCount, stats);
      }, (long)countryCount, R.string.achievement_progress_countries);
   }

   /**
    * Counts lifetime skiDays, e.g. 30 days toward the 50-day badge gives 0.6.
    */
   private static Badge createSkiDayBadge(String key, int titleRes, int descriptionRes, int iconRes, int dayCount) {
      return new Badge(key, titleRes, descriptionRes, iconRes, (stats) -> {
         return skiDayProgress(dayCount, stats);
      }, (long)dayCount, R.string.achievement_progress_days);
   }

   /**
    * Progress is resortCount over the target number of resorts, with the resorts label.
    */
   private static Badge createResortBadge(String key, int titleRes, int descriptionRes, int iconRes, int resortCount) {
      return new Badge(key, titleRes, descriptionRes, iconRes, (stats) -> {
         return resortProgress(resortCount, stats);
      }, (long)resortCount, R.string.achievement_progress_resorts);
   }

   /**
    * Distance badge judged on totalDistance; because both targets below are turned into meters,
    * the ratio is meaningful only if totalDistance is in meters too.
    */
   private static Badge createDistanceBadge(String key, int titleRes, int descriptionRes, int iconRes, float metricTarget, int imperialTitleRes, int imperialDescriptionRes, int imperialIconRes, float imperialTarget, UnitSystem units) {
      boolean imperial;
      if(units == UnitSystem.IMPERIAL) {
         imperial = true;
      } else {
         imperial = false;
      }

      int chosenTitleRes;
      if(imperial) {
         chosenTitleRes = imperialTitleRes;
      } else {
         chosenTitleRes = titleRes;
      }

      int chosenDescriptionRes;
      if(imperial) {
         chosenDescriptionRes = imperialDescriptionRes;
      } else {
         chosenDescriptionRes = descriptionRes;
      }

      int chosenIconRes;
      if(imperial) {
         chosenIconRes = imperialIconRes;
      } else {
         chosenIconRes = iconRes;
      }

      // target in meters
      float target;
      if(imperial) {
         target = imperialTarget * 1609.344F;
      } else {
         // 100 km becomes 100000 m; on the imperial side 60 mi becomes 96560.64 m, a little below
         // the metric target.
         target = metricTarget * 1000.0F;
      }

      Badge.Evaluator evaluator = (stats) -> {
         return distanceProgress(target, stats);
      };
      // The target shown with the miles or km label is the entered value rounded, e.g. 60 or 100.
      long tier = (long)Math.round(imperial?imperialTarget:metricTarget);
      if (imperial)
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier, R.string.achievement_progress_miles));
      else
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier, R.string.achievement_progress_km));
   }

   /**
    * Longest single run, compared in meters with longestRun; e.g. 5 km becomes 5000 m and 3 mi
    * becomes about 4828.03 m.
    */
   private static Badge createLongestRunBadge(String key, int titleRes, int descriptionRes, int iconRes, float metricTarget, int imperialTitleRes, int imperialDescriptionRes, int imperialIconRes, float imperialTarget, UnitSystem units) {
      boolean imperial;
      if(units == UnitSystem.IMPERIAL) {
         imperial = true;
      } else {
         imperial = false;
      }

      int chosenTitleRes;
      if(imperial) {
         chosenTitleRes = imperialTitleRes;
      } else {
         chosenTitleRes = titleRes;
      }

      int chosenDescriptionRes;
      if(imperial) {
         chosenDescriptionRes = imperialDescriptionRes;
      } else {
         chosenDescriptionRes = descriptionRes;
      }

      int chosenIconRes;
      if(imperial) {
         chosenIconRes = imperialIconRes;
      } else {
         chosenIconRes = iconRes;
      }

      // target in meters
      float target;
      if(imperial) {
         target = 1609.344F * imperialTarget;
      } else {
         target = 1000.0F * metricTarget;
      }

      Badge.Evaluator evaluator = (stats) -> {
         return longestRunProgress(target, stats);
      };
      long tier = (long)Math.round(imperial?imperialTarget:metricTarget);
      if (imperial)
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier, R.string.achievement_progress_miles));
      else
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier, R.string.achievement_progress_km));
   }

   /**
    * Passes false to withLevel, which marks a badge as not secret, in contrast to withSecretTier.
    */
   private static Badge withTier(int level, Badge badge) {
      return badge.withLevel(level,false);
   }

   /**
    * maxAltitude is divided by a target already in meters.
    */
   private static float altitudeProgress(float target, SessionStats stats) {
      return ratioOrZero(stats.maxAltitude, target);
   }

   /**
    * The flag evaluators return exactly 1.0 or 0.0, with no partial progress.
    */
   private static float welcomeProgress(SessionStats stats) {
      return stats.welcomed?1.0F:0.0F;
   }

   /**
    * Completes once at least one ski day is recorded.
    */
   private static float firstDayProgress(SessionStats stats) {
      return stats.skiDays >= 1?1.0F:0.0F;
   }

   private static float nightSkiProgress(SessionStats stats) {
      return stats.nightSkiDays > 0L?1.0F:0.0F;
   }

   private static float earlyBirdProgress(SessionStats stats) {
      return stats.earlyBirdDays > 0L?1.0F:0.0F;
   }

   /**
    * earlyBirdCount over 5 is not capped, so 3 gives 0.6 and 7 gives 1.4.
    */
   private static float earlyBirdFiveProgress(SessionStats stats) {
      return ratioOrZero((float)stats.earlyBirdCount, 5.0F);
   }

   private static float earlyBirdTenProgress(SessionStats stats) {
      return ratioOrZero((float)stats.earlyBirdCount, 10.0F);
   }

   private static float weekendProgress(SessionStats stats) {
      return stats.weekendWarriorDays > 0L?1.0F:0.0F;
   }

   private static float seasonFinisherProgress(SessionStats stats) {
      return stats.seasonFinisherDays > 0L?1.0F:0.0F;
   }

   /**
    * grandSlamCount over 5, e.g. 4 gives 0.8.
    */
   private static float grandSlamProgress(SessionStats stats) {
      return ratioOrZero((float)stats.grandSlamCount, 5.0F);
   }

   private static float comebackProgress(SessionStats stats) {
      return stats.comebackDays > 0L?1.0F:0.0F;
   }

   private static float christmasProgress(SessionStats stats) {
      return stats.christmasDays > 0L?1.0F:0.0F;
   }

   private static float newYearsProgress(SessionStats stats) {
      return stats.newYearsDays > 0L?1.0F:0.0F;
   }

   /**
    * The best single season over 30 days, e.g. 45 days gives 1.5.
    */
   private static float season30Progress(SessionStats stats) {
      return ratioOrZero((float)stats.maxSeasonDays, 30.0F);
   }

   private static float leapDayProgress(SessionStats stats) {
      return stats.leapDays > 0L?1.0F:0.0F;
   }

   private static float season60Progress(SessionStats stats) {
      return ratioOrZero((float)stats.maxSeasonDays, 60.0F);
   }

   /**
    * The best day's run count over 20, e.g. 15 runs gives 0.75.
    */
   private static float runsDay20Progress(SessionStats stats) {
      return ratioOrZero((float)stats.maxRunsPerDay, 20.0F);
   }

   private static float runsDay40Progress(SessionStats stats) {
      return ratioOrZero((float)stats.maxRunsPerDay, 40.0F);
   }

   private static float marathonProgress(SessionStats stats) {
      return stats.marathonDays > 0L?1.0F:0.0F;
   }

   /**
    * A 10-day streak gives about 1.43 here, about 0.71 for 14 and about 0.33 for 30.
    */
   private static float streak7Progress(SessionStats stats) {
      return ratioOrZero((float)stats.longestStreak, 7.0F);
   }

   private static float streak14Progress(SessionStats stats) {
      return ratioOrZero((float)stats.longestStreak, 14.0F);
   }

   private static float streak30Progress(SessionStats stats) {
      return ratioOrZero((float)stats.longestStreak, 30.0F);
   }

   /**
    * Both ints are cast to float so the division is fractional rather than integer division.
    */
   private static float countryProgress(int countryCount, SessionStats stats) {
      return ratioOrZero((float)stats.countryCount, (float)countryCount);
   }

   private static float skiDayProgress(int targetSkiDayCount, SessionStats stats) {
      return ratioOrZero((float)stats.skiDays, (float)targetSkiDayCount);
   }

   /**
    * The distance argument is already in meters, set by the factory.
    */
   private static float distanceProgress(float distance, SessionStats stats) {
      return ratioOrZero(stats.totalDistance, distance);
   }

   private static float longestRunProgress(float distance, SessionStats stats) {
      return ratioOrZero(stats.longestRun, distance);
   }

   private static float resortProgress(int resortCount, SessionStats stats) {
      return ratioOrZero((float)stats.resortCount, (float)resortCount);
   }

   private static float runsTotalProgress(int runCount, SessionStats stats) {
      return ratioOrZero((float)stats.totalRuns, (float)runCount);
   }

   private static float seasonCountProgress(int seasonCount, SessionStats stats) {
      return ratioOrZero((float)stats.seasonCount, (float)seasonCount);
   }

   /**
    * The kmh argument is already in km/h even for imperial badges, because the factory converts
    * mph first.
    */
   private static float speedProgress(float kmh, SessionStats stats) {
      return ratioOrZero(stats.maxSpeed, kmh);
   }

   /**
    * 3.6E06 ms per hour, so 500 hours becomes 1.8e9 ms; the multiplication is done in float, so
    * there is no int overflow.
    */
   private static float timeOnSnowProgress(int hours, SessionStats stats) {
      // hours converted to milliseconds
      return ratioOrZero(stats.timeOnSnowMillis, hours * 3.6E06F);
   }

   private static float verticalTotalProgress(float target, SessionStats stats) {
      return ratioOrZero(stats.totalVertical, target);
   }

   private static float verticalDayProgress(float target, SessionStats stats) {
      return ratioOrZero(stats.maxDayVertical, target);
   }

   /**
    * Defaults to metric resources and targets.
    */
   public AchievementCatalog() {
      this(UnitSystem.METRIC);
   }

   /**
    * Builds every badge once, here, so each catalog instance keeps one fixed set for its lifetime.
    */
   public AchievementCatalog(UnitSystem units) {
      this.badges = Collections.unmodifiableList(buildAchievements(units));
   }

   // Fraction of the target reached; zero when the target is not positive.
   private static float ratioOrZero(float value, float target) {
      float ratio;
      // A zero or negative target returns 0 instead of dividing. Other results are not clamped, so
      // 150 over 100 gives 1.5, and a negative value gives a negative ratio.
      if(target <= 0.0F) {
         ratio = 0.0F;
      } else {
         ratio = value / target;
      }

      return ratio;
   }

   /**
    * Passes true to withLevel to mark the badge as secret; tier is the level, not the badge's
    * progress target.
    */
   private static Badge withSecretTier(int tier, Badge badge) {
      return badge.withLevel(tier,true);
   }
}
