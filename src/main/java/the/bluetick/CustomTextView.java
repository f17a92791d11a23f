/*
 * Caps the text view's width so that a string the width of "00:00 aa " at 22dp still fits beside
 * it on the screen.
 */
package the.bluetick;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.update.AppUtils;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setMaxWidth(context);
    }

    /**
     * Takes the width of the sample string and subtracts it from the saved screen width. For
     * example, 1080 px minus 250 px gives a maximum width of 830 px.
     */
    private void setMaxWidth(Context context) {
        Paint paint = new TextPaint();
        paint.setTextSize(AppUtils.dpToPx(22, context));
        float width = paint.measureText("00:00 aa ");

        int textWidth = Math.round(width);

        int screenWidth = AppUtils.getSavedScreenWidth(context);
        int maxWidth = screenWidth - textWidth;

        setMaxWidth(maxWidth);
    }
}
