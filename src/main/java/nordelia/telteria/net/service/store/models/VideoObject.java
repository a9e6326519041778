package nordelia.telteria.net.service.store.models;

import com.google.gson.annotations.SerializedName;

/**
 * A video of Media.videos: the home-screen VideoObject (id, title, url, thumbnail_url,
 * video_duration ...) plus the playable video_url and the player's video_code.
 */
public class VideoObject
        extends telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeModel.VideoObject {

    @SerializedName("video_url")
    private String video_url;

    @SerializedName("video_code")
    private String videoCode;

    public VideoObject() {
        super(null);
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideoCode() {
        return videoCode;
    }

    public void setVideoCode(String videoCode) {
        this.videoCode = videoCode;
    }
}
