package com.google.a.a;

public interface c {
    public void a();
}
