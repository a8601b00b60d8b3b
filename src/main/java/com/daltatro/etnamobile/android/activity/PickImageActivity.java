/*
 * Lets the user pick one image out of an asset folder. onCreate lists the folder named by the
 * "picturesPath" extra and shows each file as a decoded bitmap in a grid. A tap returns RESULT_OK
 * with the tapped file name (not its full path) under "chosenPicture", then closes. The folder
 * path is used twice: without its trailing slash for the listing, and as given for the prefix of
 * each bitmap's asset path.
 */
package com.daltatro.etnamobile.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.utils.AssetUtil;
import com.daltatro.etnamobile.android.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Shows the images of the asset folder "picturesPath" in a grid; the one tapped goes back as
 * "chosenPicture" (its file name).
 */
public class PickImageActivity extends HomeUpToolbarActivity {

    public PickImageActivity() {
        super(R.layout.pick_image, Collections.<ResponseType>emptyList());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.chooseSecurePictureTitleMobile);
        final String path = getIntent().getStringExtra("picturesPath");
        List<String> names = new ArrayList<>();
        try {
            // Only the trailing slash is removed, because names are later appended straight to
            // path. For "pictures/", the folder "pictures" is listed and "a.png" loads from
            // "pictures/a.png". If listing fails, the error is logged and the grid stays empty.
            names.addAll(Arrays.asList(getAssets().list(path.replaceAll("/$", ""))));
        } catch (IOException e) {
            Logger.printToLog(e);
        }
        GridView grid = findViewById(R.id.picturesGrid);
        // Resource id 0 is never inflated because getView is overridden. Each cell is an ImageView
        // from pick_image_item, reused when the grid passes one back.
        grid.setAdapter(new ArrayAdapter<String>(this, 0, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView != null ? (ImageView) convertView
                        : (ImageView) getLayoutInflater().inflate(R.layout.pick_image_item, parent, false);
                image.setImageBitmap(AssetUtil.getBitmapFromAsset(getAssets(), path + getItem(position)));
                image.setContentDescription(getItem(position));
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's entry, which is the bare file name.
                setResult(RESULT_OK, new Intent().putExtra("chosenPicture", (String) parent.getItemAtPosition(position)));
                finish();
            }
        });
    }
}
