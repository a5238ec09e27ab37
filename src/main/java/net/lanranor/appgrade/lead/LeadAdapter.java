/*
 * Supplies one row view per lead from a list given by the caller, reusing row views through a
 * ViewHolder kept in each view's tag. Each row shows a name, the company or else the job title,
 * and a tinted star rating from the lead's "rating" bookmark. The photo is loaded in the
 * background by Universal Image Loader, with person placeholders. updateData swaps the list and
 * asks the ListView to redraw.
 */
package net.lanranor.appgrade.lead;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanranor.R;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Lead;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

/**
 * Rows of the lead list: photo, name, company (or job title) and rating. The row id is the lead's
 * local id, which the list's click handler opens.
 */
public class LeadAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private ArrayList<Lead> mLeads;
    /**
     * Maps a star count to the tint used for the rating bar.
     */
    private final HashMap<Integer, Integer> mRatingColors = Bookmark.hashRatingColors();
    /**
     * Placeholders cover a missing URI, a failed load and the time while loading; images are
     * cached in memory and on disk.
     */
    private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(Placeholder.emptyPersonImage())
            .showImageForEmptyUri(Placeholder.emptyPersonImage())
            .showImageOnLoading(Placeholder.loadingPersonImage())
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public LeadAdapter(Context context, ArrayList<Lead> leads) {
        mInflater = LayoutInflater.from(context);
        mLeads = leads;
    }

    public void updateData(ArrayList<Lead> leads) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show
        // after the next notify.
        mLeads = leads;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mLeads.size();
    }

    @Override
    public Lead getItem(int position) {
        return mLeads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mLeads.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already holds its ViewHolder, so the findViewById lookups run only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_lead, parent, false);
            holder = new ViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.lead_photo);
            holder.name = (TextView) convertView.findViewById(R.id.lead_row_name);
            holder.company = (TextView) convertView.findViewById(R.id.lead_row_company);
            holder.rating = (RatingBar) convertView.findViewById(R.id.lead_row_rating);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Lead lead = getItem(position);

        // A lead known only by its credential is named like its detail screen.
        if (TextUtils.isEmpty(lead.getName()) && !TextUtils.isEmpty(lead.getCredentialId())) {
            // For a lead with no name and credential "A12", the row reads the
            // lead_title_participant string, a space, then "A12".
            holder.name.setText(ResourceManager.getString(R.string.lead_title_participant) + " " + lead.getCredentialId());
        } else {
            holder.name.setText(lead.getName());
        }
        holder.company.setText(!TextUtils.isEmpty(lead.getCompanyName()) ? lead.getCompanyName() : lead.getJobTitle());
        // Hidden when both company and job title are empty, so the row keeps no blank line.
        holder.company.setVisibility(TextUtils.isEmpty(holder.company.getText()) ? View.GONE : View.VISIBLE);

        Bookmark rating = (Bookmark) lead.getBookmarks().get("rating");
        // The bookmark value is cast to whole stars; a missing rating counts as 0 and hides the
        // bar.
        int value = rating != null ? (int) rating.getValue() : 0;
        if (value > 0) {
            holder.rating.setVisibility(View.VISIBLE);
            holder.rating.setRating(value);
            // mutate() gives this row's drawable its own state, so the color filter does not
            // spread to other rows sharing the same drawable.
            holder.rating.getProgressDrawable().mutate();
            holder.rating.getProgressDrawable().setColorFilter(mRatingColors.get(value), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.rating.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage(lead.getPhoto(), holder.photo, mOptions);

        return convertView;
    }

    private static class ViewHolder {
        ImageView photo;
        TextView name;
        TextView company;
        RatingBar rating;
    }
}
