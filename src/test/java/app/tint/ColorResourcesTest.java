/*
 * Checks that ColorResources hands back what the context itself would: a colour state list whose
 * default colour equals getColor for the same resource, and the logo as a bitmap drawable matching
 * the context's own.
 */
package app.tint;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hexcoders.hidebluetick.R;

@RunWith(RobolectricTestRunner.class)
public class ColorResourcesTest {

    @Test
    public void returnsTheAppsColourStateListAndDrawable() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getColor(R.color.colorPrimary),
                ColorResources.getColorStateList(context, R.color.colorPrimary).getDefaultColor());
        Drawable logo = ColorResources.getDrawable(context, R.drawable.logo);
        assertTrue(logo instanceof BitmapDrawable);
        // Equal intrinsic width against the context's drawable shows the same resource was loaded
        // at the same density.
        assertEquals(context.getDrawable(R.drawable.logo).getIntrinsicWidth(), logo.getIntrinsicWidth());
    }
}
