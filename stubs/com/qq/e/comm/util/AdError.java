package com.qq.e.comm.util;

/** Stand-in for the splash-ad service's error: the app reads nothing of it. */
public class AdError {
}
