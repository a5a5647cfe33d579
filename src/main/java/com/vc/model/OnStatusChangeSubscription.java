/*
 * Collects peer status changes into a map and hands them out in batches over EventBus. While
 * subscribed, the first put starts a delayed task on a single-thread scheduler, and later puts
 * within that delay join the same batch. The task swaps in an empty map and posts either one
 * status-update event or, for more than ten changes, a full contact list reload. Statuses put
 * while unsubscribed are kept and flushed right away on the next subscribe. A process-wide
 * partial-update flag limits puts to address-book contacts and always uses the per-status event.
 */
package com.vc.model;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.vc.data.contacts.MyProfile;
import com.vc.intent.EventEndStatusUpdate;
import com.vc.intent.EventPeerListUpdated;
import com.vc.intent.EventScheduledFutureCompleted;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class OnStatusChangeSubscription {
    private static final String TAG = "OnStatusChangeSubscription";
    private static final int POSTPONED_TASK_DELAY = 2000; //in milliseconds
    /**
     * A batch larger than this triggers a full reload instead of per-status updates: 10 changes
     * still go out as statuses, 11 reload everything.
     */
    private static final int STATUSES_MAX_CAPACITY = 10;

    @SuppressWarnings("FieldCanBeLocal")
    private static boolean printLogs;

    /**
     * Static, so the preference is shared by every user of the class and survives unsubscribe.
     */
    private static AtomicBoolean sPreferPartialUpdate = new AtomicBoolean(false);

    private AtomicReference<HashMap<String, Integer>> mStatusesForUpdate = new AtomicReference<>(new HashMap<>());
    private final Object mLock = new Object();

    private AtomicBoolean mSubscribed = new AtomicBoolean(false);

    private ScheduledExecutorService mExecutor = Executors.newScheduledThreadPool(1);
    /**
     * Non-null while a batch task is pending. It is cleared when the task starts running, when the
     * task is cancelled, and again on the main thread by the completion event.
     */
    private AtomicReference<ScheduledFuture> mScheduledFuture = new AtomicReference<>(null);
    private Runnable mPostponedTask = () -> updateData();

    private OnStatusChangeSubscription() {
        //do-nothing
    }

    private static class SingletonHolder {
        public static final OnStatusChangeSubscription INSTANCE = new OnStatusChangeSubscription();
    }

    public static OnStatusChangeSubscription getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A later status for the same peerId overwrites the earlier one in the batch. When not
     * subscribed nothing is scheduled, and the status waits in the map for subscribe.
     */
    public void put(@NonNull String peerId, @NonNull Integer status) {
        if (isPreferedPartialUpdate()) {
            if (!isAcceptable(peerId)) {
                log("contact is not acceptable");
                return;
            }
        }

        synchronized (mLock) {
            if (mStatusesForUpdate.get() == null)
                prepareMainMap();
            mStatusesForUpdate.get().put(peerId, status);

            if (mSubscribed.get()) {
                if (!wasTaskPostponed())
                    scheduleTask(POSTPONED_TASK_DELAY);
            }
        }
    }

    public void subscribe() {
        mSubscribed.set(true);

        EventBus.getDefault().register(this);

        log("subscribed");

        // Statuses collected while unsubscribed are flushed with no delay.
        performContactsSyncIfNeed();
    }

    /**
     * Cancels a pending batch but keeps its statuses in the map, so they are sent after the next
     * subscribe.
     */
    public void unsubscribe() {
        if (wasTaskPostponed())
            cancelPostponedTask();

        mSubscribed.set(false);

        EventBus.getDefault().unregister(this);

        log("unsubscribe");
    }

    /**
     * Drops all pending statuses and reloads the whole contact list synchronously on the calling
     * thread, even when not subscribed. It does nothing while partial updates are preferred.
     */
    public void forceAllContactsUpdate() {
        if (isPreferedPartialUpdate()) {
            log("prefered partial update, all contacts update is unavailable");
            return;
        }

        synchronized (mLock) {
            if (wasTaskPostponed())
                cancelPostponedTask();

            prepareMainMap();

            updateAllContacts();
        }
    }

    /**
     * Turns partial mode on and flushes the current batch at once on the calling thread. If not
     * subscribed, the flush is skipped and only the flag changes.
     */
    public void forcePartialUpdate() {
        log("forced partial update");
        sPreferPartialUpdate.set(true);
        updateData();
    }

    public void abandonFromPartialUpdate() {
        log("partial update abandoned");
        sPreferPartialUpdate.set(false);
    }

    private boolean isPreferedPartialUpdate() {
        return sPreferPartialUpdate.get();
    }

    private void prepareMainMap() {
        mStatusesForUpdate.set(new HashMap<>());
    }

    /**
     * Runs on the scheduler thread after the delay, or directly from forcePartialUpdate. The lock
     * keeps a concurrent put from adding to the map between the copy and the swap.
     */
    private void updateData() {
        if (mSubscribed.get() && mStatusesForUpdate.get() != null) {
            synchronized (mLock) {
                // a status put after the copy schedules a new task
                resetReferenceOfTheScheduledFuture();
                HashMap<String, Integer> updates = new HashMap<>(mStatusesForUpdate.get());
                prepareMainMap();
                analyze(updates);
                EventBus.getDefault().post(new EventScheduledFutureCompleted());
            }
        } else
            log("Subscription is cancelled or StatusesForUpdate = null, can't getInstance task execution");
    }

    /**
     * Picks the event: nothing for an empty batch, per-status updates in partial mode whatever the
     * size, and otherwise a full reload above STATUSES_MAX_CAPACITY.
     */
    private static void analyze(HashMap<String, Integer> updates) {
        if (updates == null) {
            log("updates is NULL");
            return;
        }

        int size = updates.size();
        log("updates size = " + size);
        if (size == 0)
            return;

        if (sPreferPartialUpdate.get() == true) {
            updateStatuses(updates);
            return;
        }

        if (size > STATUSES_MAX_CAPACITY)
            updateAllContacts();
        else
            updateStatuses(updates);
    }

    /**
     * Refills the contact list first, then posts EventPeerListUpdated with a null argument.
     */
    private static void updateAllContacts() {
        log("updating all contacts");
        EventPeerListUpdated event = new EventPeerListUpdated(null);
        MyProfile.getContacts().fillContactsList();
        EventBus.getDefault().post(event);
    }

    private static void updateStatuses(HashMap<String, Integer> updates) {
        log("updating appropriate statuses");
        EventBus.getDefault().post(new EventEndStatusUpdate(updates));
    }

    private static boolean isAcceptable(String peerId) {
        // only contacts from the address book are accepted
        return MyProfile.getContacts().isInAb(peerId);
    }

    private void performContactsSyncIfNeed() {
        if (mStatusesForUpdate.get() != null &&
                !mStatusesForUpdate.get().isEmpty()) {
            log("performing contacts sync after subscribing");
            scheduleTask(0);
        }
    }

    private void scheduleTask(int delay) {
        log("postpone update data task");
        // Stores the new future. A delay of 0 runs the update as soon as the scheduler thread is
        // free.
        mScheduledFuture.set(mExecutor.schedule(mPostponedTask, delay, TimeUnit.MILLISECONDS));
    }

    private boolean wasTaskPostponed() {
        return mScheduledFuture.get() != null;
    }

    private void cancelPostponedTask() {
        if (mScheduledFuture.get() == null) {
            log("scheduled future is NULL");
            return;
        }

        log("cancelling postponed task");
        // cancel(true) also interrupts the task if it has already started.
        mScheduledFuture.get().cancel(true);
        resetReferenceOfTheScheduledFuture();
    }

    private void resetReferenceOfTheScheduledFuture() {
        mScheduledFuture.set(null);
    }

    private static void log(String message) {
        // Writes only when printLogs is true.
        if (printLogs)
            Log.i(TAG, message);
    }

    //----------------------
    // Events
    //----------------------
    @UiThread
    @SuppressWarnings("unused")
    public void onEventMainThread(EventScheduledFutureCompleted evt) {
        // Delivered on the main thread after each batch. It clears the pending-task reference
        // again, which updateData already did under the lock.
        resetReferenceOfTheScheduledFuture();
    }
}
