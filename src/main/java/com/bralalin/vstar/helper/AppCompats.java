package com.bralalin.vstar.helper;

/** AppCompat under the name Splash and Surf extend. */
public class AppCompats extends AppCompat {}
