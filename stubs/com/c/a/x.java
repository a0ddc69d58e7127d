// Stand-in for Picasso 2.5.2's RequestCreator under a shrunk name: hands on to the real one.
package com.c.a;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

public class x {
	private final RequestCreator request;

	x(RequestCreator request) {
		this.request = request;
	}

	public x a(int placeholderResId) {
		request.placeholder(placeholderResId);
		return this;
	}

	public x a() {
		request.fit();
		return this;
	}

	public x c() {
		request.centerCrop();
		return this;
	}

	public x a(int width, int height) {
		request.resize(width, height);
		return this;
	}

	public void a(ImageView target) {
		request.into(target);
	}

	public void a(ImageView target, final e callback) {
		request.into(target, new Callback() {
			@Override
			public void onSuccess() {
				callback.a();
			}

			@Override
			public void onError() {
				callback.b();
			}
		});
	}
}
