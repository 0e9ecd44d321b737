/*
 * Draws a count badge: a filled circle near the top-right of its bounds, with black text centred
 * on it. setText stores the text, hides the badge when the text is "0", and asks for a redraw.
 * draw sizes the circle from the current bounds and shows "99+" for any text longer than two
 * characters. Calls to setAlpha and setColorFilter change nothing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.mibenix.musicdownloader.R;

public class BadgeDrawable extends Drawable {

    private Paint circlePaint;
    private Paint textPaint;

    /**
     * Starts empty and invisible, so nothing is drawn until setText is called with a value other
     * than "0".
     */
    private String text = "";

    private boolean visible;

    private Rect textBounds = new Rect();

    public BadgeDrawable(Context context) {
        float textSize = context.getResources().getDimension(R.dimen.badge_count_textsize);
        circlePaint = new Paint();
        circlePaint.setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.box));
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public void setText(String text) {
        this.text = text;
        // Any text other than "0" (case ignored) makes the badge visible; text must not be null,
        // because equalsIgnoreCase is called on it.
        this.visible = !text.equalsIgnoreCase("0");
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // Position the badge in the top-right quadrant of the icon.

        /*Using Math.max rather than Math.min */
        float radius = ((Math.max(width, height) / 2)/2) ;
        // For 48x40 bounds, radius is 48/2/2 = 12, so the centre is (48-12-1+5, 12-5) = (40, 7),
        // partly past the top edge.
        float centerX = (width - radius - 1) + 5;
        float centerY = radius - 5;

        // Three or more characters get a circle one pixel larger to fit "99+"; the (int) cast
        // truncates, so radius 12 gives 17 or 18.
        if (text.length() <= 2)
            // Draw badge circle.
            canvas.drawCircle(centerX, centerY, (int)(radius + 5.5),  circlePaint);
        else
            canvas.drawCircle(centerX, centerY, (int)(radius + 6.5),  circlePaint);

        textPaint.getTextBounds(text,0,text.length(),textBounds);
        float textHeight = textBounds.bottom-textBounds.top;
        // drawText takes a baseline y, so adding half the measured text height moves the glyphs
        // down to sit near the circle's centre.
        float textY = centerY + (textHeight/2f);

        if (text.length() > 2)
            canvas.drawText("99+", centerX, textY, textPaint);
        else
            canvas.drawText(text, centerX, textY, textPaint);
    }
}
