// Replacement for the SimpleCropView library (not served): an ImageView that shows its crop frame and crops its source picture.
package com.isseiaoki.simplecropview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;

import java.io.IOException;
import java.io.InputStream;

/**
 * The frame is the whole picture (FREE) or the largest centred 3:4 area (RATIO_3_4); crop cuts
 * that area out of the full-size source and scales it down to fit the output maxima.
 */
public class CropImageView extends ImageView {
    /**
     * This stub has only two modes; SimpleCropView's CropMode has more, such as SQUARE, RATIO_4_3,
     * FIT_IMAGE and CIRCLE.
     */
    public enum CropMode { FREE, RATIO_3_4 }

    private CropMode cropMode = CropMode.FREE;
    private Uri sourceUri;
    private final Paint framePaint = new Paint();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public CropMode getCropMode() {
        return cropMode;
    }

    public void setCropMode(CropMode cropMode) {
        this.cropMode = cropMode;
        invalidate();
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    /** Shows the picture at the Uri, or nothing when it cannot be read, and keeps the Uri for crop. */
    @Override
    public void setImageURI(Uri uri) {
        sourceUri = uri;
        Bitmap bitmap = null;
        if (uri != null) {
            try {
                bitmap = decode(getContext().getContentResolver(), uri);
            } catch (IOException e) {
                bitmap = null;
            }
        }
        setImageBitmap(bitmap);
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri) throws IOException {
        Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        return bitmap;
    }

    public CropRequest crop(Uri uri) {
        return new CropRequest(uri);
    }

    /**
     * The frame is always centred and cannot be moved, since nothing handles touch. SimpleCropView
     * instead lets the user drag and resize its frame, and crops what the user chose.
     */
    private RectF frame(float left, float top, float width, float height) {
        float w = width;
        float h = height;
        if (cropMode == CropMode.RATIO_3_4) {
            w = Math.min(width, height * 3 / 4);
            h = w * 4 / 3;
        }
        left += (int) ((width - w) / 2);
        top += (int) ((height - h) / 2);
        return new RectF(left, top, left + w, top + h);
    }

    /**
     * Only the frame outline is drawn; SimpleCropView also shades the area outside the frame and
     * draws handles and guide lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF shown = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(frame(shown.left, shown.top, shown.width(), shown.height()), framePaint);
    }

    public class CropRequest {
        private final Uri uri;
        private int maxWidth = Integer.MAX_VALUE;
        private int maxHeight = Integer.MAX_VALUE;

        CropRequest(Uri uri) {
            this.uri = uri;
        }

        public CropRequest outputMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public CropRequest outputMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        /** Decodes and crops on a worker thread; the callback runs on the main thread. */
        public void execute(final CropCallback callback) {
            final ContentResolver resolver = getContext().getContentResolver();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Bitmap cropped = cropSource(resolver);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(cropped);
                            }
                        });
                    } catch (final Throwable e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            }).start();
        }

        private Bitmap cropSource(ContentResolver resolver) throws IOException {
            Bitmap source = decode(resolver, uri);
            RectF f = frame(0, 0, source.getWidth(), source.getHeight());
            int w = (int) f.width();
            int h = (int) f.height();
            Bitmap cropped = Bitmap.createBitmap(source, (int) f.left, (int) f.top, w, h);
            float scale = Math.min(1f, Math.min(maxWidth / (float) w, maxHeight / (float) h));
            if (scale >= 1f) {
                return cropped;
            }
            return Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        }
    }
}
