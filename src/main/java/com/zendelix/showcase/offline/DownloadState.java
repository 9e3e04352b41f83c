package com.zendelix.showcase.offline;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of the running offline download as the notifier last reported it: which offline map,
 * object and map region it belongs to, the texts shown for it, its progress in percent (negative
 * while the total is unknown) and, once it ended, its result. Sent with every download broadcast
 * under "download_state".
 */
public class DownloadState implements Parcelable {

    private String offlineMapId;
    private String ooiId;
    private long downloadId = -1;
    private String title;
    private String subtitle;
    private String message;
    private int progress = -1;
    private MapDownloadTask.DownloadResult results;

    public DownloadState() {
    }

    protected DownloadState(Parcel in) {
        offlineMapId = in.readString();
        ooiId = in.readString();
        downloadId = in.readLong();
        title = in.readString();
        subtitle = in.readString();
        message = in.readString();
        progress = in.readInt();
        int result = in.readInt();
        results = result < 0 ? null : MapDownloadTask.DownloadResult.values()[result];
    }

    public String getOfflineMapId() {
        return offlineMapId;
    }

    public String getOoiId() {
        return ooiId;
    }

    /** The id of the map region being downloaded, or -1 before a region exists. */
    public long getDownloadId() {
        return downloadId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getMessage() {
        return message;
    }

    public int getProgress() {
        return progress;
    }

    /** Null while the download runs. */
    public MapDownloadTask.DownloadResult getResults() {
        return results;
    }

    void setTarget(String offlineMapId, String ooiId, long downloadId) {
        this.offlineMapId = offlineMapId;
        this.ooiId = ooiId;
        this.downloadId = downloadId;
    }

    void setTexts(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    void setMessage(String message) {
        this.message = message;
    }

    void setProgress(int progress) {
        this.progress = progress;
    }

    void setResults(MapDownloadTask.DownloadResult results) {
        this.results = results;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(offlineMapId);
        dest.writeString(ooiId);
        dest.writeLong(downloadId);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(message);
        dest.writeInt(progress);
        dest.writeInt(results == null ? -1 : results.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DownloadState> CREATOR = new Creator<DownloadState>() {
        @Override
        public DownloadState createFromParcel(Parcel in) {
            return new DownloadState(in);
        }

        @Override
        public DownloadState[] newArray(int size) {
            return new DownloadState[size];
        }
    };
}
