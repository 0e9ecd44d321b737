/*
 * Serializable track record that Gson fills from JSON; each SerializedName gives the JSON key,
 * such as stream_url for streamUrl.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Track  implements Serializable {
    @SerializedName("title")
    private String title;

    @SerializedName("stream_url")
    private String streamUrl;

    /**
     * If the JSON has no id, this stays at the int default of 0.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("artwork_url")
    public String artworkUrl;

    public String getArtworkUrl() {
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
