/*
 * Lets the user draw a sticker over a captured video frame and hands the finished drawing back as
 * a PNG file. onCreate decodes the capture image to size the canvas, then initComponents builds
 * the canvas, the toolbar buttons and three tool panels (color, pen size, eraser size). Each seek
 * bar starts from the "drawsticker_info" preferences, and saving or a confirmed exit writes them
 * back. A Session callback on the canvas keeps the undo and redo buttons in step with strokes.
 * Saving posts a message to saveHandler, which swaps in a transparent background, snapshots the
 * canvas to a file and finishes with the path and canvas size as the result.
 */
package com.main.video.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.main.video.App;
import com.main.video.common.BitmapSaver;
import com.main.video.common.PaintConfig;
import com.main.video.util.TimeUtil;
import com.main.video.drawing.Session;
import com.main.video.effect.FileManager;
import com.main.video.paintviews.ColorPickerPanelView;
import com.main.video.paintviews.ColorPickerSeekBar;
import com.main.video.paintviews.EraserSizePreview;
import com.main.video.paintviews.PaintCanvas;
import com.main.video.paintviews.PenSizePreview;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DialogUtil;
import com.videoshow.editor.videoslide.R;

import renvitor.AdConfig;

import java.io.File;

/**
 * The activity is its own click listener for every toolbar button and both title-bar buttons;
 * onCheckedChanged has an empty body.
 */
