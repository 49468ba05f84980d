/*
 * Draws an on/off switch from two backgrounds split at the slider's centre, a slider drawable and
 * optional on/off labels, all configured in init from un-prefixed XML attributes. The slider's
 * left x, mSliderPosition, is the shared state: onTouchEvent moves it during a drag, and
 * setChecked snaps it to 0 when checked or to mWidth - mSliderWidth when unchecked, animating
 * through a Scroller. draw reads either that position or the running scroll. A Handler loop
 * invalidates the view every mInterval ms so that animation frames get drawn.
 */
package jp.jalriro.ginbuck.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.Scroller;

import jp.jalriro.ginbuck.util.StringUtil;

/**
 * ON/OFFのボタン<br>
 */
public class SlideButton extends CompoundButton {
	// Dragging Mode
	private static final int NONE = 0; // NONE
	private static final int TOUCHED = 1; // Touch
	/**
	 * Set on ACTION_DOWN inside the slider; unlike TOUCHED, a following move starts a drag.
	 */
	private static final int TOUCHED_SLIDER = 2; // Touch on slider
	private static final int DRAGGING = 3; // Dragging Slider

	private static final String EMPTY_STRING = "";

	Context mContext;
	Drawable mOnBackgroundDrawable;
	Drawable mOffBackgroundDrawable;
	Drawable mSliderDrawable;
	Drawable mDraggedSliderDrawable;

	Rect mOnBackgroundRect;
	Rect mOffBackgroundRect;
	Rect mSliderRect;
	Rect mDraggedSliderRect;

	Paint mOnTextPaint;
	Paint mOffTextPaint;
	Paint mOnCheckedTextPaint;
	Paint mOffCheckedTextPaint;
	String mOnText;
	String mOffText;
	Scroller mScroller;
	int mMode = NONE;
	/**
	 * X of the last touch event, so each ACTION_MOVE becomes a delta.
	 */
	float mPrevX = 0;

	/**
	 * Half the measured label widths, so subtracting them centres each label on its point.
	 */
	int mOnTextWidth;
	int mOffTextWidth;
	int mOnTextHeight;

	/**
	 * Left edge of the slider in pixels; 0 is the checked end and mWidth - mSliderWidth the
	 * unchecked end.
	 */
	int mSliderPosition;
	int mSliderWidth = 40;

	float mTextSize = 24;

	int mWidth;
	int mHeight;

	boolean mIsTextOnTop = true;

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SlideButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		Resources resources = mContext.getResources();

		// Set backgrounds and sliders
		{
			// Attributes are read with a null namespace, so they have no prefix in the layout;
			// each of the three required drawables throws if its resource id is 0.
			int resId = attrs.getAttributeResourceValue(null,
					"offBackgroundResId", 0);
			if (resId == 0)
				throw new IllegalStateException(
						"offBackgroundResId is not set.");

			mOffBackgroundDrawable = resources.getDrawable(resId);
		}
		{
			int resId = attrs.getAttributeResourceValue(null,
					"onBackgroundResId", 0);
			if (resId == 0)
				throw new IllegalStateException("onBackgroundResId is not set.");

			mOnBackgroundDrawable = resources.getDrawable(resId);
		}
		{
			int resId = attrs.getAttributeResourceValue(null, "sliderResId", 0);
			if (resId == 0)
				throw new IllegalStateException("sliderResId is not set.");

			mSliderDrawable = resources.getDrawable(resId);
		}
		{
			int resId = attrs.getAttributeResourceValue(null,
					"draggedSliderResId", 0);

			// Without draggedSliderResId, the normal slider is also drawn while dragging.
			if (resId != 0) {
				mDraggedSliderDrawable = resources.getDrawable(resId);
			} else {
				mDraggedSliderDrawable = mSliderDrawable;
			}
		}

