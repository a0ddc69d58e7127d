// Stand-in for Glide 3.7.0's SimpleTarget under its shrunk name: receives the loaded resource.
package com.a.a.h.b;

import com.a.a.h.a.c;

public abstract class g<Z> implements j<Z> {
	public abstract void a(Z resource, c<? super Z> glideAnimation);
}
