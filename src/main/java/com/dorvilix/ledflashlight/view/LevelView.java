/*
 * Shows the SOS, light and strobe icons as a horizontal carousel with the selected one centred and
 * its neighbours on the view edges, moving one position per qualifying drag. upDateView takes drag
 * reports with the same arguments as GearView's onScrollListener, picks the next level and slides
 * every icon half the view width in a 300 ms animation that drives mDeltaX. When it ends, the
 * resting positions are rewritten for the new level, mDeltaX returns to zero and LevelListener is
 * told. onLayout must run first, as it loads the bitmaps and sets width.
 */
package com.dorvilix.ledflashlight.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dorvilix.ledflashlight.R;

public class LevelView extends View {
	/**
	 * Values held in level and passed to LevelListener.LevelAction.
	 */
	interface LEVEL {
		int SOS = 0;
		int LIGHT = 1;
		int STROBE = 8;
	}
	private Bitmap mSosBitmap = null;
	private Bitmap mStrobeBitmap = null;
	private Bitmap mLight = null;
	/**
	 * Animated horizontal shift added to every icon during a slide; zero at rest.
	 */
	private float mDeltaX = 0;
	private Paint mPaint = null;
	private float mPadingTop = 0;
	private ValueAnimator mAnimator = null;
	/**
	 * Resting left x of each main icon; an icon on an edge has its centre on that edge.
	 */
	float width = 0, left_sos, left_light, left_strobe;
	
	private LevelListener mLevelListener = null;
	
	private GearView mGearView = null;
	/**当前的显示状态**/
	private int level = 1;
	/**
	 * True from animation start to end; while set, drag reports are ignored.
	 */
	private boolean isAnimtion = false;
	
