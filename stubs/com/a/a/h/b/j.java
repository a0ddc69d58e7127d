// Stand-in for Glide 3.7.0's Target under its shrunk name: marks what a request delivers into.
package com.a.a.h.b;

public interface j<Z> {
}
