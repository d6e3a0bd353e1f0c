/*
 * Draws a Movie frame by frame, picking the frame from the time elapsed since the first draw and
 * calling invalidate after each draw so the next one follows.
 */
package com.calleren.yunar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

public class GifMovieView extends View
  {        
    private static final String TAG = "GifMovieView";        
    private Movie mMovie;
    private long mMoviestart;
    
    public GifMovieView(Context context, Movie movie){ 
    	super(context);            
    	mMovie = movie;
    	if (mMovie == null) System.out.println("null move");
    }
        
    @Override 
    protected void onDraw(Canvas canvas) 
    {
    	if( mMovie != null){
    		canvas.drawColor(0);
    		super.onDraw(canvas);
    		long now = SystemClock.uptimeMillis();
    		if(mMoviestart==0) // first time
    		{ 
    			mMoviestart = now;                       
    		} 
    		if(mMovie.duration() > 0) {
    			// Loops the animation: with a duration of 1000 ms and 2350 ms elapsed, the frame
    			// at 350 ms is drawn.
    			int relTime = (int)((now - mMoviestart) % mMovie.duration());             
    			mMovie.setTime(relTime); 
    		} else {
    			mMovie.setTime(1);
    		}
    		mMovie.draw(canvas, 10, 0);
    		invalidate();            
    	}
    } 
 }
