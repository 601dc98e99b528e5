package com.bridavik.mobi.tracking;

import java.io.Serializable;

public class Constants {
    /**
     * Extra key under which TrackingSendService expects its Actions value.
     */
    public static final String SEND_ACTION = "send_action";

    public enum Actions implements Serializable {
        DEFAULT, CUSTOM_EVENT, REST_LINK_EVENT, CUSTOM_EVENT_BAD_LINK, INSTALL_REFER_EVENT
    }
}
