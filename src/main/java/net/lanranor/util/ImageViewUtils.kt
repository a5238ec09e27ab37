package net.lanranor.util

import android.content.Context
import android.graphics.Point
import android.util.TypedValue
import android.view.WindowManager
import android.widget.ImageView

object ImageViewUtils {

    private var BANNER_IMAGE_SIZE_HEIGHT : Float = 400f;
    private var BANNER_IMAGE_SIZE_WIDTH : Float = 960f;

    /**
     * Applies ratio to desired image view to keep width and height proportional
     *
     * @param imageView The imageView in question
     * @param context The context
     * @param imageSizeHeight Height to keep proportional
     * @param imageSizeWidth Width to keep proportional
     */
    @JvmOverloads
    fun applyProportion(imageView : ImageView, context : Context, imageSizeHeight : Float = BANNER_IMAGE_SIZE_HEIGHT, imageSizeWidth : Float = BANNER_IMAGE_SIZE_WIDTH) {

        val leftRightMarginDp = 32f
        // The 32dp is subtracted once from the screen width as the combined side margin, converted
        // to pixels for the current density.
        val marginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftRightMarginDp, context.getResources().getDisplayMetrics())

        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        val calculatedWidth = size.x

        val bannerImageRatio = imageSizeHeight / imageSizeWidth
        // For a 1080 px wide screen at density 3, this gives (1080 - 96) * 400 / 960 = 410 px.
        // Only the height changes, and layoutParams must already exist.
        val calculatedHeight = (calculatedWidth - marginPx) * bannerImageRatio

        imageView.layoutParams.height = calculatedHeight.toInt()
        imageView.requestLayout()


    }

}
