/*
 * A square custom View that places one icon per application on a ring, lets the user spin the ring
 * by dragging, and opens an application on a short tap. setApplications stores the list and
 * fragment, sets STONE_COUNT and rebuilds everything through doAll. On each touch event that is
 * not a tap, the view rotates the stones by the change in finger angle, picks the stone nearest
 * the top, recomputes positions and invalidates. onDraw layers the orange wheel bitmap, the icons
 * and the foreground wheel bitmap, and reports a changed selection to the fragment.
 */
package com.pelsanex.appwheel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelsanex.qelmc.R;

import java.util.ArrayList;
import java.util.List;

public final class MLAppsWheelView extends View
{

	private MLAppsWheelFragment mAppsWheelFragment;

	private List<ApplicationLec> applications;

	private Paint mPaint = new Paint();

	/**
	 * Number of stones; stays 0 until setApplications, so the constructor builds an empty array.
	 * The same index addresses mStones and applications, so both must have this size.
	 */
	private int STONE_COUNT = 0;

	private BigStone mStones[];

	/**
	 * Angular width of one slot as a float, 360/STONE_COUNT; computeCoordinates uses half of it to
	 * place each guide-line end point.
	 */
	private float degreesPerNick = 360;

	private int mPointX = 0;

	private int mPointY = 0;

	private int mRadius = 0;

	/**
	 * Radius for the guide-line ends, 85% of half the view versus 80% for mRadius; mRadius stays 0
	 * until onMeasure runs.
	 */
	private int mRadius2 = 0;

	/**
	 * 52 dp in pixels; icons are scaled to this square, and processClickEvent uses it as the tap
	 * hit radius.
	 */
	private int iconsize = (int) (52 * getResources().getDisplayMetrics().density);

	/**
	 * One icon slot. angle is in degrees with 0 pointing right and 90 pointing down, because
	 * screen y grows downward. x,y is the icon centre and xLeft,yLeft is the guide-line end.
	 */
	private class BigStone
	{

		int angle;

		Bitmap bitmap;

		float x;

		float y;

		float xLeft;

		float yLeft;

		boolean isVisible = true;

		@Override
		public String toString()
		{
			return "Angle : " + angle + "\nx : " + x + "\ny : " + y + "\nxLeft : " + xLeft
					+ "\nyLeft : " + yLeft + "\n______________________________________";
		}

	}

	private Bitmap background;

	private RectF rimRect;

	private Paint rimPaint;

	private Paint rimCirclePaint;

	private RectF faceRect;

	private RectF scaleRect;

	private Matrix logoMatrix;

	private Paint logoPaint;

	private float logoScale;

	/**
	 * Index of the stone nearest the top selector, written by resetStonesAngle; lastIndexSelected
	 * keeps the last one sent to the fragment so drawTitle runs once per change.
	 */
	private int indexSelected = -1;

	private int lastIndexSelected = -1;

	// wheel container drawing objects
	private Paint wheelBackPaint;
	/**
	 * Image Bitmap drawn over the icons
	 */
	private Bitmap wheelBackBitmap;
	/**
	 * Orange image Bitmap drawn under the icons
	 */
	private Bitmap wheelBackOrangeBitmap;
	/**
	 * For scaling the orange wheel to its proper size
	 */
	private Matrix wheelOrangeMatrix;
	/**
	 * For scaling the wheel bitmaps to their proper size
	 */
	private Matrix wheelBackMatrix;
	/**
	 * Scale factor of the wheel bitmaps
	 */
	private float wheelBackScale;

	private Path handPath;

	private Paint handPaint;

	private Paint handScrewPaint;

	public MLAppsWheelView(Context context)
	{
		super(context);
		initSize();
		doAll();
	}

