/*
 * Wraps a DownloadProgressStatus so that download progress can be passed as an event. The
 * inherited message is always the empty string.
 */
package com.prilario.guides.app.event;

import com.prilario.guides.app.model.DownloadProgressStatus;

public class CityDownloadingEvent extends BaseEvent {
    private DownloadProgressStatus downloadProgressStatus;

    public CityDownloadingEvent( DownloadProgressStatus downloadProgressStatus) {
        super("");
        this.downloadProgressStatus = downloadProgressStatus;
    }

    public DownloadProgressStatus getDownloadProgressStatus() {
        return downloadProgressStatus;
    }
}
