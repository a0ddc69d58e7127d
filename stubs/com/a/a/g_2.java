// Stand-in for Glide 3.7.0's RequestManager and request builders under a shrunk name: hands on to the real Glide.
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.a.a.h.a.c;
import com.a.a.h.b.g;
import com.a.a.h.b.j;
import com.a.a.h.d;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

public class g_2 {
	private final RequestManager manager;
	private String model;
	private boolean asBitmap;
	private d<String, Bitmap> listener;

	private g_2(RequestManager manager) {
		this.manager = manager;
	}

	public static g_2 b(Context context) {
		return new g_2(Glide.with(context));
	}

	public g_2 a(String model) {
		this.model = model;
		return this;
	}

	public g_2 h() {
		asBitmap = true;
		return this;
	}

	public g_2 a(d<String, Bitmap> listener) {
		this.listener = listener;
		return this;
	}

	public void a(ImageView view) {
		if (asBitmap) {
			bitmapRequest(new j<Bitmap>() {
			}).into(view);
		} else {
			manager.load(model).into(view);
		}
	}

	public void a(final g<Bitmap> target) {
		bitmapRequest(target).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
				target.a(resource, new c<Bitmap>() {
				});
			}
		});
	}

	private BitmapRequestBuilder<String, Bitmap> bitmapRequest(final j<Bitmap> shown) {
		BitmapRequestBuilder<String, Bitmap> request = manager.load(model).asBitmap();
		final d<String, Bitmap> l = listener;
		if (l != null) {
			request = request.listener(new RequestListener<String, Bitmap>() {
				@Override
				public boolean onException(Exception e, String m, Target<Bitmap> t, boolean isFirstResource) {
					return l.a(e, m, shown, isFirstResource);
				}

				@Override
				public boolean onResourceReady(Bitmap resource, String m, Target<Bitmap> t,
						boolean isFromMemoryCache, boolean isFirstResource) {
					return l.a(resource, m, shown, isFromMemoryCache, isFirstResource);
				}
			});
		}
		return request;
	}
}
