package com.alibaba.idst.nls.internal.connector;

public class FrameDataPosterFactory {

    /**
     * How frames are posted; ConnectorConfig.setPosterType picks the URL list for each.
     */
    public enum PosterType {
        WEBSOCKET_POSTER,
        HTTP_POSTER
    }
}
