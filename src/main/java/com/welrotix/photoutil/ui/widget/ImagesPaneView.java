/*
 * Shows a row of picked images followed by an add button. Each image lives in an ImageView whose
 * tag stores its path string. addImages and setImages append views and load each path with Glide,
 * and getImages reads the paths back from the tags. When isRemove is true, clicking a picture
 * removes it. After views are added or removed, the add button is hidden once the row's child
 * count reaches maxcout. The add button passes its click to the registered listener unless the
 * limit is already reached, in which case it shows a toast instead.
 */
package com.welrotix.photoutil.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welrotix.photoutil.App;
import com.welrotix.photoutil.R;

import java.util.ArrayList;
import java.util.List;

public class ImagesPaneView extends RelativeLayout {
    private Context context;
    LinearLayout imagespaneview_images;
    View imagespaneview_addimages;
    /**
     * Default limit of six, compared against the images row's child count.
     */
    private int maxcout = 6;
    private boolean isRemove = true;
    private AddImagesClickListener addImagesClickListener;

    public interface AddImagesClickListener {
        void OnClick(View v);
    }

    /**
     * Registers no click handler on the add button, so the listener set later is never called for
     * views built this way.
     */
    public ImagesPaneView(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.imagespaneview, this,
                false);
        this.imagespaneview_images = view.findViewById(R.id.imagespaneview_images);
        this.imagespaneview_addimages = view.findViewById(R.id.imagespaneview_addimages);
        addView(view);
    }


    public ImagesPaneView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.imagespaneview, this,
                false);
        this.imagespaneview_images = view.findViewById(R.id.imagespaneview_images);
        this.imagespaneview_addimages = view.findViewById(R.id.imagespaneview_addimages);
        this.addView(view);
        imagespaneview_addimages.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addImagesClickListener != null) {
                    // Matches only an exact count: with 6 images and maxcout 6 it toasts and
                    // returns, while with 7 images and maxcout 6 the listener still runs.
                    if (getImages().size() == maxcout) {
                        Toast.makeText(context, "最多只能选择" + maxcout + "张", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    addImagesClickListener.OnClick(v);
                }
            }
        });
    }

    /**
     * Takes effect at the next add, remove or click; the add button's current visibility is not
     * recomputed here.
     */
    public void setMaxcout(int maxcout) {
        this.maxcout = maxcout;
    }

    public int getMaxcout() {
        return this.maxcout;
    }

    public void setIsRemove(boolean r) {
        isRemove = r;
    }

    /**
     * Only ImageView children with a non-null tag are counted, so the list can be shorter than
     * getChildCount.
     */
    public List<String> getImages() {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < imagespaneview_images.getChildCount(); i++) {
            View view = imagespaneview_images.getChildAt(i);
            if (view instanceof ImageView) {
                Object tag = view.getTag();
                if (tag != null)
                    paths.add(String.valueOf(tag));
            }
        }
        return paths;
    }

    /**
     * Appends to the images already shown rather than replacing them; a null list returns without
     * touching the add button.
     */
    public void setImages(List<String> imgs) {
        if (imgs == null)
            return;
        for (int i = 0; i < imgs.size(); i++) {
            final ImageView imageView = new ImageView(context);
            imageView.setLeft(5);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Reuses the add button's LayoutParams, so each image takes the same size as that
            // button.
            imageView.setLayoutParams(imagespaneview_addimages.getLayoutParams());
            // Glide is bound to the application instance rather than this view's context, so the
            // load follows the app's lifetime.
            Glide.with(App.instance).load(imgs.get(i)).into(imageView);
            imageView.setTag(imgs.get(i));
            imagespaneview_images.addView(imageView);
            imagespaneview_images.invalidate();
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up at click time, because earlier removals shift later
                    // images to lower positions.
                    if (isRemove)
                        removeImage(imagespaneview_images.indexOfChild(imageView));
                }
            });
        }
        // With maxcout 6, the sixth child hides the add button and removing one shows it again.
        if (imagespaneview_images.getChildCount() >= maxcout) {
            imagespaneview_addimages.setVisibility(GONE);
        } else {
            imagespaneview_addimages.setVisibility(VISIBLE);
        }
    }

    public View getAddImageView() {
        return imagespaneview_addimages;
    }

    public void addImages(String img) {
        // A null path adds nothing and leaves the add button as it was.
        if (img == null)
            return;
        final ImageView imageView = new ImageView(context);
        imageView.setLeft(5);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(imagespaneview_addimages.getLayoutParams());
        Glide.with(App.instance).load(img).into(imageView);
        imageView.setTag(img);
        imagespaneview_images.addView(imageView);
        imagespaneview_images.invalidate();
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRemove)
                    removeImage(imagespaneview_images.indexOfChild(imageView));
            }
        });
        if (imagespaneview_images.getChildCount() >= maxcout) {
            imagespaneview_addimages.setVisibility(GONE);
        } else {
            imagespaneview_addimages.setVisibility(VISIBLE);
        }
    }

    /**
     * Only the upper bound is checked; a negative index, such as the -1 that indexOfChild returns
     * for a detached view, makes getChildAt return null, so nothing is removed.
     */
    public void removeImage(int posi) {
        if (posi > (imagespaneview_images.getChildCount() - 1)) {
            return;
        }
        View view = imagespaneview_images.getChildAt(posi);
        if (view instanceof ImageView) {
            imagespaneview_images.removeViewAt(posi);
            imagespaneview_images.invalidate();
            if (imagespaneview_images.getChildCount() >= maxcout) {
                imagespaneview_addimages.setVisibility(GONE);
            } else {
                imagespaneview_addimages.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Until a listener is set, clicks on the add button do nothing, not even the limit toast.
     */
    public void setAddImagesClickListener(AddImagesClickListener addImagesClickListener) {
        this.addImagesClickListener = addImagesClickListener;
    }
}
