/*
 * Grid picker for pictures and videos, backed by the media store. onCreate reads the
 * configuration, loads the matching rows synchronously, then builds the grid. Taps pass through
 * onItemClick, which either finishes at once or edits the shared selected list. updateConfirm
 * redraws the counter and every cell from that list, and finishWith carries the chosen Item back
 * to the caller.
 */
package com.ixdedex.media.rximagepicker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixdedex.media.rximagepicker.extension.entity.Item;
import com.ixdedex.mobiletalk.R;
import com.qingmei2.rximagepicker.ui.ICustomPickerConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The gallery ImagePickerService opens: the device's pictures (and videos, when the configuration
 * asks for them) from the media store, newest first. A tap returns that item; with multiSelect,
 * taps select up to maxCount items and tv_confirm returns the first one chosen once at least
 * minCount are. The result carries the Item as EXTRA_ITEM.
 */
public class GalleryActivity extends AppCompatActivity {

    public static final String EXTRA_ITEM = "EXTRA_ITEM";

    private ImagePickerConfig config;
    private final List<Item> items = new ArrayList<>();
    private final List<Item> selected = new ArrayList<>();
    private TextView confirmView;
    private final GalleryAdapter adapter = new GalleryAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        // The configuration travels under the ICustomPickerConfiguration class name.
        config = (ImagePickerConfig) getIntent().getSerializableExtra(ICustomPickerConfiguration.class.getName());
        if (config == null) {
            // With an empty type set, loadItems returns at once, so this fallback shows only
            // tv_empty.
            config = new ImagePickerConfig(Collections.emptySet(), false);
        }
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        confirmView = findViewById(R.id.tv_confirm);
        confirmView.setVisibility(config.multiSelect ? View.VISIBLE : View.GONE);
        confirmView.setOnClickListener(v -> onConfirm());
        loadItems();
        // Correct here only because loadItems has already filled items synchronously.
        findViewById(R.id.tv_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = findViewById(R.id.rv_images);
        recyclerView.setLayoutManager(new GridLayoutManager(this, config.spanCount));
        recyclerView.setAdapter(adapter);
        updateConfirm();
    }

    private void loadItems() {
        String[] types = config.mimeTypes.toArray(new String[0]);
        if (types.length == 0) {
            return;
        }
        // For three types this builds "mime_type IN (?,?,?)", and the types themselves are passed
        // as the selection arguments.
        String selection = MediaStore.MediaColumns.MIME_TYPE + " IN ("
                + TextUtils.join(",", Collections.nCopies(types.length, "?")) + ")";
        // The external files table holds images and videos together, so one query serves both.
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        try (Cursor cursor = getContentResolver().query(uri, projection, selection, types,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Column indices follow the projection order: 0 is _ID, 1 is MIME_TYPE, 2 is DATA.
                items.add(new Item(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
            }
        }
    }

    private void onItemClick(int position) {
        Item item = items.get(position);
        if (!config.multiSelect) {
            finishWith(item);
            return;
        }
        // Deselecting is checked first, so a selection already at maxCount can still shrink.
        if (selected.remove(item)) {
            updateConfirm();
            return;
        }
        if (selected.size() >= config.maxCount) {
            Toast.makeText(this, getString(R.string.picker_max_count, config.maxCount), Toast.LENGTH_SHORT).show();
            return;
        }
        // The new item is compared with the first selected item; once a picture is chosen, a video
        // tap only shows the toast.
        if (config.mediaTypeExclusive && !selected.isEmpty() && selected.get(0).isImage() != item.isImage()) {
            Toast.makeText(this, R.string.picker_type_exclusive, Toast.LENGTH_SHORT).show();
            return;
        }
        selected.add(item);
        updateConfirm();
    }

    private void updateConfirm() {
        confirmView.setText(getString(R.string.picker_confirm, selected.size(), config.maxCount));
        // Every cell is rebound because removing one selection shifts the order numbers of all
        // later ones.
        adapter.notifyDataSetChanged();
    }

    private void onConfirm() {
        // A minCount of 0 or below still demands one item, which keeps selected.get(0) valid.
        int minCount = Math.max(1, config.minCount);
        if (selected.size() < minCount) {
            Toast.makeText(this, getString(R.string.picker_min_count, minCount), Toast.LENGTH_SHORT).show();
            return;
        }
        finishWith(selected.get(0));
    }

    private void finishWith(Item item) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ITEM, item));
        finish();
    }

    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_picker, parent, false);
            // Square cells: on a 1080 px wide screen with 4 columns, each row is 270 px tall.
            view.getLayoutParams().height = parent.getResources().getDisplayMetrics().widthPixels / config.spanCount;
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Item item = items.get(position);
            ImageView imageView = holder.itemView.findViewById(R.id.iv_image);
            Glide.with(imageView).load(new File(item.getPath())).into(imageView);
            holder.itemView.findViewById(R.id.tv_video).setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
            TextView checkView = holder.itemView.findViewById(R.id.tv_check);
            int order = selected.indexOf(item);
            checkView.setVisibility(order < 0 ? View.GONE : View.VISIBLE);
            // With countable set, the second item selected shows "2"; otherwise every selected
            // cell shows a check mark.
            checkView.setText(config.countable ? String.valueOf(order + 1) : "✓");
            // The position is read at click time rather than captured at bind time.
            holder.itemView.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
