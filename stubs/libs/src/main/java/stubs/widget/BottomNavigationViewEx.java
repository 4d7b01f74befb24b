// Replacement for the BottomNavigationViewEx library (not served): material's bottom bar kept in step with a ViewPager.
package stubs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

/**
 * The app's item-selected listener still decides whether a tap selects the item; a selected item
 * then turns the pager to its page, and a page turned by a swipe selects its item.
 */
public class BottomNavigationViewEx extends BottomNavigationView {
    private OnNavigationItemSelectedListener listener;
    private ViewPager viewPager;
    private boolean smoothScroll;
    private boolean turningPager;

    public BottomNavigationViewEx(Context context) {
        this(context, null);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnNavigationItemSelectedListener(new OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (listener != null && !listener.onNavigationItemSelected(item)) {
                    return false;
                }
                if (viewPager != null) {
                    turningPager = true;
                    viewPager.setCurrentItem(indexOf(item.getItemId()), smoothScroll);
                    turningPager = false;
                }
                return true;
            }
        });
    }

    @Override
    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Without animation every item shows its label and items do not shift when selected. */
    public void enableAnimation(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_AUTO : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        setItemHorizontalTranslationEnabled(enable);
    }

    public void setupWithViewPager(ViewPager viewPager, boolean smoothScroll) {
        this.viewPager = viewPager;
        this.smoothScroll = smoothScroll;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!turningPager && position < getMenu().size()) {
                    setCurrentItem(position);
                }
            }
        });
        setCurrentItem(viewPager.getCurrentItem());
    }

    public int getCurrentItem() {
        return indexOf(getSelectedItemId());
    }

    public void setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }

    private int indexOf(int itemId) {
        for (int i = 0; i < getMenu().size(); i++) {
            if (getMenu().getItem(i).getItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }
}
