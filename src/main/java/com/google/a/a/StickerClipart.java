/*
 * A floating overlay that shows one bitmap and lets the user drag it by its image, resize it with
 * the zoom button, rotate it with the rotate button, and remove it with the close button. Each
 * control has its own touch listener, and all of them edit the RelativeLayout margins, size or
 * rotation of this same view. The listeners share the scratch fields c_3, d, u and v, and each
 * listener resets them on its own ACTION_DOWN. setFreeze(true) turns every control into a no-op.
 * Shadow and opacity settings take effect only when setImage runs again.
 */
package com.google.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalverix.bestphotolabeffect.EffectAdManager;
import com.jalverix.bestphotolabeffect.R;

public class StickerClipart extends RelativeLayout {

	public LayoutInflater inflater;
	RelativeLayout n;
	RelativeLayout o;
	ImageView image;
	Button closeButton;
	Button rotateButton;
	Button zoomButton;
	Button outring;
	/**
	 * Each listener overwrites these on its own ACTION_DOWN and reads them on later moves, so a
	 * gesture's moves depend on that same gesture's down having been handled first.
	 */
	int c_3;
	int d;
	int u;
	int v;
	float startRotation;
	/**
	 * Filled only by the zoom listener on ACTION_DOWN: b and a are the width and height at the
	 * start of the resize, and q and r are the left and top margins at that moment.
	 */
	int b;
	int a;
	int q;
	int r;
	boolean frozen = false;
	/**
	 * Kept across setImage calls until resetImage clears it, and shadowBitmap is always derived
	 * from it.
	 */
	Bitmap originalBitmap;
	Bitmap shadowBitmap;
	boolean shadowOn = false;
	RemoveListener removeListener;
	Context context;
	private OnDoubleTapListener doubleTapListener;
	float opacity = 1.0f;
	EffectAdManager config = EffectAdManager.getInstance();

	public StickerClipart(Context context, RemoveListener removeListener) {
		super(context);

		this.context = context;
		this.removeListener = removeListener;

		// o is this view, so every margin, size and rotation change below goes through the view's
		// own layout params.
		this.o = this;
		c_3 = 0;
		d = 0;
		u = 0;
		v = 0;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.clipart,this,true);
		// The initial 400x400 size is also the constant that placeRandomly subtracts.
		this.o.setLayoutParams(new LayoutParams(400,400));

		image = (ImageView) findViewById(R.id.image);
		image.setTag(0);
		closeButton = (Button) findViewById(R.id.close);
		rotateButton = (Button) findViewById(R.id.rotate);
		zoomButton = (Button) findViewById(R.id.zoom);
		outring = (Button) findViewById(R.id.outring);

		// Apply scaling settings to size of buttons
		final int buttonSize = 60 * config.targetWidth / 720;
		// The buttons are 60 px at a 720 target width and scale proportionally, so a target of
		// 1080 gives 60*1080/720 = 90. Multiplying before dividing keeps the integer truncation to
		// the last step.
		LayoutParams params1 = (LayoutParams) closeButton.getLayoutParams();
		params1.width = buttonSize;
		params1.height = buttonSize;
		LayoutParams params2 = (LayoutParams) rotateButton.getLayoutParams();
		params2.width = buttonSize;
		params2.height = buttonSize;
		LayoutParams params3 = (LayoutParams) zoomButton.getLayoutParams();
		params3.width = buttonSize;
		params3.height = buttonSize;

