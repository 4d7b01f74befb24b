/*
 * Builds a selectable row from an inflated layout that holds an icon, a title and a check image,
 * with the title and icon read from XML attributes. A click anywhere on the inflated row flips the
 * ischeck flag and swaps the check image between topup_check1 (checked) and topup_check
 * (unchecked). setCheck sets the same state from code, and getIsCheck reports it. The two-argument
 * constructor must run initView before any text or image is set, because initView fills the child
 * view fields.
 */
package com.welrotix.photoutil.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrotix.photoutil.R;

public class ImageRadioView extends RelativeLayout {
    private Context context;
    private View view;
    private ImageView mIconImageradioview;
    private TextView mTitleImageradioview;
    private ImageView mCheckImageradioview;
    /**
     * Starts false, so every inflated row first shows the unchecked image.
     */
    private boolean ischeck = false;

    /**
     * Only stores the context; no layout is inflated, so the child view fields stay unset.
     */
    public ImageRadioView(Context context) {
        super(context);
        this.context = context;
    }

    public ImageRadioView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Passing this as root with attachToRoot false gives the layout its params, but the view
        // is only attached by the addView call at the end.
        view = LayoutInflater.from(context).inflate(R.layout.imageradioview, this, false);
        initView(view);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageRadioView);
        String title = a.getString(R.styleable.ImageRadioView_title);
        // Defaults to 0 when no icon attribute is set, and then no icon is shown.
        int iconres = a.getResourceId(R.styleable.ImageRadioView_icon, 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // show the image for the state being switched to
                if (!ischeck) {
                    mCheckImageradioview.setImageDrawable(context.getDrawable(R.drawable.topup_check1));
                } else {
                    mCheckImageradioview.setImageDrawable(context.getDrawable(R.drawable.topup_check));
                }
                // Flipped after the image is chosen, so the branch above tests the old state.
                ischeck = !ischeck;
            }
        });
        mTitleImageradioview.setText(title);
        if (iconres != 0)
            mIconImageradioview.setImageDrawable(context.getDrawable(iconres));
        if (ischeck) {
            mCheckImageradioview.setImageDrawable(context.getDrawable(R.drawable.topup_check1));
        } else {
            mCheckImageradioview.setImageDrawable(context.getDrawable(R.drawable.topup_check));
        }
        a.recycle();
        this.addView(view);
    }

    private void initView(View view) {
        this.mIconImageradioview = view.findViewById(R.id.imageradioview_icon);
        this.mTitleImageradioview = view.findViewById(R.id.imageradioview_title);
        this.mCheckImageradioview = view.findViewById(R.id.imageradioview_check);
    }

    public View getMyview() {
        return view;
    }

    /**
     * Sets the state directly rather than toggling, so passing the current value just reapplies
     * the same image.
     */
    public void setCheck(boolean check) {
        if (check) {
            mCheckImageradioview.setImageDrawable(context.getDrawable(R.drawable.topup_check1));
        } else {
            mCheckImageradioview.setImageDrawable(context.getDrawable(R.drawable.topup_check));
        }
        ischeck = check;
    }

    public boolean getIsCheck() {
        return ischeck;
    }
}