public class DrawStickerActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
    /**
     * Size of the drawing surface in pixels, taken from the capture size and possibly capped by
     * initCanvasSize; it is also returned in the result extras.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Size of the decoded capture bitmap, or a square of screenWidth when decoding fails.
     */
    private int captureWidth;
    private int captureHeight;
    private int screenWidth;

    private TextView titleView;

    private PaintCanvas paintView = null;
    private LinearLayout paintViewLayout = null;
    private LinearLayout eraserLayout; // 橡皮大小显示布局
    private RelativeLayout eraserSizeLayout; // 橡皮大小显示布局
    private LinearLayout penLayout; // 钢笔大小显示布局
    private RelativeLayout penSizeLayout;
    private RelativeLayout colorPickerLayout;

    /**
     * The painter type restored when leaving the eraser; type 2 is what the eraser panel sets, and
     * this field stays 1 in the code here.
     */
    private int currentPainterType = 1;

    private String backgroundName = "transparent";

    private int initialPainterType = 1;
    /**
     * Pen width is the seek bar progress plus 6, so progress 0 gives 6 and the default progress 12
     * gives 18.
     */
    private int penSize = 10;
    /**
     * Eraser width equals the seek bar progress with no offset.
     */
    private int eraserSize = 40;

    private int penColor = PaintConfig.DEFAULT_COLOR;
    /**
     * Filled from the canvas at save time, just before the background is replaced.
     */
    private int backgroundColor = PaintConfig.DEFAULT_COLOR;

    private SeekBar penSizeSeekBar;
    private SeekBar eraserSizeSeekBar;
    private ColorPickerSeekBar colorPickerSeekBar;

    private PenSizePreview penSizeView;
    private EraserSizePreview eraserSizeView;

    private ColorPickerPanelView oldColorPanel;
    private ColorPickerPanelView newColorPanel;

    private RadioGroup radioGroup;
    private RadioButton colorSelectButton;
    private RadioButton penSizeButton;
    private RadioButton eraserSizeButton;
    private RadioButton undoButton;
    private RadioButton redoButton;
    private RelativeLayout backLayout;
    private RelativeLayout nextLayout;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdConfig.loadAndShowAds("on_draw_activity", this);
        setContentView(R.layout.activity_drawsticker);
        // 测量屏幕大小
        DisplayMetrics metrics = new DisplayMetrics();
        // Only the screen width is kept; it serves as the fallback capture size and the cap in
        // initCanvasSize.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // 显示相应的背景
		Bitmap bitmap = BitmapFactory.decodeFile(FileManager.getVideoCapturePath());
		// BitmapFactory.decodeFile returns null for a missing file, so in that case the fallback
		// size below is used and only the event string is passed on.
		if (!new File(FileManager.getVideoCapturePath()).exists()) {
			com.umeng.a.c.a(this, "DRAW_STICKER_CAPTURE_FAILED");
		}
        // Without a capture the canvas falls back to a square, e.g. a 1080-pixel-wide screen gives
        // a 1080×1080 canvas.
        if(bitmap != null){
        	captureWidth = bitmap.getWidth();
        	captureHeight = bitmap.getHeight();
        } else {
        	captureWidth = screenWidth;
        	captureHeight = screenWidth;
        }
        // Must come after the capture size is known, because initCanvasSize reads captureWidth and
        // captureHeight.
        initComponents();
        LogUtil.debug("DrawSticker", "FileManager.getVideoCapturePath()==" + FileManager.getVideoCapturePath());
        // Runs after initComponents because paintView does not exist before createPaintView; the
        // canvas size passed here may be smaller than the bitmap when initCanvasSize capped it.
        if(bitmap != null){
        	paintView.setBackgroundBitmap(bitmap, canvasWidth, canvasHeight);
        }
        App.z = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Order matters: the canvas size must be set before the canvas is created, and the canvas must
     * exist before the callback and the color, pen and eraser setup, which all call into
     * paintView.
     */
    private void initComponents() {
        initCanvasSize();
        initButtons();
        createPaintView();
        setPaintCallback();
        initColorPicker();
        initPenSize();
        initEraserSize();
    }

    /**
     * The listener is registered before the stored progress is applied, so if the seek bar reports
     * that change, the restored color reaches paintView and the new-color panel; without a stored
     * value the progress falls back to 1386.
     */
    public void initColorPicker() {
        colorPickerLayout = (RelativeLayout) findViewById(R.id.rl_color_picker_drawsticker);
        oldColorPanel = (ColorPickerPanelView) findViewById(R.id.old_color_panel_drawsticker);
        newColorPanel = (ColorPickerPanelView) findViewById(R.id.new_color_panel_drawsticker);
        colorPickerSeekBar = (ColorPickerSeekBar) findViewById(R.id.cpsb_color_picker_seekbar);
        
        colorPickerSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
            
            @Override
            public void onStopSelection(SeekBar seekBar) {
            }
            
            @Override
            public void onStartSelection(SeekBar seekBar) {
                
            }
            
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                // The chosen color goes to three places: the field, the canvas and the new-color
                // panel, while oldColorPanel keeps the color from when the panel was opened.
                penColor = color;
                paintView.setPenColor(color);
                newColorPanel.setColor(color);
                LogUtil.info("pencolor", paintView.getPenColor() + "onColorChanged");
            }
        });
        // 默认颜色回显
        SharedPreferences drawStickerPreference = getSharedPreferences("drawsticker_info", Context.MODE_PRIVATE);
        int penColorSeekBarProgress = drawStickerPreference.getInt("penColorProgress", 1386);
        colorPickerSeekBar.setProgress(penColorSeekBarProgress);
    }

    public void initPenSize() {
        penLayout = (LinearLayout) findViewById(R.id.ll_setpenlayout_drawsticker);
        penSizeLayout = (RelativeLayout) findViewById(R.id.ll_pensizeshowLayout_drawsticker);
        penSizeSeekBar = (SeekBar) findViewById(R.id.sb_penSizeSeekBar_drawsticker);
		SharedPreferences drawStickerPreference = getSharedPreferences("drawsticker_info", Context.MODE_PRIVATE);
		// Here the listener is attached after setProgress, so penSize is computed directly from
		// the stored progress rather than through refreshPenSize.
		int penSizeSeekBarProgress = drawStickerPreference.getInt("penSizeProgress", 12);
		penSize = penSizeSeekBarProgress + 6;
        penSizeSeekBar.setProgress(penSizeSeekBarProgress);
        penSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                penSize = progress + 6;
                refreshPenSize();
            }
        });
        // The canvas gets the restored size before the preview reads it back through getPenSize.
        paintView.setPenSize(penSize);
        penSizeView = new PenSizePreview(this);
        // 初始显示默认设置的画笔预览
        penSizeView.setPreview(paintView.getPenSize(), PaintConfig.PEN_PREVIEW_COLOR, currentPainterType);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		penSizeView.setLayoutParams(layoutParams);
		// The preview container uses a fixed 530×196 pixel box centered in its parent, with the
		// preview view centered inside it.
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(530,196);
		layoutParams2.gravity = Gravity.CENTER;
        penSizeLayout.setLayoutParams(layoutParams2);
        penSizeLayout.addView(penSizeView);

    }

    /**
     * Keeps the preview and the canvas on the same size; penColor is also re-read from the canvas
     * so the field follows any change made there.
     */
    private void refreshPenSize() {
        penColor = paintView.getPenColor();
        penSizeView.setPreview(penSize, PaintConfig.PEN_PREVIEW_COLOR, currentPainterType);
        paintView.setPenSize(penSize);
    }

    public void initEraserSize() {
        eraserLayout = (LinearLayout) findViewById(R.id.ll_seteraserlayout_drawsticker);
        eraserSizeLayout = (RelativeLayout) findViewById(R.id.ll_erasersizeshowLayout_drawsticker);
        eraserSizeSeekBar = (SeekBar) findViewById(R.id.sb_eraserSizeSeekBar_drawsticker);
        SharedPreferences drawStickerPreference = getSharedPreferences("drawsticker_info", Context.MODE_PRIVATE);
        // The stored value is the raw progress and doubles as the eraser width, defaulting to 40
        // when nothing was saved.
        eraserSize = drawStickerPreference.getInt("eraserSizeProgress", 40);
        eraserSizeSeekBar.setProgress(eraserSize);
        eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eraserSize = progress;
                refreshEraserSize();
            }
        });
        // As with the pen, the canvas gets the restored size here because the listener was
        // attached after setProgress.
        paintView.setEraserSize(eraserSize);
        eraserSizeView = new EraserSizePreview(this);
        eraserSizeView.setPreview(eraserSize, PaintConfig.ERASER_PREVIEW_COLOR, currentPainterType);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		eraserSizeView.setLayoutParams(layoutParams);
		// Same fixed 530×196 pixel centered box as the pen preview.
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(530,196);
		layoutParams2.gravity = Gravity.CENTER;
        eraserSizeLayout.setLayoutParams(layoutParams2);
        eraserSizeLayout.addView(eraserSizeView);

    }

    private void refreshEraserSize() {
        eraserSizeView.setPreview(eraserSize, PaintConfig.ERASER_PREVIEW_COLOR, currentPainterType);
        paintView.setEraserSize(eraserSize);
    }

    /**
     * On the start of a stroke, undo becomes available and redo is disabled; on its end, all tool
     * panels close so they do not stay open after drawing.
     */
    private void setPaintCallback() {
        paintView.setCallBack(new Session() {

            @Override
            public void start() {
                enableUndo();
                disableRedo();
            }

            @Override
            public void stop() {
                hideAllPanels();
            }
        });
    }

    private void createPaintView() {
        // Uses the size and the container set by initCanvasSize; the resource background color set
        // here is replaced by the transparent color at save time.
        paintView = new PaintCanvas(this, canvasWidth,canvasHeight);
        paintViewLayout.addView(paintView);
        paintView.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
    }

    private void initCanvasSize() {
        canvasWidth = captureWidth;
        canvasHeight = captureHeight;
		// 这种情况下，最多只有屏幕宽度这么大
		if (captureWidth == captureHeight && captureWidth > screenWidth) {
			canvasWidth = screenWidth;
			canvasHeight = screenWidth;
		}
		paintViewLayout = (LinearLayout) findViewById(R.id.paintViewLayout_drawsticker);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(canvasWidth, canvasHeight);
		paintViewLayout.setLayoutParams(layoutParams);
	}
    
    

    // 橡皮模式下切回画笔
    private void restorePainterType() {
        // Only acts when the canvas is in eraser mode (type 2), switching it back to
        // currentPainterType.
        if (paintView.getCurrentPainter() == 2)
            paintView.setCurrentPainterType(currentPainterType);
    }

    private void initButtons() {
        findButtons();
        setButtonListeners();
    }

    private void findButtons() {
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
        findViewById(R.id.iv_back_cross).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_next_tick).setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.editor_draw));
        radioGroup = (RadioGroup) findViewById(R.id.rg_btnlist_drawsticker);
        colorSelectButton = (RadioButton) findViewById(R.id.rb_color_select_drawsticker);
        penSizeButton = (RadioButton) findViewById(R.id.rb_pen_size_drawsticker);
        eraserSizeButton = (RadioButton) findViewById(R.id.rb_eraser_size_drawsticker);
        undoButton = (RadioButton) findViewById(R.id.rb_undo_drawsticker);
        redoButton = (RadioButton) findViewById(R.id.rb_redo_drawsticker);
    }

    

    private void setButtonListeners() {
        // Both start disabled; the Session callback and updateUndoRedoState enable them once the
        // canvas has steps to undo or redo.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        colorSelectButton.setOnClickListener(this);
        penSizeButton.setOnClickListener(this);
        eraserSizeButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
    }

    @Override
    public void onClick(View v) {
        // The color, pen and eraser buttons toggle their panels, undo and redo act on the canvas,
        // back asks for confirmation and next saves.
        switch (v.getId()) {
        case R.id.rb_color_select_drawsticker:
        	com.umeng.a.c.a(this, "CLICK_DRAW_STICKER_COLORLAYOUT");
            togglePenColorPanel();
            break;
        case R.id.rb_pen_size_drawsticker:
        	com.umeng.a.c.a(this, "CLICK_DRAW_STICKER_PEN");
            togglePenPanel();
            break;
        case R.id.rb_eraser_size_drawsticker:
        	com.umeng.a.c.a(this, "CLICK_DRAW_STICKER_ERASER");
            toggleEraserPanel();
            break;
        case R.id.rb_undo_drawsticker:
            undo();
            break;
        case R.id.rb_redo_drawsticker:
            redo();
            break;
        case R.id.rl_back:
        	confirmExit();
            break;
        case R.id.rl_next:
            saveDrawing();
            break;

        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key goes through the same confirmation as the back button, and returning true
        // consumes the event so the activity is not closed directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	confirmExit();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Opening the color panel switches the canvas back from eraser to pen and shows the current
     * pen color in oldColorPanel for comparison with the new one.
     */
    private void togglePenColorPanel() {
        if (colorPickerLayout.isShown()) {
            hideAllPanels();
        } else {
        	com.umeng.a.c.a(this, "CLICK_PAINTPAD_PEN_COLOR_PICKER");
            restorePainterType();
            colorPickerLayout.setVisibility(View.VISIBLE);
            oldColorPanel.setColor(paintView.getPenColor());
            penLayout.setVisibility(View.INVISIBLE);
            eraserLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void redo() {
        // Panels are hidden first, and the buttons are re-synced afterwards from the canvas's own
        // undo and redo state.
        hideAllPanels();
        paintView.redo();
        updateUndoRedoState();
    }

    private void undo() {
        hideAllPanels();
        paintView.undo();
        updateUndoRedoState();
    }

    /**
     * Each button's enabled state is read back from the canvas after every undo or redo.
     */
    private void updateUndoRedoState() {
        if (paintView.canUndo())
            enableUndo();
        else
            disableUndo();

        if (paintView.canRedo())
            enableRedo();
        else
            disableRedo();
    }

    private void enableRedo() {
        redoButton.setEnabled(true);
    }

    private void disableUndo() {
        undoButton.setEnabled(false);
    }

    private void togglePenPanel() {
        // The pen type is set before the visibility check, so even closing the pen panel switches
        // the canvas back from the eraser.
        paintView.setCurrentPainterType(currentPainterType);
        if (penLayout.isShown()) {
            hideAllPanels();
        } else {
            penSizeView.setPreview(paintView.getPenSize(), PaintConfig.PEN_PREVIEW_COLOR, currentPainterType);
            colorPickerLayout.setVisibility(View.INVISIBLE);
            penLayout.setVisibility(View.VISIBLE);
            eraserLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void hideAllPanels() {
        // clearCheck unselects the tool radio buttons so none stays highlighted once its panel is
        // hidden.
        radioGroup.clearCheck();
        penLayout.setVisibility(View.INVISIBLE);
        eraserLayout.setVisibility(View.INVISIBLE);
        colorPickerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The eraser type is set in both branches, so closing this panel still leaves the eraser
     * active.
     */
    private void toggleEraserPanel() {
        if (eraserLayout.isShown()) {
            hideAllPanels();
        } else {
            colorPickerLayout.setVisibility(View.INVISIBLE);
            penLayout.setVisibility(View.INVISIBLE);
            eraserLayout.setVisibility(View.VISIBLE);
        }
        paintView.setCurrentPainterType(2);
    }

    private void saveDrawing() {
        hideAllPanels();
        // Saving requires mounted external storage and at least one undoable or redoable step;
        // otherwise only a toast is shown and nothing is written.
        boolean sdSatatus = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (!sdSatatus) {
            ToastHelper.showToast(getResources().getString(R.string.error_sd), -1, Toast.LENGTH_LONG);
        } else if (!paintView.canUndo() && !paintView.canRedo()) {
            ToastHelper.showToast(getResources().getString(R.string.paintpad_no_operation), -1, Toast.LENGTH_SHORT);
        } else {
			// 保存各seekbar的progress
			SharedPreferences drawStickerPreference = getSharedPreferences("drawsticker_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = drawStickerPreference.edit();
			editor.putInt("penColorProgress",colorPickerSeekBar.getProgress());
			editor.putInt("penSizeProgress",penSizeSeekBar.getProgress());
			editor.putInt("eraserSizeProgress",eraserSizeSeekBar.getProgress());
			editor.commit();
            ToastHelper.showToast(getResources().getString(R.string.paintdraft_saving), -1, Toast.LENGTH_SHORT);
            sendSaveMessage(1);
        }
    }
    
    /**
     * The new thread only obtains a message and posts it to saveHandler with a 50 ms delay; the
     * actual save runs in handleMessage on the looper the handler was created with.
     */
    private void sendSaveMessage(final int msgId) {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                Message backgroundReadyMsg = Message.obtain();
                backgroundReadyMsg.what = msgId;
                saveHandler.sendMessageDelayed(backgroundReadyMsg, 50);
                
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    public Handler saveHandler = new Handler() {
        private long startSaveTime;
        private String startTimeString;
        private String saveFilePath;

        @Override
        public void handleMessage(Message msg) {
            // The background color is read before the background is swapped below.
            backgroundColor = paintView.getBackGroundColor();
            startSaveTime = TimeUtil.getCurrentTime();
            startTimeString = TimeUtil.formatTimestamp(startSaveTime, false);
            // Stickers go into a "UserSticker" folder under the material directory, which is
            // created when it does not exist yet.
            String stickerSaveDir = FileManager.getMaterialDir() + File.separator + "UserSticker" + File.separator;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File saveDirFile = new File(stickerSaveDir);
				if (!saveDirFile.exists()) {
					saveDirFile.mkdirs();
				}
				// The file name is "sticker" followed by the formatted save time, with a .png
				// extension.
				saveFilePath = stickerSaveDir + "sticker" + startTimeString + ".png";
				// Only message 1 produces a file; any other value creates the folder and path but
				// then does nothing.
				switch (msg.what) {
                case 1:
                	com.umeng.a.c.a(DrawStickerActivity.this, "DRAW_STICKER_SAVE_SUCCESS");
                    // Before the snapshot, the background is swapped for the transparent color and
                    // the transparent drawable scaled to the canvas size.
                    paintView.setBackGroundColor(getResources().getColor(R.color.transparent));
        			Bitmap mBackground = ((BitmapDrawable) getResources().getDrawable(R.drawable.paintpad_bg_transparent)).getBitmap();
        			Bitmap scaleBg = Bitmap.createScaledBitmap(mBackground, canvasWidth, canvasHeight, false);
        			paintView.setBackgroundBitmap(scaleBg, canvasWidth, canvasHeight);
                    Bitmap bitmap = paintView.getSnapShoot();
                    BitmapSaver.save(saveFilePath, bitmap);
                    // The caller receives the file path and the canvas width and height with
                    // RESULT_OK, and the activity then finishes.
                    Intent intent = new Intent();
					intent.putExtra("draw_sticker_path", saveFilePath);
                    intent.putExtra("draw_sticker_width", canvasWidth);
                    intent.putExtra("draw_sticker_height", canvasHeight);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
            } else {
                // When storage is unmounted at the time the message is handled, only a toast is
                // shown and the activity stays open.
                ToastHelper.showToast(getResources().getString(R.string.error_sd));
            }
        }
    };

    private void enableUndo() {
        undoButton.setEnabled(true);
    }

    private void disableRedo() {
        redoButton.setEnabled(false);
    }
    
  		//弹出对话框确认退出
  		private void confirmExit(){
  			// On confirmation, the same seek bar progress values as in saveDrawing are stored, and
  			// the activity finishes with result code 100 instead of RESULT_OK, so the caller can
  			// tell an exit from a save.
  			DialogUtil.showConfirmDialog(this, getString(R.string.editor_exit_title), getString(R.string.confirm_exit_editor), true, 
  					new View.OnClickListener(){
  				@Override
  				public void onClick(View v) {
	                    //保存各seekbar的progress
	        			SharedPreferences drawStickerPreference = getSharedPreferences("drawsticker_info", Context.MODE_PRIVATE);
	        			SharedPreferences.Editor editor = drawStickerPreference.edit();
	        			editor.putInt("penColorProgress",colorPickerSeekBar.getProgress());
	        			editor.putInt("penSizeProgress",penSizeSeekBar.getProgress());
	        			editor.putInt("eraserSizeProgress",eraserSizeSeekBar.getProgress());
	        			editor.commit();
  					// Code 100 carries no intent, so no sticker path reaches the caller.
  					DrawStickerActivity.this.setResult(100);
  					DrawStickerActivity.this.finish();
  				}
  			});
  			
  		}

}