	public static interface LevelListener{
		public void LevelAction(int status);
	}
	/**
	 * The listener is called once per completed step with the new LEVEL value.
	 */
	public void  setmLevelListener(LevelListener mLevelListener,GearView mGearView){
			this.mLevelListener = mLevelListener;
			this.mGearView = mGearView;
	}
	public LevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
	}
	public LevelView(Context context) {
		super(context);
		mPaint = new Paint();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		initBitmap();
	}
	
	private void initBitmap() {
		mPadingTop = 10 * getResources().getDisplayMetrics().density;
		//load bitmap
		mSosBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sos_img);
		mLight = BitmapFactory.decodeResource(getResources(), R.drawable.light);
		mStrobeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.strobe);
		
		// All three icons use the SOS scale, keeping their relative sizes, to fit the height minus
		// 10 dp above and below; e.g. height 120, padding 20 and an SOS 50 high give scale 1.6.
		float scale = (getHeight() - mPadingTop * 2) / mSosBitmap.getHeight();
		
		mSosBitmap = Bitmap.createScaledBitmap(mSosBitmap, (int) (mSosBitmap.getWidth() * scale), (int) (mSosBitmap.getHeight() * scale), true);
		
		mLight = Bitmap.createScaledBitmap(mLight, (int) (mLight.getWidth() * scale), (int) (mLight.getHeight() * scale), true);
		
		mStrobeBitmap = Bitmap.createScaledBitmap(mStrobeBitmap, (int) (mStrobeBitmap.getWidth() * scale), (int) (mStrobeBitmap.getHeight() * scale), true);
		
		width = getWidth();
		
		// Light starts centred, with SOS half past the right edge and strobe half past the left
		// edge; a later layout pass keeps the selected icon centred.
		left_light  = (width - mLight.getWidth()) / 2;
		left_sos = width - mSosBitmap.getWidth() /2;
		left_strobe = - mStrobeBitmap.getWidth() /2;
		if (level == LEVEL.SOS) {
			left_light = 0 - mLight.getWidth() /2;
			left_sos = (width - mSosBitmap.getWidth()) / 2;
			left_strobe = width - mStrobeBitmap.getWidth() /2;
		} else if (level == LEVEL.STROBE) {
			left_light = width - mLight.getWidth() /2;
			left_sos = 0 - mSosBitmap.getWidth() /2;
			left_strobe = (width - mStrobeBitmap.getWidth()) / 2;
		}
	}
	
	/**
	 * x at which the last step fired; starts at 0 and is not reset between gestures.
	 */
	private float oldX = 0;
	public void upDateView(int action,float deltaX,float X) {
		// A step needs both the drag from touch-down and the travel since the last step to exceed
		// 20 dp (40 px at density 2) with no animation running, so one long drag can step more
		// than once.
		if(action == MotionEvent.ACTION_MOVE){
			//不从新重开动画
			if(Math.abs(deltaX) <= 20 * getResources().getDisplayMetrics().density || Math.abs(X - oldX) <= 20 * getResources().getDisplayMetrics().density ||
					isAnimtion)
				return;
			oldX = X;
			// Dragging left (deltaX at most 0) cycles strobe, light, SOS and back, sliding content
			// left by width/2 so the right-edge icon reaches the centre; dragging right runs the
			// reverse cycle. level changes now, before the slide ends.
			switch (level) {
			case LEVEL.STROBE:
				if (deltaX <= 0) {
					level = LEVEL.LIGHT;
					mAnimator = ValueAnimator.ofFloat(0, 0 - width / 2);
				} else {
					level = LEVEL.SOS;
					mAnimator = ValueAnimator.ofFloat(0, width / 2);
				}
				break;
			case LEVEL.LIGHT:
				if (deltaX <= 0) {
					level = LEVEL.SOS;
					mAnimator = ValueAnimator.ofFloat(0, 0 - width / 2);
				} else {
					level = LEVEL.STROBE;
					mAnimator = ValueAnimator.ofFloat(0, width / 2);
				}
				break;
			case LEVEL.SOS:
				if (deltaX <= 0) {
					level = LEVEL.STROBE;
					mAnimator = ValueAnimator.ofFloat(0, 0 - width / 2);
				} else {
					level = LEVEL.LIGHT;
					mAnimator = ValueAnimator.ofFloat(0, width / 2);
				}
				break;
			}
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mDeltaX = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			
			mAnimator.addListener(new Animator.AnimatorListener() {
				
				public void onAnimationStart(Animator arg0) {
					isAnimtion = true;
				}
				
				public void onAnimationRepeat(Animator arg0) {
					
				}
				
				// Rewrites resting positions for the new level so clearing mDeltaX leaves the
				// picture in place; e.g. after light to SOS, SOS moved from width minus half its
				// width by -width/2, which is its new centred left.
				public void onAnimationEnd(Animator arg0) {
					isAnimtion = false;
					mDeltaX = 0;
					if (level == LEVEL.LIGHT) {
						left_light = (width - mLight.getWidth()) / 2;
						left_sos = width - mSosBitmap.getWidth() /2;
						left_strobe = - mStrobeBitmap.getWidth() /2;
						if(mLevelListener != null){
							mLevelListener.LevelAction(LEVEL.LIGHT);
							level = LEVEL.LIGHT;
						}
					} else if(level == LEVEL.SOS){
						left_light = 0 - mLight.getWidth() /2;
						left_sos = (width - mSosBitmap.getWidth()) / 2;
						left_strobe = width - mStrobeBitmap.getWidth() /2;
						if(mLevelListener != null){
							mLevelListener.LevelAction(LEVEL.SOS);
							level = LEVEL.SOS;
						}
					} else {
						left_light = width - mLight.getWidth() /2;
						left_sos = 0 - mSosBitmap.getWidth() /2;
						left_strobe = (width - mStrobeBitmap.getWidth()) / 2;
						if(mLevelListener != null){
							mLevelListener.LevelAction(LEVEL.STROBE);
							level = LEVEL.STROBE;
						}
					}
					invalidate();
				}
				
				public void onAnimationCancel(Animator arg0) {
					
				}
			});
			
			mAnimator.setDuration(300);
			mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			mAnimator.start();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//draw light, sos and strobe
		canvas.drawBitmap(mLight, left_light+ mDeltaX, mPadingTop, mPaint);
		canvas.drawBitmap(mSosBitmap, left_sos+ mDeltaX, mPadingTop, mPaint);
		canvas.drawBitmap(mStrobeBitmap, left_strobe+ mDeltaX, mPadingTop, mPaint);
		
		// d1, d2 and d3 are left-to-left gaps that put the centres of SOS and strobe, SOS and
		// light, and light and strobe half a view width apart.
		float d1 = width / 2 - mStrobeBitmap.getWidth() / 2 + mSosBitmap.getWidth() / 2;
		float d2 = width / 2 - mSosBitmap.getWidth() / 2 + mLight.getWidth() / 2;
		float d3 = width / 2 - mLight.getWidth() / 2 + mStrobeBitmap.getWidth() / 2;
		
		// These copies chain the gaps outward from the strobe and SOS icons, continuing the icon
		// cycle past both edges so the edges stay filled while everything slides.
		canvas.drawBitmap(mSosBitmap, left_strobe + mDeltaX - d1, mPadingTop, mPaint);
		canvas.drawBitmap(mLight, left_strobe + mDeltaX - d1 - d2, mPadingTop, mPaint);
		
		canvas.drawBitmap(mStrobeBitmap, left_sos + mDeltaX + d1, mPadingTop, mPaint);
		canvas.drawBitmap(mLight, left_sos + mDeltaX + d1 + d3, mPadingTop, mPaint);
		
		canvas.drawBitmap(mStrobeBitmap, left_strobe + mDeltaX - d1 - d2 - d3, mPadingTop, mPaint);
		canvas.drawBitmap(mSosBitmap, left_strobe + mDeltaX - d1 - d2 - d3 - d1, mPadingTop, mPaint);
		
		canvas.drawBitmap(mSosBitmap, left_sos + mDeltaX + d1 + d3 + d2, mPadingTop, mPaint);
		canvas.drawBitmap(mStrobeBitmap, left_sos + mDeltaX + d1 + d3 + d2 + d3, mPadingTop, mPaint);
	}
}