	public MLAppsWheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initSize();
		doAll();
	}

	public MLAppsWheelView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initSize();
		doAll();
	}

	/**
	 * setupStones must run first because resetStonesAngle and computeCoordinates index mStones.
	 * init then reloads the wheel bitmaps on every call, including from setApplications.
	 */
	private void doAll()
	{
		// initialiaze
		setupStones();
		resetStonesAngle(0, 0); // compute the move for first time
		computeCoordinates();
		init();
	}

	/**
	 * Placeholder centre and radius until onMeasure or onSizeChanged supply real ones; the empty
	 * list keeps applications non-null before setApplications.
	 */
	private void initSize()
	{
		applications = new ArrayList<ApplicationLec>();
		mPointX = 10;
		mPointY = 10;
		mRadius2 = 120;
	}

	// variables for last touch point and move type
	private boolean first = true;

	/**
	 * +1 when the finger angle grew since the last event, -1 when it shrank.
	 */
	private int direction = 1;

	private int lastAngle = 0;

	/**
	 * Integer slot spacing, so it truncates: 7 apps give 51 degrees, leaving a 54-degree gap
	 * between the last and first stone.
	 */
	private int mDegreeDelta;

	/**
	 * Finger angle at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
	 */
	private int startAngleOnTouch = 0;

	private void init()
	{
		initDrawingTools();
	}

	private void initDrawingTools()
	{
		// Shapes here are in unit coordinates (0..1) because onDraw scales the canvas by the view
		// width.
		rimRect = new RectF(0.5f, 0.5f, 0.9f, 0.9f);

		rimPaint = new Paint();
		rimPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		rimPaint.setShader(new LinearGradient(0.4f, 0, 0.6f, 1, Color.rgb(240, 245, 240),
				Color.rgb(48, 49, 48), Shader.TileMode.CLAMP));

		rimCirclePaint = new Paint();
		rimCirclePaint.setAntiAlias(true);
		rimCirclePaint.setStyle(Paint.Style.STROKE);
		rimCirclePaint.setColor(Color.argb(79, 51, 54, 51));
		rimCirclePaint.setStrokeWidth(0.005f);

		float rimSize = 0.02f;
		faceRect = new RectF();
		faceRect.set(rimRect.left + rimSize, rimRect.top + rimSize, rimRect.right - rimSize,
				rimRect.bottom - rimSize);

		scaleRect = new RectF();
		scaleRect.set(faceRect.left + 0.1f, faceRect.top + 0.1f, faceRect.right - 0.1f,
				faceRect.bottom - 0.1f);

		logoPaint = new Paint();
		logoPaint.setFilterBitmap(true);
		logoMatrix = new Matrix();
		logoMatrix.setScale(logoScale, logoScale);

		// Backgrounded wheel on the selected app
		wheelBackPaint = new Paint();
		wheelBackPaint.setFilterBitmap(true);
		wheelBackBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.wheelforeground2);
		wheelBackOrangeBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.wheelforegroundorange2);
		wheelOrangeMatrix = new Matrix();
		// Both scales divide by the foreground bitmap's width, giving 85% of the view for the
		// orange wheel and 90% for the foreground. wheelBackScale keeps the 0.9 value, which
		// onDraw reuses for centring. Example: a 500 px bitmap gives 0.0018, which times a 600 px
		// canvas scale draws 540 px wide.
		wheelBackScale = 1.0f / wheelBackBitmap.getWidth() * 0.85f;
		wheelOrangeMatrix.setScale(wheelBackScale, wheelBackScale);
		wheelBackMatrix = new Matrix();
		wheelBackScale = 1.0f / wheelBackBitmap.getWidth() * 0.9f;
		wheelBackMatrix.setScale(wheelBackScale, wheelBackScale);

		// Hand
		final float handWidth = 0.01f;
		final float center = 0.5f;

		handPaint = new Paint();
		handPaint.setAntiAlias(true);
		handPaint.setColor(0xFF392F2C);
		handPaint.setShadowLayer(.01f, -.005f, -.005f, 0x7f000000);
		handPaint.setStyle(Paint.Style.FILL);

		// A thin needle from 0.2 below the centre to 0.32 above it, closed and joined by a small
		// circle at the centre.
		handPath = new Path();
		handPath.moveTo(center, center + 0.2f);
		handPath.lineTo(center - handWidth, center + 0.2f - 0.007f);
		handPath.lineTo(center - 0.002f, center - 0.32f);
		handPath.lineTo(center + 0.002f, center - 0.32f);
		handPath.lineTo(center + handWidth, center + 0.2f - 0.007f);
		handPath.lineTo(center, center + 0.2f);
		handPath.addCircle(center, center, 0.025f, Path.Direction.CW);

		handScrewPaint = new Paint();
		handScrewPaint.setAntiAlias(true);
		handScrewPaint.setColor(0xFF493F3C);
		handScrewPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Get the data we've been passed
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// See what dimension we should use for the graph
		int chosenDimension = Math.min(chooseDimension(widthMode, widthSize),
				chooseDimension(heightMode, heightSize));

		// Example: a 600 px choice gives centre 300, mRadius 240 and mRadius2 255; at density 1
		// the icons ring at 240 - 26 - 5 = 209 px.
		mPointX = chosenDimension / 2;
		mPointY = chosenDimension / 2;
		mRadius = (int) ((chosenDimension / 2) * 0.80);
		mRadius2 = (int) ((chosenDimension / 2) * 0.85);

		// We're fixing the view to be square
		setMeasuredDimension(chosenDimension, chosenDimension);
	}

	private int chooseDimension(int mode, int size)
	{
		// AT_MOST is treated like EXACTLY, so the view takes all the space offered; only
		// UNSPECIFIED falls back to 300.
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY)
		{
			return size;
		} else
		{ // (mode == MeasureSpec.UNSPECIFIED)
			return getPreferredSize();
		}
	}

	// In case there is no size specified
	private int getPreferredSize()
	{
		return 300;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas)
	{

		// The wheel bitmaps are drawn in unit space scaled by the width; the icons in between are
		// drawn in raw pixels inside their own save/restore.
		final float scale = (float) getWidth();

		canvas.save();
		canvas.scale(scale, scale);
		// Translate so that the scaled wheel bitmap is centered
		canvas.translate(0.5f - wheelOrangeMatrix.mapRadius(wheelBackOrangeBitmap.getWidth()) / 2,
				0.5f - wheelOrangeMatrix.mapRadius(wheelBackOrangeBitmap.getHeight()) / 2);
		// Draw the orange wheel under the icons
		canvas.drawBitmap(wheelBackOrangeBitmap, wheelOrangeMatrix, wheelBackPaint);
		canvas.restore();
		//======================================
		canvas.save();
		float cx;
		float cy;
		float sx;
		float sy;
		// mPaint's colour and shadow are set inside the loop, so this point and the first icon's
		// centre point use the paint's earlier state.
		canvas.drawPoint(mPointX, mPointY, mPaint);
		for (int i = 0; i < STONE_COUNT; i++)
		{

			if (mStones[i].isVisible)
			{
				cx = mStones[i].x;
				cy = mStones[i].y;
				drawInCenter(canvas, mStones[i].bitmap, cx, cy, mStones[i].angle);
				// Testing
				sx = mStones[i].xLeft;
				sy = mStones[i].yLeft;
				mPaint.setColor(Color.WHITE); // here we set the color
				mPaint.setStrokeWidth(4); // here we set the width of the brush
				mPaint.setShadowLayer(4, 4, 2, Color.BLACK);
				canvas.drawLine(mPointX, mPointY, sx, sy, mPaint);
			}

		}
		canvas.restore();

		//======================================
		canvas.save();
		// Scale to the view width
		canvas.scale(scale, scale);
		// Translate so that the scaled wheel bitmap is centered
		canvas.translate(0.5f - (wheelBackBitmap.getWidth() * wheelBackScale) / 2,
				0.5f - (wheelBackBitmap.getHeight() * wheelBackScale) / 2);
		// Draw the wheel over the icons
		canvas.drawBitmap(wheelBackBitmap, wheelBackMatrix, wheelBackPaint);
		//======================================
		if (mAppsWheelFragment != null && applications != null && !applications.isEmpty())
		{
			// Runs after every invalidate, but the fragment hears only changes of selection; the
			// same index is valid in applications because both share STONE_COUNT.
			if (indexSelected != -1 && (lastIndexSelected != indexSelected))
			{
				lastIndexSelected = indexSelected;
				mAppsWheelFragment.drawTitle(applications.get(indexSelected));
			}
		}
		//==========================
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		// mPointY also uses width because onMeasure forces a square; the radii are not updated
		// here.
		mPointX = width / 2;
		mPointY = width / 2;
		regenerateBackground();
	}

	private void regenerateBackground()
	{
		// free the old bitmap
		if (background != null)
		{
			background.recycle();
		}
		computeCoordinates();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Normalised to 0..359. The DOWN event then falls through to resetStonesAngle with the
			// same point, so move is 0 and only the selection is recomputed.
			lastAngle = (computeCurrentAngle(event.getX(), event.getY()) + 360) % 360;
			startAngleOnTouch = lastAngle;
		} else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// if move is minimal we need to select the nearest object
			float currentAngle = (computeCurrentAngle(event.getX(), event.getY()) + 360) % 360;
			// Example: start 200 and release 203 counts as a tap; a release at 90, below the
			// centre, is handled as a move even if the finger barely moved.
			if (Math.abs(currentAngle - startAngleOnTouch) < 5
					&& !(currentAngle >= 45 && currentAngle <= 135))
			{
				// touches between 45 and 135 degrees are not treated as clicks
				processClickEvent(event);
				return true; // fast exit
			}
		}

		resetStonesAngle(event.getX(), event.getY());
		computeCoordinates();
		invalidate();

		return true;
	}

	private void processClickEvent(MotionEvent event)
	{
		// The first visible stone whose centre lies within iconsize pixels of the touch wins, so
		// its application opens and later stones are not checked.
		for (int i = 0; i < STONE_COUNT; i++)
		{
			if (mStones[i].isVisible)
			{
				float cx = mStones[i].x;
				float cy = mStones[i].y;
				double distance = Math.sqrt(Math.pow((event.getX() - cx), 2)
						+ Math.pow((event.getY() - cy), 2));
				if (distance < iconsize)
				{

					processStoneClick(applications.get(i));
					return; // early exit
				}
			}
		}
	}

	private void processStoneClick(ApplicationLec theApp)
	{
		// Needs the fragment set by setApplications.
		mAppsWheelFragment.openApplication(theApp);
	}

	private void setupStones()
	{
		mStones = new BigStone[STONE_COUNT];
		int angle = 0;
		BigStone stone;
		mDegreeDelta = (STONE_COUNT == 0) ? 360 : 360 / STONE_COUNT;

		Bitmap bitmap;

		for (int i = 0; i < mStones.length; i++)
		{
			stone = new BigStone();
			stone.angle = angle;
			// Each stone starts with the placeholder image scaled to an iconsize square;
			// updateBitmapStone swaps in real icons later.
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.nopicto);
			Matrix matrix = new Matrix();
			matrix.postScale((float) iconsize / ((float) bitmap.getWidth()),
					(float) iconsize / ((float) bitmap.getHeight()));
			stone.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
					matrix, false);
			// compute next angle
			angle += mDegreeDelta;
			mStones[i] = stone;
		}
	}

	public void updateBitmapStone(int index, Bitmap bm)
	{
		// An index past the array is ignored. The bitmap is stretched to an iconsize square
		// without keeping its aspect ratio.
		if (mStones.length > index)
		{
			Matrix matrix = new Matrix();
			matrix.postScale((float) iconsize / ((float) bm.getWidth()),
					(float) iconsize / ((float) bm.getHeight()));
			mStones[index].bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
					matrix, false);
		}
	}

	private void resetStonesAngle(float x, float y)
	{
		// Rotation equals the change in finger angle. Example: lastAngle 100 and finger 110 give
		// direction +1 and move 10, so every stone turns 10 degrees.
		int angle = (computeCurrentAngle(x, y) + 360) % 360;

		if (lastAngle > angle)
		{
			direction = -1;
		} else
		{
			direction = 1;
		}

		int move = Math.abs(lastAngle - angle);
		lastAngle = angle;

		int angleRelativeDiff;
		int indexNearest = 0;
		int nearestDiff = 360; // whole circle
		for (int i = 0; i < STONE_COUNT; i++)
		{
			// Java's remainder keeps the sign, so angles stay within -359..359; cos and sin handle
			// negative values.
			mStones[i].angle = (mStones[i].angle + (direction * move)) % 360;
			// Adding 90 makes a stone at 270 (the top) read 0. Example: 265 gives 355, then
			// min(355, 5) = 5; -100 gives -10, then 10. Using <= means a tie goes to the later
			// stone.
			angleRelativeDiff = mStones[i].angle + 90; // angle of each item to the selector
			angleRelativeDiff %= 360;

			angleRelativeDiff = Math.min(Math.abs(angleRelativeDiff),
					Math.abs(360 - angleRelativeDiff)); // we always selecet the nearest
			if (angleRelativeDiff <= nearestDiff)
			{
				nearestDiff = angleRelativeDiff;
				indexNearest = i;
			}

			if (first)
			{

			} else
			{

			}

		}

		// With no stones the loop is skipped and 0 is still stored, so onDraw also checks that
		// applications is not empty.
		indexSelected = indexNearest;
		first = false;
	}

	private int computeCurrentAngle(float x, float y)
	{
		float distanceToCenter = (float) Math.sqrt((x - mPointX) * (x - mPointX)
				+ (y - mPointY) * (y - mPointY));
		// acos gives 0..180 from the x offset, negated above the centre, so the result runs
		// -180..180. A point exactly at the centre yields NaN, which the int cast turns into 0.
		int currentAngle = (int) (Math.acos((x - mPointX) / distanceToCenter) * 180 / Math.PI);
		// y coordinates is reversed
		// and if touch under Y center then negative part of circle
		if (y < mPointY)
		{
			currentAngle = -currentAngle;
		}
		return currentAngle;
	}

	private void computeCoordinates()
	{
		double x;
		double y;
		double x2;
		double y2;
		for (int i = 0; i < STONE_COUNT; i++)
		{
			// The icon centre sits iconsize/2 + 5 px inside mRadius, so whole icons stay within
			// the ring.
			x = (float) ((mRadius - iconsize / 2 - 5) * Math.cos((mStones[i].angle) * Math.PI / 180))
					+ mPointX;
			y = (float) ((mRadius - iconsize / 2 - 5) * Math.sin((mStones[i].angle) * Math.PI / 180))
					+ mPointY;

			mStones[i].x = (float) x;
			mStones[i].y = (float) y;

			// Testing only
			// Demonstrate the area (from left border to mid ) in danger
			float middle = (mStones[i].angle - degreesPerNick / 2);
			x2 = (float) (mRadius2 * Math.cos((middle) * Math.PI / 180)) + mPointX;
			y2 = (float) (mRadius2 * Math.sin((middle) * Math.PI / 180)) + mPointY;

			mStones[i].xLeft = (float) x2;
			mStones[i].yLeft = (float) y2;

		}
	}

	void drawInCenter(Canvas canvas, Bitmap bitmap, float cx, float cy, float angle)
	{ // draw point in center
		canvas.drawPoint(cx, cy, mPaint);
		// draw bitmap
		canvas.save();
		// Rotating by 90 + angle turns each icon's top away from the centre: a stone at 270 gets
		// 360 and stands upright, and one at 0 gets 90.
		canvas.rotate(90 + angle, cx, cy);
		canvas.drawBitmap(bitmap, cx - bitmap.getWidth() / 2, cy - bitmap.getHeight() / 2, null);
		canvas.restore();
	}

	public void setApplications(MLAppsWheelFragment theFragment, List<ApplicationLec> theList)
	{
		mAppsWheelFragment = theFragment;
		applications = theList;
		// Rebuilding the stones discards earlier updateBitmapStone images, so icons must be pushed
		// after this call.
		STONE_COUNT = applications.size();
		degreesPerNick = 360f / STONE_COUNT;
		doAll();
		invalidate();
	}

	public int getIndexSelected()
	{
		// Becomes 0 during construction, because doAll already runs resetStonesAngle, even when
		// there are no stones.
		return indexSelected;
	}

	public int getIconsize()
	{
		return iconsize;
	}

}
