/*
 * Builds Android notifications from many separate settings and posts or cancels them through the
 * system NotificationManager, all through one lazily created instance. Each shorter
 * createNotification overload fills in a missing sound Uri with null or a missing id from
 * generateNotificationId, then passes everything to the full overload. The full overload has
 * getPreparedBuilder configure a NotificationCompat.Builder and wraps the built Notification with
 * its id in a NotifyEventHolder. Creating a holder shows nothing: the caller passes it to notify
 * to post it, and later calls cancelNotification with the same id to remove it. Ids come from one
 * counter shared by all callers.
 */
package com.vc.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.vc.app.App;
import com.vc.videochat.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class NotifyHelper {
    private static final String TAG = "NotifyHelper";

    private final RemoteViews contentView;
    /**
     * Counter behind generateNotificationId. It starts at 0, so the first id handed out is 1
     * unless that value is reserved, and being atomic it gives concurrent callers distinct values.
     */
    private final AtomicInteger lastUniqueId;
    /**
     * Reserved ids that generateNotificationId skips. The constructor fills it once with two
     * string resource ids, and after that it is only read.
     */
    private final Set<Integer> forbiddenIdSet;

    /**
     * Runs once, on the first getInstance call. It cancels every notification this app is already
     * showing, so ids restarting from 1 never land on a leftover one, and a failure there is
     * printed and ignored so construction still completes.
     */
    private NotifyHelper() {
        contentView = new RemoteViews(App.getAppContext().getPackageName(),
                R.layout.tc_notification_template_base);
        lastUniqueId = new AtomicInteger(0);
        forbiddenIdSet = new HashSet<>();
        forbiddenIdSet.add(R.string.id_notification_app_state);
        forbiddenIdSet.add(R.string.id_notification_autologin_failed);
        try {
            getNm().cancelAll();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static NotifyHelper getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    /**
     * Takes the next counter value and loops past any value in forbiddenIdSet. For example, if the
     * counter stands at n and n+1 is reserved, the loop returns n+2. The counter is never reset,
     * so past Integer.MAX_VALUE it wraps to negative values.
     */
    public int generateNotificationId() {
        int next;
        do {
            next = lastUniqueId.incrementAndGet();
        } while (forbiddenIdSet.contains(next));

        return next;
    }

    /**
     * Shorthand for a notification with no custom sound Uri and a freshly generated id, routed
     * through the Uri overload below.
     */
    public NotifyEventHolder createNotification(Intent intent,
                                                Intent deleteIntent,
                                                int smallIcon, int largeIcon,
                                                Bitmap largeIconBitmap,
                                                String ticker,
                                                String title,
                                                String message,
                                                boolean noClear,
                                                boolean sound,
                                                boolean vibrate,
                                                int lightColor,
                                                int numbers,
                                                String bigTitle,
                                                List<String> bigMessages,
                                                List<NotificationCompat.Action> actions, int priority
                                                ) {
        return createNotification(intent,
                deleteIntent,
                smallIcon, largeIcon, largeIconBitmap,
                ticker,
                title,
                message,
                noClear,
                sound,
                vibrate,
                null,
                lightColor,
                numbers,
                bigTitle,
                bigMessages,
                actions,
                priority
                );
    }

    /**
     * Uses a caller-chosen id with no custom sound Uri; once posted, reusing an id that is already
     * showing replaces that notification.
     */
    public NotifyEventHolder createNotification(int id, Intent intent,
                                                Intent deleteIntent,
                                                int smallIcon, int largeIcon,
                                                Bitmap largeIconBitmap,
                                                String ticker,
                                                String title,
                                                String message,
                                                boolean noClear,
                                                boolean sound,
                                                boolean vibrate,
                                                int lightColor,
                                                int numbers,
                                                String bigTitle,
                                                List<String> bigMessages,
                                                List<NotificationCompat.Action> actions, int priority
                                                ) {
        return createNotification(id, intent,
                deleteIntent,
                smallIcon, largeIcon, largeIconBitmap, ticker,
                title, message, noClear,
                sound, vibrate, null, lightColor, numbers,
                bigTitle, bigMessages, actions, priority
                );
    }

    /**
     * Takes the next id from generateNotificationId and defers to the full overload.
     */
    public NotifyEventHolder createNotification(Intent intent,
                                                Intent deleteIntent,
                                                int smallIcon, int largeIcon,
                                                Bitmap largeIconBitmap,
                                                String ticker,
                                                String title,
                                                String message,
                                                boolean noClear,
                                                boolean sound,
                                                boolean vibrate,
                                                Uri uri,
                                                int lightColor,
                                                int numbers,
                                                String bigTitle,
                                                List<String> bigMessages,
                                                List<NotificationCompat.Action> actions,
                                                int priority
                                                ) {
        return createNotification(generateNotificationId(), intent,
                deleteIntent,
                smallIcon, largeIcon, largeIconBitmap,
                ticker, title,
                message, noClear,
                sound,vibrate, uri , lightColor, numbers,
                bigTitle, bigMessages, actions, priority);
    }

    /**
     * Builds the Notification right away but does not post it, so the returned holder must be
     * passed to notify. The holder's number starts at 1 whatever the numbers argument is.
     */
    public NotifyEventHolder createNotification(int id, Intent intent,
                                                Intent deleteIntent, int smallIcon, int largeIcon,
                                                Bitmap largeIconBitmap,
                                                String ticker,
                                                String title,
                                                String message,
                                                boolean noClear,
                                                boolean sound,
                                                boolean vibrate,
                                                Uri uri,
                                                int lightColor,
                                                int numbers,
                                                String bigTitle,
                                                List<String> bigMessages,
                                                List<NotificationCompat.Action> actions, int priority
                                                ) {
        NotificationCompat.Builder preparedBuilder = getPreparedBuilder(id, intent, deleteIntent, smallIcon, largeIcon, largeIconBitmap,
                ticker, title, message, noClear,
                sound, vibrate, uri , lightColor, numbers,
                bigTitle, bigMessages, actions, priority
                );
        NotifyEventHolder result = new NotifyEventHolder(id, preparedBuilder.build());
        return result;
    }

    /**
     * Removes the notification posted under this id; an id with nothing showing has no effect.
     */
    public void cancelNotification(int id) {
        getNm().cancel(id);
    }

    /**
     * Applies every argument to a new builder. intent must be non-null and is changed in place by
     * the added flag, so the caller's own Intent carries that flag afterwards. Both PendingIntents
     * use id as the request code with FLAG_UPDATE_CURRENT, so building again with the same id
     * updates the extras of the earlier PendingIntent instead of making a second one.
     */
    private NotificationCompat.Builder getPreparedBuilder(int id, Intent intent,
                                                          Intent deleteIntent,
                                                          int smallIcon,
                                                          int largeIconRes,
                                                          Bitmap largeIconBitmap,
                                                          String ticker,
                                                          String title,
                                                          String message,
                                                          boolean noClear,
                                                          boolean sound,
                                                          boolean vibrate,
                                                          Uri uri,
                                                          int lightColor,
                                                          int numbers,
                                                          String bigTitle,
                                                          List<String> bigMessages,
                                                          List<NotificationCompat.Action> actions,
                                                          int priority
                                                          ) {
        // компат строитель
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent contentIntent = PendingIntent.getActivity(App.getAppContext(),
                id,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // A count of 1 becomes 0, which Android does not display, so a number only appears for two
        // or more. The same normalized value decides whether the expanded style is used below.
        int normalizedNum = numbers == 1 ? 0 : numbers;
        // noClear is passed to setAutoCancel, so true makes the notification go away when the user
        // taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getAppContext())
                .setSmallIcon(smallIcon)
                .setAutoCancel(noClear)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(message)
                .setNumber(normalizedNum)
                .setContentIntent(contentIntent)
                .setPriority(priority);

        addActions(builder,actions);



        // интент для обработки сайт какие-то операции конкретно с ноти
        if (deleteIntent != null) {
            // When the user dismisses the notification, the delete intent is sent to a service,
            // not an activity.
            builder.setDeleteIntent(PendingIntent.getService(App.getAppContext(), id, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && priority == NotificationCompat.PRIORITY_MAX
                ) {
            // On API 21 and above, a maximum-priority notification gets an empty vibration pattern
            // before the defaults flags are set below.
            builder.setVibrate(new long[0]);
        }

        //устанавливаем большу жиконку
        if (largeIconBitmap == null) {
            // A bitmap argument wins over the resource. A resource id of 0 means no large icon,
            // and a resource that fails to decode also leaves none.
            if (largeIconRes != 0) {
                Bitmap largeIconFromRes = BitmapFactory.decodeResource(App.getAppContext().getResources(), largeIconRes);
                if (largeIconFromRes != null) {
                    builder.setLargeIcon(largeIconFromRes);
                }
            }
        } else {
            builder.setLargeIcon(largeIconBitmap);
        }

        // sound chooses the source. With a Uri it plays that custom sound, without one
        // DEFAULT_SOUND is requested, and with sound false neither happens even if a Uri is given.
        if (null != uri && true == sound) {
            builder.setSound(uri);
        }

        int defaults = (null == uri && true == sound) ? Notification.DEFAULT_SOUND : 0;

        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }


        // Zero means the device's default light; any other color blinks 200 ms on and 300 ms off.
        // For example, uri null, sound true, vibrate true and lightColor 0 give DEFAULT_SOUND |
        // DEFAULT_VIBRATE | DEFAULT_LIGHTS.
        if (lightColor == 0) {
            defaults |= Notification.DEFAULT_LIGHTS;
        } else {
            builder.setLights(lightColor, 200, 300);
        }

        builder.setDefaults(defaults);

        // если два и больше уведомлений то расширяемое такое делаем
        if (bigMessages != null
                && normalizedNum > 1
                ) {
            // Reached only when numbers is at least 2 and a message list is given. The expanded
            // view shows bigTitle above the messages, falling back to title when bigTitle is null.
            String bigTextTitle = bigTitle != null ? bigTitle : title;
            NotificationCompat.BigTextStyle bigTextStyle =
                    new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(bigTextTitle);
            bigTextStyle.setSummaryText("");
            StringBuilder stringBuilder = new StringBuilder();
            // One message per line, with a newline after every message including the last; an
            // empty list yields empty big text.
            for (String itemMessage : bigMessages) {
                stringBuilder.append(itemMessage);
                stringBuilder.append("\n");
            }
            bigTextStyle.bigText(stringBuilder);
            builder.setStyle(bigTextStyle);
        }
        return builder;
    }



    /**
     * Adds each action in list order. A null or empty list adds nothing, so callers can pass null
     * when there are no actions.
     */
    public void addActions(NotificationCompat.Builder builder,List<NotificationCompat.Action> actions){
        if(null != actions && actions.size() > 0 ){
            for(NotificationCompat.Action anAction : actions){
                builder.addAction(anAction);
            }
        }
    }

    /**
     * Posts under the holder's id, replacing any notification already showing with that id.
     * Failures from the system call are printed and swallowed, and the same holder is returned
     * either way, so the return value does not show whether posting worked.
     */
    public NotifyEventHolder notify(NotifyEventHolder event) {
        try {
            getNm().notify(event.id, event.notification);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return event;
    }

    /**
     * Looked up from the application context on every call instead of being cached.
     */
    private NotificationManager getNm() {
        return (NotificationManager) App.getAppContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
    }

    /**
     * Holder idiom: the instance, and with it the constructor's cancelAll, is created on the first
     * getInstance call. Class initialization makes that happen only once, even across threads.
     */
    private static class SingletonHolder {
        public static final NotifyHelper HOLDER_INSTANCE = new NotifyHelper();
    }

    /**
     * Pairs a built notification with the id it must be posted and cancelled under. number and tag
     * are bookkeeping for callers only, and changing them does not touch the already built
     * Notification.
     */
    public static class NotifyEventHolder {
        public final int id;
        public final Notification notification;
        private int number;
        private Object mTag;

        public NotifyEventHolder(int id, Notification notification) {
            this.id = id;
            this.notification = notification;
            this.number = 1;
            mTag = null;
        }

        public int getNumber() {
            return this.number;
        }

        public void updateNumber(int number) {
            this.number = number;
        }

        public Object getTag() {
            return mTag;
        }

        public void setTag(Object tag) {
            mTag = tag;
        }

        @Override
        public String toString() {
            return "NotificationEvent: ID-" + this.id + " Number-" + this.number;
        }

    }

    /**
     * Plain container of notification settings, with a setter for every field but getters only for
     * id, ticker, title and message.
     */
    public static class Options {
        private int id;
        private Intent intent;
        private int smallIcon;
        private int bigIcon;
        private Bitmap bigIconBitmap;
        private Notification.Action action;
        private boolean noClear;
        private boolean sound;
        private boolean vibrate;
        private boolean showRightIcon;
        private String title;
        private String ticker;
        private String message;
        private int lightColor;
        private boolean showChronometer;
        private long chronometerTime;
        private String chronometerFormat;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTicker() {
            return ticker;
        }

        public void setTicker(String ticker) {
            this.ticker = ticker;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }

        public void setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
        }

        public void setBigIcon(int bigIcon) {
            this.bigIcon = bigIcon;
        }

        /**
         * This overload and the one above fill separate fields, a resource id and a bitmap, so
         * setting one does not clear the other.
         */
        public void setBigIcon(Bitmap bitmap) {
            this.bigIconBitmap = bitmap;
        }

        public void setNoClear(boolean noClear) {
            this.noClear = noClear;
        }

        public void setSound(boolean sound) {
            this.sound = sound;
        }

        public void setVibrate(boolean vibrate) {
            this.vibrate = vibrate;
        }

        public void setLightColor(int lightColor) {
            this.lightColor = lightColor;
        }

        public void setShowRightIcon(boolean showRightIcon) {
            this.showRightIcon = showRightIcon;
        }

        public void setShowChronometer(boolean showChronometer) {
            this.showChronometer = showChronometer;
        }

        public void setChronometerTime(long chronometerTime) {
            this.chronometerTime = chronometerTime;
        }

        public void setChronometerFormat(String chronometerFormat) {
            this.chronometerFormat = chronometerFormat;
        }

        public void setAction(Notification.Action action) {
            this.action = action;
        }
    }
}
