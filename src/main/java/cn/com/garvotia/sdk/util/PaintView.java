/*
 * A finger drawing view, such as a signature pad. While a finger moves, the points are joined into
 * a Path that onDraw paints live over an offscreen bitmap. When the finger lifts, the path is
 * drawn into the bitmap and cleared. The bitmap lives in CacheUtil.bitmap, so every PaintView
 * draws into the same shared image; getCachebBitmap returns it and isPainted reports whether a
 * stroke was ever finished.
 */
package cn.com.garvotia.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("ViewConstructor")
public class PaintView extends View {
	/**
	 * The same object as CacheUtil.bitmap. It stays null if allocation failed.
	 */
	private Bitmap bitmap;
	/**
	 * Stays null when the bitmap could not be created, which makes touch handling and clear do
	 * nothing.
	 */
	private Canvas canvas;
	private Path path;
	private Paint paint;
	/**
	 * Together with lastY, the previous touch point, used as the control point of the next curve
	 * segment.
	 */
	private float lastX;
	private float lastY;
	/**
	 * Set after the first completed stroke and not reset anywhere in this class.
	 */
	public boolean isPainted=false;

	public Bitmap getCachebBitmap() {
		return bitmap;
	}

	/**
	 * w and h are used only when no cached bitmap exists; a reused bitmap keeps its original size.
	 */
	public PaintView(Context context, int w, int h) {
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);

		path = new Path();
		try {
			if (CacheUtil.bitmap == null)
				CacheUtil.bitmap=Bitmap
						.createBitmap(w, h, Bitmap.Config.RGB_565);
			bitmap=CacheUtil.bitmap;
			canvas = new Canvas(bitmap);
			// Paints the shared bitmap white, which wipes any drawing left from an earlier
			// instance.
			canvas.drawColor(Color.WHITE);
		} catch (OutOfMemoryError e) {
			// If allocation fails the view still constructs, but nothing can be drawn.
			e.printStackTrace();
		}
	}

	/**
	 * 清空画板
	 */
	public void clear() {
		// Whitens the bitmap and puts the paint color back to black so later strokes stay black.
		if (null != canvas) {
			paint.setColor(Color.WHITE);
			canvas.drawPaint(paint);
			paint.setColor(Color.BLACK);
			canvas.drawColor(Color.WHITE);
			this.invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Committed strokes come from the bitmap; the stroke still in progress comes from path.
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.drawPath(path, paint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int newWidth = w;
		int newHeigth = h;
		// A missing bitmap counts as 0 by 0.
		int bitmapWidth = null != bitmap ? bitmap.getWidth() : 0;
		int bitmapHeight = null != bitmap ? bitmap.getHeight() : 0;
		if (bitmapWidth >= newWidth && bitmapHeight >= newHeigth) {
			return;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(null==canvas)return false;
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			path.moveTo(lastX, lastY);
			break;
		case MotionEvent.ACTION_MOVE:
			// The previous point is the control point and the current point is the end point,
			// which smooths the line between touch samples.
			path.quadTo(lastX, lastY, x, y);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			isPainted=true;
			// Commits the finished stroke into the bitmap. The reset keeps it from being drawn
			// again on top in onDraw.
			canvas.drawPath(path, paint);
			path.reset();
			break;
		default:
			break;
		}

		invalidate();

		// Returning true keeps delivering the MOVE and UP events of the same gesture to this view.
		return true;
	}
}
