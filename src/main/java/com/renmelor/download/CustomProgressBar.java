/*
 * Draws a 34-pixel-tall horizontal bar: a translucent grey frame inset 10 pixels from each side,
 * with a yellow fill covering the stored fraction of the inner width. setProgress clamps that
 * fraction to 0..1 and does not itself redraw the view.
 */
package com.renmelor.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class CustomProgressBar extends View {

	private Paint paint = new Paint();	

	private float progress = 0;

	public CustomProgressBar(Context context) {
		super(context);
	}

	@Override
	public void onDraw(Canvas canvas) {
		paint.setColor(Color.WHITE);
      	paint.setStrokeWidth(0);
      	paint.setAntiAlias(true);
      	paint.setStyle(Paint.Style.FILL);

      	// draw main progress bar frame
      	paint.setARGB(180, 120, 120, 120);
  		int right = getWidth() - 10;
      	canvas.drawRect(new RectF(10, 1, right, 33), paint);

      	// main progress bar
      	paint.setStyle(Paint.Style.FILL);
      	paint.setColor(Color.YELLOW);
		// The inner width runs from x=11 to right-1. For example, a 200-pixel view gives right=190
		// and width=178, so progress 0.5 fills up to x=11+89=100.
		int width = right - 1 - 11;
		width = (int)Math.floor(width * this.progress);
  		right = 11 + width;
      	canvas.drawRect(new RectF(11, 2, right, 32), paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		// The height is fixed at 34 so the frame drawn from y=1 to y=33 fits.
		setMeasuredDimension(measuredWidth, 34);
	}

    public void setProgress(float progress) {
    	if (progress < 0) {
    		progress = 0;
    	}
    	progress = progress > 1 ? 1 : progress;
		this.progress = progress;
    }
}
