/*
 * Shows the image file named by the intent's PATH extra until the home button is pressed.
 */
package com.jalverix.bestphotolabeffect;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

// Shows the saved creation; Home answers RESULT_OK so the editor closes too
public class Result extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		((ImageView) findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("PATH")));
		findViewById(R.id.home_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The caller gets RESULT_OK only through this button; leaving with Back keeps Android's
		// default RESULT_CANCELED.
		setResult(RESULT_OK);
		finish();
	}
}
