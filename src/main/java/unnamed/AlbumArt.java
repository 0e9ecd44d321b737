/*
 * Decodes the drawable resource music into a Bitmap for the player notifications; each call
 * decodes a fresh bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mibenix.musicdownloader.R;

/**
 * The artwork that the player notifications show.
 */
public class AlbumArt {

    public static Bitmap createAlbumArt(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.music);
    }
}
