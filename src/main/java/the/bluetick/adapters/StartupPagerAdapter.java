/*
 * Feeds a ViewPager one centred TextView per intro sentence, built in code rather than inflated.
 * The page view itself is the key object, which is why isViewFromObject compares identity and
 * destroyItem removes that same view. The page count follows the array, so adding a sentence adds
 * a page and moves the last index.
 */
package the.bluetick.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

/**
 * The five intro pages of the startup screens; the last one is at position 4.
 */
public class StartupPagerAdapter extends PagerAdapter {

    private static final String[] PAGES = {
            "Read your messages without opening the chat",
            "Incoming messages are saved as they arrive",
            "Reply straight from the app",
            "Choose the apps whose messages are saved",
            "Allow storage and notification access to start"
    };

    private final Context context;

    public StartupPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(context);
        page.setGravity(Gravity.CENTER);
        page.setText(PAGES[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the same view it added.
        return view == object;
    }
}
