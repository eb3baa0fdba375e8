// Part of the stand-in for the in-house media picker (com.aeolou.digital.media.android.tmediapicke,
// published nowhere): the list screen shared by PhotoAlbumActivity and VideoAlbumActivity.
package com.aeolou.digital.media.android.tmediapicke.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Lists the device's media (newest first) by file path. The user ticks up to the int extra
 * "limit" (default 1) and confirms; the picked items go back as a ParcelableArrayList under
 * {@link #resultKey()}. Back returns no data.
 */
abstract class AlbumActivity extends Activity {

    private final ArrayList<Parcelable> items = new ArrayList<>();

    /** The MediaStore table to list. */
    abstract Uri contentUri();

    abstract String[] columns();

    /** The item of the cursor's current row. */
    abstract Parcelable read(Cursor cursor);

    /** The file path shown for an item. */
    abstract String pathOf(Parcelable item);

    abstract String resultKey();

    /** Called for each picked item before it is returned. */
    void onPicked(Parcelable item) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int limit = getIntent().getIntExtra("limit", 1);
        ArrayList<String> paths = new ArrayList<>();
        try (Cursor cursor = getContentResolver().query(contentUri(), columns(), null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                Parcelable item = read(cursor);
                items.add(item);
                paths.add(pathOf(item));
            }
        }

        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice, paths));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listView.getCheckedItemCount() > limit) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "最多选择" + limit + "个", Toast.LENGTH_SHORT).show();
            }
        });

        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            ArrayList<Parcelable> picked = new ArrayList<>();
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < items.size(); i++) {
                if (checked.get(i)) {
                    onPicked(items.get(i));
                    picked.add(items.get(i));
                }
            }
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(resultKey(), picked));
            finish();
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(confirm, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}
