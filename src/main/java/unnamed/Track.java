package unnamed;

import java.io.Serializable;

public class Track  implements Serializable {
    @sn(a = "title")
    private String title;

    @sn(a = "stream_url")
    private String streamUrl;

    @sn(a = "id")
    private int id;

    @sn(a = "artwork_url")
    public static String artworkUrl;

    public static String getArtworkUrl() {
        return artworkUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

}
