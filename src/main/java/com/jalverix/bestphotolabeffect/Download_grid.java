/*
 * Shows the images saved under a folder in the public Pictures directory as a grid, newest name
 * first, lets the user open one in PagerScreen or delete it after a confirmation, and runs banner
 * and interstitial ads around this. The path list lives in the shared config singleton's history
 * list. That list feeds the adapter and also gives the index passed to PagerScreen, so its order
 * must not change between display and click. onCreate finds the views before the handler, the
 * banner and the image load touch them. A public static handler receives ad-loaded and
 * list-changed messages and is nulled on destroy.
 */
package com.jalverix.bestphotolabeffect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ads.BannerAdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Collections;

/**
 * Implements View.OnClickListener only for the back arrow; grid cells and their delete buttons get
 * their own anonymous listeners in the adapter.
 */
public class Download_grid extends AppCompatActivity implements View.OnClickListener {

    /**
     * Singleton shared with other screens: it supplies screen-size scale values, the tap counter
     * and the history list of absolute image paths.
     */
    EffectAdManager config = EffectAdManager.getInstance();
    ImageView backButton;
    FrameLayout topFrame;
    GridView gridView;
    TextView titleText;
    TextView noDataText;
    FrameLayout adBar;
    FrameLayout nativeBar;
    FrameLayout startFrame;
    /**
     * Static so code outside this activity can post to it; it is null before onCreate runs and
     * again after onDestroy.
     */
    public static Handler handler;
    ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are set before setContentView so the layout is laid out full screen
        // from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.download_grid);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        config.showInterstitial(getApplicationContext(),false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // initViews must run first, because setupHandler, loadBannerAd and loadImages all use the
        // views it looks up.
        initViews();
        setupHandler();
        loadBannerAd();
        loadImages();
    }

    @Override
    protected void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    private void initViews()
    {
        topFrame = (FrameLayout) findViewById(R.id.top_frame);
        backButton = (ImageView) findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.top_text);
        noDataText = (TextView) findViewById(R.id.no_data);
        adBar = (FrameLayout) findViewById(R.id.ad_bar);
        gridView = (GridView) findViewById(R.id.gridView);
        nativeBar = (FrameLayout) findViewById(R.id.native_bar);
        startFrame = (FrameLayout) findViewById(R.id.start_frame);
        startFrame.setVisibility(View.VISIBLE);
        setLayoutParams();
        // Text scales with screen width against a 720 px reference, e.g. targetWidth 1080 gives
        // 1080*45/720 = 67 px after integer division.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,config.targetWidth*45/720);
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,config.targetWidth*45/720);
        backButton.setOnClickListener(this);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Counting only ACTION_UP gives one count per gesture, and returning false lets
                // the grid still scroll and handle item clicks.
                if(event.getAction() == MotionEvent.ACTION_UP)
                    countClick();
                return false;
            }
        });
    }

    private void setLayoutParams()
    {
        // Sizes scale against a 1280 px reference height, e.g. targetHeight 1920 gives a 150 px
        // top bar and a 120 px back button.
        int frameHeight = config.targetHeight*100/1280;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,frameHeight);
        topFrame.setLayoutParams(lp);
        int imageSize = config.targetHeight*80/1280;
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(imageSize,imageSize, Gravity.CENTER|Gravity.LEFT);
        backButton.setLayoutParams(lp1);
        // Weight 1 with MATCH_PARENT lets the grid take the height left over by the other children
        // of the LinearLayout.
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1);
        lp.topMargin = (config.targetHeight * 7) / 1280;
        lp.bottomMargin = (config.targetHeight * 7) / 1280;
        gridView.setLayoutParams(lp);
        gridView.setVerticalSpacing((config.targetHeight * 10) / 1280);
    }

    private void loadImages()
    {
        // Clearing first keeps paths from an earlier visit from being listed twice.
        config.history.clear();
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Photo Coloring Effect";
        File imagesFolder = new File(root);
        if(imagesFolder.isDirectory()) {
            File[] files = imagesFolder.listFiles();
            if (files != null && files.length > 0) {
                java.util.Arrays.sort(files); // the listing order is the file system's; names carry the save time

                for (int i = 0; i < files.length; i++) {
                    final String fileName = files[i].getAbsolutePath();
                    config.history.add(fileName);
                }
            }
        }
        if(config.history.size() > 0)
        {
            // newest files first
            Collections.reverse(config.history);
            // An adapter is only created when there is something to show, so it can still be null
            // later; the handler and the delete path check for that.
            adapter = new ImageAdapter();
            gridView.setAdapter(adapter);
            gridView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
        }
        else
        {
            gridView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    private void loadBannerAd()
    {
        try {
            // The banner goes into startFrame, resized to config.bannerHeight; any exception is
            // only printed, so the grid still works without an ad.
            AdView adView = new AdView(this, getResources().getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,config.bannerHeight);
            startFrame.setLayoutParams(lp);
            startFrame.addView(adView);
            adView.loadAd();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setupHandler()
    {
        // The ad bar stays hidden until the banner listener reports AD_LOADED through the handler
        // below.
        adBar.setVisibility(View.GONE);
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Both checks are separate ifs, so one message is tested against each code in
                // turn.
                if(msg.what == BannerAdListener.AD_LOADED)
                {
                    adBar.setVisibility(View.VISIBLE);
                }
                // 1: image list changed
                if(msg.what == 1)
                {
                    if(config.history.size() > 0)
                    {
                        // A null adapter here means loadImages found no files, so the grid gets
                        // its first adapter now instead of a refresh.
                        if(adapter == null)
                        {
                            adapter = new ImageAdapter();
                            gridView.setAdapter(adapter);
                        }
                        else
                            adapter.notifyDataSetChanged();
                        gridView.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }
                    else
                    {
                        gridView.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
        // The handler is created before this call so the banner code receives a live handler to
        // post its load result to.
        config.showBannerAd(getApplicationContext(),adBar,handler);
    }

    // shows an interstitial after a number of touches on the grid
    private void countClick()
    {
        // The count lives in the shared config, so taps carry over between screens; with
        // tapsPerInterstitial 5 the sixth tap shows an ad and resets the count to 0.
        config.tapCount++;
        if(config.tapCount > config.tapsPerInterstitial)
        {
            config.tapCount = 0;
            config.showInterstitial(getApplicationContext(),true);
        }
    }

    @Override
    public void onClick(View view) {
        if(view == backButton)
        {
            config.showInterstitial(getApplicationContext(),true);
            // The interstitial request goes first, using the application context so it does not
            // depend on this activity, which finish then closes.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The toolbar's up arrow goes straight to the default back behaviour, without the
            // interstitial that the overridden onBackPressed adds.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the activity is already finishing when the interstitial is
        // requested.
        super.onBackPressed();
        config.showInterstitial(getApplicationContext(),true);
    }

    /**
     * Reads config.history directly rather than a copy, so any change to that list must be
     * followed by notifyDataSetChanged.
     */
    private class ImageAdapter extends BaseAdapter
    {
        class ViewHolder {
            FrameLayout mainFrame;
            ImageView image;
            ImageView deleteButton;
            ProgressBar progressBar;
        }

        @Override
        public int getCount() {
            return config.history.size();
        }

        @Override
        public Object getItem(int i) {
            // The position serves as both item and id; click handling uses the captured position,
            // not these values.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Sizes and the colour are set only when a cell is inflated; a recycled view keeps
            // them through the ViewHolder stored in its tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.image_list_item, viewGroup,false);
                holder = new ViewHolder();
                holder.mainFrame = (FrameLayout) view.findViewById(R.id.main_frame);
                holder.image = (ImageView) view.findViewById(R.id.image);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
                holder.deleteButton = (ImageView) view.findViewById(R.id.delete);
                holder.deleteButton.setVisibility(View.VISIBLE);
                // Cell side is about half the screen width, e.g. 720/2.1 = 342.857, cast down to
                // 342 px, leaving room for two columns.
                int imageSize = (int) (config.targetWidth / 2.1);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(imageSize,imageSize, Gravity.CENTER);
                holder.mainFrame.setLayoutParams(lp);
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,Gravity.CENTER);
                lp.topMargin = (config.targetHeight * 4) / 1280;
                lp.bottomMargin = (config.targetHeight * 4) / 1280;
                lp.leftMargin = (config.targetHeight * 4) / 1280;
                lp.rightMargin = (config.targetHeight * 4) / 1280;
                holder.image.setLayoutParams(lp);
                // Spinner is a twelfth of the width (60 px at 720), and the delete icon is 60 px
                // at 720, or 90 px at 1080.
                imageSize = config.targetWidth/12;
                lp = new FrameLayout.LayoutParams(imageSize,imageSize,Gravity.CENTER);
                holder.progressBar.setLayoutParams(lp);
                imageSize = (config.targetWidth*60)/720;
                lp = new FrameLayout.LayoutParams(imageSize,imageSize,Gravity.BOTTOM|Gravity.RIGHT);
                holder.deleteButton.setLayoutParams(lp);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.mainFrame.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final ViewHolder h = holder;
            // Picasso loads the file scaled to the view; the spinner is hidden once the image
            // loads, and on error it is made visible.
            Picasso.with(getApplicationContext()).load(new File(config.history.get(position))).fit().centerCrop().into(holder.image, new Callback() {
                @Override
                public void onSuccess() {
                    h.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    h.progressBar.setVisibility(View.VISIBLE);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent in = new Intent(Download_grid.this,PagerScreen.class);
                    // INDEX is the position in config.history, which PagerScreen gets in the same
                    // newest-first order.
                    in.putExtra("INDEX",position);
                    startActivity(in);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(position);
                }
            });
            return view;
        }
    }

    /**
     * Asks before deleting; the history entry is removed only after the file itself is removed.
     */
    private void confirmDelete(final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage("Are you sure you want to delete this?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    File file = new File(config.history.get(position));
                    if(file.exists())
                    {
                        // A failed or skipped delete leaves the list and the grid unchanged, so
                        // the entry stays listed.
                        if(file.delete())
                        {
                            // Removing by index shifts later entries down, and the refresh below
                            // rebuilds the cells with new positions.
                            config.history.remove(position);
                            if(config.history.size() > 0)
                            {
                                if(adapter == null)
                                {
                                    adapter = new ImageAdapter();
                                    gridView.setAdapter(adapter);
                                }
                                else
                                    adapter.notifyDataSetChanged();
                                gridView.setVisibility(View.VISIBLE);
                                noDataText.setVisibility(View.GONE);
                            }
                            else
                            {
                                gridView.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // let the media store know the file is gone
                    try {
                        // From KitKat on, one file is rescanned; older versions get a mounted
                        // broadcast for the whole Pictures directory.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(file);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        // A no-op listener: choosing NO only dismisses the dialog and leaves the file and list
        // untouched.
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
