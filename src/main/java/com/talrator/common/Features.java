package com.talrator.common;

public class Features {

    /**
     * Used simply to get the explicit string that the CP inserted into the game.
     * @return The custom setting if found, empty string otherwise.
     */
    public static String getCustomSettings(){
        // This never returns null. A missing Settings.Instance or CP value both give the empty
        // string.
        String stringToReturn = "";
        if(Settings.Instance == null){
            Log.e("MySDK Features", "Features.getCustomSettings() Settings.Instance is null! Going to return empty String.");
        } else if(Settings.Instance.getCPCustomValue() == null){
            Log.e("MySDK Features","Features.getCustomSettings() CP setting is null! Going to return empty String.");
        } else {
            Log.i("MySDK Features", "Features.getCustomSettings() Going to return String: " + Settings.Instance.getCPCustomValue());
            stringToReturn = Settings.Instance.getCPCustomValue();
        }
        return stringToReturn;
    }

    /**
     * Gets the server time as the amount of milliseconds that has passed since 1.1.1970.
     * @return Server time as milliseconds, or -1 if settings are not available.
     */
    public static long getServerTimeInMillisecondsAsLong() {
        // -1 is the sentinel for "settings not loaded".
        long timeToReturn = -1L;
        if(Settings.Instance == null){
            timeToReturn = -1L;
        } else {
            timeToReturn = Settings.Instance.getCurrentServerTimeInMilliseconds();
        }
        return timeToReturn;
    }

    /**
     * Gets the server time as the amount of milliseconds that has passed since 1.1.1970.
     * @return Server time as milliseconds.
     */
    public static String getServerTimeInMillisecondsAsString() {
        // Decimal text of the long, so "-1" when settings are unavailable.
        return getServerTimeInMillisecondsAsLong() + "";
    }
}
