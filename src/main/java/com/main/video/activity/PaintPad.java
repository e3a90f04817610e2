/*
 * Runs a square drawing screen where the user picks pen colour, pen and eraser sizes and a
 * background, then saves each picture as a draft and passes it on as an image clip to the video
 * editor. onCreate wires the views in a fixed order. Clicks then go through onClick to panel
 * toggles, to undo and redo on the PaintCanvas, or to the background flow, which chains a camera
 * or gallery request into a crop request and ends in onActivityResult. Every save is posted to
 * saveHandler with a code: 1 saves and opens the editor, 2 saves and keeps drawing with the clip
 * strip shown, and 3 saves only a draft and closes. Fields such as bgImagePath, bgSource,
 * hasDraft, tempUri and cameraUri carry state from one step to the next. Seek bar positions
 * persist in the paintpad_info preferences between visits.
 */
package com.main.video.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.main.video.App;
import com.main.video.adapter.ClipAdapter2;
import com.main.video.drawing.Session;
import com.main.video.common.BitmapSaver;
import com.main.video.common.EmptyChecker;
import com.main.video.util.FileUtil;
import com.main.video.common.PaintConfig;
import com.main.video.util.TimeUtil;
import com.main.video.common.UriHelper;
import com.main.video.effect.FileManager;
import com.main.video.net.CameraVideoSaver;
import com.main.video.paintviews.ColorPickerPanelView;
import com.main.video.paintviews.ColorPickerSeekBar;
import com.main.video.paintviews.ColorPickerSeekBar.OnColorSeekbarChangeListener;
import com.main.video.paintviews.EraserSizePreview;
import com.main.video.paintviews.PaintCanvas;
import com.main.video.paintviews.PenSizePreview;
import com.main.video.tool.HorizontalListView;
import com.main.video.tool.HorizontalListView.OnDeleteListener;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DialogUtil;
import com.videoshow.editor.videoslide.R;

import renvitor.AdConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.PaintDraftEntity;
import org.dradelor.videoeditor.database.PaintDraftHandler;

/**
 * Acts as both click and checked-change listener for its own buttons; only onClick does work,
 * choosing the action by view id.
 */
