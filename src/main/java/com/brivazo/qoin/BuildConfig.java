package com.brivazo.qoin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
