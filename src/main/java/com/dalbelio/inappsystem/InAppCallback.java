package com.dalbelio.inappsystem;

import java.util.HashMap;

/**
 * Hands a result of the in-app system back to the game engine.
 */
public interface InAppCallback {
    void callback(HashMap<String, Object> arguments);

    void callback(String value);
}
