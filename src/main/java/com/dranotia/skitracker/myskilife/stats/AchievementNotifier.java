package com.dranotia.skitracker.myskilife.stats;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dranotia.skitracker.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Evaluates the achievements and raises a notification for each badge newly unlocked; tapping
 * it opens the achievements screen.
 */
public abstract class AchievementNotifier {

    private static final String CHANNEL_ID = "achievements";
    private static final String ACHIEVEMENTS_SCREEN =
            "com.dranotia.skitracker.myskilife.activities.AchievementsActivity";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** Evaluates on the calling thread and notifies the new unlocks. */
    public static void evaluateAndNotify(Context context) {
        notifyUnlocked(context, AchievementUpdater.evaluateAchievements(context));
    }

    /** Same as {@link #evaluateAndNotify}, on a background thread. */
    public static void showAchievementNotifications(Context context) {
        final Context appContext = context.getApplicationContext();
        EXECUTOR.execute(() -> evaluateAndNotify(appContext));
    }

    private static void notifyUnlocked(Context context, List badges) {
        if (badges.isEmpty()) {
            return;
        }
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannelFactory.createChannel(CHANNEL_ID,
                    context.getString(R.string.achievement_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent().setClassName(context, ACHIEVEMENTS_SCREEN)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        for (Object o : badges) {
            Badge badge = (Badge) o;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(badge.iconRes)
                    .setContentTitle(context.getString(R.string.achievement_unlocked))
                    .setContentText(context.getString(badge.titleRes))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            manager.notify(badge.id.hashCode(), builder.build());
        }
    }
}
