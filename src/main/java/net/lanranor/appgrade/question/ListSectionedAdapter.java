/*
 * Provides the view holder for section header rows in RecyclerView lists; the header's
 * section_text view is looked up once, when the holder is created.
 */
package net.lanranor.appgrade.question;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.lanranor.R;

/**
 * Section headers of the sectioned RecyclerView lists.
 */
public class ListSectionedAdapter {

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SectionViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.section_text);
        }
    }
}
