/*
 * Serializable record of a downloaded file's path and name; the no-argument constructor leaves
 * both null.
 */
package unnamed;

import java.io.Serializable;

public class DownloadItem implements Serializable {
    private String path;
    public String name;

    public DownloadItem(){}

    public DownloadItem(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return this.path;
    }

    public String getName() {
        return name;
    }

}
