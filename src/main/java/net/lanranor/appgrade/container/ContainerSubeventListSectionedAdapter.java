/*
 * Adds section header rows to a ContainerSubeventListAdapter without changing that adapter.
 * setSections turns each section's start index in the base list into a position in the combined
 * list and stores the sections by that position. Every adapter callback then checks whether a
 * position is a header: headers are bound here with their title, and any other position is moved
 * back to its base index by getCorrectPosition before the call goes to the base adapter. The item
 * count is the number of headers plus the base item count.
 */
package net.lanranor.appgrade.container;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.lanranor.R;
import net.lanranor.appgrade.question.ListSectionedAdapter;

public class ContainerSubeventListSectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Headers use view type 0. getItemViewType adds one to each base type and onCreateViewHolder
     * takes it away again, so base types never equal the header type.
     */
    private static final int SECTION_TYPE = 0;

    /**
     * Keyed by the header's position in the combined list, so one lookup by position tells a
     * header from an item.
     */
    private SparseArray<Section> mSections = new SparseArray<Section>();
    private ContainerSubeventListAdapter mBaseAdapter;

    public ContainerSubeventListSectionedAdapter(ContainerSubeventListAdapter baseAdapter) {
        mBaseAdapter = baseAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
        RecyclerView.ViewHolder holder;
        if (typeView == SECTION_TYPE) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_subevent_view_section, parent, false);

            holder = new ListSectionedAdapter.SectionViewHolder(view);
        } else {
            holder = mBaseAdapter.onCreateViewHolder(parent, --typeView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((ListSectionedAdapter.SectionViewHolder) sectionViewHolder).title.setText(mSections.get(position).title);
        } else {
            mBaseAdapter.onBindViewHolder((SubeventViewHolder) sectionViewHolder, getCorrectPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(getCorrectPosition(position)) + 1;
    }

    /**

     * @param sections a list of <code>Section</code> objects.
     */
    public void setSections(List<Section> sections) {
        mSections.clear();

        // Each earlier header pushes later ones down by one row, so sections are expected in
        // ascending firstPosition order. For example, starts 0 and 3 become header positions 0 and
        // 4, with items at 1-3 and 5-6.
        int offset = 0;
        for (Section section : sections) {
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        // Every row may have moved, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    public int getCorrectPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        // Subtracts one for each header at or before the position. With headers at 0 and 4,
        // position 5 passes both and maps to base index 5 - 2 = 3.
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        // Headers have no stable id; item rows reuse the base adapter's id for their base index.
        return isSectionHeaderPosition(position)
                ? RecyclerView.NO_ID : mBaseAdapter.getItemId(getCorrectPosition(position));
    }

    @Override
    public int getItemCount() {
        // With 2 headers and 5 items this gives 7 rows.
        return (mSections.size() + mBaseAdapter.getItemCount());
    }

    /**
     * firstPosition is the start index in the base list. sectionedPosition is filled in by
     * setSections.
     */
    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }
}
