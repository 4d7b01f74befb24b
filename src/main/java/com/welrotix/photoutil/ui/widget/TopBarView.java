/*
 * Builds a title bar from XML attributes: a centre title, a left slot and a right slot that each
 * show either an image or a text, a shadow and a bar view. The constructor reads the attributes
 * into fields and calls update, which maps them onto the child views. The four slot setters each
 * change one field and call update again. Left-side clicks go to the left listener, or, for the
 * left image when no listener is set, pop the hosting BaseActivity. Right-side clicks go only to
 * the right listener. Every click first passes through MyClick's two-second filter.
 */
package com.welrotix.photoutil.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrotix.photoutil.R;
import com.zh.mvvmcore.base.BaseActivity;

public class TopBarView extends RelativeLayout {
    private Context context;
    /**
     * Attribute values are kept as fields so the setters can rerun update; null means the item was
     * never set.
     */
    String title;
    Drawable leftRes;
    Drawable rightRes;
    String leftTxt;
    String rightTxt;
    boolean isLight;

    boolean hideShadow;
    private View mBarTopbar;
    private ImageView mLeftTopbar;
    private TextView mCenterTopbar;
    private TextView mLeftTxtTopbar;
    private TextView mRightTxtTopbar;
    private ImageView mRightTopbar;
    private View shadow;

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.topbarview, this,
                false);
        initView(view);

        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBarView);

        title = a.getString(R.styleable.TopBarView_title);
        leftRes = a.getDrawable(R.styleable.TopBarView_leftImage);
        rightRes = a.getDrawable(R.styleable.TopBarView_rightImage);
        leftTxt = a.getString(R.styleable.TopBarView_leftText);
        rightTxt = a.getString(R.styleable.TopBarView_rightText);
        isLight = a.getBoolean(R.styleable.TopBarView_isLight, false);
        hideShadow = a.getBoolean(R.styleable.TopBarView_hideShadow, false);

        a.recycle();

        this.addView(view);

        update();
    }

    /**
     * Only shows things: a null field leaves its view as it was, so setting a text or image to
     * null later does not hide what is shown, and hideShadow false never shows the shadow again.
     */
    public void update() {
        if (hideShadow)
            shadow.setVisibility(GONE);
        if (title != null) {
            mCenterTopbar.setText(title);
            mCenterTopbar.setVisibility(VISIBLE);
        }
        if (leftRes != null) {
            mLeftTxtTopbar.setVisibility(GONE);
            mLeftTopbar.setVisibility(VISIBLE);
            mLeftTopbar.setImageDrawable(leftRes);
        }
        if (rightRes != null) {
            mRightTxtTopbar.setVisibility(GONE);
            mRightTopbar.setVisibility(VISIBLE);
            mRightTopbar.setImageDrawable(rightRes);
        }
        // Runs after the image blocks, so when a side has both a text and an image, the text stays
        // visible and the image is hidden.
        if (leftTxt != null) {
            mLeftTopbar.setVisibility(GONE);
            mLeftTxtTopbar.setVisibility(VISIBLE);
            mLeftTxtTopbar.setText(leftTxt);
        }
        if (rightTxt != null) {
            mRightTopbar.setVisibility(GONE);
            mRightTxtTopbar.setVisibility(VISIBLE);
            mRightTxtTopbar.setText(rightTxt);
        }
        // The default back arrow and the light or dark text colours are applied only when neither
        // side has an image; with a right image set, isLight is ignored and the colours are left
        // untouched.
        if (leftRes == null && rightRes == null) {
            if (isLight) {
                mLeftTopbar.setImageDrawable(context.getDrawable(R.drawable.back));
                mLeftTxtTopbar.setTextColor(context.getColor(R.color.textColorWhite));
                mCenterTopbar.setTextColor(context.getColor(R.color.textColorWhite));
                mRightTxtTopbar.setTextColor(context.getColor(R.color.textColorWhite));
            } else {
                mLeftTopbar.setImageDrawable(context.getDrawable(R.drawable.back_dark));
                mLeftTxtTopbar.setTextColor(context.getColor(R.color.textColorBlack));
                mCenterTopbar.setTextColor(context.getColor(R.color.textColorBlack));
                mRightTxtTopbar.setTextColor(context.getColor(R.color.textColorBlack));
            }
        }
    }

    private void initView(View view) {
        mLeftTopbar = view.findViewById(R.id.topbar_left);
        mCenterTopbar = view.findViewById(R.id.topbar_center);
        mRightTopbar = view.findViewById(R.id.topbar_right);
        mBarTopbar = view.findViewById(R.id.topbar_bar);
        shadow = view.findViewById(R.id.topbar_shadow);
        mLeftTxtTopbar = view.findViewById(R.id.topbar_leftTxt);
        mRightTxtTopbar = view.findViewById(R.id.topbar_rightTxt);

        // With no left listener, the left image acts as a back button and calls pop when the
        // context is a BaseActivity.
        mLeftTopbar.setOnClickListener(new MyClick() {
            @Override
            public void onMyClick(View v) {
                if (topBarLeftClickListener != null) {
                    topBarLeftClickListener.OnClick(v);
                } else if (TopBarView.this.context != null && (TopBarView.this.context instanceof BaseActivity)) {
                    ((BaseActivity) TopBarView.this.context).pop();

                }
            }
        });

        // Unlike the left image, the left text has no back fallback, so its click does nothing
        // without a listener.
        mLeftTxtTopbar.setOnClickListener(new MyClick() {
            @Override
            public void onMyClick(View v) {
                if (topBarLeftClickListener != null) {
                    topBarLeftClickListener.OnClick(v);
                }
            }
        });

        mRightTopbar.setOnClickListener(new MyClick() {
            @Override
            public void onMyClick(View v) {
                if (topBarRightClickListener != null) {
                    topBarRightClickListener.OnClick(v);
                }
            }
        });

        mRightTxtTopbar.setOnClickListener(new MyClick() {
            @Override
            public void onMyClick(View v) {
                if (topBarRightClickListener != null) {
                    topBarRightClickListener.OnClick(v);
                }
            }
        });

    }

    public void HideNotificationBar() {
        if (mBarTopbar != null) {
            mBarTopbar.setVisibility(GONE);
        }
    }


    public void VisibilNotificationBar() {
        if (mBarTopbar != null) {
            mBarTopbar.setVisibility(VISIBLE);
        }
    }

    //设置右侧图片
    public void setRightImage(Drawable res) {
        rightRes = res;
        update();
    }

    //设置左侧图片
    public void setLeftImage(Drawable res) {
        leftRes = res;
        update();
    }

    //设置右侧文字
    public void setRightText(String text) {
        rightTxt = text;
        update();
    }

    //设置左侧文字
    public void setLeftText(String text) {
        leftTxt = text;
        update();
    }

    /**
     * Changes visibility only; a later update from any slot setter makes the title visible again
     * if one was set in XML.
     */
    public void hideTitle(boolean hide) {
        if (hide)
            mCenterTopbar.setVisibility(GONE);
        else
            mCenterTopbar.setVisibility(VISIBLE);

    }

    /**
     * Not remembered: a later setLeftImage or setLeftText runs update, which can make the left
     * image visible again.
     */
    public void hideLeft(boolean hide) {
        if (hide)
            mLeftTopbar.setVisibility(GONE);
        else
            mLeftTopbar.setVisibility(VISIBLE);

    }

    public void hideRight(boolean hide) {
        if (hide)
            mRightTopbar.setVisibility(GONE);
        else
            mRightTopbar.setVisibility(VISIBLE);
    }

    /**
     * Changes only the shown text, not the title field, so if a title came from XML, the next
     * update call restores that title.
     */
    public void setTitle(String title) {
        if (mCenterTopbar != null) {
            mCenterTopbar.setText(title);
        }
    }

    /**
     * Reads the shown text, so it reflects setTitle rather than the XML title field.
     */
    public String getTitle() {
        if (mCenterTopbar != null) {
            return mCenterTopbar.getText().toString();
        } else {
            return "";
        }
    }

    public interface TopBarLeftClickListener {
        void OnClick(View v);
    }

    public interface TopBarRightClickListener {
        void OnClick(View v);
    }

    /**
     * Both start null, so the left image falls back to pop and the other three views ignore clicks
     * until a listener is set.
     */
    private TopBarLeftClickListener topBarLeftClickListener;
    private TopBarRightClickListener topBarRightClickListener;

    public void setTopBarLeftClickListener(TopBarLeftClickListener topBarLeftClickListener) {
        this.topBarLeftClickListener = topBarLeftClickListener;
    }

    public void setTopBarRightClickListener(TopBarRightClickListener topBarRightClickListener) {
        this.topBarRightClickListener = topBarRightClickListener;
    }

}
