/*
 * Runs a photo editing screen. It shows the shared preview photo from EffectAdManager in a square
 * frame and lets the user pick a frame overlay, a colour tint or a blended overlay from three
 * horizontal lists, recolour the frame, and add text and sticker clips. onCreate calls bindViews
 * before buildToolButtons and the first frame load, because both use the views and item lists that
 * bindViews sets up. OptionAdapter keeps its chosen positions in the activity fields
 * selectedEffect, selectedGradient and selectedFilter, and its item clicks write into
 * selectedImage, selectedFrame and blurImage. Text and sticker clips go into clipContainer, and
 * clearSelection hides their controls. Saving draws photoFrame in SaveTask, records the file in
 * savedPath, opens Result with that path, and closes this screen when Result returns RESULT_OK.
 */
package com.jalverix.bestphotolabeffect;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.BannerAdListener;
import com.bumptech.glide.Glide;
import com.google.a.a.RemoveListener;
import com.google.a.a.StickerClipart;
import com.google.a.a.TextClipart;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import model.EffectItem;

/**
 * Acts as the click listener for the save button only; the tool buttons use toolClickListener and
 * each list item and dialog control sets its own listener.
 */
public class StatusActivity extends AppCompatActivity implements
		OnClickListener {

	FrameLayout rootFrame;

	LinearLayout mainLayout, bottomLayout, buttonLayout;

	FrameLayout photoFrame, adBar;

	ImageView saveButton, selectedImage, selectedFrame;

	RecyclerView recyclerEffect, recyclerFilter, recyclerGradient;
	/**
	 * Chosen position in each list, where -1 means nothing is chosen in that list. Every
	 * OptionAdapter constructor resets all three to 1, -1 and -1, so the last adapter built in
	 * bindViews sets the starting state.
	 */
	int selectedEffect, selectedGradient, selectedFilter;
	/**
	 * Colour and blend mode of the last tint chosen in the mode-2 list, kept so the same tint can
	 * be laid over the blurred backdrop.
	 */
	int filterColor;
	PorterDuff.Mode filterMode;

	/**
	 * Replaced in bindViews by the lists that config returns, so these initial empty lists are
	 * never shown.
	 */
	ArrayList<EffectItem> effectItems = new ArrayList<EffectItem>();
	ArrayList<EffectItem> gradientItems = new ArrayList<EffectItem>();
	ArrayList<EffectItem> filterItems = new ArrayList<EffectItem>();

	OptionAdapter effectAdapter, filterAdapter, gradientAdapter;

	ProgressBar progressBar;

	/**
	 * Each dialog is built the first time it is opened and reused after that, so its listeners and
	 * layout sizes are set only once.
	 */
	Dialog textDialog, fontDialog, colorDialog, backColorDialog, stickerDialog;

	RelativeLayout clipContainer;

	/**
	 * Passed to every new text or sticker clip; both are created with empty onRemove bodies.
	 */
	RemoveListener clipListener, stickerListener;

	/**
	 * Id that addTextClip and addSticker look up to find a clip to reuse; clearSelection resets it
	 * to the container's own id.
	 */
	protected int selectedViewId;

	/**
	 * Index order matters: toolClickListener maps index 0 to 5 to Effect, Filter, Gradient, Color,
	 * Sticker and Text, and enableColorTool and disableColorTool work on index 3.
	 */
	int[] toolIcons = { R.drawable.btn_effect, R.drawable.btn_filter,
			R.drawable.btn_gradient, R.drawable.btn_color, R.drawable.btn_sticker,
			R.drawable.btn_text };

	String[] toolLabels = { "Effect", "Filter", "Gradient", "Color", "Sticker", "Text" };

	/**
	 * Filled by buildToolButtons and null until then, so onCreate touches them only after that
	 * call.
	 */
	ImageView[] toolImages = new ImageView[toolIcons.length];
	TextView[] toolTexts = new TextView[toolIcons.length];

	/**
	 * Side of the square photo frame in pixels, computed in applyLayoutSizes.
	 */
	int photoSize = 0;

	/**
	 * Shared singleton that supplies the preview bitmap, the item lists, the URL builder, the
	 * target screen size used for every layout size, and the ads.
	 */
	EffectAdManager config = EffectAdManager.getInstance();

	/**
	 * Overlay shown for as long as SaveTask is writing the image.
	 */
	LoadingOverlay loader;

	/**
	 * Path of the last saved PNG. viewToBitmap sets it and resets it to null on failure, and
	 * finishSaving reads it instead of the task result.
	 */
	String savedPath;

	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the window to full screen before the content view is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.status_main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Passes false here and true after a successful save.
		config.showInterstitial(getApplicationContext(), false);
		Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(actionBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		loader = new LoadingOverlay(StatusActivity.this);
		bindViews();
		try {
			// The preview may be missing; showImage then leaves the image view empty and the
			// progress bar as it is.
			showImage(config.previewBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setupHandler();
		if (!config.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "No Internet Available",
					Toast.LENGTH_SHORT).show();
		}
		// Must follow bindViews, which binds buttonLayout and the recycler views that the tool
		// highlighting below relies on.
		buildToolButtons();
		recyclerEffect.setVisibility(View.VISIBLE);
		recyclerFilter.setVisibility(View.GONE);
		recyclerGradient.setVisibility(View.GONE);
		// Starts with the Effect tab highlighted and the other two list tabs in white, matching
		// the visible effect list.
		toolImages[0].setColorFilter(getResources().getColor(
				R.color.colorAccent));
		toolTexts[0].setTextColor(getResources().getColor(R.color.colorAccent));
		toolImages[1].setColorFilter(getResources().getColor(
				R.color.white_color));
		toolTexts[1].setTextColor(getResources().getColor(R.color.white_color));
		toolImages[2].setColorFilter(getResources().getColor(
				R.color.white_color));
		toolTexts[2].setTextColor(getResources().getColor(R.color.white_color));
		// While the progress bar is visible, the save button refuses to save, so saving waits for
		// this first frame download.
		progressBar.setVisibility(View.VISIBLE);
		// Loads the effect at index 1 because the adapters start with selectedEffect set to 1;
		// this needs at least two effect items. The progress bar is hidden whether the load
		// succeeds or fails.
		Picasso.with(getApplicationContext())
				.load(config.buildPath(effectItems.get(1).getValue()))
				.into(selectedFrame, new Callback() {
					public void onError() {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess() {
						progressBar.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * The toolbar home button calls the superclass back handling directly, because this class's
	 * own onBackPressed does nothing.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Binds the views, sizes the layout, builds the three option adapters and attaches them.
	 * onCreate must call it before anything that uses these views.
	 */
	private void bindViews() {
		rootFrame = (FrameLayout) findViewById(R.id.FrameLayout1);
		mainLayout = (LinearLayout) findViewById(R.id.main_linear);
		saveButton = (ImageView) findViewById(R.id.save_btn);
		photoFrame = (FrameLayout) findViewById(R.id.photo_frame);
		selectedImage = (ImageView) findViewById(R.id.selected_image);
		selectedFrame = (ImageView) findViewById(R.id.selected_frame);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_linear);
		adBar = (FrameLayout) findViewById(R.id.adbar);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		buttonLayout = (LinearLayout) findViewById(R.id.btn_linear);
		clipContainer = (RelativeLayout) findViewById(R.id.new_clip_container);
		// blurImage is declared further down with the blend code but bound here with the other
		// views.
		blurImage = (ImageView) findViewById(R.id.blurImg);
		recyclerEffect = (RecyclerView) findViewById(R.id.recyclerViewContent_effect);
		recyclerFilter = (RecyclerView) findViewById(R.id.recyclerViewContent_filter);
		recyclerGradient = (RecyclerView) findViewById(R.id.recyclerViewContent_gradient);
		// Starts with no clip chosen, so the first text or sticker add creates a new clip.
		selectedViewId = clipContainer.getId();
		saveButton.setOnClickListener(this);
		applyLayoutSizes();
		// Touching the photo hides clip controls and the keyboard; returning false leaves the
		// touch to be handled as usual.
		selectedImage.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				clearSelection();
				return false;
			}
		});
		filterItems = config.getOverlayItems();
		effectItems = config.getFrameItems();
		gradientItems = config.getColorItems();
		// The constructor order matters only in that each one resets the shared selection fields,
		// all to the same values.
		effectAdapter = new OptionAdapter(effectItems, 1);
		gradientAdapter = new OptionAdapter(gradientItems, 2);
		filterAdapter = new OptionAdapter(filterItems, 3);
		recyclerEffect.setAdapter(effectAdapter);
		// The mode-2 tint adapter goes into recyclerFilter and the mode-3 overlay adapter into
		// recyclerGradient, which are the lists that tool tabs 1 and 2 show.
		recyclerFilter.setAdapter(gradientAdapter);
		recyclerGradient.setAdapter(filterAdapter);
	}

	/**
	 * Scales sizes from a 720 by 1280 design to config's target size. For a 1080 by 1920 target,
	 * the progress bar is 120 px, the photo frame is 1080*710/720 = 1065 px square, and its top
	 * margin is 1920*5/1280 = 7 px after integer division.
	 */
	private void applyLayoutSizes() {
		int iconSize = 180 * config.targetHeight / 1280;
		int iconSize1 = iconSize * 130 / 180;
		FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
				iconSize1, iconSize, Gravity.CENTER);
		iconParams.leftMargin = iconParams.rightMargin = 7 * config.targetWidth/720;
		int progressSize = 80 * config.targetWidth/720;
		FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
				progressSize, progressSize, Gravity.CENTER);
		progressBar.setLayoutParams(progressParams);
		photoSize = config.targetWidth * 710 / 720;
		FrameLayout.LayoutParams photoParams = new FrameLayout.LayoutParams(
				photoSize, photoSize, Gravity.CENTER_HORIZONTAL);
		photoParams.topMargin = config.targetHeight*5/1280;
		photoFrame.setLayoutParams(photoParams);
	}

	/**
	 * Inflates one tool view per icon into buttonLayout. For a 720 px wide target, each tool is
	 * 720/6 = 120 px wide, each icon 720/10 = 72 px square, and each label 20 px. The text size
	 * unit 0 means pixels.
	 */
	private void buildToolButtons() {
		for (int i = 0; i < toolImages.length; i++) {
			// Inflated without a parent, so the frame's layout params are set explicitly just
			// below.
			View tool = getLayoutInflater().inflate(R.layout.btn_list_item,
					null);
			LinearLayout frame = (LinearLayout) tool.findViewById(R.id.frame);
			toolImages[i] = (ImageView) tool.findViewById(R.id.image);
			toolTexts[i] = (TextView) tool.findViewById(R.id.name);
			int toolWidth = config.targetWidth/toolImages.length;
			FrameLayout.LayoutParams toolParams = new FrameLayout.LayoutParams(
					toolWidth, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);
			toolParams.topMargin = config.targetHeight*20/1280;
			frame.setLayoutParams(toolParams);
			int toolImageSize = config.targetWidth/(toolImages.length + 4);
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
					toolImageSize, toolImageSize);
			toolImages[i].setLayoutParams(imageParams);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textParams.topMargin = config.targetHeight*7/1280;
			textParams.bottomMargin = config.targetHeight*10/1280;
			toolTexts[i].setLayoutParams(textParams);
			toolImages[i].setImageResource(toolIcons[i]);
			toolImages[i].setColorFilter(getResources().getColor(
					R.color.white_color));
			toolTexts[i].setText("" + toolLabels[i]);
			toolTexts[i].setTextSize(0, 20 * config.targetWidth/720);
			// Only the icon listens for clicks; a tap on the label does nothing.
			toolImages[i].setOnClickListener(toolClickListener);
			buttonLayout.addView(tool);
		}
	}

	/**
	 * Switches which option list is visible and highlights its tab in the accent colour with the
	 * other two list tabs in white. Tabs 3 to 5 open the frame colour, sticker and text dialogs
	 * instead.
	 */
	private OnClickListener toolClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < toolImages.length; i++) {
				if (v == toolImages[0]) {
					recyclerEffect.setVisibility(View.VISIBLE);
					recyclerFilter.setVisibility(View.GONE);
					recyclerGradient.setVisibility(View.GONE);
					toolImages[0].setColorFilter(getResources().getColor(
							R.color.colorAccent));
					toolTexts[0].setTextColor(getResources().getColor(
							R.color.colorAccent));
					toolImages[1].setColorFilter(getResources().getColor(
							R.color.white_color));
					toolTexts[1].setTextColor(getResources().getColor(
							R.color.white_color));
					toolImages[2].setColorFilter(getResources().getColor(
							R.color.white_color));
					toolTexts[2].setTextColor(getResources().getColor(
							R.color.white_color));
				} else if (v == toolImages[1]) {
					recyclerEffect.setVisibility(View.GONE);
					recyclerFilter.setVisibility(View.VISIBLE);
					recyclerGradient.setVisibility(View.GONE);
					try {
						// Rebinds the tint list so its tick follows selections made in the overlay
						// list, which reset selectedGradient to -1 without notifying this adapter.
						gradientAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					toolImages[1].setColorFilter(getResources().getColor(
							R.color.colorAccent));
					toolTexts[1].setTextColor(getResources().getColor(
							R.color.colorAccent));
					toolImages[0].setColorFilter(getResources().getColor(
							R.color.white_color));
					toolTexts[0].setTextColor(getResources().getColor(
							R.color.white_color));
					toolImages[2].setColorFilter(getResources().getColor(
							R.color.white_color));
					toolTexts[2].setTextColor(getResources().getColor(
							R.color.white_color));
				} else if (v == toolImages[2]) {
					recyclerEffect.setVisibility(View.GONE);
					recyclerFilter.setVisibility(View.GONE);
					recyclerGradient.setVisibility(View.VISIBLE);
					try {
						// Rebinds the overlay list for the same reason, since a tint choice sets
						// selectedFilter to -1.
						filterAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					toolImages[2].setColorFilter(getResources().getColor(
							R.color.colorAccent));
					toolTexts[2].setTextColor(getResources().getColor(
							R.color.colorAccent));
					toolImages[1].setColorFilter(getResources().getColor(
							R.color.white_color));
					toolTexts[1].setTextColor(getResources().getColor(
							R.color.white_color));
					toolImages[0].setColorFilter(getResources().getColor(
							R.color.white_color));
					toolTexts[0].setTextColor(getResources().getColor(
							R.color.white_color));
				} else if (v == toolImages[3]) {
					showBackColorDialog();
				} else if (v == toolImages[4]) {
					showStickerDialog();
				} else if (v == toolImages[5]) {
					showTextDialog();
				}
			}
		}
	};

	/**
	 * Turns the Color tool back on when a real frame is chosen, because that tool recolours
	 * selectedFrame.
	 */
	void enableColorTool() {
		toolImages[3].setEnabled(true);
		toolTexts[3].setEnabled(true);
		toolImages[3].setAlpha(1.0f);
		toolTexts[3].setAlpha(1.0f);
	}

	/**
	 * Dims and disables the Color tool when the no-frame entry is chosen, since selectedFrame is
	 * then empty.
	 */
	void disableColorTool() {
		toolImages[3].setEnabled(false);
		toolTexts[3].setEnabled(false);
		toolImages[3].setAlpha(0.5f);
		toolTexts[3].setAlpha(0.5f);
	}

	/**
	 * Bitmap currently shown in selectedImage, read back after each tint or blend so it can be
	 * blurred for the backdrop.
	 */
	Bitmap currentBitmap = null;
	ImageView blurImage;

	/**
	 * Draws bmp1 over bmp2 in place using the named Porter-Duff mode, then shows bmp2 and a
	 * blurred copy of it. bmp2 must be mutable, and the caller scales bmp1 to its size. A mode
	 * name not listed leaves the paint's default, so bmp1 is simply drawn on top.
	 */
	public void blendBitmaps(Bitmap bmp1, Bitmap bmp2, String mode) {
		// Removes any tint from the mode-2 list so the blended result is shown as drawn.
		selectedImage.clearColorFilter();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bmp2.setHasAlpha(true);
		Canvas canvas = new Canvas(bmp2);
		Paint paint = new Paint();
		switch (mode) {
		case "darken":
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
			break;
		case "overlay":
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
			break;
		case "screen":
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
			break;
		case "add":
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
			break;
		case "lighten":
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
			break;
		case "multiply":
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			break;
		}
		canvas.drawBitmap(bmp1, 0f, 0f, paint);
		selectedImage.setImageBitmap(bmp2);
		try {
			// currentBitmap is bmp2 itself, so a copy is blurred and then recycled, leaving the
			// displayed bitmap untouched.
			currentBitmap = ((BitmapDrawable) selectedImage.getDrawable())
					.getBitmap();
			if (currentBitmap != null) {
				Bitmap bm = currentBitmap.copy(currentBitmap.getConfig(), true);
				blurImage.setVisibility(View.VISIBLE);
				blurImage.setImageBitmap(blurBitmap(bm));
				bm.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			if (progressBar.getVisibility() == View.VISIBLE) {
				Snackbar.make(mainLayout, "Please wait...", Snackbar.LENGTH_LONG).show();
			} else {
				// Hides clip controls and the keyboard before photoFrame is drawn into the saved
				// bitmap.
				clearSelection();
				progressBar.setVisibility(View.GONE);
				new SaveTask().execute();
			}
		}
	}

	/**
	 * Leaves the back key with no effect; the toolbar home button is the back path this class
	 * handles.
	 */
	@Override
	public void onBackPressed() {

	}

	// mode 1: effect frames, 2: color filters, 3: blended overlays
	private class OptionAdapter extends
			RecyclerView.Adapter<OptionAdapter.OptionHolder> {
		/**
		 * Items shown by this adapter; mode selects which shared selection field, thumbnail source
		 * and click action it uses.
		 */
		ArrayList<EffectItem> items;
		int mode = 0;

		/**
		 * Every construction resets all three shared selection fields, not only the one for this
		 * mode.
		 */
		public OptionAdapter(ArrayList<EffectItem> items, int mode) {
			this.items = items;
			this.mode = mode;
			selectedEffect = 1;
			selectedGradient = -1;
			selectedFilter = -1;
		}

		/**
		 * Sizes each item for the target width. At 1080 px wide, the frame is 120*1080/720 = 180
		 * px with 10 px side margins and a 75 px progress spinner.
		 */
		public class OptionHolder extends RecyclerView.ViewHolder {
			FrameLayout frame;
			ImageView image, check;
			ProgressBar progress;

			public OptionHolder(View v) {
				super(v);
				frame = (FrameLayout) v.findViewById(R.id.frame);
				image = (ImageView) v.findViewById(R.id.image);
				check = (ImageView) v.findViewById(R.id.select);
				progress = (ProgressBar) v.findViewById(R.id.progressBar1);
				// The tick starts hidden; bindHolder shows it for the chosen position.
				check.setVisibility(View.GONE);
				int frameSize = 120 * config.targetWidth/720;
				FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
						frameSize, frameSize, Gravity.CENTER);
				frameParams.leftMargin = frameParams.rightMargin = 7 * config.targetWidth/720;
				frame.setLayoutParams(frameParams);
				FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
				check.setLayoutParams(imageParams);
				image.setLayoutParams(imageParams);
				int progressSize = 50 * config.targetWidth/720;
				FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
						progressSize, progressSize, Gravity.CENTER);
				progress.setLayoutParams(progressParams);
				frame.setBackgroundResource(R.drawable.gradient);
			}
		}

		@Override
		public void onBindViewHolder(OptionHolder holder, int position) {
			bindHolder(holder, position);
		}

		@Override
		public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		/**
		 * Counts the list passed at construction, so later changes to config's lists are not seen
		 * unless the same list object changes.
		 */
		public int getItemCount() {
			return items.size();
		}

		public OptionHolder createHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.frame_list_item, parent, false);
			return new OptionHolder(view);
		}

		/**
		 * Shows the tick, loads the thumbnail and attaches the click action for one item. position
		 * is captured as final, so the click uses the position from the last bind.
		 */
		public void bindHolder(final OptionHolder holder, final int position) {
			if (mode == 1) {
				if (selectedEffect == position) {
					holder.check.setVisibility(View.VISIBLE);
				} else {
					holder.check.setVisibility(View.GONE);
				}
			} else if (mode == 2) {
				if (selectedGradient == position) {
					holder.check.setVisibility(View.VISIBLE);
				} else {
					holder.check.setVisibility(View.GONE);
				}
			} else if (mode == 3) {
				if (selectedFilter == position) {
					holder.check.setVisibility(View.VISIBLE);
				} else {
					holder.check.setVisibility(View.GONE);
				}
			}
			// Tint items all share one thumbnail, the image at config.pathParts[5], and differ
			// only by the colour filter set after it.
			if (mode == 2) {
				holder.progress.setVisibility(View.VISIBLE);
				Picasso.with(getApplicationContext())
						.load(config.buildPath(config.pathParts[5]))
						.resize(120 * config.targetWidth/720, 120 * config.targetWidth/720)
						.into(holder.image, new Callback() {
							public void onError() {
								holder.progress.setVisibility(View.GONE);
							}

							@Override
							public void onSuccess() {
								holder.progress.setVisibility(View.GONE);
							}
						});
				// The thumb value is a hex colour without the leading #. Color.parseColor throws
				// IllegalArgumentException if it is not 6 or 8 hex digits.
				holder.image.setColorFilter(
						Color.parseColor("#" + items.get(position).getThumb()),
						items.get(position).getMode());
			} else {
				// Effect position 0 is the no-frame entry and uses a bundled drawable instead of a
				// download.
				if (mode == 1 && position == 0) {
					holder.image.setImageResource(R.drawable.no_effect);
				} else {
					holder.progress.setVisibility(View.VISIBLE);
					Picasso.with(getApplicationContext())
							.load(config.buildPath(items.get(position).getThumb()))
							.resize(120 * config.targetWidth/720, 120 * config.targetWidth/720)
							.into(holder.image, new Callback() {
								public void onError() {
									holder.progress.setVisibility(View.GONE);
								}

								@Override
								public void onSuccess() {
									holder.progress.setVisibility(View.GONE);
								}
							});
				}
			}
			holder.frame.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears any earlier spinner first; only the download branches below turn it
					// back on.
					progressBar.setVisibility(View.GONE);
					if (mode == 1) {
						if (position == 0) {
							disableColorTool();
							progressBar.setVisibility(View.GONE);
							// Resource id 0 clears the frame image.
							selectedFrame.setImageResource(0);
						} else {
							enableColorTool();
							progressBar.setVisibility(View.VISIBLE);
							Glide.with(getApplicationContext())
									.load(config.buildPath(items.get(position)
											.getValue())).asBitmap()
									.listener(new RequestListener<String, Bitmap>() {
										@Override
										public boolean onException(Exception e,
												String model, Target<Bitmap> target,
												boolean isFirstResource) {
											progressBar.setVisibility(View.GONE);
											return false;
										}

										@Override
										public boolean onResourceReady(Bitmap resource,
												String model,
												Target<Bitmap> target,
												boolean isFromMemoryCache,
												boolean isFirstResource) {
											progressBar.setVisibility(View.GONE);
											return false;
										}
									}).into(selectedFrame);
						}
						selectedEffect = position;
					} else if (mode == 2) {
						// Resetting to the original preview drops any overlay blended in by mode
						// 3, so tint and overlay never stack.
						selectedImage.setImageBitmap(config.previewBitmap);
						filterColor = Color.parseColor("#" + items
								.get(position).getValue());
						filterMode = items.get(position).getMode();
						selectedImage.setColorFilter(
								Color.parseColor("#" + items.get(position)
										.getValue()), items.get(position).getMode());
						// Choosing a tint clears the overlay choice; the overlay list's tick is
						// refreshed when its tab is next opened.
						selectedFilter = -1;
						selectedGradient = position;
						try {
							// The drawable here wraps config.previewBitmap itself, so it is copied
							// before blurring and only the copy is recycled.
							currentBitmap = ((BitmapDrawable) selectedImage
									.getDrawable()).getBitmap();
							if (currentBitmap != null) {
								Bitmap bm = currentBitmap.copy(
										currentBitmap.getConfig(), true);
								blurImage.setVisibility(View.VISIBLE);
								blurImage.setImageBitmap(blurBitmap(bm));
								// The backdrop gets the same tint as the photo, since blurBitmap
								// returns an untinted bitmap.
								blurImage.setColorFilter(filterColor,
										filterMode);
								bm.recycle();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (mode == 3) {
						// Spinner stays on until Glide delivers the overlay; the SimpleTarget has
						// no failure callback here.
						progressBar.setVisibility(View.VISIBLE);
						Glide.with(getApplicationContext())
								.load(config.buildPath(items.get(position).getValue()))
								.asBitmap().into(new SimpleTarget<Bitmap>() {
									@Override
									public void onResourceReady(Bitmap resource,
											GlideAnimation<? super Bitmap> glideAnimation) {
										progressBar.setVisibility(View.GONE);
										Bitmap bmp1 = resource;
										// Blends onto a mutable copy so config.previewBitmap stays
										// the unedited source for later choices.
										Bitmap bmp2 = config.previewBitmap
												.copy(Bitmap.Config.ARGB_8888,
														true);
										// Stretches the overlay to the preview's exact size
										// without filtering. For example, a 720 by 720 overlay on
										// a 1000 by 750 preview becomes 1000 by 750.
										Bitmap bmp3 = Bitmap
												.createScaledBitmap(bmp1,
														bmp2.getWidth(),
														bmp2.getHeight(), false);
										// The blend mode name comes from config.pathParts[6] and
										// is matched against the names in blendBitmaps.
										blendBitmaps(bmp3, bmp2, config.pathParts[6]);
									}
								});
						// Set right away on click, not when the download completes.
						selectedGradient = -1;
						selectedFilter = position;
					}
					// Rebinds only this list so its tick moves; the other lists are refreshed from
					// toolClickListener.
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Blurs bmp with RenderScript's intrinsic Gaussian blur and returns a new bitmap, or null for
	 * null input. Its caller recycles bmp afterwards. Element.U8_4 means the input is read as four
	 * 8-bit channels.
	 */
	public Bitmap blurBitmap(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		Bitmap outputBitmap = Bitmap.createBitmap(bmp);
		final RenderScript renderScript = RenderScript.create(this);
		Allocation tmpIn = Allocation.createFromBitmap(renderScript, bmp);
		Allocation tmpOut = Allocation.createFromBitmap(renderScript,
				outputBitmap);
		// Intrinsic Gausian blur filter
		ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(
				renderScript, Element.U8_4(renderScript));
		// 25 is the largest radius ScriptIntrinsicBlur accepts.
		theIntrinsic.setRadius(25f);
		theIntrinsic.setInput(tmpIn);
		theIntrinsic.forEach(tmpOut);
		tmpOut.copyTo(outputBitmap);
		// A new RenderScript context is created and destroyed on every call.
		renderScript.destroy();
		return outputBitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 145 && resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * Shows bitmap and hides the spinner; a null bitmap changes nothing.
	 */
	private void showImage(Bitmap bitmap) {
		if (bitmap != null) {
			try {
				selectedImage.setImageBitmap(bitmap);
				progressBar.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws view at its current laid-out size into an ARGB bitmap and writes it as a PNG under the
	 * public Pictures folder. Any failure leaves savedPath null. Bitmap.createBitmap throws if the
	 * view has zero width or height.
	 */
	public void viewToBitmap(View view) {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		view.draw(c);
		File dirPath = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "Photo Coloring Effect");
		// Creates the folder if needed; mkdirs' result is not checked, so a failure shows up when
		// the stream is opened.
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// The timestamp has second precision, so two saves in the same second get the same name.
		String fileName = "magic_photo_art_" + timeStamp + ".png";
		savedPath = dirPath.getPath() + File.separator + fileName;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(savedPath);
			// PNG ignores the quality argument; compress returning false marks the save as failed.
			if (!b.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
				savedPath = null;
			}
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			savedPath = null;
		} catch (IOException e) {
			e.printStackTrace();
			savedPath = null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs viewToBitmap off the main thread with the loader shown. The result string is always
	 * null, so finishSaving decides success from savedPath.
	 */
	private class SaveTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loader.show();
		}

		@Override
		protected String doInBackground(String... path) {
			viewToBitmap(photoFrame);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			finishSaving(result);
		}

		/**
		 * Runs on the main thread once saving ends. On failure it hides the loader and shows a
		 * toast. On success it asks the media scanner to index the file, then opens Result with
		 * the path.
		 */
		protected void finishSaving(String path) {
			super.onPostExecute(path);
			if (savedPath == null) {
				loader.hide();
				Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// From KitKat on, only the saved file is scanned; older versions get a mounted
				// broadcast for the whole Pictures folder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Intent mediaScanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri contentUri = Uri.fromFile(new File(savedPath));
					mediaScanIntent.setData(contentUri);
					sendBroadcast(mediaScanIntent);
				} else {
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_MOUNTED,
							Uri.parse("file://"
									+ Environment
											.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))));
				}
				// Also scans the file directly; the completion callback does nothing.
				MediaScannerConnection.scanFile(getApplicationContext(),
						new String[] { savedPath }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {

							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			loader.hide();
			config.showInterstitial(getApplicationContext(), true);
			Intent intent = new Intent(getApplicationContext(), Result.class);
			intent.putExtra("PATH", savedPath);
			// Request code 145 is the one onActivityResult checks.
			startActivityForResult(intent, 145);
		}
	}

	/**
	 * Creates the handler that shows adBar once the banner reports AD_LOADED, then starts the
	 * banner. Returning false leaves the message unconsumed.
	 */
	private void setupHandler() {
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == BannerAdListener.AD_LOADED) {
					adBar.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		config.showBannerAd(getApplicationContext(), adBar,handler);
	}

	// ********************************** TEXT DIALOG
	// ************************************//
	Button colorButton, fontButton;
	/**
	 * Shared with the colour and font dialogs, which update the input's text colour and typeface.
	 */
	EditText textInput;
	/**
	 * Must match the number of font assets; showTextDialog loads one typeface per slot.
	 */
	Typeface[] fonts = new Typeface[93];
	String sampleText = "Sample Text";
	/**
	 * textSize is in scaled pixels in renderText; fontIndex -1 means the default typeface.
	 */
	int textSize = 100, fontIndex = -1;

	/**
	 * Builds the text dialog on first use, scaled from the 720 by 1280 design with text sizes in
	 * pixels. Every call clears the input before showing it.
	 */
	private void showTextDialog() {
		if (textDialog == null) {
			textDialog = new Dialog(StatusActivity.this, R.style.Theme_Transparent);
			textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			textDialog.setContentView(R.layout.text_screen_new);
			textDialog.setCancelable(true);
			textDialog.setCanceledOnTouchOutside(true);
			LinearLayout main = (LinearLayout) textDialog
					.findViewById(R.id.main_linear);
			TextView top = (TextView) textDialog.findViewById(R.id.top_text);
			ImageView topLine = (ImageView) textDialog
					.findViewById(R.id.top_line);
			LinearLayout textLinear = (LinearLayout) textDialog
					.findViewById(R.id.text_linear);
			TextView textText = (TextView) textDialog
					.findViewById(R.id.text_text);
			textInput = (EditText) textDialog.findViewById(R.id.edit_text);
			LinearLayout softLinear = (LinearLayout) textDialog
					.findViewById(R.id.textsize_linear);
			TextView softText = (TextView) textDialog
					.findViewById(R.id.textsize_text);
			TextView softValue = (TextView) textDialog
					.findViewById(R.id.textsizevalue_text);
			SeekBar alpha = (SeekBar) textDialog
					.findViewById(R.id.seekBarAlpha);
			LinearLayout colorButtonLinear = (LinearLayout) textDialog
					.findViewById(R.id.color_text_linear);
			colorButton = (Button) textDialog
					.findViewById(R.id.change_color);
			fontButton = (Button) textDialog
					.findViewById(R.id.change_font);
			LinearLayout buttonLinear = (LinearLayout) textDialog
					.findViewById(R.id.bottom_linear);
			TextView cancel = (TextView) textDialog
					.findViewById(R.id.cancel_btn);
			TextView save = (TextView) textDialog.findViewById(R.id.save_btn);
			final ImageView shadowImg = (ImageView) textDialog
					.findViewById(R.id.shadow);
			softValue.setVisibility(View.GONE);
			top.setTextSize(0, 35 * config.targetWidth/720);
			textText.setTextSize(0, 35 * config.targetWidth/720);
			textInput.setTextSize(0, 35 * config.targetWidth/720);
			softText.setTextSize(0, 35 * config.targetWidth/720);
			softValue.setTextSize(0, 35 * config.targetWidth/720);
			colorButton.setTextSize(0, 35 * config.targetWidth/720);
			fontButton.setTextSize(0, 35 * config.targetWidth/720);
			cancel.setTextSize(0, 35 * config.targetWidth/720);
			save.setTextSize(0, 35 * config.targetWidth/720);
			int dialogHeight = 1280 * config.targetHeight/1280;
			main.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			int topHeight = 100 * config.targetHeight/1280;
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, topHeight);
			top.setLayoutParams(linearParams);
			textLinear.setLayoutParams(linearParams);
			softLinear.setLayoutParams(linearParams);
			int imageHeight = 3 * config.targetHeight/1280;
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
			imageParams.bottomMargin = config.targetHeight*15/1280;
			topLine.setLayoutParams(imageParams);
			int textWidth = 250 * config.targetWidth/720;
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					textWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			textParams.leftMargin = config.targetWidth*30/720;
			textText.setLayoutParams(textParams);
			softText.setLayoutParams(textParams);
			textWidth = 400 * config.targetWidth/720;
			textParams = new LinearLayout.LayoutParams(textWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			textInput.setLayoutParams(textParams);
			softValue.setLayoutParams(textParams);
			int seekWidth = 640 * config.targetWidth/720;
			LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(
					seekWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			seekParams.topMargin = seekParams.bottomMargin = config.targetHeight*5/1280;
			alpha.setLayoutParams(seekParams);
			alpha.setPadding(30 * config.targetWidth/720, 0, 30 * config.targetWidth/720, 0);
			textInput.setPadding(10 * config.targetWidth/720, 0, 10 * config.targetWidth/720, 0);
			int linearHeight = 120 * config.targetHeight/1280;
			LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, linearHeight);
			linearParams1.topMargin = config.targetHeight*15/1280;
			linearParams1.bottomMargin = config.targetHeight*10/1280;
			colorButtonLinear.setLayoutParams(linearParams1);
			int buttonWidth = 150 * config.targetWidth/720;
			int buttonHeight = 90 * config.targetHeight/1280;
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					buttonWidth, buttonHeight);
			buttonParams.leftMargin = config.targetWidth*5/720;
			buttonParams.rightMargin = config.targetWidth*5/720;
			buttonParams.bottomMargin = config.targetHeight*15/1280;
			cancel.setLayoutParams(buttonParams);
			save.setLayoutParams(buttonParams);
			int textButtonWidth = 250 * config.targetWidth/720;
			int textButtonHeight = 100 * config.targetHeight/1280;
			LinearLayout.LayoutParams textButtonParams = new LinearLayout.LayoutParams(
					textButtonWidth, textButtonHeight);
			textButtonParams.leftMargin = config.targetWidth*5/720;
			textButtonParams.rightMargin = config.targetWidth*5/720;
			colorButton.setLayoutParams(textButtonParams);
			fontButton.setLayoutParams(textButtonParams);
			int iconSize = 90 * config.targetHeight/1280;
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
					iconSize, iconSize);
			iconParams.leftMargin = config.targetWidth*5/720;
			shadowImg.setLayoutParams(iconParams);
			// The first 21 fonts are .otf and the rest .ttf. For example, i = 20 loads
			// font/f21.otf and i = 21 loads font/f22.ttf. A missing asset throws from
			// createFromAsset.
			for (int i = 0; i < fonts.length; i++) {
				if (i < 21) {
					fonts[i] = Typeface.createFromAsset(getAssets(), "font/f"
							+ (i + 1) + ".otf");
				} else {
					fonts[i] = Typeface.createFromAsset(getAssets(), "font/f"
							+ (i + 1) + ".ttf");
				}
			}
			clipListener = new RemoveListener() {
				@Override
				public void onRemove() {
				}
			};
			colorButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showColorDialog();
				}
			});
			fontButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showFontDialog();
				}
			});
			// Toggles shadowOn, which is read only when a new text clip is created.
			shadowImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shadowOn = !shadowOn;
					if (shadowOn) {
						shadowImg
								.setImageResource(R.drawable.check_yes);
					} else {
						shadowImg
								.setImageResource(R.drawable.check_no);
					}
				}
			});

			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (textDialog != null && textDialog.isShowing()) {
						textDialog.dismiss();
					}
				}
			});
			save.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ignores blank text. textSize is reset to 10 if it is not positive before the
					// clip is rendered.
					if (textInput.getText().toString().trim().length() > 0) {
						if (textSize <= 0) {
							textSize = 10;
						}
						sampleText = textInput.getText().toString().trim();
						addTextClip();
						if (textDialog != null && textDialog.isShowing()) {
							textDialog.dismiss();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"Please enter yout text", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

		}
		// Runs on every open, so earlier text is not kept between uses.
		textInput.setText("");
		if (textDialog != null && !textDialog.isShowing()) {
			textDialog.show();
		}
	}

	// /********************************** COLOR DIALOG ************************/
	ColorPicker colorPicker;
	/**
	 * Default text colour is black; the colour dialog's save button replaces it.
	 */
	int textColor = Color.parseColor("#000000");;
	int whiteColor = Color.parseColor("#FFFFFF");
	/**
	 * Starts on, and is toggled by the shadow checkbox in the text dialog.
	 */
	boolean shadowOn = true;

	/**
	 * Builds the text colour picker on first use. Save copies the picked colour to textColor, the
	 * colour button and the text input; cancel closes without changes.
	 */
	private void showColorDialog() {
		if (colorDialog == null) {
			colorDialog = new Dialog(StatusActivity.this,
					R.style.Theme_Transparent);
			colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			colorDialog.setContentView(R.layout.picker);
			colorDialog.setCancelable(true);
			colorPicker = (ColorPicker) colorDialog
					.findViewById(R.id.colorPicker1);
			ImageView close = (ImageView) colorDialog
					.findViewById(R.id.close);
			TextView cancel = (TextView) colorDialog
					.findViewById(R.id.cancel_btn);
			TextView save = (TextView) colorDialog.findViewById(R.id.save_btn);
			int imageSize = 80 * config.targetHeight/1280;
			close.setLayoutParams(new FrameLayout.LayoutParams(imageSize,
					imageSize, Gravity.TOP|Gravity.RIGHT));
			int buttonHeight = 100 * config.targetHeight/1280;
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight, 1.0f);
			buttonParams.leftMargin = config.targetWidth*5/720;
			buttonParams.rightMargin = config.targetWidth*5/720;
			buttonParams.topMargin = config.targetHeight*15/1280;
			buttonParams.bottomMargin = config.targetHeight*15/1280;
			cancel.setLayoutParams(buttonParams);
			save.setLayoutParams(buttonParams);
			cancel.setTextSize(0, 35 * config.targetWidth/720);
			save.setTextSize(0, 35 * config.targetWidth/720);
			cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (colorDialog != null && colorDialog.isShowing()) {
						colorDialog.dismiss();
					}
				}
			});
			save.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Takes effect on the next rendered text clip, through renderText.
					textColor = colorPicker.getColor();
					colorButton.setTextColor(textColor);
					textInput.setTextColor(textColor);
					if (colorDialog != null && colorDialog.isShowing()) {
						colorDialog.dismiss();
					}
				}
			});
		}
		if (colorDialog != null && !colorDialog.isShowing()) {
			colorDialog.show();
		}

	}

	ColorPicker backPicker;

	/**
	 * Builds the frame colour picker on first use. The picker with its saturation and value bar
	 * tints selectedFrame live as the colour changes, with no save step.
	 */
	private void showBackColorDialog() {
		if (backColorDialog == null) {
			backColorDialog = new Dialog(this, R.style.Theme_Transparent1);
			backColorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			backColorDialog.setContentView(R.layout.back_picker);
			backColorDialog.setCancelable(true);
			backColorDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
			backPicker = (ColorPicker) backColorDialog
					.findViewById(R.id.picker);
			SVBar backSvbar = (SVBar) backColorDialog
					.findViewById(R.id.svbar);
			ImageView close = (ImageView) backColorDialog
					.findViewById(R.id.close);
			backPicker.addSVBar(backSvbar);
			int imageSize = 80 * config.targetHeight/1280;
			close.setLayoutParams(new FrameLayout.LayoutParams(imageSize,
					imageSize, Gravity.TOP|Gravity.RIGHT));
			close.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (backColorDialog != null && backColorDialog.isShowing()) {
						backColorDialog.dismiss();
					}
				}
			});
			backPicker
					.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
						public void onColorChanged(int color) {
							// This filter persists when a different frame is loaded into
							// selectedFrame.
							selectedFrame.setColorFilter(color);
						}
					});
		}
		// Runs on every open, so the picker's old-colour centre shows the colour in effect when
		// the dialog opens.
		backPicker.setOldCenterColor(backPicker.getColor());
		if (backColorDialog != null && !backColorDialog.isShowing()) {
			backColorDialog.show();
		}

	}

	// ************************************* FONT DIALOG ****************
	private void showFontDialog() {
		// Builds the font list dialog on first use. At a 1080 by 1920 target the dialog is 900 by
		// 1500 px.
		if (fontDialog == null) {
			fontDialog = new Dialog(StatusActivity.this,
					R.style.Theme_Transparent);
			fontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			fontDialog.setContentView(R.layout.text_screen);
			fontDialog.setCancelable(true);
			fontDialog.setCanceledOnTouchOutside(true);
			LinearLayout main = (LinearLayout) fontDialog
					.findViewById(R.id.main_linear);
			TextView top = (TextView) fontDialog.findViewById(R.id.top_text);
			ImageView topLine = (ImageView) fontDialog
					.findViewById(R.id.top_line);
			ListView list = (ListView) fontDialog.findViewById(R.id.listView1);
			int dialogWidth = 600 * config.targetWidth/720;
			int dialogHeight = 1000 * config.targetHeight/1280;
			main.setLayoutParams(new FrameLayout.LayoutParams(
					dialogWidth, dialogHeight, Gravity.CENTER));
			int topHeight = 100 * config.targetHeight/1280;
			top.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, topHeight));
			int imageHeight = 3 * config.targetHeight/1280;
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
			buttonParams.bottomMargin = config.targetHeight*15/1280;
			topLine.setLayoutParams(buttonParams);
			FontAdapter adapter = new FontAdapter();
			list.setAdapter(adapter);

		}
		if (fontDialog != null && !fontDialog.isShowing()) {
			fontDialog.show();
		}
	}

	/**
	 * Reuses the clip whose id is selectedViewId if it is a TextClipart. Otherwise it creates a
	 * new one with the next viewCounter id, hides other clip controls, adds it to clipContainer
	 * and places it. Either way it sets the rendered text image and closes the text dialog.
	 */
	protected void addTextClip() {
		try {
			View v = findViewById(selectedViewId);
			TextClipart clipalt;
			if (v instanceof TextClipart) {
				Log.e("Test", "Clipart Instance");
				clipalt = (TextClipart) v;
				clipalt.resetImage();
			} else {
				// viewCounter is shared with stickers, so text and sticker clips get ids 1, 2, 3
				// and so on in order of creation.
				viewCounter++;
				clipalt = new TextClipart(StatusActivity.this, clipListener);
				clipalt.setShadow(shadowOn);
				clipalt.setId(viewCounter);
				clipalt.assignImageId();
				clearSelection();
				clipContainer.addView(clipalt);
				// Placement happens after the clip is attached to the container.
				clipalt.placeRandomly();
			}

			clipalt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clearSelection();
				}
			});

			clipalt.setImage(renderText());
			if (textDialog != null && textDialog.isShowing()) {
				textDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders sampleText with the chosen font, colour and size into a bitmap sized to the text.
	 * Returns null if anything fails.
	 */
	private Bitmap renderText() {
		try {
			TextView tempTextView = new TextView(StatusActivity.this);
			tempTextView.setText(sampleText);
			if (fontIndex != -1) {
				tempTextView.setTypeface(fonts[fontIndex]);
			}
			tempTextView.setTextColor(textColor);
			tempTextView.setTextSize(textSize);
			// measure(0, 0) passes unspecified specs for both sides, so the view takes its natural
			// text size, which then sets the bitmap size.
			tempTextView.measure(0, 0);

			int w = tempTextView.getMeasuredWidth();
			int h = tempTextView.getMeasuredHeight();

			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			tempTextView.layout(0, 0, w, h);
			tempTextView.draw(c);
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Lists every loaded typeface with the same sample text. A tap stores fontIndex, applies that
	 * font to the font button and the input, and closes the dialog.
	 */
	private class FontAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fonts.length;
		}

		@Override
		public Object getItem(int item) {
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			FontHolder holder;
			// Recycles row views through the holder tag so rows are sized only once.
			if (view == null) {
				LayoutInflater vi = getLayoutInflater();
				view = vi.inflate(R.layout.text_item, parent, false);
				holder = new FontHolder();
				holder.layout = (LinearLayout) view
						.findViewById(R.id.main_linear);
				holder.label = (TextView) view.findViewById(R.id.name);
				int imageHeight = 120 * config.targetHeight/1280;
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
				imageParams.leftMargin = imageParams.rightMargin = 25 * config.targetWidth/720;
				holder.layout.setLayoutParams(imageParams);
				holder.label.setTextSize(0, 50 * config.targetWidth/720);
				view.setTag(holder);
			} else {
				holder = (FontHolder) view.getTag();
			}
			holder.label.setText("Sample Text");
			holder.label.setTypeface(fonts[position]);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fontIndex = position;
					fontButton.setTypeface(fonts[fontIndex]);
					textInput.setTypeface(fonts[fontIndex]);
					if (fontDialog != null && fontDialog.isShowing()) {
						fontDialog.dismiss();
					}
				}
			});
			return view;
		}

		public class FontHolder {
			LinearLayout layout;
			TextView label;
		}
	}

	/**
	 * Hides the soft keyboard if a view has focus, resets selectedViewId to the container so the
	 * next add creates a new clip, and hides the controls of every sticker and text clip in
	 * clipContainer.
	 */
	void clearSelection() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		if (this.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		selectedViewId = clipContainer.getId();
		for (int i = 0; i < clipContainer.getChildCount(); i++) {
			if (clipContainer.getChildAt(i) instanceof StickerClipart) {
				((StickerClipart) clipContainer.getChildAt(i)).hideControls();
			}
			if (clipContainer.getChildAt(i) instanceof TextClipart) {
				((TextClipart) clipContainer.getChildAt(i)).hideControls();
			}
		}
	}

	// *********************** STICKER DIALOG ********************//
	int viewCounter = 0;

	/**
	 * Builds the sticker grid dialog on first use; a tap on a sticker adds it through addSticker.
	 */
	private void showStickerDialog() {
		if (stickerDialog == null) {
			stickerDialog = new Dialog(
					StatusActivity.this, R.style.Theme_Transparent);
			stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			stickerDialog.setContentView(R.layout.emoji_screen);
			stickerDialog.setCancelable(true);
			stickerDialog.setCanceledOnTouchOutside(true);
			GridView emojiGrid = (GridView) stickerDialog
					.findViewById(R.id.gridView1);
			StickerAdapter adapter = new StickerAdapter();
			emojiGrid.setAdapter(adapter);
			stickerListener = new RemoveListener() {
				@Override
				public void onRemove() {
				}
			};
		}
		if (stickerDialog != null && !stickerDialog.isShowing()) {
			stickerDialog.show();
		}
	}

	/**
	 * Follows the same reuse-or-create steps as addTextClip, but for StickerClipart with the
	 * shadow off, and shows the decoded drawable stickerId.
	 */
	protected void addSticker(int stickerId) {
		try {
			View v = findViewById(selectedViewId);
			StickerClipart clip;
			if (v instanceof StickerClipart) {
				Log.e("Test", "Clipart Instance");
				clip = (StickerClipart) v;
				clip.resetImage();
			} else {
				viewCounter++;
				clip = new StickerClipart(StatusActivity.this, stickerListener);
				clip.setShadow(false);
				clip.setId(viewCounter);
				clip.assignImageId();
				clearSelection();
				clipContainer.addView(clip);
				clip.placeRandomly();
			}

			clip.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clearSelection();
				}
			});

			// An id of 0, returned when the name lookup finds no drawable, makes decodeResource
			// return null.
			clip.setImage(BitmapFactory.decodeResource(getResources(),
					stickerId));
			if (stickerDialog != null && stickerDialog.isShowing()) {
				stickerDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the bundled sticker drawables, found by name instead of by a resource array.
	 */
	private class StickerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Fixed count; drawables stickeremoji1 to stickeremoji97 must all exist.
			return 97;
		}

		@Override
		public Object getItem(int item) {
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			StickerHolder holder;
			if (view == null) {
				LayoutInflater vi = getLayoutInflater();
				view = vi.inflate(R.layout.image_list_item, parent,
						false);
				holder = new StickerHolder();
				holder.frame = (FrameLayout) view
						.findViewById(R.id.main_frame);
				holder.image = (ImageView) view.findViewById(R.id.image);
				int frameWidth = config.targetWidth/5;
				FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
						frameWidth, frameWidth, Gravity.CENTER);
				holder.frame.setLayoutParams(frameParams);
				FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
				imageParams.setMargins(5 * config.targetWidth/720, 5 * config.targetWidth/720, 5 * config.targetWidth/720,
						5 * config.targetWidth/720);
				holder.image.setLayoutParams(imageParams);
				view.setTag(holder);
			} else {
				holder = (StickerHolder) view.getTag();
			}
			// Position 0 maps to stickeremoji1. getIdentifier returns 0 if the name is not found.
			int tempId = getResources().getIdentifier(
					"stickeremoji" + (position + 1), "drawable",
					getPackageName());
			holder.image.setImageResource(tempId);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks up the id again on click instead of reusing the one from binding.
					int tempId = getResources().getIdentifier(
							"stickeremoji" + (position + 1), "drawable",
							getPackageName());
					addSticker(tempId);
				}
			});
			return view;
		}

		class StickerHolder {
			FrameLayout frame;
			ImageView image;
		}
	}

}
