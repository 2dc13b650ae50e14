package com.dalbelio.inappsystem;

import java.util.HashMap;

public interface IInAppFactory {
    /**
     * @param arguments "mMainActivity", "mSetTagCallback", "mRemoveTagCallback" and "mChangeUser".
     */
    IInApp createImpl(HashMap<String, Object> arguments);
}
