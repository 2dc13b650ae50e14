package com.dalbelio.cppevent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Named events from the game engine to the Java listeners attached to each name.
 */
public class CppEventManager {
    private static final HashMap<String, List<ICppEventListener>> mListeners = new HashMap<>();

    public static synchronized void attachListener(String eventName, ICppEventListener listener) {
        List<ICppEventListener> listeners = mListeners.get(eventName);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mListeners.put(eventName, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Detaches the listener from every event name.
     */
    public static synchronized void detachListener(ICppEventListener listener) {
        for (List<ICppEventListener> listeners : mListeners.values()) {
            listeners.remove(listener);
        }
    }

    /**
     * Called by the engine: hands the event to each listener attached to its name.
     */
    public static void sendEvent(String eventName, Object eventArgument) {
        List<ICppEventListener> listeners = new ArrayList<>();
        synchronized (CppEventManager.class) {
            if (mListeners.containsKey(eventName)) {
                listeners.addAll(mListeners.get(eventName));
            }
        }
        for (ICppEventListener listener : listeners) {
            listener.processEvent(eventName, eventArgument);
        }
    }
}
