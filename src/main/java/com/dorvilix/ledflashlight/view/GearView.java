/*
 * Draws a gear image as an endless horizontal strip that the user drags, and snaps it to one of
 * totalLevel steps on release. Each move uses the drag distance from touch-down to play a click
 * near step boundaries, redraw the shifted strip, report the nearest level to LevelChanageListener
 * and pass the raw distance to onScrollListener. On up or cancel, fitLevel folds the distance into
 * level and clears it. onLayout must run before touches or drawing, since it scales the bitmap and
 * sets bw and levelWidth.
 */
package com.dorvilix.ledflashlight.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvilix.ledflashlight.R;

public class GearView extends View {
	private static final String TAG = "GearView";
	private static final int ITEM_HOVER_DELAY = 450;
	
	// 滑动OR点击
	private boolean isMove = false;
	// 齿轮图片宽度
	private int bw;
	// 每档的长度;
	private float levelWidth;
	// 按下时的触摸位置
	private float lastX, lastY;
	// 当前档位
	private float level;
	// 是否开启音效
	private boolean isSound = true;
	// 音效播放时间间隔
	private long lastPlayTime = 0;
	// 档位数
	private final int totalLevel = 2;
	
	private Bitmap gearBitmap;
	protected Context mContext;
	private int soundId, maxVolume, currentVolume;
	private SoundPool mSoundPool;
	
	// 位移监听
	private LevelChanageListener levelChanageListener;

	/**提供的接口用来扩展滑轮滑动的监听***/
	private onScrollListener mScrollListener = null;
	
	public static interface LevelChanageListener{
		public void levelChanage(int level);
	}
	/**
	 * 滑轮的滑动监听
	 *
	 */
	public static interface onScrollListener{
		/**
		 * 滑动监听事件
		 * @param action 滑动情况
		 * @param deltaX 移动量
		 * @param x  当前位置
		 */
		public abstract void onScroll(int action, float deltaX, float x);
	}

	public GearView(Context context) {
		super(context);
		sharedConstructor(context);
	}
	
