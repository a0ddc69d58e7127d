// Stand-in for Picasso 2.5.2's Callback under its shrunk name: a() on success, b() on error.
package com.c.a;

public interface e {
	void a();

	void b();
}