		// These are the Rects returned by getBounds, which the drawable may share; draw edits them
		// in place to place each drawable.
		mOnBackgroundRect = mOnBackgroundDrawable.getBounds();
		mOffBackgroundRect = mOffBackgroundDrawable.getBounds();
		mSliderRect = mSliderDrawable.getBounds();
		mDraggedSliderRect = mDraggedSliderDrawable.getBounds();

		// Read a text size.
		{
			String textSize = attrs.getAttributeValue(null, "textSize");
			if (StringUtil.isNotBlank(textSize)) {
				Resources r;
				if (getContext() == null) {
					r = Resources.getSystem();
				} else {
					r = getContext().getResources();
				}

				// unit.
				int unit = -1;
				// Only px, sp, pt, dip and dp are recognized; a bare number is used as pixels
				// unchanged, e.g. "12sp" becomes 12 scaled by the display's font density.
				if (textSize.endsWith("px")) {
					unit = TypedValue.COMPLEX_UNIT_PX;
					textSize = textSize.replace("px", EMPTY_STRING);
				} else if (textSize.endsWith("sp")) {
					unit = TypedValue.COMPLEX_UNIT_SP;
					textSize = textSize.replace("sp", EMPTY_STRING);
				} else if (textSize.endsWith("pt")) {
					unit = TypedValue.COMPLEX_UNIT_PT;
					textSize = textSize.replace("pt", EMPTY_STRING);
				} else if (textSize.endsWith("dip")) {
					unit = TypedValue.COMPLEX_UNIT_DIP;
					textSize = textSize.replace("dip", EMPTY_STRING);
				} else if (textSize.endsWith("dp")) {
					unit = TypedValue.COMPLEX_UNIT_DIP;
					textSize = textSize.replace("dp", EMPTY_STRING);
				}

				// A suffix other than those recognized stays in the string, so parseFloat throws
				// NumberFormatException, e.g. for "12em".
				mTextSize = Float.parseFloat(textSize);
				if (unit != -1) {
					mTextSize = TypedValue.applyDimension(unit, mTextSize,
							r.getDisplayMetrics());
				}
			} else {
				mTextSize = 24;
			}
		}

		// Set Off text
		mOffText = attrs.getAttributeValue(null, "offText");
		if (mOffText != null) {

			mOffTextPaint = new Paint();
			mOffTextPaint.setAntiAlias(true);
			mOffTextPaint.setTextSize(mTextSize);
			mOffTextPaint.setColor(getResourceColor(resources, attrs,
					"offTextColor", Color.WHITE));
			// Half the text width, used in drawText to centre the off label on the right quarter
			// point.
			mOffTextWidth = (int) (mOffTextPaint.measureText(mOffText) / 2.0f);

			mOffCheckedTextPaint = new Paint();
			mOffCheckedTextPaint.setAntiAlias(true);
			mOffCheckedTextPaint.setTextSize(mTextSize);
			mOffCheckedTextPaint.setColor(getResourceColor(resources, attrs,
					"offCheckedTextColor", Color.WHITE));
		}
		// Set On Text
		mOnText = attrs.getAttributeValue(null, "onText");
		if (mOnText != null) {

			mOnTextPaint = new Paint();
			mOnTextPaint.setAntiAlias(true);
			mOnTextPaint.setTextSize(mTextSize);
			mOnTextPaint.setColor(getResourceColor(resources, attrs,
					"onTextColor", Color.WHITE));
			mOnTextWidth = (int) (mOnTextPaint.measureText(mOnText) / 2.0f);
			Paint.FontMetrics fontMetrics = mOnTextPaint.getFontMetrics();
			// Ascent is negative, so this is usually negative, e.g. ascent -22 and descent 6 give
			// -8; subtracting it lowers the baseline to centre the glyphs vertically.
			mOnTextHeight = (int) ((fontMetrics.ascent + fontMetrics.descent) / 2.0f);

			mOnCheckedTextPaint = new Paint();
			mOnCheckedTextPaint.setAntiAlias(true);
			mOnCheckedTextPaint.setTextSize(mTextSize);
			mOnCheckedTextPaint.setColor(getResourceColor(resources, attrs,
					"onCheckedTextColor", Color.WHITE));
		}

