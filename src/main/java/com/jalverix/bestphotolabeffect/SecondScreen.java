/*
 * Decodes the image URI it was started with, stores the bitmap in the shared EffectAdManager
 * instance's previewBitmap and starts StatusActivity; it sets no layout and always finishes.
 */
package com.jalverix.bestphotolabeffect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;

// Opens the chosen photo at about the editor's size, hands it to the editor and closes
public class SecondScreen extends Activity {

	EffectAdManager config = EffectAdManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bitmap photo = null;
		try {
			// With targetWidth 1080, size is 1080*710/720 = 1065; any exception leaves photo null,
			// so no screen is started.
			photo = decode(getIntent().getData(), config.targetWidth * 710 / 720);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (photo != null) {
			config.previewBitmap = photo;
			startActivity(new Intent(getApplicationContext(), StatusActivity.class));
		}
		finish();
	}

	private Bitmap decode(Uri uri, int size) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads only the bounds and uses up the stream, so the real decode opens a new
		// one.
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = 1;
		// Doubles the sample size while both sides still reach size after one more halving:
		// 4000x3000 with size 1065 stops at 2, decoding about 2000x1500.
		while (options.outWidth / (options.inSampleSize * 2) >= size
				&& options.outHeight / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		in = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
