/*
 * Declares an empty public class with no members or behavior.
 */
package com.main.video.activity;

public class MaterigAc {}
