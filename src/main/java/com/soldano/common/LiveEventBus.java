/*
 * Hands out one BusLiveData per key, created on first request under a lock, so every caller of
 * with() for the same key shares one instance. BusLiveData counts the values set and wraps each
 * observeForever observer, so the observer skips the value already held when it registers.
 * removeObserver maps the original observer back to its wrapper.
 */
package com.soldano.common;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import java.util.HashMap;

/**
 * 事件总线：每个 key 一个 LiveData，任意线程 postValue，主线程分发；
 * 观察者注册时不会收到注册前的旧值
 */
public class LiveEventBus {
    private static final LiveEventBus instance = new LiveEventBus();
    private final HashMap<String, BusLiveData> bus = new HashMap<>();

    public static LiveEventBus get() {
        return instance;
    }

    public synchronized BusLiveData with(String key) {
        BusLiveData liveData = bus.get(key);
        if (liveData == null) {
            liveData = new BusLiveData();
            bus.put(key, liveData);
        }
        return liveData;
    }

    public static class BusLiveData extends MutableLiveData<Object> {
        /** Counts the values set, so an observer can skip the one already there when it registers. */
        private int setCount = 0;
        /** The wrapper each observer is registered under, so that removeObserver finds it. */
        private final HashMap<Observer<Object>, Observer<Object>> wrappers = new HashMap<>();

        @Override
        public void setValue(Object value) {
            // postValue from a background thread ends in setValue on the main thread, so posted
            // values are counted here too.
            setCount++;
            super.setValue(value);
        }

        @Override
        public void observeForever(final Observer<Object> observer) {
            final int registeredAt = setCount;
            Observer<Object> wrapper = new Observer<Object>() {
                @Override
                public void onChanged(Object value) {
                    // LiveData gives a new observer the current value straight away, and at that
                    // moment setCount still equals registeredAt. For example, with registeredAt 3
                    // that first call fails 3 > 3 and is dropped, while the next set makes 4 > 3
                    // and is delivered.
                    if (setCount > registeredAt) {
                        observer.onChanged(value);
                    }
                }
            };
            wrappers.put(observer, wrapper);
            super.observeForever(wrapper);
        }

        @Override
        public void removeObserver(Observer<Object> observer) {
            // An observer that was never registered here, or was already removed, has no wrapper
            // and is ignored.
            Observer<Object> wrapper = wrappers.remove(observer);
            if (wrapper != null) {
                super.removeObserver(wrapper);
            }
        }
    }
}
