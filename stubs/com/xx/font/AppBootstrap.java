// Stand-in for the third-party font SDK (com.xx.font): its font server cannot be had here, so the
// hot-font list and downloads report failure; fonts already in its local folder are listed, loaded
// and removed for real.
package com.xx.font;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.xx.font.listener.DownloadCallback;
import com.xx.font.listener.FontDownloadListener;
import com.xx.font.listener.FontInstallListener;
import com.xx.font.listener.FontLoadListener;
import com.xx.font.model.Font;
import com.xx.font.model.FontState;
import com.xx.sdk.callback.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppBootstrap {
    private static AppBootstrap instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized AppBootstrap getInstance() {
        if (instance == null) {
            instance = new AppBootstrap();
        }
        return instance;
    }

    /** The SDK's local font folder. */
    private static File fontDir() {
        return new File(Environment.getExternalStorageDirectory(), ".1vv/fonts");
    }

    public void init() {
        fontDir().mkdirs();
    }

    /** The list comes from the font server, which cannot be had here. */
    public void getHotFontList(final ResultCallback callback, String country) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("no font server");
            }
        });
    }

    /** The fonts in the local folder. */
    public List<Font> getFonts() {
        List<Font> fonts = new ArrayList<Font>();
        File[] files = fontDir().listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".ttf") || name.endsWith(".otf"))) {
                    fonts.add(new Font(file));
                }
            }
        }
        return fonts;
    }

    public List getMaterialList() {
        return getFonts();
    }

    public void removeFont(Font font) {
        if (font != null && font.getFilePath() != null) {
            new File(font.getFilePath()).delete();
        }
    }

    public void loadTypeface(final FontLoadListener listener, final Font font) {
        final String name = font.getName();
        Typeface typeface = null;
        String error = "font file missing";
        File file = font.getFilePath() == null ? null : new File(font.getFilePath());
        if (file != null && file.exists()) {
            try {
                typeface = Typeface.createFromFile(file);
            } catch (RuntimeException e) {
                error = String.valueOf(e.getMessage());
            }
        }
        if (typeface != null) {
            listener.onLoaded(name, typeface);
        } else {
            listener.onFailed(name, error);
        }
    }

    /** Downloads come from the font server, which cannot be had here. */
    public void downloadFont(final FontDownloadListener listener, final Font font, Activity activity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                font.setState(FontState.NONE);
                listener.onFailure(font.getDownloadUrl(), -1, "no font server");
            }
        });
    }

    public void downloadByUrl(String url, Activity activity, DownloadCallback callback) {
    }

    public void pauseDownload(Font font) {
        font.setState(FontState.PAUSE);
    }

    /** Fonts imported into the folder are listed at once, so none waits to be installed. */
    public int getLocalFontCount() {
        return 0;
    }

    public void installLocalFonts(FontInstallListener listener) {
        listener.onSuccess();
    }
}
