/*
 * Builds one looping AnimationSet that moves a circle view along a route drawn on a floor image.
 * The constructor derives the image-to-screen scale and a vertical centring offset. Each
 * addAnimation call adds, for the first line only, an instant jump to that line's start, then a
 * timed move along the line. Start offsets accumulate, so the legs run in order, and
 * getAnimationSet then makes the set repeat forever.
 */
package com.telmetra.cevahir.support;

import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.telmetra.cevahir.model.shortestpath.DirectionLine;

public class Animator {
	/**
	 * Speed is 240 ms per 10 scaled pixels, that is, 24 ms per pixel.
	 */
	private static final int BASE_DISTANCE = 10;
	private static final int BASE_DURATION = 240;
	
	private int screenWidth;
	private int screenHeight;
	private int circleWidth;
	private int circleHeight;
	private int imageWidth;
	private int imageHeight;
	private float xRatio;
	private float yRatio;
	private int offset;
	
	/**
	 * Ensures the initial jump is added only for the first line.
	 */
	private boolean firstTime;
	/**
	 * Running total of leg durations, used as the start offset of the next leg.
	 */
	private long offsetTime;
	
	private AnimationSet rootSet;
	
	public Animator(int screenWidth, int screenHeight, int imageWidth, int imageHeight, int circleWidth, int circleHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		
		Log.d("SCREEN WIDTH", Integer.toString(this.screenWidth));
		Log.d("SCREEN HEIGHT", Integer.toString(this.screenHeight));
		Log.d("IMAGE WIDTH", Integer.toString(this.imageWidth));
		Log.d("IMAGE HEIGHT", Integer.toString(this.imageHeight));
		
		// All coordinates, y included, are scaled by xRatio, so the image is treated as fitted to
		// the screen width and offset is half of the leftover height. For example, a 1080x1920
		// screen and a 540x800 image give xRatio 2.0, a scaled height of 1600 and an offset of
		// 160.
		xRatio = (float) this.screenWidth / this.imageWidth;
		yRatio = (float) this.screenHeight / this.imageHeight;
		
		Log.d("XRATIO", Float.toString(xRatio));
		Log.d("YRATIO", Float.toString(yRatio));

		offset = (int) ((this.screenHeight - this.xRatio * this.imageHeight) / 2);
		Log.d("OFFSET", Integer.toString(offset));
				
		this.circleWidth = circleWidth;
		this.circleHeight = circleHeight;
		
		rootSet = new AnimationSet(true);
		
		offsetTime = 0;
		firstTime = true;
	}
	
	public void addAnimation(DirectionLine line) {
		addRotation(line);
		addTranslation(line);
	}
	
	public AnimationSet getAnimationSet() {
		rootSet.setRepeatMode(Animation.RESTART);
		rootSet.setRepeatCount(Animation.INFINITE);
		rootSet.setFillAfter(true);
		return rootSet;
	}
	
	public void setAnimationListener(Animation.AnimationListener listener) {
		rootSet.setAnimationListener(listener);
	}
	
	private void addTranslation(DirectionLine line) {
		float x1 = (float) line.x1 * xRatio;
		float y1 = (float) line.y1 * xRatio;
		float x2 = (float) line.x2 * xRatio;
		float y2 = (float) line.y2 * xRatio;

		// For example, a line from (0,0) to (30,40) with xRatio 2 scales to a 100 px leg, giving
		// distance 10 and duration 2400 ms.
		float distance = (float) (Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2)) / BASE_DISTANCE);

		int duration = (int) (BASE_DURATION * distance);
		
		Log.d("ANIMATION", String.format("%f %f -> %f %f", x1, y1, x2, y2));
		
		// Deltas are relative to the leg's start, and the start offset delays this leg until the
		// earlier legs finish.
		TranslateAnimation trans = new TranslateAnimation(0, x2 - x1, 0, y2 - y1);			
		trans.setStartOffset(offsetTime);
		trans.setDuration(duration);
		offsetTime += duration;
		rootSet.addAnimation(trans);
	}
	
	private void addRotation(DirectionLine line) {
		float x1 = (float) line.x1 * xRatio;
		float y1 = (float) line.y1 * xRatio;
		
		if (firstTime == true) {
			Log.d("ANIMATION", String.format("0 0 -> %f %f", x1, y1));
			// Moves the circle from its layout origin so its centre lands on the first point, with
			// offset added for vertical centring. Zero duration makes the jump instant.
			TranslateAnimation trans = new TranslateAnimation(0, x1 - circleWidth / 2, 0, y1 + offset - circleHeight / 2);			
			trans.setStartOffset(offsetTime);
			trans.setDuration(0);
			rootSet.addAnimation(trans);
			firstTime = false;
		}
	}
}
