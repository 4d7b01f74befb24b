// Replacement for the PhotoView library (not served): told where the picture view was tapped.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