public class PaintPad extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private PaintCanvas paintCanvas = null;
	private LinearLayout paintContainer = null;
	/**
	 * 1 is the pen type; showEraserPanel switches the canvas to type 2, and syncPainterType or
	 * showPenSizePanel give the canvas this value back.
	 */
	private int painterType = 1;
	/**
	 * 2 marks a background picture that came from a loaded draft, which each save copies under a
	 * new timestamped name; 1 marks a cropped picture that was already written into the draft
	 * directory under its own name.
	 */
	private int bgSource = 1;
	/**
	 * Starting values only; initPenSize and initEraserSize replace both with the saved seek bar
	 * progress before the canvas sees them.
	 */
	private int penSize = 12;
	private int eraserSize = 40;
	private int penColor = PaintConfig.DEFAULT_COLOR;
	/**
	 * Written while the background dialog's seek bar is dragged, even if that dialog is then
	 * cancelled; handleMessage reads it back from the canvas before saving, so only the colour
	 * actually shown reaches a draft.
	 */
	private int bgColor = PaintConfig.DEFAULT_COLOR;

	/**
	 * Display width in pixels; the canvas, its container, the scaled transparent tiles and the
	 * crop output are all squares of this size.
	 */
	private int screenWidth;
	/* 编辑器 */
	private MediaDatabase clipDatabase = null;
	/**
	 * Decides how leaving for the editor works: true starts the editor activity directly, false
	 * hands the intent back to the caller with result code 5.
	 */
	private boolean fromMainActivity;
	/**
	 * Read once from the clips_number extra, defaulting to 0, and passed unchanged to each addClip
	 * call.
	 */
	private int clipCount = 0;

	/* 按钮 */
	private RadioGroup btnListGroup;
	private RadioButton colorSelectButton;// 颜色选择
	private RadioButton penSizeButton;// 画笔大小
	private RadioButton eraserSizeButton;// 橡皮大小
	private RadioButton undoButton;// 撤销
	private RadioButton redoButton;// 重做
	private RadioButton bgSelectButton;// 背景选择
	private RelativeLayout backButton;// 返回
	private RelativeLayout nextButton;// 下一步
	private RadioGroup worksDraftGroup;
	private RadioButton worksButton;
	private RadioButton newDraftButton;

	/* 面板 */
	private LinearLayout bgMenuLayout;
	private RelativeLayout bgColorItem;
	private RelativeLayout takePhotoItem;
	private RelativeLayout selectPictureItem;

	private LinearLayout newDraftLayout;
	private RelativeLayout newPaintItem;
	private RelativeLayout draftItem;

	private HorizontalListView clipListView;
	private ClipAdapter2 clipAdapter;

	private RelativeLayout colorPickerLayout;

	/* 路径 */
	private String tempImagePath;
	private String draftDirPath;
	private String tempDirPath;
	/**
	 * The literal transparent marks that no background picture is in use; any other value is a
	 * file path that a save records in the draft.
	 */
	private String bgImagePath = "transparent";

	/* 文件 */
	private File tempImageFile;
	private File bgImageFile;

	/* uri */
	private Uri tempUri;
	/**
	 * Kept apart from tempUri because building the crop output replaces tempUri, while the camera
	 * result still needs the photo's location to start the crop.
	 */
	private Uri cameraUri;

	/* 面板 */
	private LinearLayout penSizeLayout;
	private LinearLayout eraserSizeLayout;

	/* 预览 */
	private RelativeLayout penSizePreviewContainer;
	private RelativeLayout eraserSizePreviewContainer;

	/* SeekBar */
	private SeekBar penSizeSeekBar;
	private SeekBar eraserSizeSeekBar;

	/* 预览 */
	private PenSizePreview penSizePreview;
	private EraserSizePreview eraserSizePreview;

	/* 颜色选择 */
	private ColorPickerPanelView oldColorPanel;
	private ColorPickerPanelView newColorPanel;
	private ColorPickerSeekBar penColorSeekBar;
	/**
	 * True after a draft is opened from the draft list, so an untouched loaded draft still counts
	 * as work for the new-paint and next actions; every handled save message sets it back to
	 * false.
	 */
	private boolean hasDraft = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdConfig.loadAndShowAds("on_paint_activity",this);
	
		setContentView(R.layout.activity_paintpad);

		/* 获取屏幕宽度 以用来设置相应的大小 */
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Must be set before initViews, which sizes the container, the canvas and the background
		// menu from it.
		screenWidth = metric.widthPixels;

		/* 获取草稿目录 */
		draftDirPath = PaintDraftHandler.getPaintDraftConstructDirPath();
		/* 获取临时目录 */
		tempDirPath = PaintDraftHandler.getPaintDraftConstructDirPath() + "Temp/";
		/* 初始化View 及各种控件 */
		initViews();

		/* 判断是不是从首页跳过来的 */
		if (getIntent().getStringExtra("type").equals("isFromMainActivity")) {
			// The type extra is compared with equals directly, so callers must always supply it;
			// only the literal isFromMainActivity sets the flag.
			fromMainActivity = true;
		} else {
			fromMainActivity = false;
		}

		clipCount = getIntent().getIntExtra("clips_number", 0);
	}

	/**
	 * Order matters: the container must exist before createCanvas adds the canvas to it, the
	 * buttons before initClipList's listener touches worksButton, and the canvas before the
	 * colour, pen and eraser setup push values into it.
	 */
	private void initViews() {
		/* 初始化画布的显示 */
		initPaintContainer();
		/* 初始化按钮 */
		initButtons();
		/* 创建画布 */
		createCanvas();
		/* 设置画布的回调 */
		initCanvasCallback();
		/* 初始化颜色选取器 */
		initColorPicker();
		/* 初始化画笔大小选择 */
		initPenSize();
		/* 初始化橡皮大小选择 */
		initEraserSize();
		/* 初始化背景选取 */
		initBgMenu();
		/* 初始化新建草稿和进入草稿 */
		initDraftButtons();
		/* 初始化剪切板 */
		initClipList();
	}

	/** 初始化画笔颜色选择 **/
	public void initColorPicker() {
		colorPickerLayout = (RelativeLayout) findViewById(R.id.rl_color_picker);

		oldColorPanel = (ColorPickerPanelView) findViewById(R.id.old_color_panel);
		newColorPanel = (ColorPickerPanelView) findViewById(R.id.new_color_panel);

		penColorSeekBar = (ColorPickerSeekBar) findViewById(R.id.cpsb_color_picker_seekbar);

		penColorSeekBar.setOnColorSeekbarChangeListener(new OnColorSeekbarChangeListener() {

			@Override
			public void onStopSelection(SeekBar colorSeekBar) {
			}

			@Override
			public void onStartSelection(SeekBar colorSeekBar) {
			}

			@Override
			public void onColorChanged(SeekBar colorSeekBar, int color, boolean fromUser) {
				// Keeps the field, the canvas pen and the new-colour swatch in step; the
				// old-colour swatch is only refreshed when the panel opens, so the two swatches
				// show before and after.
				penColor = color;
				// > 设置画笔颜色
				paintCanvas.setPenColor(color);
				newColorPanel.setColor(color);
				LogUtil.debug("pencolor", paintCanvas.getPenColor() + "onColorChanged");
			}
		});

		// Seek bar progress, not a colour value, is what gets stored; 1386 is only the fallback
		// progress when nothing has been saved yet, and onNextClicked and confirmExit write the
		// current progress back.
		SharedPreferences sp = this.getSharedPreferences("paintpad_info", MODE_PRIVATE);
		int progressColor = sp.getInt("penColorProgress", 1386); // 默认为1386
		penColorSeekBar.setProgress(progressColor);
	}

	public void initClipList() {
		// Clips live in a MediaDatabase built from the DCIM directory returned for type 3 and the
		// app work directory; this same object is later serialized into the editor intent.
		String path = FileManager.getDcimDirByType(3);
		String name = App.getWorkDir();
		clipDatabase = new MediaDatabase(path, name);

		clipListView = (HorizontalListView) findViewById(R.id.horizontalListView_paintpad);
		clipAdapter = new ClipAdapter2(this, 0, clipListView);
		clipListView.setAdapter(clipAdapter);
		clipListView.setMediaDB(clipDatabase);
		clipListView.setDelete(true);
		clipListView.setDeleteListener(new OnDeleteListener() {
			@Override
			public void onDelete(int allClipTime, String path) {

			}

			@Override
			public void onAllDeleted() {
				// Runs after the strip reports that everything was deleted; the works toggle and
				// strip visibility follow whether the database still holds clips.
				LogUtil.debug("cxs", "tx_allClip_time = " + clipDatabase.getTotalDuration());
				LogUtil.debug("cxs", "mMediaDB.getClipArray() = " + clipDatabase.getClipArray().size());
				if (clipDatabase.getClipArray().size() == 0) {
					// > 判断是否为空，如果为空，禁用按钮
					worksButton.setEnabled(false);
					// > 把剪切板缩回去
					if (clipListView.getVisibility() == 0) {
						clipListView.setVisibility(View.INVISIBLE);
					}
				} else {
					worksButton.setEnabled(true);
					worksButton.setChecked(true);
					if (clipListView.getVisibility() == View.INVISIBLE) {
						clipListView.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// > 设置长按监听
		clipListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves long clicks unconsumed, so the strip's own handling goes
				// on.
				return false;
			}
		});
	}

	/** 初始化画笔大小的选择 **/
	public void initPenSize() {
		penSizeLayout = (LinearLayout) findViewById(R.id.ll_setpenlayout);
		penSizePreviewContainer = (RelativeLayout) findViewById(R.id.ll_pensizeshowLayout);
		penSizeSeekBar = (SeekBar) findViewById(R.id.sb_penSizeSeekBar);

		// 获得SharedPreference中的数据 初始化各种值
		SharedPreferences sp = this.getSharedPreferences("paintpad_info", MODE_PRIVATE);
		// The seek bar progress is used directly as the pen size, with 12 when nothing was saved.
		penSize = sp.getInt("penSizeProgress", 12); // 默认为12

		// Progress is set before the listener is attached, so no callback runs here and setPenSize
		// below is what first gives the canvas the size.
		penSizeSeekBar.setProgress(penSize);
		penSizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Each drag step stores the size and pushes it to both the preview and the canvas
				// through updatePenPreview.
				penSize = progress;
				updatePenPreview();
			}
		});

		// > 把画笔大小设置回小画板
		paintCanvas.setPenSize(penSize);

		// > 创建画笔大小的预览视图
		penSizePreview = new PenSizePreview(this);
		// > 把当前的画笔大小赋值给预览布局
		penSizePreview.setPreview(paintCanvas.getPenSize(), PaintConfig.PEN_PREVIEW_COLOR, painterType);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		penSizePreview.setLayoutParams(params);
		// The preview box is a fixed 530 by 196 pixels, centred in its parent whatever the screen
		// width, with the preview view centred inside it.
		LinearLayout.LayoutParams relayoutparams = new LinearLayout.LayoutParams(530, 196);
		relayoutparams.gravity = Gravity.CENTER;
		penSizePreviewContainer.setLayoutParams(relayoutparams);
		penSizePreviewContainer.addView(penSizePreview);
	}

	/**
	 * Reads the pen colour back from the canvas into penColor, redraws the preview in the fixed
	 * preview colour rather than the pen colour, and applies the new size to the canvas.
	 */
	private void updatePenPreview() {
		penColor = paintCanvas.getPenColor();
		penSizePreview.setPreview(penSize, PaintConfig.PEN_PREVIEW_COLOR, painterType);
		paintCanvas.setPenSize(penSize);
	}

	/** 初始化橡皮大小的根据 **/
	public void initEraserSize() {
		eraserSizeLayout = (LinearLayout) findViewById(R.id.ll_seteraserlayout);
		eraserSizePreviewContainer = (RelativeLayout) findViewById(R.id.ll_erasersizeshowLayout);
		eraserSizeSeekBar = (SeekBar) findViewById(R.id.sb_eraserSizeSeekBar);

		// 获得SharedPreference中的数据 初始化各种值
		SharedPreferences sp = this.getSharedPreferences("paintpad_info", MODE_PRIVATE);
		// Same scheme as the pen: the progress is the eraser size, with 40 when nothing was saved,
		// set before the listener so the explicit setEraserSize call below is what first reaches
		// the canvas.
		eraserSize = sp.getInt("eraserSizeProgress", 40); // 默认为40
		eraserSizeSeekBar.setProgress(eraserSize);
		eraserSizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				eraserSize = progress;
				updateEraserPreview();
			}
		});

		// > 把橡皮大小设置回小画板
		paintCanvas.setEraserSize(eraserSize);

		// > 创建橡皮大小的预览视图
		eraserSizePreview = new EraserSizePreview(this);
		// > 把当前的橡皮大小赋值给预览布局
		eraserSizePreview.setPreview(eraserSize, PaintConfig.ERASER_PREVIEW_COLOR, painterType);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		eraserSizePreview.setLayoutParams(params);
		LinearLayout.LayoutParams relayoutparams = new LinearLayout.LayoutParams(530, 196);
		relayoutparams.gravity = Gravity.CENTER;
		eraserSizePreviewContainer.setLayoutParams(relayoutparams);
		eraserSizePreviewContainer.addView(eraserSizePreview);

	}

	/**
	 * Mirrors updatePenPreview for the eraser, without touching any colour.
	 */
	private void updateEraserPreview() {
		eraserSizePreview.setPreview(eraserSize, PaintConfig.ERASER_PREVIEW_COLOR, painterType);
		paintCanvas.setEraserSize(eraserSize);
	}

	private void initDraftButtons() {
		newDraftLayout = (LinearLayout) findViewById(R.id.ll_new_draft_paintpad);
		newPaintItem = (RelativeLayout) findViewById(R.id.rl_new_paintpad);
		draftItem = (RelativeLayout) findViewById(R.id.rl_draft_paintpad);

		newPaintItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideAllPanels();
				com.umeng.a.c.a(PaintPad.this, "CLICK_NEW_PAINTPAD");

				View.OnClickListener rightListener = new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						/* 先判断现在有没有画作 有则保存至草稿中 */
						if (paintCanvas.canUndo() || paintCanvas.canRedo() || hasDraft) {
							ToastHelper.showToast(getResources().getString(R.string.paintdraft_saving), -1, 0);
							sendSaveMessage(2);
						} else {
							ToastHelper.showToast(getResources().getString(R.string.paintpad_no_operation), -1, 1);
						}
					}
				};

				View.OnClickListener leftListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Discards without saving: the marker returns to transparent, strokes and
						// history are cleared, the buttons are refreshed, and the default view
						// colour is laid under the transparent tile scaled to the square canvas.
						bgImagePath = "transparent";
						paintCanvas.clearCanvas(true);
						paintCanvas.resetHistory();
						refreshUndoRedo();
						// > 将画布背景设置成透明
						paintCanvas.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
						Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.paintpad_bg_transparent)).getBitmap();
						Bitmap bg = Bitmap.createScaledBitmap(bitmap, screenWidth, screenWidth, false);
						paintCanvas.setBackgroundBitmap(bg);
					}
				};

				DialogUtil.showConfirmDialog(PaintPad.this, getString(R.string.editor_exit_title), getString(R.string.paintpad_save_current_draft), true, false, rightListener, leftListener);
			}
		});

		draftItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideAllPanels();
				com.umeng.a.c.a(PaintPad.this, "CLICK_INTO_DRAFT_PAINTPAD");
				Intent intent = new Intent();
				// The draft list answers with request code 3, which onActivityResult handles by
				// loading the chosen PaintDraftEntity into the canvas.
				intent.setClass(PaintPad.this, Paintaaaa.class);
				startActivityForResult(intent, 3);
			}
		});

	}

	private void initBgMenu() {
		bgMenuLayout = (LinearLayout) findViewById(R.id.ll_bg_menu_list_paintpad);

		// The menu is a sixth of the screen wide, for example 1080 / 6 = 180 pixels, pinned to the
		// bottom right of its frame.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth / 6, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		bgMenuLayout.setLayoutParams(params);

		bgColorItem = (RelativeLayout) findViewById(R.id.rl_bg_color_paintpad);
		takePhotoItem = (RelativeLayout) findViewById(R.id.rl_take_photo_paintpad);
		selectPictureItem = (RelativeLayout) findViewById(R.id.rl_bg_select_picture_paintpad);

		bgColorItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				com.umeng.a.c.a(PaintPad.this, "CLICK_COLOR_SET_DRAW_BACKGROUND");
				// 隐藏所有面板
				hideAllPanels();
				// 得到颜色选择器布局
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.dialog_colorpicker_paintpad, null);
				// 设置Dialog
				final Dialog dialog = new Dialog(PaintPad.this, R.style.Transparent);
				dialog.setContentView(layout);
				// 拿到Dialog中的控件
				ColorPickerPanelView oldColorPanel = (ColorPickerPanelView) dialog.findViewById(R.id.old_color_panel_dialog);
				oldColorPanel.setColor(paintCanvas.getBackGroundColor());
				final ColorPickerPanelView newColorPanel = (ColorPickerPanelView) dialog.findViewById(R.id.new_color_panel_dialog);
				ColorPickerSeekBar cpsbar = (ColorPickerSeekBar) dialog.findViewById(R.id.cpsb_color_picker_seekbar);
				cpsbar.setOnColorSeekbarChangeListener(new OnColorSeekbarChangeListener() {

					@Override
					public void onStopSelection(SeekBar colorSeekBar) {
					}

					@Override
					public void onStartSelection(SeekBar colorSeekBar) {
					}

					@Override
					public void onColorChanged(SeekBar colorSeekBar, int color, boolean fromUser) {
						bgColor = color;
						newColorPanel.setColor(color);
					}
				});
				// 设置确定取消按钮
				Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel_dialog);
				Button OKButton = (Button) dialog.findViewById(R.id.btn_ok_dialog);
				// 取消按钮关闭对话框
				cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				OKButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Choosing a colour drops any background picture: the marker returns to
						// transparent and the transparent tile is set under the picked colour.
						bgImagePath = "transparent";
						/* 设置背景颜色 */
						/* 设置背景图片为透明图片 */
						Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.paintpad_bg_transparent)).getBitmap();
						Bitmap bg = Bitmap.createScaledBitmap(bitmap, screenWidth, screenWidth, false);
						paintCanvas.setBackgroundBitmap(bg);
						bg.recycle();
						/* 设置背景颜色为picker选取的颜色 */
						paintCanvas.setBackGroundColor(bgColor);
					}
				});

				dialog.show();
			}
		});

		takePhotoItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				com.umeng.a.c.a(PaintPad.this, "CLICK_CAMERA_SET_DRAW_BACKGROUND");
				hideAllPanels();
				// 当选中拍照的时候 * 当按钮按下再启动拍照功能
				launchCamera();
			}
		});

		selectPictureItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				com.umeng.a.c.a(PaintPad.this, "CLICK_PICTURE_SET_DRAW_BACKGROUND");
				hideAllPanels();
				// > 从图库选取图片
				pickImageFromGallery();
			}
		});
	}

	private void initCanvasCallback() {
		paintCanvas.setCallBack(new Session() {

			@Override
			public void start() {
				// > 启用撤销按钮
				enableUndo();
				// > 禁用重做按钮
				disableRedo();
			}

			@Override
			public void stop() {
				// Hides every panel when the canvas calls stop, so no menu stays open over the
				// drawing.
				hideAllPanels();
			}
		});

	}

	private void createCanvas() {
		// The canvas is a square, screenWidth on each side, filling the container that
		// initPaintContainer sized to the same square.
		paintCanvas = new PaintCanvas(this, screenWidth, screenWidth);
		paintContainer.addView(paintCanvas);
		paintCanvas.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
	}

	private void initPaintContainer() {
		paintContainer = (LinearLayout) findViewById(R.id.paintViewLayout);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(screenWidth, screenWidth);
		paintContainer.setLayoutParams(params);
	}

	private void syncPainterType() {
		// Acts only when the canvas is in type 2, the eraser mode set by showEraserPanel,
		// switching it back to painterType so a colour change applies to the pen.
		if (paintCanvas.getCurrentPainter() != 2) {
			return;
		}
		paintCanvas.setCurrentPainterType(painterType);
	}

	private void initButtons() {
		findButtons();
		bindButtonListeners();
	}

	private void findButtons() {
		backButton = (RelativeLayout) findViewById(R.id.rl_back);
		nextButton = (RelativeLayout) findViewById(R.id.rl_next);

		worksDraftGroup = (RadioGroup) findViewById(R.id.rg_works_draft_paintpad);
		worksButton = (RadioButton) findViewById(R.id.rb_works_paintpad);
		newDraftButton = (RadioButton) findViewById(R.id.rb_new_draft_paintpad);

		btnListGroup = (RadioGroup) findViewById(R.id.rg_btnlist_paintpad);
		colorSelectButton = (RadioButton) findViewById(R.id.rb_color_select_paintpad);
		penSizeButton = (RadioButton) findViewById(R.id.rb_pen_size_paintpad);
		eraserSizeButton = (RadioButton) findViewById(R.id.rb_eraser_size_paintpad);
		undoButton = (RadioButton) findViewById(R.id.rb_undo_paintpad);
		redoButton = (RadioButton) findViewById(R.id.rb_redo_paintpad);
		bgSelectButton = (RadioButton) findViewById(R.id.rb_bg_select_paintpad);
	}

	private void bindButtonListeners() {

		// Undo, redo and works start disabled; the canvas callback, refreshUndoRedo and the clip
		// strip code enable them later.
		undoButton.setEnabled(false);
		redoButton.setEnabled(false);
		worksButton.setEnabled(false);

		colorSelectButton.setOnClickListener(this);
		penSizeButton.setOnClickListener(this);
		eraserSizeButton.setOnClickListener(this);
		undoButton.setOnClickListener(this);
		redoButton.setOnClickListener(this);
		bgSelectButton.setOnClickListener(this);

		worksButton.setOnClickListener(this);
		newDraftButton.setOnClickListener(this);

		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	/**
	 * Required by the implemented interface; it does nothing.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		/* 当点击返回键退出的时候 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		// Each on-screen button maps to one action; ids that are not listed fall through and are
		// ignored.
		switch (v.getId()) {
		case R.id.rl_back:
			confirmExit();
			break;

		case R.id.rl_next:
			/* 图片导入剪切板 */
			onNextClicked();
			break;

		case R.id.rb_works_paintpad:
			showWorksPanel();
			break;

		case R.id.rb_new_draft_paintpad:
			showNewDraftPanel();
			break;

		case R.id.rb_pen_size_paintpad:
			showPenSizePanel();
			break;

		case R.id.rb_eraser_size_paintpad:
			showEraserPanel();
			break;

		case R.id.rb_color_select_paintpad:
			showPenColorPanel();
			break;

		case R.id.rb_undo_paintpad:
			undo();
			break;

		case R.id.rb_redo_paintpad:
			redo();
			break;

		case R.id.rb_bg_select_paintpad:
			showBgPicker();
			break;
		default:
			break;
		}
	}

	/* 显示背景选择面板 */
	private void showBgPicker() {
		Log.e("aaa", "" + paintCanvas.getBackGroundColor());
		// Each show method is a toggle: if its panel is already visible everything is hidden,
		// otherwise only its own panel is shown and the check in the other radio group is cleared.
		if (bgMenuLayout.isShown()) {
			hideAllPanels();
		} else {
			com.umeng.a.c.a(this, "CLICK_PAINTPAD_BACKGROUND_PICKER");
			bgMenuLayout.setVisibility(View.VISIBLE);
			colorPickerLayout.setVisibility(View.INVISIBLE);
			penSizeLayout.setVisibility(View.INVISIBLE);
			eraserSizeLayout.setVisibility(View.INVISIBLE);
			newDraftLayout.setVisibility(View.INVISIBLE);
			clipListView.setVisibility(View.INVISIBLE);
			worksDraftGroup.clearCheck();
		}
	}

	/* 显示新草稿面板 */
	private void showNewDraftPanel() {
		if (newDraftLayout.isShown()) {
			hideAllPanels();
		} else {
			newDraftLayout.setVisibility(View.VISIBLE);
			bgMenuLayout.setVisibility(View.INVISIBLE);
			colorPickerLayout.setVisibility(View.INVISIBLE);
			penSizeLayout.setVisibility(View.INVISIBLE);
			eraserSizeLayout.setVisibility(View.INVISIBLE);
			clipListView.setVisibility(View.INVISIBLE);
			btnListGroup.clearCheck();
			com.umeng.a.c.a(this, "CLICK_NEW_DRAFT_PAINTPAD");
		}
	}

	/* 显示剪切板本体 */
	private void showWorksPanel() {
		// The tool group check is cleared before toggling, so in either branch no tool button
		// stays checked while the strip is involved.
		btnListGroup.clearCheck();
		if (clipListView.isShown()) {
			hideAllPanels();
		} else {
			clipListView.setVisibility(View.VISIBLE);
			bgMenuLayout.setVisibility(View.INVISIBLE);
			colorPickerLayout.setVisibility(View.INVISIBLE);
			penSizeLayout.setVisibility(View.INVISIBLE);
			eraserSizeLayout.setVisibility(View.INVISIBLE);
			newDraftLayout.setVisibility(View.INVISIBLE);
			btnListGroup.clearCheck();
		}
	}

	/* 启动照相机拍照 */
	private void launchCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// > 把获取图片的uri传入
		intent.putExtra(MediaStore.EXTRA_OUTPUT, createCameraOutputUri());
		startActivityForResult(intent, 5);
	}

	private Uri createCameraOutputUri() {
		// > 判断当前sd是否可用
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			File tempDir = new File(tempDirPath);

			if (!tempDir.exists()) {
				tempDir.mkdirs();
			}
			// > 构造临时文件夹中图片的名字
			tempImagePath = tempDirPath + "temp.png";
			tempImageFile = new File(tempImagePath);
			// > 转换成Uri
			tempUri = Uri.fromFile(tempImageFile);
			cameraUri = tempUri;
			// > 返回给take
			return tempUri;

		} else {
			ToastHelper.showToast(getResources().getString(R.string.unvailable_sd), -1, 1);
			return null;
		}
	}

	/* 从图库中拾取照片 */
	private void pickImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 6; onActivityResult sends the chosen image's Uri on to cropImage.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 6);
	}

	/* 剪切图片 */
	private void cropImage(Uri from) {
		// Asks the system crop activity for a 1:1 crop scaled to screenWidth pixels, written to
		// the file from createCropOutputUri instead of returned as data; the result arrives as
		// request code 4.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(from, "image/*");
		// > 把裁剪过的图片放在sd卡中
		intent.putExtra(MediaStore.EXTRA_OUTPUT, createCropOutputUri(from));
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", screenWidth);
		intent.putExtra("outputY", screenWidth);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 4);
	}

	/* CreateCropUri */
	private Uri createCropOutputUri(Uri from) {

		// > 判断当前sd是否可用
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			File paintPadDir = new File(draftDirPath);

			if (!paintPadDir.exists()) {
				paintPadDir.mkdirs();
			}

			// > 构造背景图片的文件名
			String currentSystemTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

			String bgImageName = "bg" + currentSystemTime + ".";

			// The extension comes from the Uri's direct file path, else from a content resolver
			// lookup; if both give nothing, png is used.
			String formatStr = UriHelper.getFilePath(from);

			if (EmptyChecker.isEmpty(formatStr)) {
				formatStr = FileUtil.getExtension(UriHelper.queryFilePath(this, from));

			} else {
				formatStr = FileUtil.getExtension(formatStr);
			}

			if (EmptyChecker.isEmpty(formatStr)) {
				bgImageName += "png";
			} else {
				bgImageName += formatStr;
			}
			// > 构造背景图片路径
			bgImagePath = draftDirPath + bgImageName;
			bgImageFile = new File(bgImagePath);
			// > 转换成Uri
			tempUri = Uri.fromFile(bgImageFile);
			// > 返回给take
			return tempUri;

		} else {
			// Returns null when storage is unmounted; the crop intent then carries no output
			// location and tempUri keeps its old value.
			return null;
		}
	}

	/* 加载ColorPicker */
	private void showPenColorPanel() {
		if (colorPickerLayout.isShown()) {
			hideAllPanels();
		} else {
			com.umeng.a.c.a(this, "CLICK_PAINTPAD_PEN_COLOR_PICKER");
			// Leaves eraser mode before the pen colour is shown, so the picked colour applies to
			// strokes.
			syncPainterType();
			bgMenuLayout.setVisibility(View.INVISIBLE);
			colorPickerLayout.setVisibility(View.VISIBLE);
			// The old swatch shows the canvas's current pen colour; the new swatch changes as the
			// seek bar moves.
			oldColorPanel.setColor(paintCanvas.getPenColor());
			penSizeLayout.setVisibility(View.INVISIBLE);
			eraserSizeLayout.setVisibility(View.INVISIBLE);
			newDraftLayout.setVisibility(View.INVISIBLE);
			clipListView.setVisibility(View.INVISIBLE);
			worksDraftGroup.clearCheck();
		}
	}

	/* redo函数 */
	private void redo() {
		// Panels close first, then the canvas steps its history and both buttons are set from what
		// the canvas reports.
		hideAllPanels();
		paintCanvas.redo();
		refreshUndoRedo();
	}

	/* undo函数 */
	private void undo() {
		hideAllPanels();
		paintCanvas.undo();
		refreshUndoRedo();
	}

	/**
	 * Sets both buttons purely from the canvas's own history, so it is the one place to call after
	 * any history change.
	 */
	private void refreshUndoRedo() {
		if (paintCanvas.canUndo()) {
			enableUndo();
		} else {
			disableUndo();
		}

		if (paintCanvas.canRedo()) {
			enableRedo();
		} else {
			disableRedo();
		}
	}

	private void enableRedo() {
		redoButton.setEnabled(true);
	}

	private void disableUndo() {
		undoButton.setEnabled(false);
	}

	/* 显示笔刷大小的面板 */
	private void showPenSizePanel() {
		// The type is set to painterType even when this click closes the panel, so pressing pen
		// size leaves eraser mode either way.
		paintCanvas.setCurrentPainterType(painterType);
		if (penSizeLayout.isShown()) {
			hideAllPanels();
			return;
		}

		// The preview is refreshed from the canvas on each opening, in case the size changed
		// elsewhere.
		penSizePreview.setPreview(paintCanvas.getPenSize(), PaintConfig.PEN_PREVIEW_COLOR, painterType);
		colorPickerLayout.setVisibility(View.INVISIBLE);
		penSizeLayout.setVisibility(View.VISIBLE);
		bgMenuLayout.setVisibility(View.INVISIBLE);
		eraserSizeLayout.setVisibility(View.INVISIBLE);
		newDraftLayout.setVisibility(View.INVISIBLE);
		clipListView.setVisibility(View.INVISIBLE);
		worksDraftGroup.clearCheck();
	}

	private void hideAllPanels() {
		// Clears both radio groups and hides all six panels; most actions call this first so
		// nothing stays open over the canvas.
		btnListGroup.clearCheck();
		worksDraftGroup.clearCheck();
		bgMenuLayout.setVisibility(View.INVISIBLE);
		penSizeLayout.setVisibility(View.INVISIBLE);
		eraserSizeLayout.setVisibility(View.INVISIBLE);
		colorPickerLayout.setVisibility(View.INVISIBLE);
		newDraftLayout.setVisibility(View.INVISIBLE);
		clipListView.setVisibility(View.INVISIBLE);
	}

	/* 显示橡皮擦panel */
	private void showEraserPanel() {
		if (eraserSizeLayout.isShown()) {
			hideAllPanels();
		} else {
			bgMenuLayout.setVisibility(View.INVISIBLE);
			colorPickerLayout.setVisibility(View.INVISIBLE);
			penSizeLayout.setVisibility(View.INVISIBLE);
			eraserSizeLayout.setVisibility(View.VISIBLE);
			newDraftLayout.setVisibility(View.INVISIBLE);
			clipListView.setVisibility(View.INVISIBLE);
			worksDraftGroup.clearCheck();
		}
		// Runs after either branch, so even closing the eraser panel leaves the canvas in eraser
		// type 2.
		paintCanvas.setCurrentPainterType(2);
	}

	/* 按下下一步 */
	private void onNextClicked() {

		hideAllPanels();
		// > 如果sd不可用 提示
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastHelper.showToast(getResources().getString(R.string.error_sd), -1, 1);
			return;
		}

		/* 先判断画作里面有没有东西 如果有 则先复制一份历史版*/
		if (paintCanvas.canUndo() || paintCanvas.canRedo() || hasDraft) {
			/* 保存SharePrefences */
			SharedPreferences sp = this.getSharedPreferences("paintpad_info", MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putInt("penColorProgress", penColorSeekBar.getProgress());
			editor.putInt("penSizeProgress", penSizeSeekBar.getProgress());
			editor.putInt("eraserSizeProgress", eraserSizeSeekBar.getProgress());
			editor.commit();

			ToastHelper.showToast(getResources().getString(R.string.paintdraft_saving), -1, 0);

			sendSaveMessage(1);

		} else {
			// With nothing drawn, clips already in the database are enough to go on to the editor;
			// with no clips either there is nothing to pass, so only a toast appears.
			if (clipDatabase.getClipArray().size() == 0) {
				ToastHelper.showToast(getResources().getString(R.string.paintpad_no_operation), -1, 1);
			} else {
				/* 跳转到Editor */
				Intent intent = new Intent(this, EditAc.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("serializableImgData", clipDatabase);
				intent.putExtras(bundle);
				EditorChooseActivityNew.clipsChanged = true;
				if (!fromMainActivity) {
					setResult(5, intent);
				} else {
					startActivity(intent);
				}

				/* 保存SharePrefences */
				SharedPreferences sp = this.getSharedPreferences("paintpad_info", MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putInt("penColorProgress", penColorSeekBar.getProgress());
				editor.putInt("penSizeProgress", penSizeSeekBar.getProgress());
				editor.putInt("eraserSizeProgress", eraserSizeSeekBar.getProgress());
				editor.commit();
				com.umeng.a.c.a(this, "SUCCESS_SAVE_DRAW_INTO_EDITOR");
				finish();

			}
		}
	}

	/**
	 * A worker thread only posts the code with a 50 ms delay; saveHandler was built on the UI
	 * thread with no Looper argument, so handleMessage and all canvas and file work run back on
	 * the UI thread.
	 */
	private void sendSaveMessage(final int position) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = position;
				saveHandler.sendMessageDelayed(msg, 50);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	public Handler saveHandler = new Handler() {
		private String timeStamp;
		private String pngPath;
		// Fetched once when the handler is built; cases 2 and 3 fetch it again before use.
		private PaintDraftHandler draftHandler = App.getInstance().getPaintDraftHandler();
		private String thumbnailPath;
		private String foregroundPath;
		private String dirPath;
		private long timeMillis;

		@Override
		public void handleMessage(Message msg) {
			// hasDraft is cleared first, so a loaded draft counts as saved whichever code arrives.
			hasDraft = false;
			bgColor = paintCanvas.getBackGroundColor();
			/* 获取当前时间 */
			timeMillis = TimeUtil.getCurrentTime();
			/* 获得时间戳的字符串形式 */
			timeStamp = TimeUtil.formatTimestamp(timeMillis, false);
			// Every file of one save shares one stamp: stamp T gives T.png in the save folder,
			// plus thumbnailT.png and fgT.png in the draft directory.
			dirPath = getSavePath();
			pngPath = dirPath + timeStamp + ".png";
			thumbnailPath = PaintDraftHandler.getPaintDraftConstructDirPath() + "thumbnail" + timeStamp + ".png";
			foregroundPath = PaintDraftHandler.getPaintDraftConstructDirPath() + "fg" + timeStamp + ".png";

			switch (msg.what) {
			// Code 1: the full picture with its background is saved to pngPath and copied as the
			// thumbnail, then the background is made transparent and a second snapshot keeps only
			// the strokes as the foreground.
			case 1:

				/* 详细操作步骤 */
				/* 第1步 截取canvas的快照 保存至草稿中的png */
				Bitmap bitmap = paintCanvas.getSnapShoot();
				/* 保存位图 && 复制一份作为缩略图 */
				BitmapSaver.save(pngPath, bitmap);
				FileUtil.copyFile(pngPath, thumbnailPath);

				/* 第2步 截取前景 将画作设置成透明背景 然后截取快照 保存为前景图 */
				paintCanvas.setBackGroundColor(getResources().getColor(R.color.transparent));
				// The transparent tile is scaled to the square canvas and set under the
				// transparent colour before the second snapshot.
				bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.paintpad_bg_transparent)).getBitmap();
				Bitmap bg = Bitmap.createScaledBitmap(bitmap, screenWidth, screenWidth, false);
				paintCanvas.setBackgroundBitmap(bg);

				bitmap = paintCanvas.getSnapShoot();
				/* 保存当前画布为位图 */
				BitmapSaver.save(foregroundPath, bitmap);

				/* 第3步 复制背景图(如果需要) */
				if (!bgImagePath.equals("transparent")) {
					// Only a picture from a loaded draft is copied to bg plus the new stamp, so
					// the new draft points at its own copy; a cropped picture already lives in the
					// draft directory under its own name.
					if (bgSource == 2) {
						String bgName = PaintDraftHandler.getPaintDraftConstructDirPath() + "bg" + timeStamp + ".png";
						FileUtil.copyFile(bgImagePath, bgName);
						bgImagePath = bgName;
					}
				}

				/* 第4步 保存草稿数据 */
				draftHandler.savePaintDraftData(timeStamp, bgColor, bgImagePath, foregroundPath, thumbnailPath);

				// The result is not stored, so whatever this does with the finished picture
				// happens inside the constructor.
				new CameraVideoSaver(PaintPad.this, new File(pngPath));

				/* 第6步 清空画布 */
				bgImagePath = "transparent";
				// The canvas returns to the same empty state as the discard choice in the
				// new-paint dialog, with the marker reset first.
				paintCanvas.clearCanvas(true);
				paintCanvas.resetHistory();
				refreshUndoRedo();
				paintCanvas.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
				bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.paintpad_bg_transparent)).getBitmap();
				bg = Bitmap.createScaledBitmap(bitmap, screenWidth, screenWidth, false);
				paintCanvas.setBackgroundBitmap(bg);

				/* 第7步 将图片加入clips */
				int state = clipDatabase.addClip(pngPath, clipCount, 2);
				switch (state) {
				case 1:
					ToastHelper.showToast(getResources().getString(R.string.too_big_video), -1, 1);
					break;
				case 2:
					ToastHelper.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
					break;
				case 3:
					ToastHelper.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
					break;
				case 4:
					ToastHelper.showToast(R.string.exceed_cliplimit, -1, 1);
					break;
				default:
					/* 跳转到Editor */
					Intent intent = new Intent(PaintPad.this, EditAc.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("serializableImgData", clipDatabase);
					intent.putExtras(bundle);
					EditorChooseActivityNew.clipsChanged = true;
					if (!fromMainActivity) {
						setResult(5, intent);
					} else {
						startActivity(intent);
					}
					com.umeng.a.c.a(PaintPad.this, "SUCCESS_SAVE_DRAW_INTO_EDITOR");
					finish();
					// > 跳转至EDIt
					break;
				}
				break;

			// Code 2 repeats the snapshot, draft, picture and reset steps of code 1, but stays on
			// the pad.
			case 2:
				/* 第1步 截取canvas的快照 保存至草稿中的png */
				bitmap = paintCanvas.getSnapShoot();
				/* 保存位图 && 复制一份作为缩略图 */
				BitmapSaver.save(pngPath, bitmap);
				FileUtil.copyFile(pngPath, thumbnailPath);

				/* 第2步 截取前景 将画作设置成透明背景 然后截取快照 保存为前景图 */
				paintCanvas.setBackGroundColor(getResources().getColor(R.color.transparent));
				bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.paintpad_bg_transparent)).getBitmap();
				bg = Bitmap.createScaledBitmap(bitmap, screenWidth, screenWidth, false);
				paintCanvas.setBackgroundBitmap(bg);

				bitmap = paintCanvas.getSnapShoot();
				/* 保存当前画布为位图 */
				BitmapSaver.save(foregroundPath, bitmap);

				draftHandler = App.getInstance().getPaintDraftHandler();

				/* 第3步 复制背景图(如果需要) */
				if (!bgImagePath.equals("transparent")) {
					if (bgSource == 2) {
						String bgName = PaintDraftHandler.getPaintDraftConstructDirPath() + "bg" + timeStamp + ".png";
						FileUtil.copyFile(bgImagePath, bgName);
						bgImagePath = bgName;
					}
				}

				/* 第4步 保存草稿数据 */
				draftHandler.savePaintDraftData(timeStamp, bgColor, bgImagePath, foregroundPath, thumbnailPath);

				new CameraVideoSaver(PaintPad.this, new File(pngPath));

				/* 第6步 清空画布 */
				bgImagePath = "transparent";
				paintCanvas.clearCanvas(true);
				paintCanvas.resetHistory();
				refreshUndoRedo();
				paintCanvas.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
				bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.paintpad_bg_transparent)).getBitmap();
				bg = Bitmap.createScaledBitmap(bitmap, screenWidth, screenWidth, false);
				paintCanvas.setBackgroundBitmap(bg);

				/* 第7步 将图片加入clips并刷新clipadapter */
				state = clipDatabase.addClip(pngPath, clipCount, 2);
				switch (state) {
				case 1:
					ToastHelper.showToast(getResources().getString(R.string.too_big_video), -1, 1);
					break;
				case 2:
					ToastHelper.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
					break;
				case 3:
					ToastHelper.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
					break;
				case 4:
					ToastHelper.showToast(R.string.exceed_cliplimit, -1, 1);
					break;
				default:

					// On success the works toggle and strip follow the clip count as after a
					// delete-all, and the adapter then receives the new clip list.
					if (clipDatabase.getClipArray().size() == 0) {
						// > 判断是否为空，如果为空，禁用按钮
						worksButton.setEnabled(false);
						// > 把剪切板缩回去
						if (clipListView.getVisibility() == 0) {
							clipListView.setVisibility(View.INVISIBLE);
						}
					} else {
						// > 如果不为空 使用按钮 并且为选择状态
						worksButton.setEnabled(true);
						worksButton.setChecked(true);
						// > 打开剪切板
						if (clipListView.getVisibility() == View.INVISIBLE) {
							clipListView.setVisibility(View.VISIBLE);
						}
					}

					/* 更新clipadapter */
					clipAdapter.setClips(clipDatabase.getClipArray());
					break;

				}
				break;

			// Code 3 writes the full snapshot only as the thumbnail: no picture in the save
			// folder, no CameraVideoSaver and no clip; after saving the draft record the canvas is
			// reset and the activity finishes.
			case 3:
				/* 第1步 截取canvas的快照 保存至草稿中的png */
				bitmap = paintCanvas.getSnapShoot();
				/* 保存位图 */
				BitmapSaver.save(thumbnailPath, bitmap);

				/* 第2步 截取前景 将画作设置成透明背景 然后截取快照 保存为前景图 */
				paintCanvas.setBackGroundColor(getResources().getColor(R.color.transparent));
				bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.paintpad_bg_transparent)).getBitmap();
				bg = Bitmap.createScaledBitmap(bitmap, screenWidth, screenWidth, false);
				paintCanvas.setBackgroundBitmap(bg);

				bitmap = paintCanvas.getSnapShoot();
				/* 保存当前画布为位图 */
				BitmapSaver.save(foregroundPath, bitmap);

				draftHandler = App.getInstance().getPaintDraftHandler();

				/* 第3步 复制背景图(如果需要) */
				if (!bgImagePath.equals("transparent")) {
					if (bgSource == 2) {
						String bgName = PaintDraftHandler.getPaintDraftConstructDirPath() + "bg" + timeStamp + ".png";
						FileUtil.copyFile(bgImagePath, bgName);
						bgImagePath = bgName;
					}
				}

				/* 第4步 保存草稿数据 */
				draftHandler.savePaintDraftData(timeStamp, bgColor, bgImagePath, foregroundPath, thumbnailPath);

				/* 第5步 清空画布 */
				bgImagePath = "transparent";
				paintCanvas.clearCanvas(true);
				paintCanvas.resetHistory();
				refreshUndoRedo();
				paintCanvas.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
				bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.paintpad_bg_transparent)).getBitmap();
				bg = Bitmap.createScaledBitmap(bitmap, screenWidth, screenWidth, false);
				paintCanvas.setBackgroundBitmap(bg);

				finish();
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled or failed results go straight to super; each handled request then takes its
		// own step of the background or draft chain.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, intent);
			return;
		}
		switch (requestCode) {
		// Request 1 loads a picked image as the canvas foreground, checking its size against the
		// canvas first.
		case 1: {
			if (intent != null) {
				final Uri selectedImage = intent.getData();
				ContentResolver cr = getContentResolver();
				Bitmap bitmap = null;
				try {
					// > 得到图片大小，create对应的Paintbitmap
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A bounds-only decode fills outWidth and outHeight without loading pixels;
					// the bitmap it returns is null.
					options.inJustDecodeBounds = true;

					bitmap = BitmapFactory.decodeStream(cr.openInputStream(selectedImage), null, options);

					int wRatio = (int) Math.ceil((float) options.outWidth / paintCanvas.getWidth());
					int hRatio = (int) Math.ceil((float) options.outHeight / paintCanvas.getHeight());

					// > 如果超过指定大小，进行缩放
					if (wRatio > 1 && hRatio > 1) {
						if (wRatio > hRatio) {
							options.inSampleSize = wRatio;
						} else {
							options.inSampleSize = hRatio;
						}
					}
					options.inJustDecodeBounds = false;

					bitmap = BitmapFactory.decodeStream(cr.openInputStream(selectedImage), null, options);
					bitmap = BitmapFactory.decodeStream(cr.openInputStream(selectedImage));

					// > 设置前景图
					paintCanvas.setForeBitMap(bitmap);

					// A new foreground starts a fresh history, so undo cannot step back past it.
					paintCanvas.resetHistory();

					refreshUndoRedo();

					// > 回收
					if (bitmap != null) {
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}

				} catch (Exception e) {
					// Any exception ends the handling silently, and this early return skips the
					// super call at the end.
					return;
				}

			}
			break;

		}
		// Request 3 returns the draft chosen in the draft list; the canvas and its history are
		// emptied before the draft's layers are applied.
		case 3: {
			paintCanvas.clearCanvas(true);
			paintCanvas.resetHistory();
			refreshUndoRedo();
			PaintDraftEntity pd = (PaintDraftEntity) intent.getSerializableExtra("paintDraft");
			// A missing background file means the draft used a plain colour, which goes under the
			// transparent tile with the marker set; otherwise the picture is decoded and bgSource
			// becomes 2, so a later save copies it under a new name.
			if (!com.main.video.util.FileUtil.isFileExist(pd.getBackgroundPicturePath())) {
				paintCanvas.setBackGroundColor(pd.getBackgroundColor());
				// > 将画布背景设置成透明
				Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.paintpad_bg_transparent)).getBitmap();
				Bitmap bg = Bitmap.createScaledBitmap(bitmap, screenWidth, screenWidth, false);
				paintCanvas.setBackgroundBitmap(bg);
				bgImagePath = "transparent";
			} else {
				paintCanvas.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
				Bitmap bitmap = BitmapFactory.decodeFile(pd.getBackgroundPicturePath());
				paintCanvas.setBackgroundBitmap(bitmap);
				bgSource = 2;
				bgImagePath = pd.getBackgroundPicturePath();
			}

			// The foreground layer is optional; a draft without that file keeps only its
			// background.
			if (com.main.video.util.FileUtil.isFileExist(pd.getFroegroundPciturePath())) {
				Bitmap bitmap = BitmapFactory.decodeFile(pd.getFroegroundPciturePath());
				paintCanvas.setForeBitMap(bitmap);
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			// Marks the loaded draft as work, so new-paint and next treat it as something to save
			// even before any stroke.
			hasDraft = true;
			break;
		}

		case 4: {
			/* 裁剪返回 */
			if (tempUri != null && intent != null) {
				Bitmap bitmap = decodeBitmapFromUri(tempUri);
				if (bitmap != null) {
					bgSource = 1;
					paintCanvas.setBackgroundBitmap(bitmap);
				}
			}
		}
			break;
		case 5: {
			/* 来源为拍照 进行裁剪 */
			if (cameraUri != null) {
				cropImage(cameraUri);
			}
			break;
		}

		case 6: {
			/* 来源为选择图片 进行裁剪 */
			if (intent != null && intent.getData() != null) {
				cropImage(intent.getData());
			}
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/* 从Uri解码位图 */
	private Bitmap decodeBitmapFromUri(Uri uri) {
		// Returns null when the Uri cannot be opened or the data does not decode; the stream is
		// closed in every case.
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/* 获取保存路径 */
	private String getSavePath() {

		// Finished pictures go to a fixed folder under the DCIM directory of external storage; if
		// it cannot be created a toast appears, but the path is still returned.
		String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/1vv/PaintPad/";

		File dir = new File(dirPath);

		if (!dir.exists() && !dir.mkdirs()) {
			ToastHelper.showToast(getResources().getString(R.string.error_sd), -1, 1);
		}

		return dirPath;
	}

	/* 启用撤销按钮 */
	private void enableUndo() {
		undoButton.setEnabled(true);
	}

	/* 禁用重做按钮 */
	private void disableRedo() {
		redoButton.setEnabled(false);
	}

	/* 退出确认 */
	private void confirmExit() {
		// Preferences are saved first whatever follows; with storage unmounted the pad closes
		// without saving. Here only undo or redo history triggers a save through code 3, and
		// hasDraft is not checked.
		DialogUtil.showConfirmDialog(this, getString(R.string.editor_exit_title), getString(R.string.confirm_exit_editor), true, new OnClickListener() {

			@Override
			public void onClick(View v) {
				/* 保存SharePrefences */
				SharedPreferences sp = PaintPad.this.getSharedPreferences("paintpad_info", MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putInt("penColorProgress", penColorSeekBar.getProgress());
				editor.putInt("penSizeProgress", penSizeSeekBar.getProgress());
				editor.putInt("eraserSizeProgress", eraserSizeSeekBar.getProgress());
				editor.commit();

				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					ToastHelper.showToast(getResources().getString(R.string.error_sd), -1, 1);
					finish();
					return;
				}

				if (paintCanvas.canUndo() || paintCanvas.canRedo()) {

					ToastHelper.showToast(getResources().getString(R.string.paintdraft_saving), -1, 0);
					/* 保存至草稿中 */
					sendSaveMessage(3);

				} else {
					finish();
				}
			}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Only forwards to the superclass.
		super.onWindowFocusChanged(hasFocus);
	}

}
