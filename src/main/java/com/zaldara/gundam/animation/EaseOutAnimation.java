/*
 * Animates a number from a start value to an end value along a quadratic ease-out curve on a
 * background thread. Values are published every 50 ms and delivered to the listener's
 * onProgressUpdate, then the exact target and onAnimationDone follow. The caller executes it with
 * two Floats, start then end; the listener supplies the duration in milliseconds.
 */
package com.zaldara.gundam.animation;

import android.os.AsyncTask;

public class EaseOutAnimation extends AsyncTask<Float,Float,Float> {
    public interface AnimationListener {
    	int getAnimationDuration();
    	void onProgressUpdate(float number);
    	void onAnimationDone();
    }

    AnimationListener animationListener;
    public EaseOutAnimation(AnimationListener animationListener){
    	this.animationListener = animationListener;
    }

    /**
     * 缓出算法
     * @param t current time
     * @param b start value
     * @param c value change
     * @param d animation duration
     * @return new value
     */
    private float easeOut(float t,float b , float c, float d)
    {
    	// t is first scaled to the 0..1 range, so the result is b - c*t*(t-2). For example, b=0,
    	// c=100, d=1000 and t=500 gives 0.5*(-1.5) = -0.75 and returns 75.
    	float basefloat = (t/=d)*(t-2);
        return -c *(basefloat) + b;
    }

    @Override
    protected Float doInBackground(Float... playload)
    {
    	float fromNumber = playload[0];
    	float toNumber = playload[1];
        float time=0, timeInterval=50, change = toNumber - fromNumber;

        // The duration is read from the listener on every pass. Any exception, such as an
        // interrupted sleep, ends the loop early.
        while(time < animationListener.getAnimationDuration()){
            try{
            	float easeOutNumber = easeOut(time, fromNumber, change, animationListener.getAnimationDuration());
                publishProgress(easeOutNumber);
                Thread.sleep((long)timeInterval);
                time += timeInterval;
            }catch(Exception exp){
                break;
            }
        }
        // The loop stops before t reaches d, so the exact target is published last.
        publishProgress(toNumber);
        return null;

    }

    @Override
    protected void onProgressUpdate(Float... move) {
    	animationListener.onProgressUpdate(move[0]);
    }

    @Override
    protected void onPostExecute(Float result) {
    	if(animationListener!=null){
    		animationListener.onAnimationDone();
    	}
    }

}
