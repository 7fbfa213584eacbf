/*
 * Shows one of two background drawables chosen by an integer state, starting in STATE_A.
 */
package nl.zenberel.festivalapp.button;

import android.content.Context;
import android.widget.Button;

public class StateButton extends Button{
	
	private int _resourceStateA;
	private int _resourceStateB;
	
	public static final int STATE_A = 0;
	public static final int STATE_B = 1;
	
	public StateButton(Context context, int resourceStateA, int resourceStateB){
		super(context);
		_resourceStateA = resourceStateA;
		_resourceStateB = resourceStateB;
	
		setState(STATE_A);
	}
	
	/**
	 * Values other than STATE_A and STATE_B leave the background unchanged.
	 */
	public void setState(int pState){
		if(pState == STATE_A){
			this.setBackgroundResource(_resourceStateA);
		}else if(pState == STATE_B){
			this.setBackgroundResource(_resourceStateB);
		}
	}
}
