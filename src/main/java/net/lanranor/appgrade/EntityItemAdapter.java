/*
 * Binds a list of Entity rows to cell_entity_content views for a ListView, reusing convertView
 * when one is given. updateData swaps the whole list and asks the view to redraw. getCount,
 * getItem and getItemId all read that same list, so positions and ids stay in step until the next
 * swap. Photos load through the shared ImageLoader, using one set of display options built per
 * adapter.
 */
package net.lanranor.appgrade;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.util.Placeholder;

/**
 * Rows of the content lists: photo, name, info, favourite star and the first coloured category.
 * The row id is the entity id.
 */
public class EntityItemAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final boolean mShowPhoto;
    /**
     * Starts as an empty list, so getCount is 0 before the first updateData.
     */
    private ArrayList<Entity> mItems = new ArrayList<>();
    private final DisplayImageOptions mOptions;

    public EntityItemAdapter(Context context, boolean showPhoto) {
        mInflater = LayoutInflater.from(context);
        mShowPhoto = showPhoto;
        // Built once per adapter. Images are cached in memory and on disk, and the empty thumbnail
        // stands in for both a missing URI and a failed load.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
                .showImageOnLoading(Placeholder.loadingThumbnailImage())
                .showImageOnFail(Placeholder.emptyThumbnailImage()).build();
    }

    public void updateData(ArrayList<Entity> items) {
        // Keeps the caller's list itself rather than a copy. It must not be null, because getCount
        // calls size on it.
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Entity getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list's click callbacks therefore receive the entity id as their id argument, not the
        // position.
        return mItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view still shows the previous row's state, so every field below is set in
        // both its shown and its hidden case.
        View v = convertView != null ? convertView : mInflater.inflate(R.layout.cell_entity_content, parent, false);
        Entity item = getItem(position);

        ((TextView) v.findViewById(R.id.content_name)).setText(item.getName());

        TextView info = (TextView) v.findViewById(R.id.content_info);
        // Null or empty info hides the line instead of leaving a blank gap.
        info.setVisibility(TextUtils.isEmpty(item.getInfo()) ? View.GONE : View.VISIBLE);
        info.setText(item.getInfo());

        ImageView photo = (ImageView) v.findViewById(R.id.content_photo);
        // With photos off, the image view is gone and no load is started.
        photo.setVisibility(mShowPhoto ? View.VISIBLE : View.GONE);
        if (mShowPhoto) {
            ImageLoader.getInstance().displayImage(item.getPhoto(), photo, mOptions);
        }

        // The star shows only for a "favorite" bookmark whose active value is 1. A missing key
        // hides it.
        Bookmark favorite = item.getBookmarks().get("favorite");
        v.findViewById(R.id.content_favorite).setVisibility(favorite != null && favorite.getActive() == 1 ? View.VISIBLE : View.GONE);

        TextView tag = (TextView) v.findViewById(R.id.content_category_tag);
        // Color.parseColor throws IllegalArgumentException on a colour string it cannot read.
        // mutate() is called first so that recolouring this row's background does not change the
        // drawable shared with other rows.
        if (item.getCategory() != null && !item.getCategory().isEmpty()) {
            tag.setVisibility(View.VISIBLE);
            tag.setText(item.getCategory().get(0).getName());
            ((GradientDrawable) tag.getBackground().mutate()).setColor(Color.parseColor(item.getCategory().get(0).getColor()));
        } else {
            tag.setVisibility(View.GONE);
        }
        return v;
    }
}
