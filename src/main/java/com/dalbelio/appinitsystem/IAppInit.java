package com.dalbelio.appinitsystem;

/**
 * Application-wide initialisation that the game loads by reflection when the Application starts.
 */
public interface IAppInit {
    void onAppCreate();

    /**
     * @return The prefix of the current user's document path, or null when nobody is logged in.
     */
    String getDocumentPathPrefix();
}
