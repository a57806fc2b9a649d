package com.example.itiscasadomotica;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
