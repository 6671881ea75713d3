/*
 * Draws one floor of a computed route onto a canvas, builds the matching dot animation and returns
 * the string resource that tells the user what to do on that floor. The constructor reads the
 * route's per-floor list and finds the lowest and highest valid floor indexes. From the start
 * floor it decides whether travel goes up, goes down or stays on one floor. Each updateCanvas call
 * picks the icons and instruction text for the floor shown, draws the path lines and feeds them to
 * a fresh Animator. The up and down button helpers use the same valid-floor bounds and direction
 * to decide whether and how to show the floor buttons.
 */
package com.telmetra.cevahir.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.telmetra.cevahir.R;
import com.telmetra.cevahir.model.shortestpath.DirectionLine;
import com.telmetra.cevahir.model.shortestpath.DirectionPoint;
import com.telmetra.cevahir.model.shortestpath.FloorSP;
import com.telmetra.cevahir.model.shortestpath.ShortestPath;

import java.util.ArrayList;

public class AnimationPack {
	/**
	 * Travel direction codes. A start floor equal to neither valid bound leaves direction at its
	 * default 0, which reads as DIRECTION_DOWN.
	 */
	private static final int DIRECTION_DOWN = 0;
	private static final int DIRECTION_SAME = 1;
	private static final int DIRECTION_UP = 2;
	
	/**
	 * Marker kinds for drawPoint; any value other than START_POINT draws the end marker.
	 */
	private static final int START_POINT = 0;
	private static final int END_POINT = 1;

	/**
	 * Icon kinds are 2 and 3 for drawEscalator and 4 and 5 for drawElevator. A type left at 0
	 * matches neither up code, so the down icon is drawn.
	 */
	private static final int ESCALATOR_UP = 2;
	private static final int ESCALATOR_DOWN = 3;	
	
	private static final int ELEVATOR_UP = 4;
	private static final int ELEVATOR_DOWN = 5;
	
	private Context ctx;

	private ShortestPath shortestPath;
	private ArrayList<FloorSP> floorSPList;
	private int startFloor;
	private int endFloor;
	private int direction;
	private FloorSP currentFloorSP;
	
	/**
	 * Zero-based indexes of the first and last floors flagged valid. Both stay 0 when no floor is
	 * valid.
	 */
	private int minValidFloor;
	private int maxValidFloor;
	
	private int screenWidth;
	private int screenHeight;
	private int imageWidth;
	private int imageHeight;
	private int circleWidth;
	private int circleHeight;
	/**
	 * String resource chosen by the last updateCanvas call; it is -1 until the first call.
	 */
	private int resourceId;
	private boolean animationCreated;
	
	private Animator animator;
	private Animation.AnimationListener animationListener;
	
	/**
	 * shortestPath must hold a non-null floorSPArray. avmId is accepted but not stored.
	 */
	public AnimationPack(Context ctx, ShortestPath shortestPath, int avmId, int screenWidth, int screenHeight) {
		this.ctx = ctx;

		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		
		resourceId = -1;
		animationCreated = false;
		
		this.shortestPath = shortestPath;
		floorSPList = shortestPath.floorSPArray;
		
		// initial_floor_number is one-based, so floor 1 becomes list index 0.
		this.startFloor = getFloorIndex(shortestPath.initial_floor_number);
		
		for (int i = 0; i < floorSPList.size(); i++) {
			if (floorSPList.get(i).isValid) {
				minValidFloor = i;
				break;
			}
		}
		
		for (int i = floorSPList.size() - 1; i >= 0; i--) {
			if (floorSPList.get(i).isValid) {
				maxValidFloor = i;
				break;
			}
		}
		
		// Starting at the lowest valid floor means climbing to the highest, and starting at the
		// highest means descending to the lowest. For example, valid indexes 1 to 3 with start
		// index 3 give DIRECTION_DOWN and endFloor 1.
		if (this.startFloor == minValidFloor) {
			direction = DIRECTION_UP;
			endFloor = maxValidFloor;
		}
		else if (this.startFloor == maxValidFloor) {
			direction = DIRECTION_DOWN;
			endFloor = minValidFloor;
		}
		
		// A route with a single valid floor overrides either choice above, even when startFloor
		// matched minValidFloor.
		if (maxValidFloor == minValidFloor) {
			direction = DIRECTION_SAME;
		}
	}
	
