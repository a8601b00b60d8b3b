/*
 * Starts the login screen in Robolectric with native graphics and writes what it draws to a PNG
 * file. When a server address is given as a system property, the stored address and DataManager's
 * environment are both set to it before the activity is built; otherwise both are left as they
 * are.
 */
package com.daltatro.etnamobile.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.daltatro.etnamobile.android.activity.LoginActivity;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: starts the launcher activity in Robolectric against the server given by -Dserver=<address> and
 * saves its screen as a PNG (-Dscreenshot=<file>, default launcher.png). See README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowLauncher {

    @Test
    public void show() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String server = System.getProperty("server");
        if (server != null) {
            AccountInfoStoreManager.setServerAddress(context, server);
            DataManager.getInstance().initEnvironment(context, server);
        }
        View screen = Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup() has run the activity through
        // create, start and resume, and drawing the view on a canvas over it captures the screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "launcher.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
