/*
 * Full-screen pager over the image file paths in settings.history, opened at the page given by the
 * INDEX extra. currentIndex follows the selected page and tells the share buttons which file to
 * send. Arrow taps and finger lifts on the pager feed advanceAdCounter, which calls
 * showInterstitial once the tap count passes tapsPerInterstitial. The bottom buttons send the
 * current image to a messaging app as set-as data, share it through a chooser along with a store
 * link, or open this app's store page. Two banner areas are filled, one from the ad manager and
 * one from the Facebook ad library.
 */
package com.jalverix.bestphotolabeffect;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.BannerAdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PagerScreen extends AppCompatActivity implements View.OnClickListener
{
	ViewPager pager;
	LinearLayout buttonLinear,whatsappButton,shareButton,rateButton;
	ImageView previousButton,nextButton,whatsappIcon,shareIcon,rateIcon;
	FrameLayout adBar,startFrame;
	TextView whatsappText,shareText,rateText;
	EffectAdManager settings=EffectAdManager.getInstance();
	PagerAdapter pagerAdapter;
	Handler handler;
	/**
	 * Index of the page on screen, set from the intent and then by onPageSelected; the share
	 * actions read it.
	 */
	int currentIndex=0;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.pager_screen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		settings.showInterstitial(getApplicationContext(),false);
		Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	
		// Views must be found before the adapter and the listeners below use pager.
		bindViews();
		
		pagerAdapter=new PagerAdapter();
		pager.setAdapter(pagerAdapter);
		// The launching intent must carry extras; getInt returns 0 when INDEX is absent.
		currentIndex = getIntent().getExtras().getInt("INDEX");
		// Set before the listener below is attached, so currentIndex is assigned directly above
		// rather than by onPageSelected.
		pager.setCurrentItem(currentIndex);
		
		setupAdBar();
		loadBannerAd();
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{
				}

				@Override
				public void onPageSelected(int position)
				{
					currentIndex=position;
				}

				@Override
				public void onPageScrollStateChanged(int state)
				{
				}
			});
		pager.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View p1, MotionEvent p2)
				{
					// Every finger lift, from a swipe or a tap, counts toward the interstitial;
					// returning false leaves the event to the pager's own swiping.
					if(p2.getAction()==MotionEvent.ACTION_UP) advanceAdCounter();
					return false;
				}
			});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == android.R.id.home)
		{
			settings.showInterstitial(getApplicationContext(),true);
			// Calls the superclass's onBackPressed directly, skipping this class's override, so
			// showInterstitial runs once rather than twice.
			super.onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	private void bindViews()
	{
		pager=(ViewPager)findViewById(R.id.pager);
		previousButton=(ImageView)findViewById(R.id.previous);
		nextButton=(ImageView)findViewById(R.id.next);
		adBar=(FrameLayout)findViewById(R.id.ad_bar);
		startFrame = (FrameLayout)findViewById(R.id.start_frame);
		// This frame receives the banner built in loadBannerAd.
		startFrame.setVisibility(View.VISIBLE);

		buttonLinear = (LinearLayout)findViewById(R.id.button_linear);
		whatsappButton=(LinearLayout)findViewById(R.id.whatsapp_btn);
		whatsappIcon=(ImageView)findViewById(R.id.whatsappicon);
		whatsappText=(TextView)findViewById(R.id.whatsapptext);
		shareButton=(LinearLayout)findViewById(R.id.share_btn);
		shareIcon=(ImageView)findViewById(R.id.shareicon);
		shareText=(TextView)findViewById(R.id.sharetext);
		rateButton=(LinearLayout)findViewById(R.id.rate_btn);
		rateIcon=(ImageView)findViewById(R.id.rateicon);
		rateText=(TextView)findViewById(R.id.ratetext);

		whatsappButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		rateButton.setOnClickListener(this);
		// Sizing needs the views found above; the arrow listeners follow it.
		layoutControls();
		
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	private void loadBannerAd() {
		AdView adView;
		try {
			adView = new AdView(this, getResources().getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, settings.bannerHeight);

			// The banner frame spans the width, with its height taken from settings.bannerHeight.
			startFrame.setLayoutParams(params);

			startFrame.addView(adView);

			// Request an ad
			adView.loadAd();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	private void layoutControls()
	{
		int bottomHeight=settings.targetHeight*100/1280;
		LinearLayout.LayoutParams bottomParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,bottomHeight);

		
		LinearLayout.LayoutParams adParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Arrows are two thirds as wide as they are tall: a 1280-high screen gives 120 by 80, a
		// 1920-high one 180 by 120.
		int arrowHeight=settings.targetHeight*120/1280;
		int arrowWidth=arrowHeight*80/120;
		FrameLayout.LayoutParams previousParams=new FrameLayout.LayoutParams(arrowWidth,arrowHeight,Gravity.LEFT|Gravity.CENTER_VERTICAL);
		previousButton.setLayoutParams(previousParams);
		FrameLayout.LayoutParams nextParams=new FrameLayout.LayoutParams(arrowWidth,arrowHeight,Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		nextButton.setLayoutParams(nextParams);

		int iconHeight=settings.targetHeight*80/1280,iconWidth=iconHeight;
		LinearLayout.LayoutParams buttonParams=new LinearLayout.LayoutParams(iconWidth,iconHeight);
		buttonParams.bottomMargin = (settings.targetHeight*5)/1280;
		int whatsappHeight=settings.targetHeight*80/1280,whatsappWidth=whatsappHeight;
		FrameLayout.LayoutParams whatsappParams=new FrameLayout.LayoutParams(whatsappHeight,whatsappWidth,Gravity.CENTER_VERTICAL|Gravity.LEFT);
		whatsappParams.leftMargin = (settings.targetHeight*10)/1280;

		LinearLayout.LayoutParams buttonLinearParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonLinear.setLayoutParams(buttonLinearParams);
		// Row padding is 15 px above and 25 px below at 1280 high, scaled with height.
		buttonLinear.setPadding(0,(settings.targetHeight*15)/1280,0,(settings.targetHeight*25)/1280);

		// Square button icons: 120 px on a 1080-wide screen, each with 1080*5/720 = 7 px below it.
		int effectSelectedWidth = (settings.targetWidth * 80)/720;
		LinearLayout.LayoutParams effectSelectedParams=new LinearLayout.LayoutParams(effectSelectedWidth, effectSelectedWidth);
		effectSelectedParams.bottomMargin = (settings.targetWidth * 5)/720;
		whatsappIcon.setLayoutParams(effectSelectedParams);
		shareIcon.setLayoutParams(effectSelectedParams);
		rateIcon.setLayoutParams(effectSelectedParams);
	}

	private class PagerAdapter extends android.support.v4.view.PagerAdapter
	{

		@Override
		public int getCount()
		{
			// The page count follows settings.history and is read on each call.
			return settings.history.size();
		}

		@Override
		public Object instantiateItem(final ViewGroup container, int position)
		{
			View view = getLayoutInflater().inflate(R.layout.image_list_item, container, false);
			assert view != null;
			FrameLayout frame = (FrameLayout)view.findViewById(R.id.main_frame);
			final ImageView image=(ImageView)view.findViewById(R.id.image);
			final ProgressBar progressBar=(ProgressBar)view.findViewById(R.id.progressBar1);

			FrameLayout.LayoutParams frameParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,Gravity.CENTER);
			
			frame.setLayoutParams(frameParams);
			
			FrameLayout.LayoutParams imageParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			// All four margins scale with height: 7 px at 1280 high, 10 at 1920.
			imageParams.topMargin=settings.targetHeight*7/1280;
			imageParams.bottomMargin=settings.targetHeight*7/1280;
			imageParams.leftMargin=settings.targetHeight*7/1280;
			imageParams.rightMargin=settings.targetHeight*7/1280;

			image.setLayoutParams(imageParams);
			
			// The spinner is a seventh of the width: 154 px on a 1080-wide screen.
			int progressWidth=settings.targetWidth/7;
			FrameLayout.LayoutParams progressParams=new FrameLayout.LayoutParams(progressWidth, progressWidth,Gravity.CENTER);
			progressBar.setLayoutParams(progressParams);
			
			Picasso.with(getApplicationContext())
				.load(new File(settings.history.get(position)))
				.fit()
				.centerCrop()
				.into(image, new Callback()
							{

								// The spinner hides once the image loads and stays up if loading
								// fails.
								@Override
								public void onSuccess()
								{
									progressBar.setVisibility(View.GONE);
								}

								@Override
								public void onError()
								{
									progressBar.setVisibility(View.VISIBLE);
								}
							});
			// The same view is returned as the page key, which is why isViewFromObject compares
			// the view with it.
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view.equals(object);
		}
	}

	@Override
	public void onClick(View p1)
	{
		if(p1==previousButton){
			advanceAdCounter();
			// ViewPager clamps out-of-range indexes, so at either end the page stays put while the
			// tap still counts.
			pager.setCurrentItem(pager.getCurrentItem()-1);
		}
		
		else if(p1==nextButton){
			advanceAdCounter();
			pager.setCurrentItem(pager.getCurrentItem()+1);
		}
		else if(p1==whatsappButton){
			// The package check comes before the intent is built; a failing check shows the toast
			// at the end of this branch.
			if(isWhatsappInstalled())
			{
				try
				{
					String currentPath = settings.history.get(currentIndex);
					Intent intent=new Intent("android.intent.action.ATTACH_DATA");
					// The extension is whatever follows the last dot: for photo.jpg the lookup
					// gets jpg; a path with no dot passes the whole path.
					String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(currentPath.substring(currentPath.lastIndexOf('.')+1));
					intent.setDataAndType(Uri.parse("file:///"+currentPath),mimeType);
					intent.putExtra("mimeType" , mimeType);
					// Limits the intent to the package that isWhatsappInstalled checks.
					intent.setPackage("com.whatsapp");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(intent, "Set As"));

				}
				catch (Exception p)
				{
					// Any failure here, including no matching activity, shows the same
					// not-installed message.
					p.printStackTrace();
					Toast.makeText(getApplicationContext(),"Whatsapp is not installed!", Toast.LENGTH_SHORT).show();
				}
			} else Toast.makeText(getApplicationContext(),"Whatsapp is not installed!", Toast.LENGTH_SHORT).show();
		} else if(p1==shareButton)
		{
			Intent sharingIntent = new Intent();
			sharingIntent.setAction(Intent.ACTION_SEND);
			// The type is fixed to image/png whatever the file's extension.
			sharingIntent.setType("image/png");
			// The text carries this app's store page address, built from the package name.
			sharingIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
			sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///"+settings.history.get(currentIndex)));
			startActivity(Intent.createChooser(sharingIntent, "Share Image by..."));
		} else if(p1==rateButton)
		{
			try
			{
				// The market URI is tried first; with no app to handle it, the web store page
				// opens instead.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			}
			catch (ActivityNotFoundException p)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
			}
		}
	}
	
	private void setupAdBar()
	{
		final Handler.Callback callback = new Handler.Callback()
		{
			public boolean handleMessage(Message message)
			{
				if (message.what == BannerAdListener.AD_LOADED) adBar.setVisibility(View.VISIBLE);
				return false;
			}
		};
		adBar.setVisibility(View.GONE);
		handler = new Handler(callback);
		settings.showBannerAd(getApplicationContext(), adBar, handler);
	}
	
	/**
	 * The count lives on the settings object, not on this activity, and resets to 0 each time it
	 * passes tapsPerInterstitial. Starting from 0 with a limit of 5, the sixth counted tap calls
	 * showInterstitial, and the twelfth calls it again.
	 */
	private void advanceAdCounter(){
		settings.tapCount++;
		if (settings.tapCount > settings.tapsPerInterstitial) {
			settings.tapCount = 0;
			settings.showInterstitial(getApplicationContext(),true);
		}
	}

	@Override
	public void onBackPressed()
	{
		// The superclass handles back first, then the interstitial request runs.
		super.onBackPressed();
		settings.showInterstitial(getApplicationContext(),true);
	}
	
	private boolean isWhatsappInstalled()
	{
		PackageManager p=getPackageManager();
		try
		{
			// Throws NameNotFoundException when the package is absent, which gives the false
			// result.
			p.getPackageInfo("com.whatsapp",PackageManager.GET_ACTIVITIES);
			return true;
		}
		catch (PackageManager.NameNotFoundException pp)
		{
			return false;
		}
	}
	
}