	/**
	 * Must be called before updateCanvas. Each new Animator receives these sizes, and imageWidth
	 * also picks the line stroke widths.
	 */
	public void setImageDimensions(int imageWidth, int imageHeight, int circleWidth, int circleHeight) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.circleWidth = circleWidth;
		this.circleHeight = circleHeight;
	}
	
	/**
	 * Rebuilds the animation state on every call, so the listener must already be set. A set
	 * fetched earlier from getAnimationSet belongs to the discarded Animator.
	 */
	public int updateCanvas(Canvas canvas, int floorNo) {
		animationCreated = false;
		animator = new Animator(screenWidth, screenHeight, imageWidth, imageHeight, circleWidth, circleHeight);
		animator.setAnimationListener(animationListener);

		// Default text when the floor is invalid or outside the valid range. It is also kept when
		// a draw helper below sets no resource.
		resourceId = R.string.wrongFloor;
		
		int currentFloor = getFloorIndex(floorNo);
		
		// getFloorSP runs before the range test, so floorNo must map to an index inside the list
		// or get throws.
		currentFloorSP = getFloorSP(currentFloor);
		
		// Only valid floors between the first and last valid ones are drawn. Any other floor draws
		// nothing and returns wrongFloor.
		if (currentFloorSP.isValid && minValidFloor <= currentFloor && currentFloor <= maxValidFloor) {
			// A floor flagged with just an escalator or just an elevator gets that single icon,
			// with neither lines nor animation.
			if (currentFloorSP.hasJustEscalator) {
				drawJustEscalator(canvas);			
			}
			else if (currentFloorSP.hasJustElevator) {
				drawJustElevator(canvas);
			}
			else {
				if (currentFloorSP.hasLines) {
					drawLines(canvas);
					
					// Each line becomes one timed leg of the dot's path. Legs are added in list
					// order, so they play one after another.
					for (DirectionLine line : currentFloorSP.linesArray) {
						animator.addAnimation(line);
					}
					
					// Only floors with lines yield an animation; otherwise getAnimationSet returns
					// null.
					animationCreated = true;
				}
		
				// The start kind is checked before the end kind. If none of the three end flags is
				// set, only the lines are drawn.
				if (currentFloorSP.hasStartEscalator) {
					if (currentFloorSP.hasEndEscalator) {
						drawStartEndEscalators(canvas);
					}
					else if (currentFloorSP.hasEndElevator) {
						drawStartEscalatorEndElevator(canvas);
					}
					else if (currentFloorSP.hasEndPoint) {
						drawStartEscalatorEndPoint(canvas);
					}	
				}
				else if (currentFloorSP.hasStartElevator) {
					if (currentFloorSP.hasEndEscalator) {
						drawStartElevatorEndEscalator(canvas);
					}
					else if (currentFloorSP.hasEndElevator) {
						drawStartEndElevators(canvas);
					}
					else if (currentFloorSP.hasEndPoint) {
						drawStartElevatorEndPoint(canvas);
					}
				}
				else if (currentFloorSP.hasStartPoint) {
					if (currentFloorSP.hasEndEscalator) {
						drawStartPointEndEscalator(canvas);
					}
					else if (currentFloorSP.hasEndElevator) {
						drawStartPointEndElevator(canvas);
					}
					else if (currentFloorSP.hasEndPoint) {
						drawStartEndPoints(canvas);
					}
				}
			}
		}
		
		return resourceId;
	}
	
	public boolean isAnimationCreated() {
		return animationCreated;
	}
	
	/**
	 * Before any updateCanvas call animationCreated is false, so the still-null animator is never
	 * touched.
	 */
	public AnimationSet getAnimationSet() {
		return (animationCreated == true && !shortestPath.floorSPArray.isEmpty()) ? animator.getAnimationSet() : null;
	}
	
	/**
	 * Takes effect on the next updateCanvas, which hands it to the new Animator.
	 */
	public void setAnimationListener(Animation.AnimationListener listener) {
		animationListener = listener;
	}
	
	/**
	 * With DIRECTION_SAME neither branch runs, so resourceId stays wrongFloor and type 0 draws the
	 * down icon.
	 */
	private void drawJustEscalator(Canvas canvas) {
		int type = 0;
		
		if (direction == DIRECTION_DOWN) {
			resourceId = R.string.justEscalatorDownstairs;
			type = ESCALATOR_DOWN;
		}
		else if (direction == DIRECTION_UP) {
			resourceId = R.string.justEscalatorUpstairs;
			type = ESCALATOR_UP;
		}
		
		drawEscalator(canvas, currentFloorSP.escalatorJustPoint, type);
	}
	
	private void drawJustElevator(Canvas canvas) {
		int type = 0;

		if (direction == DIRECTION_DOWN) {
			resourceId = R.string.justElevatorDownstairs;
			type = ELEVATOR_DOWN;
		}
		else if (direction == DIRECTION_UP) {
			resourceId = R.string.justElevatorUpstairs;
			type = ELEVATOR_UP;
		}
		
		drawElevator(canvas, currentFloorSP.elevatorJustPoint, type);
	}
	
	/**
	 * A start icon gets the kind opposite the travel direction and an end icon gets the kind that
	 * matches it. For example, going down, the start escalator uses ESCALATOR_UP and the end one
	 * uses ESCALATOR_DOWN.
	 */
	private void drawStartEndEscalators(Canvas canvas) {
		int type1 = 0, type2 = 0;
		
		if (direction == DIRECTION_DOWN) {
			resourceId = R.string.startEndEscalatorsDownstairs;
			type1 = ESCALATOR_UP;
			type2 = ESCALATOR_DOWN;
		}
		else if (direction == DIRECTION_UP) {
			resourceId = R.string.startEndEscalatorsUpstairs;
			type1 = ESCALATOR_DOWN;
			type2 = ESCALATOR_UP;
		}
		
		drawEscalator(canvas, currentFloorSP.escalatorStartPoint, type1);
		drawEscalator(canvas, currentFloorSP.escalatorEndPoint, type2);
	}
	
	private void drawStartEndElevators(Canvas canvas) {
		int type1 = 0, type2 = 0;
		
		if (direction == DIRECTION_DOWN) {
			resourceId = R.string.startEndElevatorsDownstairs;
			type1 = ELEVATOR_UP;
			type2 = ELEVATOR_DOWN;
		}
		else if (direction == DIRECTION_UP) {
			resourceId = R.string.startEndElevatorsUpstairs;
			type1 = ELEVATOR_DOWN;
			type2 = ELEVATOR_UP;
		}
		
		drawElevator(canvas, currentFloorSP.elevatorStartPoint, type1);
		drawElevator(canvas, currentFloorSP.elevatorEndPoint, type2);
	}

	/**
	 * Unlike the two-icon helpers, the text here does not depend on direction.
	 */
	private void drawStartEscalatorEndPoint(Canvas canvas) {
		resourceId = R.string.startEscalatorEndPoint;
		int type = 0;
		
		if (direction == DIRECTION_DOWN) {
			type = ESCALATOR_UP;
		}
		else if (direction == DIRECTION_UP) {
			type = ESCALATOR_DOWN;
		}
		
		drawEscalator(canvas, currentFloorSP.escalatorStartPoint, type);
		drawPoint(canvas, currentFloorSP.endPoint, END_POINT);
	}
	
	private void drawStartElevatorEndPoint(Canvas canvas) {
		resourceId = R.string.startElevatorEndPoint;
		int type = 0;
		
		if (direction == DIRECTION_DOWN) {
			type = ELEVATOR_UP;
		}
		else if (direction == DIRECTION_UP) {
			type = ELEVATOR_DOWN;
		}
		
		drawElevator(canvas, currentFloorSP.elevatorStartPoint, type);
		drawPoint(canvas, currentFloorSP.endPoint, END_POINT);
	}
	
	private void drawStartEscalatorEndElevator(Canvas canvas) {
		int type1 = 0, type2 = 0;
		
		if (direction == DIRECTION_DOWN) {
			resourceId = R.string.startEscalatorEndElevatorDownstairs;
			type1 = ESCALATOR_UP;
			type2 = ELEVATOR_DOWN;
		}
		else if (direction == DIRECTION_UP) {
			resourceId = R.string.startEscalatorEndElevatorUpstairs;
			type1 = ESCALATOR_DOWN;
			type2 = ELEVATOR_UP;
		}
		
		drawEscalator(canvas, currentFloorSP.escalatorStartPoint, type1);
		drawElevator(canvas, currentFloorSP.elevatorEndPoint, type2);
	}
	
	private void drawStartElevatorEndEscalator(Canvas canvas) {
		int type1 = 0, type2 = 0;
		
		if (direction == DIRECTION_DOWN) {
			resourceId = R.string.startElevatorEndEscalatorDownstairs;
			type1 = ELEVATOR_UP;
			type2 = ESCALATOR_DOWN;
		}
		else if (direction == DIRECTION_UP) {
			resourceId = R.string.startElevatorEndEscalatorUpstairs;
			type1 = ELEVATOR_DOWN;
			type2 = ESCALATOR_UP;
		}
		
		// The end escalator is drawn before the start elevator, so where the two overlap the
		// elevator icon lies on top.
		drawEscalator(canvas, currentFloorSP.escalatorEndPoint, type2);
		drawElevator(canvas, currentFloorSP.elevatorStartPoint, type1);
	}

	/**
	 * Uses else rather than an UP test, so DIRECTION_SAME gets the upstairs text and icon.
	 */
	private void drawStartPointEndEscalator(Canvas canvas) {
		int type = 0;

		if (direction == DIRECTION_DOWN) {
			resourceId = R.string.startPointEndEscalatorDownstairs;
			type = ESCALATOR_DOWN;
		}
		else {
			resourceId = R.string.startPointEndEscalatorUpstairs;
			type = ESCALATOR_UP;
		}
		
		drawPoint(canvas, currentFloorSP.startPoint, START_POINT);
		drawEscalator(canvas, currentFloorSP.escalatorEndPoint, type);
	}
	
	private void drawStartPointEndElevator(Canvas canvas) {
		int type = 0;

		if (direction == DIRECTION_DOWN) {
			resourceId = R.string.startPointEndElevatorDownstairs;
			type = ELEVATOR_DOWN;
		}
		else {
			resourceId = R.string.startPointEndElevatorUpstairs;
			type = ELEVATOR_UP;
		}
		
		drawPoint(canvas, currentFloorSP.startPoint, START_POINT);
		drawElevator(canvas, currentFloorSP.elevatorEndPoint, type);
	}
	
	private void drawStartEndPoints(Canvas canvas) {
		resourceId = R.string.startEndPoint;
		drawPoint(canvas, currentFloorSP.startPoint, START_POINT);
		drawPoint(canvas, currentFloorSP.endPoint, END_POINT);
	}
	
	/**
	 * Decodes the marker bitmap from resources on every call, with inPurgeable requesting a
	 * purgeable bitmap.
	 */
	private void drawPoint(Canvas canvas, DirectionPoint point, int type) {
		Log.d("POINT", String.format("%d %d", point.x, point.y));
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		
		Bitmap bmp = null;
		
		if (type == START_POINT) {
			bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.start_point, options);
		}
		else {
			bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.end_point, options);
		}

		// Scales the marker into a 28x40 box whose bottom sits 5 px below the point, so its tip
		// lands on it. Point (100,200) gives Rect(86,165,114,205).
		canvas.drawBitmap(bmp, null, new Rect(point.x - 14, point.y - 35, point.x + 14, point.y + 5), null);
	}
	
	private void drawEscalator(Canvas canvas, DirectionPoint point, int type) {
		Log.d("ESCALATOR", String.format("%d %d", point.x, point.y));
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		
		Bitmap bmp = null;
		
		if (type == ESCALATOR_UP) {
			bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.yukari_merdiven, options);
		}
		else {
			bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.asagi_merdiven, options);
		}

		// The icon is centred on the point in a 40x40 box; (100,200) gives Rect(80,180,120,220).
		canvas.drawBitmap(bmp, null, new Rect(point.x - 20, point.y - 20, point.x + 20, point.y + 20), null);
	}
	
	private void drawElevator(Canvas canvas, DirectionPoint point, int type) {
		Log.d("ELEVATOR", String.format("%d %d", point.x, point.y));
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		
		Bitmap bmp = null;
		
		if (type == ELEVATOR_UP) {
			bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.yukari_merdiven, options);
		}
		else {
			bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.asagi_merdiven, options);
		}

		canvas.drawBitmap(bmp, null, new Rect(point.x - 20, point.y - 20, point.x + 20, point.y + 20), null);		
	}
	
	/**
	 * Each line is drawn twice: first a wide black dashed stroke, then a narrower solid magenta
	 * stroke over it. The black therefore shows as dashed edges on both sides.
	 */
	private void drawLines(Canvas canvas) {
		Paint paint1 = new Paint();
		paint1.setAntiAlias(true);
		paint1.setColor(Color.BLACK);
		paint1.setStyle(Paint.Style.STROKE);
		// Dash pattern is 10 px on, 5 off, 5 on, 5 off, repeating from phase 0.
		paint1.setPathEffect(new DashPathEffect(new float[] {10,5,5,5}, 0));
		
		Paint paint2 = new Paint();
		paint2.setAntiAlias(true);
		paint2.setColor(Color.MAGENTA);
		paint2.setStyle(Paint.Style.STROKE);
		
		// Stroke widths grow with image width; for example, imageWidth 800 gives 12 and 8.
		if (imageWidth <= 600) {
			paint1.setStrokeWidth(8.0f);
			paint2.setStrokeWidth(5.0f);
		} 
		else if (imageWidth > 600 && imageWidth <= 900) {
			paint1.setStrokeWidth(12.0f);
			paint2.setStrokeWidth(8.0f);
		}
		else if (imageWidth > 900) {
			paint1.setStrokeWidth(20.0f);
			paint2.setStrokeWidth(15.0f);
		}
		else {
			paint1.setStrokeWidth(5.0f);
			paint2.setStrokeWidth(4.0f);
		}
		
		for (DirectionLine line : currentFloorSP.linesArray) {
			Log.d("LINE", String.format("%d %d -> %d %d", line.x1, line.y1, line.x2, line.y2));
			
			canvas.drawLine(line.x1, line.y1, line.x2, line.y2, paint1);
			canvas.drawLine(line.x1, line.y1, line.x2, line.y2, paint2);
		}		
	}
	
	// Returns {visibility, drawable id or -1} for the up button
	public int[] whatToDoWithUpButton(int floor) {
		// The values 0 and 4 equal View.VISIBLE and View.INVISIBLE. The button starts hidden with
		// no drawable.
		int[] to_return = new int[] {4, -1};
		
		int currentFloor = getFloorIndex(floor);
		
		// There is no valid floor above this one, so the button is hidden.
		if (currentFloor >= maxValidFloor) {
			to_return[0] = 4;
		}
		else {
			to_return[0] = 0;
			
			// Going up selects yukariok_kirmizi and going down selects yukariok_gri.
			// DIRECTION_SAME hides the button again.
			if (direction == DIRECTION_DOWN) {
				to_return[1] = R.drawable.yukariok_gri;
			}
			else if (direction == DIRECTION_UP) {
				to_return[1] = R.drawable.yukariok_kirmizi;
			}
			else {
				to_return[0] = 4;
			}
		}
		
		return to_return;
	}
	
	// Returns {visibility, drawable id or -1} for the down button
	public int[] whatToDoWithDownButton(int floor) {
		int[] to_return = new int[] {4, -1};
		
		int currentFloor = getFloorIndex(floor);
		
		// Mirrors the up button: it is hidden at or below the first valid floor, shows
		// asagiok_kirmizi when travel is down and asagiok_gri when it is up.
		if (currentFloor <= minValidFloor) {
			to_return[0] = 4;
		}
		else {
			to_return[0] = 0;

			if (direction == DIRECTION_DOWN) {
				to_return[1] = R.drawable.asagiok_kirmizi;
			}
			else if (direction == DIRECTION_UP) {
				to_return[1] = R.drawable.asagiok_gri;
			}
			else {
				to_return[0] = 4;
			}
		}
		
		return to_return;
	}

	private FloorSP getFloorSP(int index) {
		return floorSPList.get(index);
	}
	
	/**
	 * Floor numbers start at 1 and list indexes at 0, so floor 3 maps to index 2.
	 */
	private int getFloorIndex(int floor) {
		return floor - 1;
	}
}
