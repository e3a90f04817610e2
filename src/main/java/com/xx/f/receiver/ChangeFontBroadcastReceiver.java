/*
 * Handles the font-change broadcast by checking that all five intent values are present and
 * verifying them against a signature built from the target package and the "right" extra. It then
 * decodes the font JSON and reads an installer class name from the fontsdk.config asset. The
 * decoded FontInfo goes to a new instance of that class as a FontChangeCallback. Any failed check,
 * read error or missing class name ends the call quietly.
 */
package com.xx.f.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xx.common.util.CodecUtils;
import com.xx.fontsdk.model.FontInfo;
import com.xx.fontsdk.callback.FontChangeCallback;
import com.xx.fontsdk.security.PermissionManager;
import com.xx.fontsdk.security.RightChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ChangeFontBroadcastReceiver extends BroadcastReceiver {

    private static String changeAction = "com.xinmei365.fontsdk.change";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (changeAction.equals(action)) {
            RightChecker rightObject = new RightChecker();
            String fontPackage = intent.getStringExtra("");
            String key = intent.getStringExtra("appkey");
            String fontJson = intent.getStringExtra("json");
            String check = intent.getStringExtra("right");
            String thePackage = intent.getPackage();

            if (fontPackage == null) {
                return;
            }
            if (key == null) {
                return;
            }
            if (fontJson == null) {
                return;
            }
            if (check == null) {
                return;
            }
            // getPackage is null unless the sender aimed the intent at one package, so broadcasts
            // not addressed to a package stop here.
            if (thePackage == null) {
                return;
            }
            FontInfo f;
            try {
                /**
                 * 签名
                 */
                PermissionManager localPermissionManage = new PermissionManager(thePackage);
                String sign = localPermissionManage.sign(check);
                // The first extra must equal the digest of appkey, target package and signature
                // joined with no separator, so only the combined string matters.
                if (!fontPackage.equals((CodecUtils.digest(key + thePackage + sign)))) {
                    return;
                }
                 f = CodecUtils.decodeFont(fontJson);
                // The decoded font must carry the same signature as its key, tying the JSON to the
                // same "right" value.
                if (!sign.equals(f.getKey())) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            String installerClassName = null;
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        context.getAssets().open("fontsdk.config")));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // 跳过 # 号开头的字符串，它们用于注释
                    if (line.startsWith("#")) {
                        continue;
                    }

                    // 获取 key = value 配置
                    String[] parts = line.split("=");
                    // Lines without "=" are skipped and the last matching line wins; the value is
                    // untrimmed and cut at any second "=", so "k = a.B" yields " a.B".
                    if (parts.length > 1) {
                        installerClassName = parts[1];
                    }
                }
                if (installerClassName == null) {
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            try {
                Class<?> clazz = Class.forName(installerClassName);
                // newInstance needs an accessible no-argument constructor, and a class that is not
                // a FontChangeCallback throws ClassCastException, caught below.
                FontChangeCallback installer = (FontChangeCallback) clazz.newInstance();
                installer.onFontChange(f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
