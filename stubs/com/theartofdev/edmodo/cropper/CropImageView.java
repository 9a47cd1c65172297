// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper),
// which can't be had here. It crops for real: it loads the image from its URI, shows it with a
// crop rectangle of the set aspect ratio that the user drags, and saves the cut-out part as JPEG to
// the output URI. Only the members the app calls.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends FrameLayout {

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The outcome of a crop: where the cropped image went, or why it failed. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    private final ImageView imageView;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private OnSetImageUriCompleteListener onSetImageUriComplete;
    private OnCropImageCompleteListener onCropImageComplete;
    private Bitmap bitmap;
    private Rect cropRect;
    private int aspectX = 1;
    private int aspectY = 1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        dimPaint.setColor(0x99000000);
        setWillNotDraw(false);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        if (bitmap != null) {
            cropRect = defaultCropRect();
            invalidate();
        }
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriComplete = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageComplete = listener;
    }

    /** The crop rectangle in the image's pixels. */
    public Rect getCropRect() {
        return cropRect == null ? null : new Rect(cropRect);
    }

    public void setCropRect(Rect rect) {
        if (rect != null && bitmap != null) {
            cropRect = new Rect(rect);
            cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            invalidate();
        }
    }

    /** Loads the image on a background thread, then shows it and tells the listener. */
    public void setImageUriAsync(final Uri uri) {
        new Thread(() -> {
            Bitmap loaded = null;
            Exception error = null;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                // Unlike Android-Image-Cropper, which decodes a sampled-down copy sized for the
                // view, this stub decodes the whole image at full size.
                loaded = BitmapFactory.decodeStream(in);
                if (loaded == null) {
                    error = new IOException("Not an image: " + uri);
                }
            } catch (IOException | RuntimeException e) {
                error = e;
            }
            final Bitmap result = loaded;
            final Exception failure = error;
            main.post(() -> {
                if (result != null) {
                    bitmap = result;
                    imageView.setImageBitmap(result);
                    cropRect = defaultCropRect();
                    invalidate();
                }
                if (onSetImageUriComplete != null) {
                    onSetImageUriComplete.onSetImageUriComplete(this, uri, failure);
                }
            });
        }, "cropper-load").start();
    }

    /** Cuts out the crop rectangle and writes it as JPEG to the URI, then tells the listener. */
    public void saveCroppedImageAsync(final Uri saveUri) {
        final Bitmap source = bitmap;
        final Rect rect = getCropRect();
        new Thread(() -> {
            Exception error = null;
            if (source == null || rect == null) {
                error = new IllegalStateException("No image to crop");
            } else {
                Bitmap cropped = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
                try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                    if (out == null || !cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                        error = new IOException("Can't write " + saveUri);
                    }
                } catch (IOException | RuntimeException e) {
                    error = e;
                }
            }
            final CropResult result = new CropResult(error == null ? saveUri : null, error);
            main.post(() -> {
                if (onCropImageComplete != null) {
                    onCropImageComplete.onCropImageComplete(this, result);
                }
            });
        }, "cropper-save").start();
    }

    /** The largest rectangle of the aspect ratio, centred in the image. */
    private Rect defaultCropRect() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = Math.min(width, height * aspectX / aspectY);
        int cropHeight = cropWidth * aspectY / aspectX;
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    /** Image pixels to view pixels, as the image view shows the image. */
    private Matrix imageToView() {
        Matrix matrix = new Matrix(imageView.getImageMatrix());
        matrix.postTranslate(imageView.getLeft(), imageView.getTop());
        return matrix;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (cropRect == null) {
            return;
        }
        RectF frame = new RectF(cropRect);
        imageToView().mapRect(frame);
        canvas.drawRect(0, 0, getWidth(), frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    /** Dragging moves the crop rectangle within the image. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cropRect == null) {
            return false;
        }
        // In this stub a drag can only move the crop rectangle, keeping its size.
        // Android-Image-Cropper also lets the user resize the rectangle by dragging its edges and
        // corners.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                Matrix viewToImage = new Matrix();
                imageToView().invert(viewToImage);
                float[] delta = {event.getX() - lastX, event.getY() - lastY};
                viewToImage.mapVectors(delta);
                int dx = Math.round(delta[0]);
                int dy = Math.round(delta[1]);
                dx = Math.max(-cropRect.left, Math.min(bitmap.getWidth() - cropRect.right, dx));
                dy = Math.max(-cropRect.top, Math.min(bitmap.getHeight() - cropRect.bottom, dy));
                cropRect.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
