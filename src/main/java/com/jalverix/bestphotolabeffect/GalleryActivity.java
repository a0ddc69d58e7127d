/*
 * Lets the user pick one photo from the device's image media store in two steps: a grid of
 * folders, then a grid of the photos in one folder. During onCreate, bindViews sizes the views
 * and, through applyLayoutSizes, loadAllPhotos fills buckets for photoGrid. A tap on a folder runs
 * loadFolderPhotos, which fills photoPaths, hands them to folderGrid and clears showingBuckets.
 * The back key, toolbar home and back image all read that flag: in the photo grid they return to
 * the folders, and in the folder grid they call showInterstitial and finish. A tapped photo goes
 * as a file Uri to SecondScreen and this activity finishes.
 */
package com.jalverix.bestphotolabeffect;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.BannerAdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import service.BucketEntry;

public class GalleryActivity extends AppCompatActivity implements View.OnClickListener
{
	LinearLayout topLinear;
	FrameLayout adBar,adBarFacebook;
	/**
	 * photoGrid holds the folder (bucket) grid and folderGrid the photos of one folder; the three
	 * back paths swap their visibility.
	 */
	GridView photoGrid,folderGrid;
	/**
	 * All sizes below scale this object's targetWidth and targetHeight against a 720 by 1280
	 * reference, with integer truncation.
	 */
	EffectAdManager settings=EffectAdManager.getInstance();
	Toolbar toolbar;
	Handler handler;
	ImageView backButton,secondBackButton;
	TextView titleText,noDataText;
	/**
	 * Both lists are replaced on each load, and the adapters read these fields on every call, so
	 * they always see the current list.
	 */
	ArrayList<BucketEntry> buckets=new ArrayList<BucketEntry>();
	ArrayList<String> photoPaths=new ArrayList<String>();
	BucketAdapter bucketAdapter;
	PhotoAdapter photoAdapter;
	/**
	 * True while the folder grid is shown; only loadFolderPhotos sets it false, and only when it
	 * kept at least one photo.
	 */
	private boolean showingBuckets=true;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.storage);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		settings.showInterstitial(getApplicationContext(),false);
		toolbar=(Toolbar)findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// bindViews must run first: it finds adBar and adBarFacebook, which initAdBar and
		// loadBannerAd use, and it also runs the first media query.
		bindViews();
		initAdBar();
		loadBannerAd();
	}

	private void initAdBar()
	{
		final Handler.Callback callback = new Handler.Callback()
		{
			public boolean handleMessage(Message message)
			{
				// Returning false lets the Handler's own handleMessage run after this callback.
				if (message.what == BannerAdListener.AD_LOADED) adBar.setVisibility(View.VISIBLE);
				return false;
			}
		};
		// The bar stays hidden until a message whose what equals AD_LOADED reaches handler, so no
		// empty strip shows when no ad arrives.
		adBar.setVisibility(View.GONE);
		handler = new Handler(callback);
		settings.showBannerAd(getApplicationContext(), adBar, handler);
	}

	@Override
	public void onBackPressed()
	{
		if (showingBuckets)
		{
			settings.showInterstitial(getApplicationContext(),true);
			this.finish();
		}
		else
		{
			// Returns to the folders: the folder name set by loadFolderPhotos is replaced by the
			// default heading and the bucket grid comes back.
			getSupportActionBar().setTitle(getResources().getString(R.string.head_gallery_activity));
			showingBuckets = true;
			folderGrid.setVisibility(View.GONE);
			photoGrid.setVisibility(View.VISIBLE);
		}
	}

	private void bindViews()
	{
		topLinear = (LinearLayout) findViewById(R.id.top_linear);
		backButton = (ImageView) findViewById(R.id.back);
		titleText = (TextView) findViewById(R.id.title);
		secondBackButton = (ImageView) findViewById(R.id.back1);
		adBar = (FrameLayout) findViewById(R.id.adbar);
		photoGrid = (GridView) findViewById(R.id.gridView1);
		folderGrid = (GridView) findViewById(R.id.gridView2);
		noDataText = (TextView) findViewById(R.id.nodata);

		adBarFacebook = (FrameLayout) findViewById(R.id.adbar_facebook);
		adBarFacebook.setVisibility(View.VISIBLE);

		// Sizing uses every view found above, so it must follow the findViewById calls.
		applyLayoutSizes();

		titleText.setText("Choose Photo");
		// Text size in pixels scales with width: a 1080-wide screen gives 1080*35/720 = 52.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,settings.targetWidth * 35 / 720);

		backButton.setOnClickListener(this);
	}

	private void loadBannerAd() {
		AdView adView;
		// Any failure while building or loading the banner is printed and swallowed, so the
		// gallery still opens without it.
		try {
			adView = new AdView(this, getResources().getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, settings.bannerHeight);

			adBarFacebook.setLayoutParams(params);

			adBarFacebook.addView(adView);

			// Request an ad
			adView.loadAd();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	private void applyLayoutSizes()
	{
		// A 1920-high screen gives 1920*100/1280 = 150 px, which is also the side of the square
		// back buttons.
		int top_height=settings.targetHeight*100/1280;
		LinearLayout.LayoutParams topLinearParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,top_height);
		topLinear.setLayoutParams(topLinearParams);

		int back_icon_width=top_height,back_icon_height=top_height;
		LinearLayout.LayoutParams backParams=new LinearLayout.LayoutParams(back_icon_width, back_icon_height);
		backParams.rightMargin=settings.targetWidth*10/720;
		backButton.setLayoutParams(backParams);
		secondBackButton.setLayoutParams(backParams);


		LinearLayout.LayoutParams gridParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1);
		gridParams.topMargin=settings.targetHeight*7/1280;
		gridParams.bottomMargin=settings.targetHeight*7/1280;
		photoGrid.setLayoutParams(gridParams);
		folderGrid.setLayoutParams(gridParams);

		photoGrid.setVerticalSpacing(settings.targetHeight*10/1280);

		folderGrid.setVerticalSpacing(settings.targetHeight*10/1280);

		// The folder query runs here, still inside onCreate, so the grid is filled before any ad
		// setup.
		loadAllPhotos();
	}


	private class PhotoAdapter extends BaseAdapter
	{


		@Override
		public int getCount()
		{
			return photoPaths.size();
		}

		/**
		 * Items are identified only by position; paths are read from photoPaths directly.
		 */
		@Override
		public Object getItem(int p1)
		{
			return p1;
		}

		@Override
		public long getItemId(int p1)
		{
			return p1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			PhotoHolder holder;

			// Sizing and styling happen only for a fresh view; a recycled view keeps them and
			// finds its parts through the holder in its tag.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.list, parent,
									 false);

				holder = new PhotoHolder();
				holder.frame = (FrameLayout)convertView.findViewById(R.id.main_frame);
				holder.image = (ImageView)convertView.findViewById(R.id.image);
				holder.details = (TextView)convertView.findViewById(R.id.details);

				// Two square cells per row: a 1080-wide screen gives (int)(1080/2.1) = 514 px.
				int imageWidth=(int)(settings.targetWidth/2.1);
				int imageHeight=imageWidth;
				LinearLayout.LayoutParams imageParams=new LinearLayout.LayoutParams(imageWidth, imageHeight);
				imageParams.gravity = Gravity.CENTER;
				holder.frame.setLayoutParams(imageParams);
				holder.image.setScaleType(ScaleType.CENTER_CROP);

				holder.frame.setBackgroundColor(Color.parseColor("#ffffff"));
				holder.details.setVisibility(View.GONE);

				convertView.setTag(holder);
			}
			else
			{
				holder = (PhotoHolder) convertView.getTag();
			}
			// Loaded on every bind, since a recycled view may still show another position's image;
			// the placeholder stays until the file decodes.
			Picasso.with(getApplicationContext())
				.load(new File(photoPaths.get(position)))
				.placeholder(R.drawable.empty_photo)
				.fit()
				.centerCrop()
				.into(holder.image);
			
			// The listener is set again on each bind because it captures position, which changes
			// when the view is reused.
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View p1)
				{
					Uri imageUri = Uri.fromFile(new File(photoPaths.get(position)));
					Intent i=new Intent(getApplicationContext(),SecondScreen.class);
					i.setData(imageUri);
					startActivity(i);
					// Opening SecondScreen with no transition and finishing here means going back
					// from there does not return to this grid.
					overridePendingTransition(0, 0);
					finish();
				}
			});
			return convertView;
		}

		class PhotoHolder
		{
			FrameLayout frame;
			ImageView image;
			TextView details;
		}

	}

	private class BucketAdapter extends BaseAdapter
	{


		@Override
		public int getCount()
		{
			return buckets.size();
		}

		@Override
		public Object getItem(int p1)
		{
			return p1;
		}

		@Override
		public long getItemId(int p1)
		{
			return p1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			BucketHolder holder;

			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.list, parent,
									 false);

				holder = new BucketHolder();
				holder.frame = (FrameLayout)convertView.findViewById(R.id.main_frame);
				holder.image = (ImageView)convertView.findViewById(R.id.image);
				holder.title = (TextView)convertView.findViewById(R.id.details);
				
				int imageWidth=(int)(settings.targetWidth/2.1);
				int imageHeight=imageWidth;
				LinearLayout.LayoutParams imageParams=new LinearLayout.LayoutParams(imageWidth, imageHeight);
				imageParams.gravity = Gravity.CENTER;
				holder.frame.setLayoutParams(imageParams);
				
				// Caption band height: 70 px on a 1280-high screen, 105 px on 1920.
				int detailsHeight=settings.targetHeight*70/1280;
				LinearLayout.LayoutParams detailsParams=new LinearLayout.LayoutParams(imageWidth, detailsHeight);
				detailsParams.gravity = Gravity.CENTER;
				holder.title.setLayoutParams(detailsParams);
				
				holder.image.setScaleType(ScaleType.CENTER_CROP);

				holder.frame.setBackgroundColor(Color.parseColor("#ffffff"));
				// Caption text: 1080*28/720 = 42 px on a 1080-wide screen.
				holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.targetWidth*28/720);
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setSingleLine(true);

				convertView.setTag(holder);
			}
			else
			{
				holder = (BucketHolder) convertView.getTag();
			}
			// A folder's thumbnail is the file path stored in its BucketEntry.
			Picasso.with(getApplicationContext())
				.load(new File(buckets.get(position).path))
				.placeholder(R.drawable.empty_photo)
				.fit()
				.centerCrop()
				.into(holder.image);
			holder.title.setText(buckets.get(position).name);
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View p1)
				{
					// The folder is looked up by display name, so buckets sharing a name open as
					// one list.
					loadFolderPhotos(buckets.get(position).name);
				}
			});
			return convertView;
		}

		class BucketHolder
		{
			FrameLayout frame;
			ImageView image;
			TextView title;
		}

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == android.R.id.home)
		{
			// Same rule as onBackPressed: leave from the folder grid, return to it from the photo
			// grid.
			if (showingBuckets)
			{
				settings.showInterstitial(getApplicationContext(),true);
				this.finish();
			}
			else
			{
				getSupportActionBar().setTitle(getResources().getString(R.string.head_gallery_activity));
				showingBuckets = true;
				folderGrid.setVisibility(View.GONE);
				photoGrid.setVisibility(View.VISIBLE);
			}
		}

		// The superclass still runs after the home case is handled here.
		return super.onOptionsItemSelected(item);
	}

	private Cursor mediaCursor;
	private Cursor folderCursor;
	/**
	 * These indexes must match the order of the columns in projection below.
	 */
	private final int COLUMN_ID = 0;
	private final int COLUMN_BUCKET_NAME = 1;
	private final int COLUMN_DATA = 2;

	private final String[] projection =
	{MediaStore.Images.ImageColumns.BUCKET_ID,
		MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
		MediaStore.Images.Media.DATA,};

	/**
	 * Rows arrive newest first, and only rows whose file exists with nonzero length are kept.
	 * contains relies on BucketEntry.equals to decide which rows repeat an entry already kept, so
	 * the one kept for each match comes from its newest photo.
	 */
	private void loadAllPhotos()
	{

		mediaCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
								 null, "datetaken DESC");
		buckets.clear();
		buckets = new ArrayList<BucketEntry>();

		try
		{
			while (mediaCursor.moveToNext())
			{
				int id = mediaCursor.getInt(COLUMN_ID);
				String name = mediaCursor.getString(COLUMN_BUCKET_NAME);
				String data = mediaCursor.getString(COLUMN_DATA);

				BucketEntry bucket = new BucketEntry(id, name, data);
				String filename = mediaCursor.getString(COLUMN_DATA);
				
				// File.length() is 0 for a missing file, so rows pointing at deleted files are
				// skipped.
				if (filename != null && new File(filename).length() > 0)
				{
					if (!buckets.contains(bucket))
					{
						buckets.add(bucket);
					}
				}
			}


			// This checks the number of rows returned before filtering, not the size of buckets.
			if (mediaCursor.getCount() > 0){
				bucketAdapter = new BucketAdapter();
				photoGrid.setAdapter(bucketAdapter);
			} 
			else Toast.makeText(getApplicationContext(),"No Media file available", Toast.LENGTH_SHORT).show();
			mediaCursor.close();
		}
		catch (Exception p)
		{
			p.printStackTrace();
		}


	}

	/**
	 * Queries photos whose bucket display name equals folderName, newest first, and keeps paths of
	 * files with nonzero length. If any remain, folderGrid shows them and showingBuckets goes
	 * false; otherwise a toast appears and the folder grid stays.
	 */
	private void loadFolderPhotos(String folderName)
	{
		// String concatenation turns a null name into the text null instead of throwing.
		getSupportActionBar().setTitle(""+folderName);
		try
		{
			String where = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?";
			// The name is bound as a selection argument, so quotes in a folder name need no
			// escaping.
			String[] whereArgs = {String.valueOf(folderName)};
			String[] projection =
			{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media._ID};
			folderCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where,
									  whereArgs, "datetaken DESC");

			if (folderCursor.getCount() > 0)
			{
				photoPaths.clear();
				photoPaths = new ArrayList<String>();
				for (int i = 0; i < folderCursor.getCount(); i += 1)
				{
					folderCursor.moveToPosition(i);
					// The column index is looked up by name because this local projection differs
					// from the class field.
					int dataColumnIndex = folderCursor.getColumnIndex(MediaStore.Images.Media.DATA);
					String filename = folderCursor.getString(dataColumnIndex);

					if (filename != null && new File(filename).length() > 0)
					{
						photoPaths.add(filename);
					}
				}

				if (photoPaths.size() > 0)
				{
					showingBuckets = false;
					photoAdapter = new PhotoAdapter();
					folderGrid.setAdapter(photoAdapter);
					folderGrid.setVisibility(View.VISIBLE);
					photoGrid.setVisibility(View.GONE);
				}
				else{
					// View state and showingBuckets are left as they were, so back still behaves
					// as it does in the folder grid.
					photoGrid.setVisibility(View.VISIBLE);
					Toast.makeText(getApplicationContext(),"No Media file available", Toast.LENGTH_SHORT).show();
				}
			} 
			else Toast.makeText(getApplicationContext(),"No Media file available", Toast.LENGTH_SHORT).show();
			folderCursor.close();
		}
		catch (Exception p)
		{
			p.printStackTrace();
		}

	}

	@Override
	public void onClick(View p1)
	{
		// Only backButton registers this listener in this class.
		if (p1 == backButton)
		{
			if (showingBuckets)
			{
				settings.showInterstitial(getApplicationContext(),true);
				finish();
			}
			else
			{
				getSupportActionBar().setTitle(getResources().getString(R.string.head_gallery_activity));
				showingBuckets = true;
				folderGrid.setVisibility(View.GONE);
				photoGrid.setVisibility(View.VISIBLE);
			}

		}
	}

}
