// Stand-in for Glide 3.7.0's GlideAnimation under its shrunk name.
package com.a.a.h.a;

public interface c<R> {
}
