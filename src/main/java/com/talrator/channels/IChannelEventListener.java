package com.talrator.channels;

/**
 * Channel events: 11 login ok, 12 failed, 13 cancelled, 14 in progress, 20 logged out.
 */
public interface IChannelEventListener {
    void onChannelEvent(int eventID, Object arg);
}