		image.setOnTouchListener(new MoveListener());
		zoomButton.setOnTouchListener(new ZoomListener());
		rotateButton.setOnTouchListener(new RotateListener());
		closeButton.setOnClickListener(new CloseListener());

	}
	
	/**
	 * Needs a RelativeLayout parent that has already been laid out. Each margin is picked
	 * uniformly from 0 up to the parent size minus 400, so a 1080-wide parent gives a leftMargin
	 * in [0, 680).
	 */
	public void placeRandomly(){
		n = (RelativeLayout) getParent();
		Log.e("size", "h"+n.getHeight()+" w"+n.getWidth());
		LayoutParams params = (LayoutParams) o.getLayoutParams();
		params.topMargin = (int) (Math.random() * (n.getHeight() - 400));
		params.leftMargin = (int) (Math.random() * (n.getWidth() - 400));
		o.setLayoutParams(params);
	}
	
	public void assignImageId(){
		image.setId(o.getId()+10000);
	}
	
	public void hideControls(){
		closeButton.setVisibility(View.INVISIBLE);
		rotateButton.setVisibility(View.INVISIBLE);
		zoomButton.setVisibility(View.INVISIBLE);
		outring.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * In each RGB output, 0.33 times the sum of R, G and B is added to that channel of colour,
	 * which tints a grey version of the image, and alpha passes through. Example: a pixel of
	 * (90,90,90) with colour (100,0,0) becomes about (189,89,89). The tag keeps the last colour
	 * and starts at 0.
	 */
	public void setColor(int colour){
		image.getDrawable().setColorFilter(null);
		image.getDrawable().setColorFilter(
				new ColorMatrixColorFilter(
						new float[] {
								0.33f,0.33f,0.33f,0,Color.red(colour),
								0.33f,0.33f,0.33f,0,Color.green(colour),
								0.33f,0.33f,0.33f,0,Color.blue(colour),
								0,0,0,1,0}
						));
		image.setTag(colour);
		o.performLongClick();
	}
	
	/**
	 * Only the first bitmap after construction or resetImage is kept, and later calls ignore
	 * newImage and redraw the stored one. The current shadowOn and opacity values are applied
	 * here, with the shadow set as the background drawn behind the image.
	 */
	public void setImage(Bitmap newImage){
		if (originalBitmap == null) {
			originalBitmap = newImage;
			shadowBitmap = createShadow(originalBitmap);
			Log.e("originalBitmap", "null");
		}
		if (shadowOn) {
			image.setImageBitmap(originalBitmap);
			image.setBackgroundDrawable(new BitmapDrawable(getResources(), shadowBitmap));
		}
		else {
			image.setImageBitmap(originalBitmap);
			image.setBackgroundResource(0);
		}
		image.setAlpha(opacity);
		o.performLongClick();
	}
	
	/**
	 * While frozen, the three touch listeners consume every event without acting, and close does
	 * nothing.
	 */
	public void setFreeze(boolean freeze){
		frozen = freeze;
	}
	
	public void setShadow(boolean shadow) {
		shadowOn = shadow;
	}
	
	/**
	 * extractAlpha yields a mask of the bitmap's alpha, and drawing it with a default Paint fills
	 * the mask in the paint's default black, giving a same-sized silhouette placed at the offset
	 * extractAlpha reports.
	 */
	public Bitmap createShadow(Bitmap bitmap) {
		
		Bitmap shadowBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(shadowBitmap);
		int[] offsetXY = new int[2];
		Bitmap bitmapAlpha = bitmap.extractAlpha(new Paint(), offsetXY);
		Bitmap bitmapBig = Bitmap.createScaledBitmap(bitmapAlpha, bitmapAlpha.getWidth(), bitmapAlpha.getHeight(), false);
		c.drawBitmap(bitmapBig, offsetXY[0], offsetXY[1], new Paint());
		bitmapAlpha.recycle();
		return shadowBitmap;
	}
	
	/**
	 * Lets the next setImage accept a new bitmap and rebuild its shadow.
	 */
	public void resetImage() {
		originalBitmap = null;
		o.performLongClick();
	}

	public void setOnDoubleTapListener(OnDoubleTapListener listener) {
		this.doubleTapListener = listener;
	}
	
	/**
	 * Reads the alpha currently on the image view rather than the opacity field.
	 */
	public float getOpacity() {
		return image.getAlpha();
	}

	public interface OnDoubleTapListener {
	}

	class CloseListener implements View.OnClickListener {

		public void onClick(View v) {
			if (!frozen) {
				// The parent's click runs before this view is detached, and the remove callback
				// runs last.
				n = (RelativeLayout) getParent();
				n.performClick();
				n.removeView(o);
				removeListener.onRemove();
			}
		}
	}

	class MoveListener implements View.OnTouchListener {

		/**
		 * Every event is also passed to this detector after the move handling, and its double-tap
		 * handler reports the tap as unconsumed.
		 */
		final GestureDetector a = new GestureDetector(context, new GestureListener());

		public boolean onTouch(View arg0, MotionEvent ev) {
			if (frozen)
				return frozen;
			
			final LayoutParams params = (LayoutParams) o.getLayoutParams();
			final int action = ev.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				o.performClick();
				closeButton.setVisibility(View.VISIBLE);
				rotateButton.setVisibility(View.VISIBLE);
				zoomButton.setVisibility(View.VISIBLE);
				outring.setVisibility(View.VISIBLE);
				// Keeps the offset between the finger and the top-left corner so that moves keep
				// the finger in the same place on the sticker.
				c_3 = (int) (ev.getRawX()-params.leftMargin);
				d = (int) (ev.getRawY()-params.topMargin);
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				int x = (int) ev.getRawX();
				int y = (int) ev.getRawY();
				n = (RelativeLayout) getParent();
				// Each axis only updates while at least a third of the sticker stays inside the
				// parent. For a 400 px sticker in a 1080 px parent, leftMargin must be above -266
				// and below 947, and a rejected axis keeps its old margin while the other axis
				// still moves.
				if(x-c_3>-(o.getWidth()*2/3) 
						&& x-c_3<n.getWidth()-o.getWidth()/3){
					params.leftMargin = x-c_3;
				}
				if(y-d>-(o.getHeight()*2/3) 
						&& y-d<n.getHeight()-o.getHeight()/3){
					params.topMargin = y-d;			
				}
				// Large negative right and bottom margins leave room when the layout is measured,
				// so the sticker keeps its full size as it passes the parent's right or bottom
				// edge.
				params.rightMargin = -1000;
				params.bottomMargin = -1000;
				o.setLayoutParams(params);			
				break;
			}
			o.invalidate();
			a.onTouchEvent(ev);
			return true;
		}

		class GestureListener extends GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				return false;
			}
		}
	}

	class ZoomListener implements View.OnTouchListener {

		public boolean onTouch(View arg0, MotionEvent ev) {
			if(frozen)
				return frozen;
			
			final int x = (int) ev.getRawX();
			final int y = (int) ev.getRawY();
			final LayoutParams params = (LayoutParams) o.getLayoutParams();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Start point in raw screen coordinates, compared with each later move.
				c_3 = x;
				d = y;
				b = o.getWidth();
				a = o.getHeight();
				int[] location = new int[2];
				o.getLocationOnScreen(location);
				q = params.leftMargin;
				r = params.topMargin;
				break;
			// Fires this view's long-click handling once the resize ends.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				o.performLongClick();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				o.performLongClick();
				break;
			case MotionEvent.ACTION_MOVE:

				// The drag angle minus the view's rotation projects the drag onto the sticker's
				// own axes, so distance1x is the drag along its rotated horizontal edge.
				float angle = (float) Math.toDegrees(Math.atan2(y-d,x-c_3));
				if (angle<0){
					angle+=360;
				}
				int offsetX1 = x-c_3;
				int offsetY1 = y-d;
				int distance1x = (int) (Math.sqrt((offsetX1*offsetX1)+(offsetY1*offsetY1))*Math.cos(Math.toRadians(angle-o.getRotation())));
				int distance1y = (int) (Math.sqrt((offsetX1*offsetX1)+(offsetY1*offsetY1))*Math.sin(Math.toRadians(angle-o.getRotation())));
				
				// Width and height both follow the horizontal drag, keeping the sticker square
				int size = b+(2*distance1x);
				if (size > 150) {
					params.width = size;
					params.leftMargin = q - distance1x;
				}
				if (size > 150) {
					params.height = size;
					params.topMargin = r - distance1x;
				}
				o.setLayoutParams(params);

				break;
			default:
				break;
			}
			o.invalidate();
			return true;
		}
	}
	
	class RotateListener implements View.OnTouchListener{

		public boolean onTouch(View arg0, MotionEvent ev) {
			if(frozen)
				return frozen;

			final LayoutParams params = (LayoutParams) o.getLayoutParams();
			n = (RelativeLayout) getParent();
			int[] arr2D = new int[2];
			n.getLocationOnScreen(arr2D);
			// The touch point is converted into the parent's coordinates so it can be compared
			// with the margins.
			final int x = (int) ev.getRawX() - arr2D[0];
			final int y = (int) ev.getRawY() - arr2D[1];
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRotation = o.getRotation();
				// u,v is the sticker's centre in parent coordinates. The start vector is stored
				// with y flipped so that upward is positive.
				u = params.leftMargin+getWidth()/2;
				v = params.topMargin+getHeight()/2;
				c_3 = x-u;
				d = v-y;
				break;
			case MotionEvent.ACTION_MOVE:		
				int newOffsetY = v-y;
				int newOffsetX = x-u;
				// The start angle minus the current angle gives the clockwise turn. Example: start
				// to the right of centre (0°) and move to directly below (-90°), which gives 90,
				// so the view turns 90° clockwise from startRotation.
				int newAngle = (int) (Math.toDegrees(Math.atan2(d,c_3)) - Math.toDegrees(Math.atan2(newOffsetY,newOffsetX)));
				if (newAngle<0){
					newAngle+=360;
				}
				// A negative difference was already raised by 360, and the sum is wrapped into [0,
				// 360).
				o.setRotation((startRotation+ newAngle) % 360);
				break;
			default:
				break;
			}
			o.invalidate();			
			return true;
		}		
	}
}
