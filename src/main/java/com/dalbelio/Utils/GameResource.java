package com.dalbelio.Utils;

import android.content.Context;

/**
 * The game's resources, bound to the application's context.
 */
public class GameResource {
    private final Context mContext;

    public GameResource(Context context) {
        mContext = context;
    }
}
