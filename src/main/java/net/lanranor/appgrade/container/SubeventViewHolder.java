/*
 * Fills one card in the container subevent list from a Subevent: the name, the address, the first
 * attached image and the start and end dates. setSubevent is the one public binding call, and it
 * runs the address, image and date steps in that order. Image display settings and the date format
 * are built once per holder in the constructor, so each later bind reuses them.
 */
package net.lanranor.appgrade.container;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.R;
import net.lanranor.model.Subevent;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.ImageViewUtils;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;

/**
 * Represents a row of the container subevents list.
 */

public class SubeventViewHolder extends RecyclerView.ViewHolder {
    public CardView mCardView;
    public final ImageView imagePhoto;
    public final ColoredTextView subeventName;
    public final TextView subeventAddress, subeventDate;
    /**
     * Cached in memory and on disk. The empty placeholder is shown both for a missing URI and for
     * a failed load, and the loading placeholder is shown while the image loads.
     */
    private final DisplayImageOptions mImageLoaderOptions;
    private final String mDateFormat;
    /**
     * Kept only for applying the image proportion when the holder is bound.
     */
    private final Context mContext;

    public SubeventViewHolder(Context context, View itemView) {
        super(itemView);

        mContext = context;
        mCardView = (CardView)itemView.findViewById(R.id.subevent_card);
        imagePhoto = (ImageView) itemView.findViewById(R.id.imagePhoto);
        subeventName = (ColoredTextView) itemView.findViewById(R.id.subevent_name);
        subeventDate = (TextView) itemView.findViewById(R.id.subevent_date);
        subeventAddress = (TextView) itemView.findViewById(R.id.subevent_address);

        // Read once here rather than on every bind.
        mDateFormat = ResourceManager.getString(R.string.date_format);

        Drawable loadingPlaceholder = Placeholder.loadingThumbnailImage();
        Drawable emptyPlaceholder = Placeholder.emptyThumbnailImage();
        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(emptyPlaceholder)
                .showImageOnLoading(loadingPlaceholder)
                .showImageOnFail(emptyPlaceholder)
                .build();
    }

    private void setImage(Subevent subevent) {
        // Only the first attached image is used. An empty image list gives an empty string, which
        // hides the photo.
        String subeventThumbnail = subevent.getAttachment().getImage().size() > 0 ?
                subevent.getAttachment().getImage().get(0) :
                "";

        if(TextUtils.isEmpty(subeventThumbnail)) {
            imagePhoto.setVisibility(View.GONE);
        } else {
            imagePhoto.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(subeventThumbnail, imagePhoto, mImageLoaderOptions);
        }
        // The proportion is applied on every bind, whether the photo is shown or hidden.
        setBannerImageSizeProportion();
    }

    private void setDate(Subevent subevent) {
        // A start time of zero hides the date row.
        if(subevent.getStartTime() == 0) {
            subeventDate.setVisibility(View.GONE);
        } else {
            subeventDate.setVisibility(View.VISIBLE);
            // Both times are multiplied by 1000 before formatting, and each is formatted in the
            // subevent's own timezone.
            String startDate = DateFormatter.format(subevent.getStartTime() * 1000, mDateFormat, subevent.getTimezone());
            String endDate = DateFormatter.format(subevent.getEndTime() * 1000, mDateFormat, subevent.getTimezone());
            // Start and end are compared after formatting, so two times that print the same under
            // the date format show as one date. Otherwise the text reads "start - end".
            if(startDate.equals(endDate))
                subeventDate.setText(startDate);
            else
                subeventDate.setText(startDate + " - " + endDate);
        }
    }

    private void setAddress(Subevent subevent) {
        // The address row is hidden only for an empty string; a null address or any non-empty
        // address keeps it visible.
        if(subevent.getAddress() == null || !TextUtils.isEmpty(subevent.getAddress())) {
            subeventAddress.setVisibility(View.VISIBLE);
            subeventAddress.setText(subevent.getAddress());
        } else {
            subeventAddress.setVisibility(View.GONE);
        }
    }

    /**
     * Each step sets the visibility of its own view on every call, so a recycled card does not
     * keep the hidden or shown state of the subevent it showed before.
     */
    public void setSubevent(Subevent subevent) {
        subeventName.setText(subevent.getName());
        setAddress(subevent);
        setImage(subevent);
        setDate(subevent);
    }

    private void setBannerImageSizeProportion() {
        ImageViewUtils.INSTANCE.applyProportion(imagePhoto, mContext);
    }
}
