package com.dranotia.skitracker.myskilife.stats;

import com.dranotia.skitracker.enums.UnitSystem;
import app.resort.model.SessionStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AchievementCatalog {

   private final List badges;

   private static Badge createRunsTotalBadge(String key, int titleRes, int descriptionRes, int iconRes, int runCount) {
      return new Badge(key, titleRes, descriptionRes, iconRes, (stats) -> {
         return runsTotalProgress(runCount, stats);
      }, (long)runCount, 2131886270);
   }

   private static Badge createSeasonCountBadge(String key, int titleRes, int descriptionRes, int iconRes, int seasonCount) {
      return new Badge(key, titleRes, descriptionRes, iconRes, (stats) -> {
         return seasonCountProgress(seasonCount, stats);
      }, (long)seasonCount, 2131886271);
   }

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
         target = imperialTarget * 1.609344F;
      } else {
         target = metricTarget;
      }
      Badge.Evaluator evaluator = (stats) -> {
         return speedProgress(target, stats);
      };
      long tier = (long)Math.round(imperial?imperialTarget:metricTarget);
      if (imperial)
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator,tier, 2131886268));
      else
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier, 2131886264));
   }

   private static Badge createTimeOnSnowBadge(String key, int titleRes, int descriptionRes, int iconRes, int hours) {
      return new Badge(key, titleRes, descriptionRes, iconRes, (stats) -> {
         return timeOnSnowProgress(hours, stats);
      }, (long)hours, 2131886262);
   }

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
         target = imperialTarget * 0.3048F;
      } else {
         target = metricTarget;
      }

      Badge.Evaluator evaluator = (stats) -> {
         return verticalDayProgress(target, stats);
      };
      long tier = (long)Math.round(imperial?imperialTarget:metricTarget);
      if (imperial)
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator,tier , 2131886261));
      else
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier, 2131886265));
   }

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
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier,  2131886261));
      else
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier, 2131886265));

   }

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
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier, 2131886261));
      else
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier, 2131886265));

   }

   public Badge findByName(String key) {
      Iterator iterator = this.badges.iterator();

      Badge badge;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         badge = (Badge)iterator.next();
      } while(!badge.id.equals(key));

      return badge;
   }

   public List getBadges() {
      return this.badges;
   }

   private static List buildAchievements(UnitSystem units) {

      final List achievements = new ArrayList();
      achievements.add((withTier(5, new Badge("welcome_ski_life", 2131886324, 2131886231, 2131231112, (evaluator) -> AchievementCatalog.welcomeProgress(evaluator)))));
      achievements.add((withTier(10, new Badge("first_day", 2131886245, 2131886171, 2131231076, (evaluator) -> AchievementCatalog.firstDayProgress(evaluator)))));
      achievements.add(withTier(25, createSkiDayBadge("ski_days_10", 2131886290, 2131886199, 2131231036, 10)));
      achievements.add(withTier(50, createSkiDayBadge("ski_days_50", 2131886293, 2131886202, 2131231057, 50)));
      achievements.add(withTier(100, createSkiDayBadge("ski_days_100", 2131886291, 2131886200, 2131231032, 100)));
      achievements.add(withSecretTier(200, createSkiDayBadge("ski_days_250", 2131886292, 2131886201, 2131231044, 250)));
      achievements.add(withSecretTier(50, new Badge("season_days_30", 2131886283, 2131886192, 2131231093, (evaluator) -> AchievementCatalog.season30Progress(evaluator), 30, 2131886260)));
      achievements.add(withSecretTier(100, new Badge("season_days_60", 2131886284, 2131886193, 2131231094, (evaluator) -> AchievementCatalog.season60Progress(evaluator), 60, 2131886260)));

      achievements.add(withSecretTier(25, createSeasonCountBadge("seasons_3", 2131886288, 2131886197, 2131231098, 3)));
      achievements.add(withSecretTier(50, createSeasonCountBadge("seasons_5", 2131886289, 2131886198, 2131231099, 5)));
      achievements.add(withSecretTier(100, createSeasonCountBadge("seasons_10", 2131886286, 2131886195, 2131231096, 10)));
      achievements.add(withSecretTier(100, createSeasonCountBadge("seasons_15", 2131886287, 2131886196, 2131231097, 15)));

      achievements.add(withTier(10, createDistanceBadge("distance_100km", 2131886234, 2131886160, 2131231031, 100.0F, 2131886235, 2131886161, 2131231060, 60.0F, units)));
      achievements.add(withTier(25, createDistanceBadge("distance_500km", 2131886240, 2131886166, 2131231054, 500.0F, 2131886241, 2131886167, 2131231047, 300.0F, units)));
      achievements.add(withTier(50, createDistanceBadge("distance_1000km", 2131886232, 2131886158, 2131231029, 1000.0F, 2131886233, 2131886159, 2131231059, 600.0F, units)));
      achievements.add(withSecretTier(100, createDistanceBadge("distance_2500km", 2131886236, 2131886162, 2131231043, 2500.0F, 2131886237, 2131886163, 2131231038, 1500.0F, units)));
      achievements.add(withSecretTier(200, createDistanceBadge("distance_5000km", 2131886238, 2131886164, 2131231071, 5000.0F, 2131886239, 2131886165, 2131231072, 3000.0F, units)));
      achievements.add(withTier(10, createVerticalDayBadge("vertical_day_1000m", 2131886310, 2131886216, 2131231030, 1000.0F, 2131886311, 2131886217, 2131231050, 3300.0F, units)));
      achievements.add(withTier(25, createVerticalDayBadge("vertical_day_5000m", 2131886314, 2131886220, 2131231053, 5000.0F, 2131886315, 2131886221, 2131231041, 16000.0F, units)));
      achievements.add(withTier(50, createVerticalDayBadge("vertical_day_10000m", 2131886308, 2131886214, 2131231028, 10000.0F, 2131886309, 2131886215, 2131231049, 33000.0F, units)));
      achievements.add(withSecretTier(100, createVerticalDayBadge("vertical_day_30000m", 2131886312, 2131886218, 2131231046, 30000.0F, 2131886313, 2131886219, 2131231033, 100000.0F, units)));
      achievements.add(withTier(25, createVerticalTotalBadge("vertical_total_everest", 2131886322, 2131886228, 2131231109, 8849.0F, 2131886322, 2131886229, 2131231110, 29032.0F, units)));
      achievements.add(withSecretTier(50, createVerticalTotalBadge("vertical_total_100k", 2131886316, 2131886222, 2131231103, 100_000.0F, 2131886317, 2131886223, 2131231104, 330_000.0F, units)));
      achievements.add(withSecretTier(100, createVerticalTotalBadge("vertical_total_500k", 2131886320, 2131886226, 2131231107, 500_000.0F, 2131886321, 2131886227, 2131231108, 1_640_000.0F, units)));
      achievements.add(withSecretTier(200, createVerticalTotalBadge("vertical_total_1m", 2131886318, 2131886224, 2131231105, 1_000_000.0F, 2131886319, 2131886225, 2131231106, 3_300_000.0F, units)));
      achievements.add(withTier(10, createSpeedBadge("speed_50kmh", 2131886294, 2131886203, 2131231055, 50.0F, 2131886295, 2131886204, 2131231048, 30.0F, units)));
      achievements.add(withTier(25, createSpeedBadge("speed_70kmh", 2131886296, 2131886205, 2131231062, 70.0F, 2131886297, 2131886206, 2131231052, 45.0F, units)));
      achievements.add(withSecretTier(50, createSpeedBadge("speed_90kmh", 2131886298, 2131886207, 2131231064, 90.0F, 2131886299, 2131886208, 2131231061, 60.0F, units)));
      achievements.add(withTier(10, createRunsTotalBadge("runs_total_100", 2131886279, 2131886188, 2131231087, 100)));
      achievements.add(withSecretTier(25, createRunsTotalBadge("runs_total_500", 2131886281, 2131886190, 2131231089, 500)));
      achievements.add(withSecretTier(50, createRunsTotalBadge("runs_total_1000", 2131886280, 2131886189, 2131231088, 1000)));
      achievements.add(withSecretTier(100, createRunsTotalBadge("runs_total_5000", 2131886282, 2131886191, 2131231090, 5000)));
      achievements.add(withSecretTier(25, new Badge("runs_day_20", 2131886277, 2131886186, 2131231091, (evaluator) -> AchievementCatalog.runsDay20Progress(evaluator), 20, 2131886270)));
      achievements.add(withSecretTier(50, new Badge("runs_day_40", 2131886278, 2131886187, 2131231092, (evaluator) -> AchievementCatalog.runsDay40Progress(evaluator), 40, 2131886270)));
      achievements.add(withSecretTier(25, createLongestRunBadge("longest_run_5km", 2131886253, 2131886176, 2131231081, 5.0F, 2131886254, 2131886177, 2131231082, 3.0F, units)));
      achievements.add(withSecretTier(50, createLongestRunBadge("longest_run_10km", 2131886251, 2131886174, 2131231079, 10.0F, 2131886252, 2131886175, 2131231080, 6.0F, units)));
      achievements.add(withSecretTier(25, createAltitudeBadge("altitude_3000m", 2131886138, 2131886148, 2131231065, 3000.0F, 2131886139, 2131886149, 2131231066, 10000.0F, units)));
      achievements.add(withSecretTier(50, createAltitudeBadge("altitude_3500m", 2131886140, 2131886150, 2131231067, 3500.0F, 2131886141, 2131886151, 2131231068, 11500.0F, units)));
      achievements.add(withSecretTier(50, createTimeOnSnowBadge("time_on_snow_100h", 2131886303, 2131886212, 2131231101, 100)));
      achievements.add(withSecretTier(100, createTimeOnSnowBadge("time_on_snow_500h", 2131886304, 2131886213, 2131231102, 500)));
      achievements.add(withTier(25, new Badge("marathon", 2131886255, 2131886178, 2131231083, (evaluator) -> marathonProgress(evaluator))));
      achievements.add(withTier(25, new Badge("streak_7", 2131886302, 2131886211, 2131231063, (evaluator) -> streak7Progress(evaluator), 7, 2131886260)));
      achievements.add(withSecretTier(50, new Badge("streak_14", 2131886300, 2131886209, 2131231037, (evaluator) -> streak14Progress(evaluator), 14, 2131886260)));
      achievements.add(withSecretTier(100, new Badge("streak_30", 2131886301, 2131886210, 2131231100, (evaluator) -> streak30Progress(evaluator), 30, 2131886260)));
      achievements.add(withTier(10, new Badge("night_ski", 2131886257, 2131886180, 2131231085, (evaluator) -> nightSkiProgress(evaluator))));
      achievements.add(withTier(10, (new Badge("early_bird", 2131886242, 2131886168, 2131231073, (evaluator) -> earlyBirdProgress(evaluator)))));
      achievements.add(withTier(25, ((new Badge("early_bird_5", 2131886244, 2131886170, 2131231075, (evaluator) -> earlyBirdFiveProgress(evaluator), 5, 2131886260)))));
      achievements.add(withTier(50, ((new Badge("early_bird_10", 2131886243, 2131886169, 2131231074, (evaluator) -> earlyBirdTenProgress(evaluator), 10, 2131886260)))));
      achievements.add(withTier(10, (new Badge("weekend_warrior", 2131886323, 2131886230, 2131231111, (evaluator) -> weekendProgress(evaluator)))));
      achievements.add((withTier(10, new Badge("season_finisher", 2131886285, 2131886194, 2131231095, (evaluator) -> seasonFinisherProgress(evaluator)))));
      achievements.add(withSecretTier(50, (new Badge("grand_slam", 2131886247, 2131886172, 2131231077,(evaluator) -> grandSlamProgress(evaluator), 5, 2131886267))));
      achievements.add(withTier(25, (new Badge("comeback", 2131886143, 2131886153, 2131231070,(evaluator) -> comebackProgress(evaluator)))));
      achievements.add(withTier(10, new Badge("christmas_day", 2131886142, 2131886152, 2131231069, (evaluator) -> christmasProgress(evaluator))));
      achievements.add(withTier(25, new Badge("new_years_day", 2131886256, 2131886179, 2131231084, (evaluator) -> newYearsProgress(evaluator))));
      achievements.add((withTier(100, new Badge("leap_day", 2131886248, 2131886173, 2131231078, (evaluator) -> leapDayProgress(evaluator)))));
      achievements.add(withTier(10, createResortBadge("resorts_3", 2131886275, 2131886184, 2131231051, 3)));
      achievements.add(withTier(25, createResortBadge("resorts_10", 2131886272, 2131886181, 2131231035, 10)));
      achievements.add(withTier(50, createResortBadge("resorts_15", 2131886273, 2131886182, 2131231040, 15)));
      achievements.add(withSecretTier(100, createResortBadge("resorts_20", 2131886274, 2131886183, 2131231042, 20)));
      achievements.add(withSecretTier(200, createResortBadge("resorts_50", 2131886276, 2131886185, 2131231086, 50)));
      achievements.add((withTier(10, createCountryBadge("countries_2", 2131886146, 2131886156, 2131231045, 2))));
      achievements.add((withTier(25, createCountryBadge("countries_5", 2131886147, 2131886157, 2131231058, 5))));
      achievements.add((withTier(50, createCountryBadge("countries_10", 2131886144, 2131886154, 2131231034, 10))));
      achievements.add((withSecretTier(100, createCountryBadge("countries_15", 2131886145, 2131886155, 2131231039, 15))));
      return achievements;

   }

   private static Badge createCountryBadge(String key, int titleRes, int descriptionRes, int iconRes, int countryCount) {
      return new Badge(key, titleRes, descriptionRes, iconRes, (stats) -> {
         return countryProgress(countryCount, stats);
      }, (long)countryCount, 2131886259);
   }

   private static Badge createSkiDayBadge(String key, int titleRes, int descriptionRes, int iconRes, int dayCount) {
      return new Badge(key, titleRes, descriptionRes, iconRes, (stats) -> {
         return skiDayProgress(dayCount, stats);
      }, (long)dayCount, 2131886260);
   }

   private static Badge createResortBadge(String key, int titleRes, int descriptionRes, int iconRes, int resortCount) {
      return new Badge(key, titleRes, descriptionRes, iconRes, (stats) -> {
         return resortProgress(resortCount, stats);
      }, (long)resortCount, 2131886269);
   }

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
         target = metricTarget * 1000.0F;
      }

      Badge.Evaluator evaluator = (stats) -> {
         return distanceProgress(target, stats);
      };
      long tier = (long)Math.round(imperial?imperialTarget:metricTarget);
      if (imperial)
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier, 2131886266));
      else
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier, 2131886263));
   }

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
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier, 2131886266));
      else
         return (new Badge(key, chosenTitleRes, chosenDescriptionRes, chosenIconRes, evaluator, tier, 2131886263));
   }

   private static Badge withTier(int level, Badge badge) {
      return badge.withLevel(level,false);
   }

   private static float altitudeProgress(float target, SessionStats stats) {
      return ratioOrZero(stats.maxAltitude, target);
   }

   private static float welcomeProgress(SessionStats stats) {
      return stats.welcomed?1.0F:0.0F;
   }

   private static float firstDayProgress(SessionStats progressEvaluator) {
      return progressEvaluator.skiDays >= 1?1.0F:0.0F;
   }

   private static float nightSkiProgress(SessionStats stats) {
      return stats.nightSkiDays > 0L?1.0F:0.0F;
   }

   private static float earlyBirdProgress(SessionStats stats) {
      return stats.earlyBirdDays > 0L?1.0F:0.0F;
   }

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

   private static float season30Progress(SessionStats stats) {
      return ratioOrZero((float)stats.maxSeasonDays, 30.0F);
   }

   private static float leapDayProgress(SessionStats stats) {
      return stats.leapDays > 0L?1.0F:0.0F;
   }

   private static float season60Progress(SessionStats stats) {
      return ratioOrZero((float)stats.maxSeasonDays, 60.0F);
   }

   private static float runsDay20Progress(SessionStats sessionStats) {
      return ratioOrZero((float)sessionStats.maxRunsPerDay, 20.0F);
   }

   private static float runsDay40Progress(SessionStats sessionStats) {
      return ratioOrZero((float)sessionStats.maxRunsPerDay, 40.0F);
   }

   private static float marathonProgress(SessionStats stats) {
      return stats.marathonDays > 0L?1.0F:0.0F;
   }

   private static float streak7Progress(SessionStats stats) {
      return ratioOrZero((float)stats.longestStreak, 7.0F);
   }

   private static float streak14Progress(SessionStats stats) {
      return ratioOrZero((float)stats.longestStreak, 14.0F);
   }

   private static float streak30Progress(SessionStats stats) {
      return ratioOrZero((float)stats.longestStreak, 30.0F);
   }

   private static float countryProgress(int countryCount, SessionStats progressEvaluator) {
      return ratioOrZero((float)progressEvaluator.countryCount, (float)countryCount);
   }

   private static float skiDayProgress(int targetSkiDayCount, SessionStats progressEvaluator) {
      return ratioOrZero((float)progressEvaluator.skiDays, (float)targetSkiDayCount);
   }

   private static float distanceProgress(float distance, SessionStats progressEvaluator) {
      return ratioOrZero(progressEvaluator.totalDistance, distance);
   }

   private static float longestRunProgress(float distance, SessionStats progressEvaluator) {
      return ratioOrZero(progressEvaluator.longestRun, distance);
   }

   private static float resortProgress(int resortCount, SessionStats progressEvaluator) {
      return ratioOrZero((float)progressEvaluator.resortCount, (float)resortCount);
   }

   private static float runsTotalProgress(int runCount, SessionStats progressEvaluator) {
      return ratioOrZero((float)progressEvaluator.totalRuns, (float)runCount);
   }

   private static float seasonCountProgress(int seasonCount, SessionStats progressEvaluator) {
      return ratioOrZero((float)progressEvaluator.seasonCount, (float)seasonCount);
   }

   private static float speedProgress(float kmh, SessionStats m) {
      return ratioOrZero(m.maxSpeed, kmh);
   }

   private static float timeOnSnowProgress(int hours, SessionStats m) {
      // hours converted to milliseconds
      return ratioOrZero(m.timeOnSnowMillis, hours * 3.6E06F);
   }

   private static float verticalTotalProgress(float target, SessionStats stats) {
      return ratioOrZero(stats.totalVertical, target);
   }

   private static float verticalDayProgress(float target, SessionStats progressEvaluator) {
      return ratioOrZero(progressEvaluator.maxDayVertical, target);
   }

   public AchievementCatalog() {
      this(UnitSystem.METRIC);
   }

   public AchievementCatalog(UnitSystem units) {
      this.badges = Collections.unmodifiableList(buildAchievements(units));
   }

   // Fraction of the target reached; zero when the target is not positive.
   private static float ratioOrZero(float value, float target) {
      float ratio;
      if(target <= 0.0F) {
         ratio = 0.0F;
      } else {
         ratio = value / target;
      }

      return ratio;
   }

   private static Badge withSecretTier(int tier, Badge badge) {
      return badge.withLevel(tier,true);
   }
}
