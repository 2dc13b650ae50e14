package com.dalbelio.appinitsystem;

import java.util.HashMap;

public interface IAppInitFactory {
    /**
     * @param arguments "app": the Application.
     */
    IAppInit createImpl(HashMap<String, Object> arguments);

    IAppInit getImpl();
}
