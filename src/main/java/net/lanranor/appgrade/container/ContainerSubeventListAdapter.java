/*
 * Shows a list of subevents as cell_entity_subevent cards and opens the one that is tapped. A card
 * click checks whether the subevent's slug has a menu in the database. If it does, SubeventManager
 * handles access; otherwise the detail screen opens by id. updateData swaps in a new list and
 * redraws every row.
 */
package net.lanranor.appgrade.container;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.lanranor.R;
import net.lanranor.contentmanager.SubeventManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Subevent;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;

public class ContainerSubeventListAdapter extends RecyclerView.Adapter<SubeventViewHolder> {

    /**
     * The caller's list is stored as given and read directly by getItemCount and onBindViewHolder,
     * so it must not be null.
     */
    private List<Subevent> mSubeventList;

    private BaseActivity mBaseActivity;

    public ContainerSubeventListAdapter(List<Subevent> subeventList, BaseActivity baseActivity) {

        this.mSubeventList = subeventList;
        this.mBaseActivity = baseActivity;
    }

    @Override
    public SubeventViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mBaseActivity).inflate(
                R.layout.cell_entity_subevent, viewGroup, false);

        return new SubeventViewHolder(mBaseActivity, view);
    }

    @Override
    public void onBindViewHolder(SubeventViewHolder viewHolder, int position) {

        final Subevent subevent = mSubeventList.get(position);
        // The listener is set again on every bind because holders are reused for other positions;
        // replacing it makes a click act on the subevent now shown.
        viewHolder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppgradeDatabase.getInstance().hasMenuByEventSlug(subevent.getSlug())) {
                    SubeventManager.Companion.init(subevent, mBaseActivity).access();
                } else {
                    openSubeventDetail(subevent.getId());
                }
            }
        });
        viewHolder.setSubevent(subevent);
    }

    @Override
    public int getItemCount() {
        return mSubeventList.size();
    }

    private void openSubeventDetail(long id) {
        KeyboardResources.hideKeyboard(mBaseActivity);
        NavigationManager.INSTANCE.open(mBaseActivity, "subevent", id);
    }

    public void updateData(List<Subevent> subeventList) {

        this.mSubeventList = subeventList;
        // notifyDataSetChanged rebinds all visible rows, because no per-item change ranges are
        // known.
        notifyDataSetChanged();
    }
}
