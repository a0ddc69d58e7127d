// Stand-in for Picasso 2.5.2's Picasso under its shrunk name: hands on to the real com.squareup.picasso.Picasso.
package com.c.a;

import android.content.Context;

import com.squareup.picasso.Picasso;

import java.io.File;

public class t {
	private final Picasso picasso;

	private t(Picasso picasso) {
		this.picasso = picasso;
	}

	public static t a(Context context) {
		return new t(Picasso.with(context));
	}

	public x a(String path) {
		return new x(picasso.load(path));
	}

	public x a(File file) {
		return new x(picasso.load(file));
	}
}
