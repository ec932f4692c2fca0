/*
 * RelativeLayout subclass that records its size on each size change and overrides measuring and
 * drawing. onMeasure first sets half the offered width, then calls the superclass measure, which
 * sets the dimensions again. dispatchDraw rotates the canvas by 0 degrees around the bottom-right
 * corner before drawing the children. Nothing in this class reads width, height or mContext beyond
 * storing them.
 */
package com.solvotor.pitchgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SlidingCameraMenu extends RelativeLayout {

    int width = 0;
    int height = 0;

    Context mContext;

    public void setBearing(float degrees) {
    }

    public SlidingCameraMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
    	canvas.rotate(0, getWidth() / 1, getHeight() / 1);
		super.dispatchDraw(canvas);
	}
    
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
        // These hold the latest laid-out size in pixels.
        this.width  = w;
        this.height = h;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{	
	    int width = MeasureSpec.getSize(widthMeasureSpec);
	    int height = MeasureSpec.getSize(heightMeasureSpec);
	    
	    MeasureSpec.getMode(widthMeasureSpec);
		MeasureSpec.getMode(heightMeasureSpec);
				
		// For example, a 1080 px width spec gives 540 here, but super.onMeasure below measures
		// again and sets its own dimensions, which are the ones that stay.
		setMeasuredDimension(width / 2, height);
	    mContext.getResources().getDisplayMetrics();
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
