/*
 * Runs the launch splash screen: it initializes the Facebook SDK, logs signing-key hashes, starts
 * install tracking and ads, and initializes AppBootstrap. On resume, it opens MainActivity after
 * 100 ms with a fade and closes itself. When launched for ACTION_PICK, a later resume simply
 * finishes.
 */
package com.main.video.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.videoshow.editor.videoslide.R;
import com.xx.font.AppBootstrap;

import renvitor.AdConfig;
import renvitor.InstallTracker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StarApp extends BaseActivity {

    /**
     * Static, and set to true only in onCreate, so it stays true for the rest of the process.
     */
    public static boolean fromPick = false;

    private ImageView splashImage;
    private ImageView expressImage;

    /**
     * Static, so only the first resume in the process counts as first.
     */
    private static boolean firstResume  = true;

    public StarApp() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
        GetKey();

        InstallTracker.start(this, 1);
        AdConfig.loadAndShowAds("on_create", StarApp.this);

        splashImage = (ImageView) findViewById(R.id.img_splash);
        expressImage = (ImageView) findViewById(R.id.img_express);


        AppBootstrap.getInstance().init();
        if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
            fromPick = true;
        }
    }

    /**
     * Logs the base64 SHA-1 hash of each signing certificate of a fixed package; if that package
     * is missing, both exceptions are swallowed and nothing is logged.
     */
    public void GetKey() {
        try {
            final PackageInfo info = getPackageManager().getPackageInfo("com.videoshow.editor.videoslidepro", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHashhh:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        // When the activity was opened for ACTION_PICK, any resume after the first finishes it
        // instead of launching MainActivity again.
        if (fromPick && !firstResume) {
            finish();
        } else {
            firstResume = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityLauncher.startActivity(StarApp.this,
                            MainActivity.class);
                    StarApp.this.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                    StarApp.this.finish();
                }
            }, 100L);
        }
    }





    @Override
    protected void onPause() {
        // Pairs with activateApp in onResume so app events are logged per visible session.
        AppEventsLogger.deactivateApp(this);
        super.onPause();
    }


}
