/*
 * Shows messages through one app-wide custom Toast that is built lazily from layout_toast_style
 * and then reused, with only its text, gravity and duration changing per call. The string overload
 * posts itself to the main thread when called from elsewhere and updates under a lock; the image
 * overload does neither. A duration other than LENGTH_SHORT or LENGTH_LONG is read as
 * milliseconds: up to 2000 gives short, and anything longer gives long.
 */
package com.main.video.tool;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.main.video.App;
import com.videoshow.editor.videoslide.R;

import java.util.Timer;
import java.util.TimerTask;

/***
 * toast 统一管理
 */
public class ToastHelper {

    private static Toast toast = null;
    private static TextView toastText = null;
    /**
     * Holds the text of the latest string-based call; the image overload does not update it.
     */
    public static String lastText = null;
    private static int pendingDuration = 0;

    private static final byte[] lock = new byte[0];

    // 定时器
    private static Timer timer = null;
    private static TimerTask timerTask = null;

    private static int dismissCount = 0;


    public static void showToast(int text) {
        showToast(text, -1, Toast.LENGTH_SHORT);
    }

    public static void showToast(String text) {
        showToast(text, -1, Toast.LENGTH_SHORT);
    }

    public static void showToast(int text, int toastDuration) {
        showToast(text, -1, toastDuration);
    }

    public static void showToast(int text, int gravity, int toastDuration) {
        showToast(App.getAppContext().getResources().getString(text), gravity, toastDuration);
    }

    /**
     * Shows text in the shared toast. gravity -1 keeps the current one; the duration is read as
     * in showToast(int, int, int, int).
     */
    public static void showToast(final String text, final int gravity, final int toastDuration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Toasts are made on the main thread; calls from workers are posted there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(text, gravity, toastDuration);
                }
            });
            return;
        }
        // The lock covers building and updating the shared toast so that text, gravity and
        // duration are set together.
        synchronized (lock) {
            buildToast(0);
            if (gravity != -1) {
                toast.setGravity(gravity, 0, 0);
            }
            lastText = text;
            toastText.setText(text);
            toast.setDuration(toDuration(toastDuration));
            showCurrent();
        }
    }

    /**
     * The view is built only while toast is null, so the image is added only on the first build;
     * later image arguments are ignored.
     */
    private static void buildToast(int image) {
        if (toast == null) { // 单例空对象，解析toast资源
            LayoutInflater inflater = LayoutInflater.from(App.getAppContext());
            LinearLayout toastLayout = (LinearLayout) inflater.inflate(R.layout.layout_toast_style, null);
            toastText = (TextView) toastLayout.findViewById(R.id.tv_toast_content);
            if (image != 0) {
                ImageView imageView = new ImageView(App.getAppContext());
                imageView.setImageResource(image);
                toastLayout.addView(imageView, 0);
            }
            toast = new Toast(App.getAppContext());
            toast.setView(toastLayout);
        }
    }

    private static int toDuration(int toastDuration) {
        if (Toast.LENGTH_LONG == toastDuration || Toast.LENGTH_SHORT == toastDuration) {
            return toastDuration;
        }
        // LENGTH_SHORT is 0 and LENGTH_LONG is 1, so callers passing 1 get long. As milliseconds,
        // 1500 gives short and 3000 gives long.
        return toastDuration <= 2000 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
    }

    /**
     * Runs on the calling thread without posting to the main thread and without taking the lock.
     */
    public static void showToast(int image, int text, int gravity, int toastDuration) {
        buildToast(image);

        if (gravity != -1) { // 位置调整
            toast.setGravity(gravity, 0, 0);
        }

        toastText.setText(App.getAppContext().getResources().getString(text));

        if (Toast.LENGTH_LONG == toastDuration || Toast.LENGTH_SHORT == toastDuration) {
            toast.setDuration(toastDuration);
        } else if (toastDuration <= 2000) {
            toast.setDuration(Toast.LENGTH_SHORT);
        } else if (toastDuration <= 3500) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
        }
        showCurrent();
    }

    private static void showCurrent() {
        if (null != toast) {
            // Exceptions from show are printed and swallowed, so callers continue.
            try {
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
