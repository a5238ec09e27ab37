/*
 * Turns a cursor of subevent rows into a list of Subevent models once, in the constructor, and
 * then inflates and fills one list cell per row. Rows are copied in cursor order, so bindView can
 * find a row's model by the cursor's position. CursorAdapter moves the cursor to the row before
 * each bindView call, so that position is the row being drawn.
 */
package net.lanranor.appgrade.subevent;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.appgrade.container.SubeventViewHolder;
import net.lanranor.model.Attachment;
import net.lanranor.model.Subevent;

public class SubeventCursorAdapter extends CursorAdapter {

	/**
	 * Holds one Subevent per cursor row, with index i matching row i. It is filled only in the
	 * constructor.
	 */
	private final ArrayList<Subevent> mSubeventArrayList = new ArrayList<Subevent>();

	@SuppressWarnings("deprecation")
	public SubeventCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);

		// Reads from the cursor's current position onward, so a cursor still before its first row
		// is copied in full. The cursor must not be null.
		while (mCursor.moveToNext()) {
			Subevent subevent = new Subevent();
			subevent.setEntity("subevent");
			subevent.setId(mCursor.getLong(mCursor.getColumnIndex("_id")));
			subevent.setName(mCursor.getString(mCursor.getColumnIndex("name")));
			subevent.setTimezone(mCursor.getString(mCursor.getColumnIndex("timezone")));
			subevent.setAddress(mCursor.getString(mCursor.getColumnIndex("address")));
			subevent.setStartTime(mCursor.getLong(mCursor.getColumnIndex("start_time")));
			subevent.setEndTime(mCursor.getLong(mCursor.getColumnIndex("end_time")));

			Attachment attachment = new Attachment();
			// Only the "source" column becomes an image, so each model carries at most this one
			// image URL.
			attachment.getImage().add(mCursor.getString(mCursor.getColumnIndex("source")));
			subevent.setAttachment(attachment);

			mSubeventArrayList.add(subevent);
		}
	}

	@Override
	public View newView(Context context, Cursor c, final ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return li.inflate(R.layout.cell_entity_subevent, parent, false);
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		final Subevent subevent = mSubeventArrayList.get(mCursor.getPosition());

		SubeventViewHolder subeventViewHolder = new SubeventViewHolder(context, view);
		subeventViewHolder.setSubevent(subevent);
	}

}
