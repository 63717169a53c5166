package com.ixsatro.common.model;

/**
 * A banner the server offers for a place in the app: its picture and the page it links to.
 */
public class GetLiveRoomActivity {
    private String image_url;
    private String url;

    public String getImage_url() {
        return image_url;
    }

    public String getUrl() {
        return url;
    }
}
