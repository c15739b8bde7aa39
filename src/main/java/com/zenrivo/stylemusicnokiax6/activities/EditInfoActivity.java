/*
 * Loads one song's title, artist and album from the media store into three text fields; the save
 * button writes the trimmed fields back to the same row. On success it broadcasts "refresh_track",
 * shows a short toast and closes; otherwise a long toast keeps the screen open.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrivo.stylemusicnokiax6.R;

import us.music.utils.ToastUtils;

/**
 * Edits the title, artist and album of the song "id" in the media store.
 */
public class EditInfoActivity extends BaseMusicActivity implements View.OnClickListener {

    /**
     * Order matters: index i pairs a column here with the field at edits[i] and with cursor column
     * i, since this array is also the query projection.
     */
    private static final String[] FIELDS = {MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM};

    private Uri songUri;
    private EditText[] edits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        setupToolbar();
        enableUpNavigation();
        getSupportActionBar().setTitle(R.string.details);
        edits = new EditText[]{(EditText) findViewById(R.id.edit_title),
                (EditText) findViewById(R.id.edit_artist), (EditText) findViewById(R.id.edit_album)};
        findViewById(R.id.edit_save).setOnClickListener(this);
        // A missing "id" extra builds the uri for id -1.
        songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                getIntent().getLongExtra("id", -1));
        Cursor cursor = getContentResolver().query(songUri, FIELDS, null, null, null);
        // A null cursor or an empty result leaves the fields blank.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < FIELDS.length; i++) {
                    edits[i].setText(cursor.getString(i));
                }
            }
            cursor.close();
        }
    }

    /** Saves the fields; the song lists load again and the screen closes. */
    @Override
    public void onClick(View v) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < FIELDS.length; i++) {
            values.put(FIELDS[i], edits[i].getText().toString().trim());
        }
        int rows;
        // A SecurityException from the update counts as zero rows, so it reports failure just like
        // an update that matched nothing.
        try {
            rows = getContentResolver().update(songUri, values, null, null);
        } catch (SecurityException e) {
            rows = 0;
        }
        // Any positive row count counts as saved.
        if (rows > 0) {
            sendBroadcast(new Intent("refresh_track"));
            ToastUtils.show(this, R.string.edit_saved, Toast.LENGTH_SHORT);
            finish();
        } else {
            ToastUtils.show(this, R.string.edit_not_saved, Toast.LENGTH_LONG);
        }
    }
}
