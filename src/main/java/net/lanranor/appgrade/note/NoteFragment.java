/*
 * Shows the stored notes as a two-line list and lets one input bar either write a new note or
 * rewrite a tapped one. mNote holds the note being written: a tap puts a listed note into it, and
 * save stores it by create or update depending on whether its id is 0, asks NoteManager to sync,
 * then replaces it with a fresh Note. Picked photos go into mNote's photo list, and the button
 * shows their count. update rebuilds mNotes and the adapter rows from the database in the same
 * order, so a list position indexes both.
 */
package net.lanranor.appgrade.note;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.question.RowListFragment;
import net.lanranor.contentmanager.NoteManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Note;
import net.lanranor.util.ImagePickerFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;

/**
 * The attendee's notes, newest first. The field below writes a note, or edits the one tapped;
 * a long tap deletes. Notes are kept on the device and sent to the server like leads.
 */
public class NoteFragment extends ImagePickerFragment {

    private ListView mListView;
    private TextView mEmptyView;
    private EditText mInput;
    private Button mPhotoButton;
    /**
     * Parallel to the adapter rows by position and rebuilt on every update, so the click handlers
     * can index it with the list position.
     */
    private final ArrayList<Note> mNotes = new ArrayList<>();
    /**
     * The note in the input bar. An id of 0 means it has not been stored yet. It is replaced by a
     * fresh Note after a save, or after the edited note is deleted.
     */
    private Note mNote = new Note();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sessions list layout is reused here, and its input bar and photo button are made
        // visible because this screen writes notes.
        View view = inflater.inflate(R.layout.fragment_sessions_list, container, false);
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.note_title));
        mEmptyView = (TextView) view.findViewById(R.id.sessions_empty);
        mEmptyView.setText(ResourceManager.getString(R.string.note_empty));
        view.findViewById(R.id.sessions_input_bar).setVisibility(View.VISIBLE);
        mInput = (EditText) view.findViewById(R.id.sessions_input);
        mInput.setHint(ResourceManager.getString(R.string.note_hint));
        mPhotoButton = (Button) view.findViewById(R.id.sessions_photo);
        mPhotoButton.setVisibility(View.VISIBLE);
        mPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        view.findViewById(R.id.sessions_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        mListView = (ListView) view.findViewById(R.id.sessions_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The listed object itself is passed on, so its stored id makes a later save take
                // the update branch instead of creating a copy.
                edit(mNotes.get(position));
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Returning true consumes the long press, so the tapped note is not also opened
                // for editing.
                confirmDelete(mNotes.get(position));
                return true;
            }
        });
        // The first load has to come after mListView and mEmptyView are assigned above, because
        // update writes to both.
        update();
        return view;
    }

    @Override
    protected void onImagePicked(String source) {
        // The picked source is only added to the note in memory; it reaches the database when save
        // passes mNote on.
        mNote.getPhotoArrayList().add(source);
        showPhotoCount();
    }

    private void showPhotoCount() {
        int count = mNote.getPhotoArrayList().size();
        // With two photos the button shows note_photo_count formatted with 2; with none it falls
        // back to the plain note_photo label.
        mPhotoButton.setText(count == 0 ? ResourceManager.getString(R.string.note_photo)
                : String.format(ResourceManager.getString(R.string.note_photo_count), count));
    }

    private void edit(Note note) {
        // An edited note keeps the photos that update loaded into its list, and new picks are
        // appended after them.
        mNote = note;
        mInput.setText(note.getInfo());
        showPhotoCount();
    }

    private void save() {
        // Trimmed first, so input of only spaces or newlines returns early and leaves mNote and
        // the field untouched.
        String text = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The first line names the note.
        mNote.setName(text.split("\n")[0]);
        mNote.setInfo(text);
        // Saving always marks the note active and unsynced, including a note that was edited back
        // after being deactivated.
        mNote.setActive(1);
        mNote.setSynced(false);
        // Only a note never stored gets a publish date, in seconds since the epoch; editing keeps
        // the date read by update.
        if (mNote.getId() == 0) {
            mNote.setPubDate(System.currentTimeMillis() / 1000);
            AppgradeDatabase.getInstance().createNote(mNote);
        } else {
            // The server id is read again from its row, so the update carries the current value
            // and not the one loaded with the list.
            readRalfId(mNote);
            AppgradeDatabase.getInstance().updateNote(mNote);
        }
        NoteManager.sync(AppgradeApplication.getCurrentEventSlug());

        // A fresh Note makes the next send create a new note instead of rewriting the one just
        // saved.
        mNote = new Note();
        mInput.setText("");
        showPhotoCount();
        KeyboardResources.hideKeyboard(getActivity());
        // The list is reloaded from the database so the new or changed note shows with its current
        // photo count.
        update();
    }

    private void confirmDelete(final Note note) {
        new AlertDialog.Builder(getActivity())
                .setMessage(ResourceManager.getString(R.string.note_delete))
                .setPositiveButton(ResourceManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checked against the stored row: a note listed with ralf id 0 may have
                        // been given a server id by a sync since then, and it then takes the
                        // deactivate branch.
                        readRalfId(note);
                        // A note the server has stays there, inactive, like a deleted lead.
                        if (note.getRalfId() == 0) {
                            // A note without a server id is removed outright, and no sync is
                            // started for it.
                            AppgradeDatabase.getInstance().deleteNote(note);
                        } else {
                            note.setActive(0);
                            note.setSynced(false);
                            AppgradeDatabase.getInstance().updateNote(note);
                            NoteManager.sync(AppgradeApplication.getCurrentEventSlug());
                        }
                        // If the deleted note is the one in the input bar, the bar is cleared so a
                        // later send does not write that note again and set it active.
                        if (mNote.getId() == note.getId()) {
                            mNote = new Note();
                            mInput.setText("");
                            showPhotoCount();
                        }
                        update();
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.no), null)
                .show();
    }

    /**
     * The server's id may have come back since the list was read.
     */
    private static void readRalfId(Note note) {
        // Only ralf_id is copied from the stored row. If the row is gone, the note keeps whatever
        // value it already had.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveNoteById(note.getId());
        if (cursor.moveToFirst()) {
            note.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
    }

    @Override
    public void update() {
        // Both mNotes and the rows are rebuilt from scratch, so they stay the same length and
        // order.
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        List<Map<String, String>> rows = new ArrayList<>();
        mNotes.clear();
        Cursor cursor = database.retrieveAllNotes();
        // Each note row adds exactly one Note and one list row, which keeps positions aligned for
        // the click handlers.
        while (cursor.moveToNext()) {
            Note note = new Note();
            note.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
            note.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
            note.setName(cursor.getString(cursor.getColumnIndex("name")));
            note.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            note.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
            // Photos are read with one extra query per note, from the attachments stored under
            // Note.ENTITY and that note's id.
            Cursor photos = database.retrieveAttachByEntityId(Note.ENTITY, note.getId());
            while (photos.moveToNext()) {
                note.getPhotoArrayList().add(photos.getString(photos.getColumnIndex("source")));
            }
            photos.close();
            mNotes.add(note);

            int count = note.getPhotoArrayList().size();
            // The second line is empty for a note without photos and otherwise shows the formatted
            // count, e.g. 3 photos.
            rows.add(RowListFragment.row(note.getName(), count == 0 ? ""
                    : String.format(ResourceManager.getString(R.string.note_photo_count), count)));
        }
        cursor.close();
        // A new adapter is set on every update instead of changing the old one.
        mListView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                RowListFragment.FROM, RowListFragment.TO));
        // The empty message shows exactly when the database returned no notes.
        mEmptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
