/*
 * Robolectric tests for the text editor ConfigTextActivity, which returns result code 8. They add
 * text through the add dialog, refuse empty text, drop texts on Back, delete a text through its
 * handle, and check fonts. For fonts, one test downloads a font from the material store and sees
 * it listed on return, and another measures the drawn text width under each font. The class
 * extends ServerSetup, whose await and texts helpers let the store tests wait for server-loaded
 * rows. start() returns the controller so a test can stop and restart the editor around the store
 * visit.
 */
package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.main.video.AppStart;
import com.main.video.ServerSetup;
import com.main.video.effect.FileManager;
import com.main.video.material.FontStoreTest;
import com.main.video.tool.FreePuzzleView;
import com.main.video.tool.ToastHelper;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The text editor (EditAc toolbox "text", request 2, result 8). */
@RunWith(RobolectricTestRunner.class)
public class ConfigTextActivityTest extends ServerSetup {

  private Context app;
  private MediaDatabase db;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    File dir = app.getCacheDir();
    db = new MediaDatabase(dir.getPath(), dir.getPath());
    assertEquals(0, db.addClip(ConfSTest.png(dir, "a.png", Color.RED).getPath(), "image"));
    assertEquals(0, db.addClip(ConfSTest.png(dir, "b.png", Color.GREEN).getPath(), "image"));
    // lastText is static, so it is cleared to keep an earlier test's toast from satisfying the
    // empty-text check.
    ToastHelper.lastText = null;
  }


  private ConfigTextActivity open(float renderTime) {
    return start(renderTime).get();
  }

  private ActivityController<ConfigTextActivity> start(float renderTime) {
    Intent intent = new Intent(app, ConfigTextActivity.class)
        .putExtra("serializableImgData", db)
        .putExtra("editorRenderTime", renderTime)
        .putExtra("editorClipIndex", (int) (renderTime / 2))
        .putExtra("glWidthEditor", 320)
        .putExtra("glHeightEditor", 240);
    ActivityController<ConfigTextActivity> controller = Robolectric.buildActivity(ConfigTextActivity.class, intent).setup();
    controller.windowFocusChanged(true);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    return controller;
  }

  /** Taps "add", types the text and confirms; returns the dialog. */
  private Dialog addText(ConfigTextActivity activity, String text) {
    activity.findViewById(R.id.ib_add_text_conf_text).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(text);
    dialog.findViewById(R.id.bt_dialog_ok).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    // Returns the dialog so a caller can check whether the OK press closed it (text accepted) or
    // left it showing (text refused).
    return dialog;
  }

  private static MediaDatabase result(ConfigTextActivity activity, int button) {
    activity.findViewById(button).performClick();
    assertTrue(activity.isFinishing());
    // Result code 8 answers request 2 from EditAc, as the class comment states; both Done and Back
    // must use it.
    assertEquals(8, shadowOf(activity).getResultCode());
    return (MediaDatabase) shadowOf(activity).getResultIntent().getSerializableExtra("serializableImgData");
  }

  /** A typed text lasts 2 s from the preview time and is handed back on Done. */
  @Test
  public void typedTextIsAddedAtThePreviewTime() {
    ConfigTextActivity activity = open(1.0f);
    assertFalse(addText(activity, "Hello").isShowing());

    MediaDatabase result = result(activity, R.id.rl_next);
    assertEquals(1, result.getTextList().size());
    TextEntity text = result.getTextList().get(0);
    assertEquals("Hello", text.title);
    // A render time of 1.0 s becomes 1000 ms, and the 2 s default length puts the end at 3000 ms.
    assertEquals(1000, text.gVideoStartTime);
    assertEquals(3000, text.gVideoEndTime);
    // Done sets isConfigTextEditor to true. The Back test below passes true as the default, so
    // only an explicit false there can pass.
    assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isConfigTextEditor", false));
  }

  /** An empty text is refused and the dialog stays open. */
  @Test
  public void emptyTextIsRefused() {
    ConfigTextActivity activity = open(0f);

    assertTrue(addText(activity, "").isShowing());
    assertEquals(app.getString(R.string.editor_text_info2), ToastHelper.lastText);
    // Closing with Done after the refusal still returns no texts, so the empty entry was never
    // stored.
    assertEquals(0, result(activity, R.id.rl_next).getTextList().size());
  }

  /** Back hands back the texts the screen was opened with. */
  @Test
  public void backDropsTheTextsAddedHere() {
    ConfigTextActivity activity = open(0f);
    addText(activity, "Hello");

    MediaDatabase result = result(activity, R.id.rl_back);
    // The text added in this session is gone after Back, because the database handed back is the
    // one the screen opened with.
    assertEquals(0, result.getTextList().size());
    assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("isConfigTextEditor", true));
  }

  /** The delete handle asks first; confirming takes the text out. */
  @Test
  public void confirmedDeleteRemovesTheText() {
    ConfigTextActivity activity = open(0f);
    addText(activity, "Hello");
    FreePuzzleView layer = (FreePuzzleView) activity.findViewById(R.id.freepuzzleview_conf_text);
    float[] corners = layer.getTokenList().getCurrentToken().getPoints();
    // The first point of the current token is taken as its delete handle. A touch that starts and
    // ends there opens the confirm dialog instead of moving the text.
    ConfSTest.touch(layer, corners[0], corners[1], corners[0], corners[1]);
    ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(0, result(activity, R.id.rl_next).getTextList().size());
  }

  /** A font downloaded through the "my fonts" "+" is listed there on return from the store. */
  @Test
  public void fontDownloadedFromMyFontsIsListedOnReturn() throws Exception {
    AppStart.givePhonesHost();
    ActivityController<ConfigTextActivity> controller = start(0f);
    ConfigTextActivity activity = controller.get();
    addText(activity, "Hello");
    activity.findViewById(R.id.bt_duration_selection).performClick();
    View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    popup.findViewById(R.id.toolbox_my_font).performClick();
    GridView fonts = (GridView) popup.findViewById(R.id.gv_config_text_my_font);
    // Before any download the "my fonts" grid holds one item, the view with the add-more button.
    assertEquals(1, fonts.getAdapter().getCount());
    // The adapter builds item 0 directly, and its add-more button is clicked. The store intent it
    // starts is kept to build the store activity by hand.
    fonts.getAdapter().getView(0, null, fonts).findViewById(R.id.btn_add_more_font).performClick();
    Intent storeIntent = shadowOf(activity).getNextStartedActivity();
    // Stopping the editor stands in for it leaving the screen while the store is in front.
    controller.pause().stop();

    // The store is built from the captured intent, so it gets whatever extras the "+" button put
    // there.
    Activity store = Robolectric.buildActivity(MaterialCategoryActivity.class, storeIntent).setup().get();
    assertTrue(ServerSetup.await(() -> ServerSetup.texts(store).contains("DejaVuSansMono")));
    View row = FontStoreTest.row(store.getWindow().getDecorView(), "DejaVuSansMono");
    // The completion view is looked up before the download, so the await lambda can poll it until
    // it shows.
    View done = row.findViewById(R.id.iv_complete_material_item);
    row.findViewById(R.id.btn_download_material_item).performClick();
    assertTrue(ServerSetup.await(() -> done.isShown()));
    store.finish();

    // The editor is restarted and resumed after the store finishes. The grid's adapter must grow
    // to two items by itself, without the popup being reopened.
    controller.restart().resume();
    assertTrue(ServerSetup.await(() -> fonts.getAdapter().getCount() == 2));
    View item = fonts.getAdapter().getView(1, null, fonts);
    assertEquals("DejaVuSansMono", ((TextView) item.findViewById(R.id.itemType)).getText().toString());
  }

  /** Picks "monospace", a downloaded font, "default", then "monospace" again: each draws and measures the text in its font. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void chosenFontDrawsAndMeasuresTheText() throws Exception {
    AppStart.givePhonesHost();
    // NATIVE graphics mode gives real font metrics, so widths differ between fonts. The serif font
    // is copied from the host into the app's fonts directory under a name without an extension,
    // and the "my fonts" tab lists it by that name.
    Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf"), Paths.get(FileManager.getFontsDir(), "DejaVuSerif"));
    ConfigTextActivity activity = open(0f);
    addText(activity, "Sunset");
    FreePuzzleView layer = (FreePuzzleView) activity.findViewById(R.id.freepuzzleview_conf_text);
    // getTextBounds().x is used as the drawn width; this first value is the width in the font a
    // new text starts with.
    float plain = layer.getTokenList().getCurrentToken().getTextBounds().x;
    activity.findViewById(R.id.bt_duration_selection).performClick();
    View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();

    float mono = pick(layer, popup, R.id.toolbox_default_font, R.id.gv_config_text_default_font, "monospace");
    float downloaded = pick(layer, popup, R.id.toolbox_my_font, R.id.gv_config_text_my_font, "DejaVuSerif");
    // The message lists all three widths when the assertion fails. The three fonts must give three
    // different widths.
    assertTrue(plain + " " + mono + " " + downloaded, mono != plain && downloaded != mono && downloaded != plain);
    // A delta of 0 requires exact equality: choosing "default" must give back the starting width,
    // and choosing monospace again must repeat its earlier width.
    assertEquals(plain, pick(layer, popup, R.id.toolbox_default_font, R.id.gv_config_text_default_font, "default"), 0);
    assertEquals(mono, pick(layer, popup, R.id.toolbox_default_font, R.id.gv_config_text_default_font, "monospace"), 0);
    TextEntity text = result(activity, R.id.rl_next).getTextList().get(0);
    assertEquals("monospace", text.font_type);
    // The stored width is the drawn width cut to an int, e.g. 84.7 would be stored as 84.
    assertEquals((int) mono, text.text_width);
  }

  /** Picks the font named name from the popup's tab; returns the text's drawn width. */
  private static float pick(FreePuzzleView layer, View popup, int tab, int grid, String name) {
    popup.findViewById(tab).performClick();
    GridView fonts = (GridView) popup.findViewById(grid);
    // Each item whose name equals name is clicked. With no match nothing is clicked and the width
    // returned is unchanged. A null view is passed, so only the position and id reach the
    // listener.
    for (int i = 0; i < fonts.getAdapter().getCount(); i++) {
      if (name.equals(fonts.getAdapter().getItem(i))) {
        fonts.performItemClick(null, i, i);
      }
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    return layer.getTokenList().getCurrentToken().getTextBounds().x;
  }
}
