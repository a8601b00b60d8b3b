/*
 * Loads an asset image, closing the stream in finally and logging an IOException through Logger
 * before returning null.
 */
package com.daltatro.etnamobile.android.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {

    /** The image at the asset path, null when it cannot be read. */
    public static Bitmap getBitmapFromAsset(AssetManager assets, String path) {
        try {
            InputStream in = assets.open(path);
            try {
                // decodeStream itself returns null, without throwing, when the bytes are not a
                // decodable image.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.printToLog(e);
            return null;
        }
    }
}
