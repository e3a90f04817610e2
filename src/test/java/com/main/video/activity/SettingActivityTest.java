/*
 * Opens the older settings screen, which has one view per setting, and exercises each row.
 * Single-choice dialogs for quality, background, output path and language write preferences and
 * update row subtitles. There is a push switch, a guide reset, and dialogs for about, evaluation
 * and the changelog. Other rows fire intents to the terms page, the editing guide, store pages,
 * mail and the home screen, and some of those follow-on screens are built and checked too. Static
 * app and renderer fields are restored after each test, and AppStart.givePhonesHost runs before
 * it.
 */
package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.AppStart;
import com.main.video.tool.LanguageHelper;
import com.main.video.tool.PrefUtil;
import com.videoshow.editor.videoslide.R;

import hl.productor.fxlib.FxConfig;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final int backgroundType = FxConfig.backgroundType;
    private final boolean blurBackground = FxConfig.blurBackground;

    @Before
    public void mountStorage() {
        AppStart.givePhonesHost();
    }

    @After
    public void restoreStatics() {
        // The output-path tests set this static flag, so it is cleared to keep later tests on the
        // single-storage case.
        App.hasMultipleStorage = false;
        FxConfig.backgroundType = backgroundType;
        FxConfig.blurBackground = blurBackground;
    }

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Taps a row and returns the single-choice dialog it opens. */
    private static Dialog choices(SettingActivity settings, int row) {
        // Clicking first matters: getLatestDialog then returns the dialog this row opened.
        settings.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(SettingActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void qualityChoiceIsStoredAndShownUnderTheRow() {
        SettingActivity settings = open();
        Dialog dialog = choices(settings, R.id.ln_setting_editor);
        // For quality, the radio index equals the stored value: rb_2 stores 2, shows the HD
        // subtitle, and the dialog closes itself.
        dialog.findViewById(R.id.rb_2).performClick();

        assertEquals(2, PrefUtil.getExportQuality(settings, 0));
        assertEquals(settings.getString(R.string.export_mode_hd), text(settings, R.id.tv_setting_quality_subtitle));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backgroundIsStoredOneBasedAndAppliedToTheRenderer() {
        SettingActivity settings = open();
        Dialog dialog = choices(settings, R.id.ln_setting_video_background);
        // Unset, the background is 3 (blurred): the third choice is checked.
        assertEquals(R.id.rb_2, ((RadioGroup) dialog.findViewById(R.id.rg_dialog_choice)).getCheckedRadioButtonId());

        // rb_0 is stored as 1, one-based, and pushed to FxConfig with blur off. Reading with
        // default 3 shows that a value was actually written.
        dialog.findViewById(R.id.rb_0).performClick();
        assertEquals(1, PrefUtil.getVideoBackground(settings, 3));
        assertEquals(1, FxConfig.backgroundType);
        assertFalse(FxConfig.blurBackground);
    }

    @Test
    public void outputPathChoiceIsStoredAndShownUnderTheRow() {
        SettingActivity settings = open();
        // The flag is set after the screen opens but before the row is tapped, so the dialog is
        // expected to read it when shown.
        App.hasMultipleStorage = true;
        Dialog dialog = choices(settings, R.id.ln_setting_path);
        dialog.findViewById(R.id.rb_1).performClick();

        assertEquals(1, PrefUtil.getOutputPathIndex(settings, 0));
        String[] paths = settings.getResources().getStringArray(R.array.set_path_list);
        assertEquals(paths[1], text(settings, R.id.tv_setting_export_subtitle));
    }

    @Test
    public void withOneStorageOnlyPhoneStorageIsOffered() {
        App.hasMultipleStorage = false;
        Dialog dialog = choices(open(), R.id.ln_setting_path);
        // With one storage, only rb_0 is checked and visible; rb_1 is hidden.
        assertEquals(R.id.rb_0, ((RadioGroup) dialog.findViewById(R.id.rg_dialog_choice)).getCheckedRadioButtonId());
        assertEquals(View.GONE, dialog.findViewById(R.id.rb_1).getVisibility());
    }

    @Test
    public void languageChoiceIsStoredAndClosesTheSettings() {
        SettingActivity settings = open();
        choices(settings, R.id.ln_setting_language).findViewById(R.id.rb_1).performClick();
        // Idling runs the posted work that sends the language broadcast and finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, LanguageHelper.getLanguageIndex(settings));
        // Index 0 assumes this broadcast is the first one the application sent during the test.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("SETTING_LANGUAGE_BROADER", sent.getAction());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void pushSwitchStoresTheChoice() {
        SettingActivity settings = open();
        CompoundButton push = (CompoundButton) settings.findViewById(R.id.bt_setting_push_switch);
        // Push starts enabled when nothing is stored, and one click turns it off.
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(PrefUtil.isPushEnabled(settings));
    }

    @Test
    public void guideResetTurnsTheGuidesBackOnAndReturnsHome() {
        SharedPreferences prefs = App.getPreferences();
        // commit writes synchronously, so both guide flags are false before the screen opens. The
        // reset row must set them back to true.
        prefs.edit().putBoolean("main_menu", false).putBoolean("editor_text", false).commit();
        SettingActivity settings = open();
        settings.findViewById(R.id.ln_setting_guide).performClick();

        assertTrue(prefs.getBoolean("main_menu", false));
        assertTrue(prefs.getBoolean("editor_text", false));
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Only the CLEAR_TOP bit is tested, so other flags on the home intent do not matter.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aboutRowShowsTheVersion() throws Exception {
        SettingActivity settings = open();
        settings.findViewById(R.id.ln_setting_about).performClick();

        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog);
        // The version line is about_info1, a single space, then ConfigServer.CURRENT_VERSION.
        assertEquals(settings.getString(R.string.about_info1) + " " + ConfigServer.CURRENT_VERSION,
                ((TextView) about.findViewById(R.id.about_tx1)).getText().toString());
        about.findViewById(R.id.bt_dialog_ok).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void termsRowOpensTheTermsPage() {
        SettingActivity settings = open();
        settings.findViewById(R.id.ln_setting_terms_privacy).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingTermsPrivacyActivity.class.getName(), next.getComponent().getClassName());

        SettingTermsPrivacyActivity terms = Robolectric.buildActivity(SettingTermsPrivacyActivity.class, next).setup().get();
        assertEquals(terms.getString(R.string.home_setting_terms_privacy),
                ((TextView) terms.findViewById(R.id.tv_title)).getText().toString());
        terms.findViewById(R.id.rl_back).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void buyProRowOpensTheProStorePage() {
        SettingActivity settings = open();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ln_setting_buyprobeta).getVisibility());
        settings.findViewById(R.id.ln_setting_buyprobeta).performClick();
        // The store intent is sent only after the confirm button in the dialog, and it views
        // App.proVersionUrl.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();

        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(App.proVersionUrl, store.getDataString());
    }

    @Test
    public void updateRowOnAPhoneWithoutAStoreAppOpensTheStorePage() {
        SettingActivity settings = open();
        // The only resolver registered for a view of App.storeUrl is a browser-like activity.
        // checkActivities(true) makes Robolectric throw for intents that resolve to nothing, so
        // the screen must start an intent that this resolver matches.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(App.storeUrl)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.ln_setting_update).performClick();

        assertEquals(App.storeUrl, shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void evaluateDialogSendsFeedbackByMail() {
        SettingActivity settings = open();
        settings.findViewById(R.id.ln_setting_evaluate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();

        Intent chooser = shadowOf(settings).getNextStartedActivity();
        // The mail intent is wrapped in a chooser and read back from EXTRA_INTENT. It must be a
        // SENDTO to the feedback address with the report subject.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + PrefUtil.getFeedbackEmail(), mail.getDataString());
        assertEquals(settings.getString(R.string.email_report_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backOutsideTheAppGoesHome() {
        // With the running flag set to "false", the back row both finishes the screen and starts
        // MainActivity.
        PrefUtil.setAppRunning(RuntimeEnvironment.getApplication(), "false");
        SettingActivity settings = open();
        settings.findViewById(R.id.rl_back).performClick();

        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editGuideRowOpensTheEditingGuide() {
        SettingActivity settings = open();
        settings.findViewById(R.id.ln_setting_edit_guide).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(GuideEdit.class.getName(), next.getComponent().getClassName());

        GuideEdit guide = Robolectric.buildActivity(GuideEdit.class, next).setup().get();
        // The editing guide is expected to page through exactly 2 views.
        assertEquals(2, ((ViewPager) guide.findViewById(R.id.viewpager_guide_edit)).getAdapter().getCount());
        guide.findViewById(R.id.rl_back).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void changelogRowOpensTheChangelogList() {
        SettingActivity settings = open();
        settings.findViewById(R.id.ln_setting_changelog).performClick();
        Dialog changes = ShadowDialog.getLatestDialog();
        assertTrue(changes.isShowing());
        assertEquals(settings.getString(R.string.changelog_setting),
                ((TextView) changes.findViewById(R.id.tv_dialog_title)).getText().toString());
        // The changelog dialog uses the shared dialog layout with its list made visible.
        assertEquals(View.VISIBLE, changes.findViewById(R.id.lv_dialog_list).getVisibility());
    }
}
