/*
 * Delivers SdkEventMessage objects to every registered ISdkObserver. Observers and pending
 * messages live in static collections shared by the single instance, and registration runs under a
 * lock that ignores duplicates. notifyObservers queues each message, and an atomic flag lets only
 * one caller drain the queue at a time. A message posted from inside an observer's update is
 * therefore queued and sent after the current one, not nested inside it. notifyObserversOnce keys
 * a stored boolean on the caller's key, so setApplication must be called before it.
 */
package com.seldalor.dlhm_base.event;

import android.app.Application;

import com.seldalor.common_utils.PreferenceUtil;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @Description: 事件通知管理(观察者模式)
 */
public class SdkObserverManager {
    private static final SdkObserverManager INSTANCE = new SdkObserverManager();

    public static SdkObserverManager getInstance() {
        return INSTANCE;
    }

    private static final ReentrantLock mLock = new ReentrantLock();
    private static final List<ISdkObserver> observerList = new CopyOnWriteArrayList<>();
    /**
     * Holds messages waiting for delivery; only the caller that wins isSending drains it.
     */
    private static final Queue<SdkEventMessage> messageQueue = new LinkedBlockingQueue<>();
    private static final AtomicBoolean isSending = new AtomicBoolean(false);

    private Application mContext;

    public void setApplication(Application application){
        mContext = application;
    }

    public void registerObserver(ISdkObserver iObserver) {
        if (iObserver == null) {
            throw new NullPointerException("observer is null");
        }
        mLock.lock();
        if (!observerList.contains(iObserver)) {
            observerList.add(iObserver);
        }
        mLock.unlock();
    }

    public void removeObserver(ISdkObserver iObserver) {
        if (iObserver == null) {
            throw new NullPointerException("observer is null");
        }
        mLock.lock();
        observerList.remove(iObserver);
        mLock.unlock();
    }

    public void removeObservers() {
        mLock.lock();
        observerList.clear();
        mLock.unlock();
    }

    public void notifyObservers(SdkEventMessage message) {
        // With no observers registered, the message is dropped rather than queued.
        if (!observerList.isEmpty()) {
            messageQueue.add(message);
            // The loop re-checks the queue after the flag is reset. A message another thread adds
            // between the last poll and set(false) is still sent by this caller, because that
            // other thread's compareAndSet failed.
            while (!messageQueue.isEmpty() && isSending.compareAndSet(false, true)) {
                checkQueue();
                isSending.set(false);
            }
        }
    }

    /**
     * Polls one message, sends it to every observer, then recurses until poll returns null.
     */
    private void checkQueue() {
        SdkEventMessage message = messageQueue.poll();
        if (message != null) {
            //发送消息
            for (ISdkObserver iObserver : observerList) {
                iObserver.update(message);
            }
            checkQueue();
        }
    }

    /**
     * 用于只通知一次的判断
     *
     * @param key
     * @param messageData
     */
    public void notifyObserversOnce(String key, SdkEventMessage messageData) {
        // A key that has never been stored reads as true, so its first call counts as the first
        // time.
        boolean isFirstTime = PreferenceUtil.getBoolean(mContext, key, true);
        if (isFirstTime && !observerList.isEmpty()) {
            // The flag is written only when there are observers to receive the message, so a call
            // made before any registration does not use up the single notification.
            PreferenceUtil.putBoolean(mContext, key, false);
            notifyObservers(messageData);
        }
    }
}
