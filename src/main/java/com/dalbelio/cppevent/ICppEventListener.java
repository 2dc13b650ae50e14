/*
 * Receives engine events by name once CppEventManager.attachListener has registered it.
 */
package com.dalbelio.cppevent;

public interface ICppEventListener {
    void processEvent(String eventName, Object eventArgument);
}
