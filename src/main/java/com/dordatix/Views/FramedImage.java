/*
 * Draws a bitmap scaled to fit inside the view and centered, optionally turned 90 degrees, then
 * stretches a frame bitmap over the whole view on top of it. The image comes from a styled
 * attribute or setImage(), and the frame is chosen at construction as the large or small drawable.
 * The fit factor is computed lazily on the first draw and cached in mImageResize until setImage()
 * or invalidate() resets it to -1.
 */
package com.dordatix.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.dordatix.R;

public class FramedImage extends View {
    /**
     * -1 marks the scale as not yet computed, and adjustImageSize() reuses any positive value as
     * is.
     */
    private float mImageResize = -1;
    private float mFrameResize = -1;
    private Bitmap mImage;
    private Bitmap mFrameBitmap;
    /**
     * Static, so each frame drawable is decoded once and then shared by every FramedImage in the
     * process.
     */
    private static Bitmap mLargeFrameBitmap;
    private static Bitmap mSmallFrameBitmap;
    boolean mRotate = false;

    public FramedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes( attrs, R.styleable.FramedImage, 0, 0);
        try{
            // Attribute index 1 is an image resource ID, where 0 means none; index 0 selects the
            // large frame and defaults to the small one.
            int img = a.getResourceId(1, 0);
            boolean largeFrame = a.getBoolean(0, false);
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScreenDensity = metrics.densityDpi;

            if(img != 0) {
                mImage = BitmapFactory.decodeResource(getContext().getResources(), img, options);
            }

            if (mFrameBitmap == null) {
                if (largeFrame) {
                    if (mLargeFrameBitmap == null) {
                        mLargeFrameBitmap = BitmapFactory.decodeResource(
                                context.getResources(), R.drawable.img_frame_big, options);
                    }

                    mFrameBitmap = mLargeFrameBitmap;
                } else {
                    if (mSmallFrameBitmap == null) {
                        mSmallFrameBitmap = BitmapFactory.decodeResource(
                                context.getResources(), R.drawable.img_frame_sml, options);
                    }

                    mFrameBitmap = mSmallFrameBitmap;
                }
            }
        }
        finally{
            a.recycle();
        }
    }

    /**
     * Clearing the scale makes the next draw refit to the new bitmap's dimensions; setImage()
     * itself does not request a redraw.
     */
    public void setImage(Bitmap image) {
        mImage = image;
        mImageResize = -1;
    }

    public boolean isRotate() {
        return mRotate;
    }

    public void setRotate(boolean mRotate) {
        this.mRotate = mRotate;
    }

    /**
     * Drops the cached scale along with scheduling the redraw, so the next draw refits the image
     * to the current canvas size.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        mImageResize = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        renderImage(canvas);
    }

    protected void renderImage(Canvas canvas){
        // Nothing is drawn, frame included, while there is no usable image.
        if (mImage != null && !mImage.isRecycled()) {
            adjustImageSize(canvas);

            Rect src, dst;

            src = new Rect(0, 0, mImage.getWidth(), mImage.getHeight());
            // Centers the scaled image: a 200x100 canvas, a 100x100 image and a resize of 1 give
            // dst (50,0)-(150,100).
            dst = new Rect(
                    (int) (canvas.getWidth() / 2 - mImage.getWidth() * mImageResize / 2),
                    (int) (canvas.getHeight() / 2 - mImage.getHeight() * mImageResize / 2),
                    (int) (canvas.getWidth() / 2 + mImage.getWidth() * mImageResize / 2),
                    (int) (canvas.getHeight() / 2 + mImage.getHeight() * mImageResize / 2));

            if (!mRotate)
                canvas.drawBitmap(mImage, src, dst, null);
            else {
                // Rotating about the canvas center keeps the centered dst centered, and
                // save/restore keeps the frame from being rotated.
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                canvas.rotate(90,
                        canvas.getWidth() / 2,
                        canvas.getHeight() / 2);
                canvas.drawBitmap(mImage, src, dst, null);
                canvas.restore();
            }

            if (mFrameBitmap != null && !mFrameBitmap.isRecycled()) {
                dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
                src = new Rect(0, 0, mFrameBitmap.getWidth(), mFrameBitmap.getHeight());
                canvas.drawBitmap(mFrameBitmap, src, dst, null);
            }
        }
    }

    private void adjustImageSize(Canvas canvas) {
        if (mImageResize > 0)
            return;

        float w = canvas.getWidth();
        float h = canvas.getHeight();

        // With rotation on, width and height are swapped so the fit is computed for the turned
        // image.
        float bw = (!mRotate) ? mImage.getWidth() : mImage.getHeight();
        float bh = (!mRotate) ? mImage.getHeight() : mImage.getWidth();

        // Scale so that the image covers the canvas.
        mImageResize = Math.max(w / bw, h / bh);

        // Then shrink so that the image fits inside the canvas.
        bw = bw * mImageResize;
        bh = bh * mImageResize;
        float imageRatio = bh / bw;
        float canvasRatio = h / w;

        // Example: a 200x100 canvas and a 50x50 image give a cover factor of max(4, 2) = 4 and a
        // 200x200 size with ratio 1 > 0.5, so the factor becomes 4 * 100/200 = 2 and the image is
        // drawn at 100x100.
        if (imageRatio > canvasRatio)
            mImageResize = mImageResize * (h / bh);
        else if (imageRatio < canvasRatio)
            mImageResize = mImageResize * (w / bw);

        // Same thing for frame.
        bw = mFrameBitmap.getWidth();
        bh = mFrameBitmap.getHeight();

        mFrameResize = Math.max(w / bw, h / bh);

        bw = bw * mFrameResize;
        bh = bh * mFrameResize;
        imageRatio = bh / bw;

        if (imageRatio > canvasRatio)
            mFrameResize = mFrameResize * (w / bw);
        else if (imageRatio < canvasRatio)
            mFrameResize = mFrameResize * (h / bh);
    }
}
