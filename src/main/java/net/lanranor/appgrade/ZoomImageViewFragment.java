/*
 * Full-screen image viewer. showPhoto sets up a small image view whose tap opens a new instance of
 * this fragment with the same URL. In the full view, the first touch switches the ImageView to
 * matrix scaling. Pinch zoom and one-finger drag are then both applied to one shared Matrix, while
 * mScale tracks the total zoom so each pinch step can be clamped.
 */
package net.lanranor.appgrade;

import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.Placeholder;

/**
 * Shows one image full screen. Two fingers zoom it (1x to 5x) and one finger moves it.
 */
public class ZoomImageViewFragment extends ContentFragment {

    /**
     * Applied to the image view. It is replaced by the fitted image's matrix on the first touch
     * and accumulates every change after that.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Total zoom relative to the fitted image, kept between 1 and 5.
     */
    private float mScale = 1f;
    /**
     * Position of the last touch event; each move is measured against it.
     */
    private float mLastX, mLastY;

    public static ZoomImageViewFragment newInstance(String url) {
        ZoomImageViewFragment f = new ZoomImageViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);
        return f;
    }

    /**
     * Shows the photo in a detail header; a tap opens it full screen. No photo hides the view.
     */
    public static void showPhoto(final BaseActivity activity, ImageView imageView, final String url) {
        // Null or empty URL hides the view and sets no tap listener.
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(url, imageView, new DisplayImageOptions.Builder()
                .showImageOnFail(Placeholder.emptyThumbnailImage()).showImageOnLoading(Placeholder.loadingThumbnailImage())
                .cacheInMemory(true).cacheOnDisk(true).build());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.switchContent(newInstance(url));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zoom_image, container, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.zoom_image);
        getBaseActivity().configureActionBar("");
        // Unlike showPhoto, there is no loading placeholder here, only the failure image.
        ImageLoader.getInstance().displayImage(getArguments().getString("url"), imageView,
                new DisplayImageOptions.Builder().showImageOnFail(Placeholder.emptyThumbnailImage())
                        .cacheInMemory(true).cacheOnDisk(true).build());

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getActivity(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Example: mScale 4 and a pinch factor of 1.5 give 6, which is clamped to
                        // 5, so only 5 / 4 = 1.25 is applied. This keeps mScale equal to the
                        // matrix's zoom.
                        float scale = Math.max(1f, Math.min(5f, mScale * detector.getScaleFactor()));
                        float factor = scale / mScale;
                        mScale = scale;
                        mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch copies the fitted matrix; later touches keep the
                // accumulated one.
                if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
                    // Zooming starts from the fitted image.
                    mMatrix.set(imageView.getImageMatrix());
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                }
                scaleDetector.onTouchEvent(event);
                // Panning only happens with one finger and no pinch in progress, so finger
                // movement during a pinch does not also move the image.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()
                        && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                }
                // Updated on every action, DOWN included, so the first move is measured from the
                // touch point, not from where the previous gesture ended.
                mLastX = event.getX();
                mLastY = event.getY();
                imageView.setImageMatrix(mMatrix);
                // Returning true keeps the rest of the gesture's events coming to this listener.
                return true;
            }
        });
        return view;
    }
}