		mScroller = new Scroller(context);
		// Matches the Scroller and mSliderPosition to the inherited checked state; forceFinished
		// then skips the animation, so the first draw shows the end position.
		setChecked(isChecked());
		mScroller.forceFinished(true);
		// Starts the redraw loop; onAttachedToWindow posts it again.
		mHandler.postDelayed(runnable, mInterval);
	}

	private int getResourceColor(Resources resources, AttributeSet attrs,
			String attr, int defaultColor) {
		// A literal colour such as "#fff" has no resource id and gives 0, so only @color
		// references replace defaultColor.
		int resColor = attrs.getAttributeResourceValue(null, attr, 0);

		return resColor != 0 ? resources.getColor(resColor) : defaultColor;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mHeight = getMeasuredHeight();
		mWidth = getMeasuredWidth();

		// Each measure pass snaps the slider to the end for the current state, dropping any drag
		// position.
		if (isChecked()) {
			mSliderPosition = 0;
		} else {
			mSliderPosition = mWidth - mSliderWidth;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		int currentPos;

		// While a snap runs, the Scroller's current x is drawn; mSliderPosition already holds the
		// final x.
		if (mScroller.isFinished()) {
			currentPos = mSliderPosition;
		} else {
			mScroller.computeScrollOffset();
			currentPos = mScroller.getCurrX();
		}
		// The on background fills left of the slider centre and the off background fills right of
		// it; e.g. width 200 and slider 40 at x 100 split at 120.
		int middlePos = currentPos + mSliderWidth / 2;

		mOnBackgroundRect.right = middlePos;
		mOnBackgroundRect.bottom = mHeight;

		mOffBackgroundRect.left = middlePos;
		mOffBackgroundRect.bottom = mHeight;
		mOffBackgroundRect.right = mWidth;

		mOffBackgroundDrawable.draw(canvas);
		mOnBackgroundDrawable.draw(canvas);

		if (mIsTextOnTop) {
			drawSlider(canvas, currentPos);
			drawText(canvas);
		} else {
			drawText(canvas);
			drawSlider(canvas, currentPos);
		}
	}

	private void drawSlider(Canvas canvas, int currentPos) {
		// Only left, right and bottom are set here; the top stays as it was in the drawable's
		// bounds.
		if (mMode == DRAGGING) {
			mDraggedSliderRect.left = currentPos;
			mDraggedSliderRect.bottom = mHeight;
			mDraggedSliderRect.right = currentPos + mSliderWidth;
			mDraggedSliderDrawable.draw(canvas);
		} else {
			mSliderRect.left = currentPos;
			mSliderRect.bottom = mHeight;
			mSliderRect.right = currentPos + mSliderWidth;
			mSliderDrawable.draw(canvas);
		}
	}

	private void drawText(Canvas canvas) {
		// True while the slider centre is left of the view's middle, nearer the checked end; it
		// picks each label's paint.
		boolean sliderState = isSliderState();

		if (mOnText != null) {
			// Labels are centred on the quarter points: with width 200 and a half-width of 20, the
			// on text starts at x 30 and the off text at x 130.
			canvas.drawText(mOnText, mWidth / 4 - mOnTextWidth, mHeight / 2
					- mOnTextHeight, sliderState ? mOnCheckedTextPaint
					: mOnTextPaint);
		}

		if (mOffText != null) {
			canvas.drawText(mOffText, mWidth * 3 / 4 - mOffTextWidth, mHeight
					/ 2 - mOnTextHeight,
					sliderState ? mOffTextPaint : mOffCheckedTextPaint);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking removes the pointer-index bits from the action.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mPrevX = event.getX();
			// A down strictly inside the slider's span allows dragging; anywhere else only a tap
			// toggle follows.
			if (mSliderPosition < mPrevX
					&& mPrevX < (mSliderPosition + mSliderWidth)) {
				mMode = TOUCHED_SLIDER;
			} else {
				mMode = TOUCHED;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			switch (mMode) {
			case TOUCHED:
			case TOUCHED_SLIDER:
				// A release without a drag toggles the state, whether or not it hit the slider.
				setChecked(isChecked() ? false : true);
				break;
			case DRAGGING:
				// After a drag, the state follows the half that the slider centre ended in, and
				// setChecked animates it to that end.
				if (isSliderState()) {
					setChecked(true);
				} else {
					setChecked(false);
				}
				break;
			}
			mMode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture that started off the slider never drags.
			if (mMode == TOUCHED) {
				break;
			}
			mMode = DRAGGING;
			if (!mScroller.isFinished()) {
				// abortAnimation marks the Scroller finished, so draw switches to mSliderPosition
				// and follows the finger.
				mScroller.abortAnimation();
			}
			float currentX = event.getX();
			float dx = currentX - mPrevX;
			mPrevX = currentX;
			// The compound assignment truncates the sum to int; the position is then clamped to
			// the track.
			mSliderPosition += dx;
			if (mSliderPosition < 0) {
				mSliderPosition = 0;
			} else if (mSliderPosition > (mWidth - mSliderWidth)) {
				mSliderPosition = mWidth - mSliderWidth;
			}
			break;
		}

		// Every event is consumed, so the view keeps getting the rest of the gesture.
		return true;
	}

	private boolean isSliderState() {
		// Compares the slider centre with mWidth / 2 without dividing; e.g. with width 200 and
		// slider 40 it is true for positions below 80.
		return (mSliderPosition * 2 + mSliderWidth) < mWidth;
	}

	/**
	 * Change the checked state of the view
	 * 
	 * @param checked
	 *            The new checked state
	 * @param animation
	 *            If true, animation effect when the slider is changed.
	 */
	public void setChecked(boolean checked, boolean animation) {
		setChecked(checked);
		if (!animation) {
			// forceFinished jumps the Scroller to its end, so the next draw shows the final
			// position.
			mScroller.forceFinished(true);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// mScroller is still null when setChecked runs before init, for example from the
		// superclass constructor.
		if (mScroller != null) {
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			if (checked) {
				// Animates from the current x to 0 when checked, or to mWidth - mSliderWidth when
				// unchecked; mSliderPosition takes the final x at once, while draw follows the
				// Scroller until it finishes.
				mScroller.startScroll(mSliderPosition, 0, -mSliderPosition, 0);
			} else {
				mScroller.startScroll(mSliderPosition, 0, mWidth - mSliderWidth
						- mSliderPosition, 0);
			}
			mScroller.computeScrollOffset();
			mSliderPosition = mScroller.getFinalX();
		}
	}

	public void setTextOnTop(boolean isTextOnTop) {
		mIsTextOnTop = isTextOnTop;
	}

	public void setSliderWidth(int width) {
		mSliderWidth = width;
	}

	private int mInterval = 20;
	private final Handler mHandler = new Handler();
	// Redraws the view periodically
	private final Runnable runnable = new Runnable() {
		public void run() {
			if (mHandler != null) {
				invalidate();
				// Reposts itself, so the loop runs until removeCallbacks.
				mHandler.postDelayed(this, mInterval);
			}
		}
	};

	public void setInterval(int interval) {
		// Used by the next posting of the redraw loop.
		mInterval = interval;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the redraw for a view attached again; removing first keeps a single loop.
		mHandler.removeCallbacks(runnable);
		mHandler.postDelayed(runnable, mInterval);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the redraw, so a closed screen is neither redrawn nor kept.
		mHandler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}
}