	public GearView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sharedConstructor(context);
	}

	public GearView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		sharedConstructor(context);
	}
	
	/**
	 * Horizontal drag distance in pixels since ACTION_DOWN, positive to the right; zero between
	 * gestures.
	 */
	private float offset = 0;
	private void sharedConstructor(Context context) {
		level = 1;
		
		mContext = context;
		
		gearBitmap = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.gear)).getBitmap();
		try {
			// A single stream, so a new click replaces one still playing rather than stacking.
			mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		soundId = mSoundPool.load(context, R.raw.gear, 1);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int h = getHeight();
		int w = getWidth();
		if(h>0&&w>0){
			// Stretches the gear to exactly the view's size, so bw matches the view width.
			gearBitmap = Bitmap.createScaledBitmap(gearBitmap, w, h, true);
		}
		bw = gearBitmap.getWidth();
        // With totalLevel 2, a 400 px wide bitmap gives 200 px per step.
        levelWidth = (float) bw / totalLevel;

	}

	public void setIsSound(boolean bool) {
		isSound = bool;
	}
	
	public void playSound() {
		if(isSound) {
			mSoundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}
	
	@Override
	public void invalidate() {
		super.invalidate();
	}
	
	public void setmScrollListener(onScrollListener mScrollListener) {
		this.mScrollListener = mScrollListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			isMove = true;
	        
			// 滑动更新offset
			float difX = event.getX() - lastX;
			
			if(mScrollListener != null ){
				mScrollListener.onScroll(MotionEvent.ACTION_MOVE,difX,event.getX());
			}
			// difX is measured from the touch-down x, not the previous move, so offset is the
			// total drag so far.
			offset = difX;
			// minus is how far the drag sits into a step; with levelWidth 200 a click plays at 20
			// or less or 180 or more, and the 20 ms gap stops repeats on back-to-back moves.
			float minus = Math.abs(offset % levelWidth);
			if((minus <= levelWidth/10 || minus >= levelWidth*9/10) && System.currentTimeMillis() - lastPlayTime > 20) {
				lastPlayTime = System.currentTimeMillis();
				playSound();
			}
			
			invalidate();
			setLevelAction(offset);
			break;
		}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			isMove = false;
			// Commits the drag into level and resets offset so the next gesture starts from the
			// snapped step.
			fitLevel(offset);
			break;
		}

		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		return true;
	}
	
	/**
	 * Wraps the dragged position once into 0..bw and rounds it to a step; e.g. bw 400, level 1,
	 * offset 150 gives change 50, l 0.25, reported as 0. A change near bw rounds to totalLevel.
	 */
	private void setLevelAction(float offset) {
		float change = level * levelWidth-offset;

		if (change > bw) {
			change = change - bw;
		}
		if (change < 0) {
			change = change + bw;
		}
		float l = change / levelWidth;
		if (levelChanageListener != null) {
			levelChanageListener.levelChanage(Math.round(l));
		}
	}
	
	//根据滑动的距离来调整位置
	public void fitLevel(float offset){
		// Same wrap as setLevelAction, read from the field offset, then stored as the new level,
		// so level can become 0, 1 or 2.
		float change = level * levelWidth-this.offset;
		if (change > bw) {
			change = change - bw;
		}
		if (change < 0) {
			change = change + bw;
		}
		
		level = Math.round(change / levelWidth);
		if (levelChanageListener != null) {
			levelChanageListener.levelChanage(Math.round(level));
		}
		this.offset = 0;
	}
	
	public void setLevelChanageListener(LevelChanageListener chanageListener){
		levelChanageListener = chanageListener;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = canvas.getWidth();
		bw = gearBitmap.getWidth();
		int h = gearBitmap.getHeight();
		// left is the bitmap column shown at the view's centre; e.g. levelWidth 200, level 1,
		// offset 50 gives 150.
		int left = (int) (level * levelWidth - offset);
		if (left > bw) {
			left = left - bw;
		}
		if (left < 0) {
			left = left + bw;
		}
		// The right half of the view shows columns left..left+w/2; anything past bw is taken from
		// the bitmap's start as flip_right.
		int right = left + w / 2;
		int flip_right = 0;
		if (right > bw) {
			flip_right = right - bw;
			right = bw;
		}

		int flip_right1 = 0;
		int flip_left1 = left;
		
		// The left half shows columns left-w/2..left; when that starts below 0 both ends shift up
		// by bw, and the part past bw becomes columns 0..left drawn just left of centre. With w
		// and bw 400 and left 150, columns 0..150 go to 50..200 and 350..400 to 0..50.
		int flip_right2 = left-w/2;
		
		if (flip_right2 < 0) {
			flip_left1 = flip_left1 + bw;
			flip_right2 = flip_right2 + bw;
			if (flip_left1 > bw) {
				flip_right1 = left;
				flip_left1 = bw;
			}
		}
		
		//first
		if (right > left) {
			canvas.drawBitmap(gearBitmap, new Rect(left, 0, right, h),
					new RectF((float) w / 2, 0, (float) w / 2 + right - left,
							h), null);
		}
		
		if (flip_right > 0) {
			canvas.drawBitmap(gearBitmap, new Rect(0, 0, flip_right, h),
					new RectF((float) w / 2 + right - left, 0, (float) w / 2 + right
							- left + flip_right, h), null);
		}

		if (flip_right1 > 0) {
			canvas.drawBitmap(gearBitmap, new Rect(0, 0, flip_right1, h),
					new RectF((float) w / 2 - flip_right1, 0,
							(float) w / 2, h), null);
		}
		if (flip_left1 > flip_right2) {
			canvas.drawBitmap(gearBitmap, new Rect(flip_right2, 0, flip_left1, h),
					new RectF(
							(float) w / 2 - flip_right1 - (flip_left1 - flip_right2),
							0, (float) w / 2 - flip_right1, h), null);
		}
	}
	
}
