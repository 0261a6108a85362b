package com.obrerix;

final public class BuildConfig {
  final public static boolean DEBUG = true;
}
