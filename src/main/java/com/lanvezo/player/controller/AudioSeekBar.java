/*
 * Draws a seek bar as a quarter-circle arc whose center is the view's bottom-right corner, and
 * lets the user drag a rotated thumb bitmap along it. Each progress value is turned into an angle
 * between paddingAngle and paddingAngle + totalAngle. The thumb is drawn into an offscreen bitmap
 * at that angle, and onDraw copies that bitmap to the screen. A touch counts only if it starts on
 * the thumb, and after that its angle is turned back into progress through setProgress, which
 * redraws and notifies the listener. Calls from other threads are moved to the UI thread through
 * reused runnables, and progress and max survive instance-state saving.
 */
package com.lanvezo.player.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zenterex.app.R;

public class AudioSeekBar extends View
{
    private final String TAG = "AudioSeekBar";
    
    private int mWidth;
    private int mHeight;
    
    private int thumbWidth;
    private int thumbHeight;
    private float seekBarRadius;
    /**
     * Offscreen image created by Init(int, int, int), which mCanvas draws into and onDraw copies
     * to the screen.
     */
    private Bitmap mCurrentBitmap = null;
    private Canvas mCanvas = null;
    private Paint mPaint = null;
    private Paint mPaintOnDraw = null;
    private Bitmap thumb = null;

    /**
     * Captured in the constructor, and later compared with the caller's thread to decide whether
     * drawing may happen directly.
     */
    private long          mUiThreadId;
    private RefreshProgressRunnable mRefreshProgressRunnable;
    
    private int           mMax;
    private int           mProgress;
    /**
     * True only between an ACTION_DOWN that landed on the thumb and the matching ACTION_UP or
     * ACTION_CANCEL, and it gates MOVE handling.
     */
    private boolean       onDown = false;
    private OnSeekBarChangeListener mOnSeekBarChangeListener;   
    
    // 2 degrees in radians
    private final float paddingAngle = 0.034906585F;
    // a quarter circle minus padding at both ends
    private final float totalAngle = 1.5009832F;
    
    public AudioSeekBar(Context context)
    {
        super(context);
        Init();
    }

    public AudioSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Init();
    }

    public AudioSeekBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        Init();
    }

    /**
     * Runs from every constructor: it loads the thumb bitmap that the sizing Init needs and sets
     * max to 100, while setProgress(0) is a no-op because progress already starts at 0.
     */
    private void Init()
    {
        mUiThreadId = Thread.currentThread().getId();
        thumb = ((BitmapDrawable)getResources().getDrawable(R.drawable.liuchang_1)).getBitmap();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaintOnDraw = new Paint();
        mPaintOnDraw.setAntiAlias(true);
        mPaintOnDraw.setFilterBitmap(true);
        setMax(100);
        setProgress(0);
    }

    /**
     * Must be called before anything is drawn, because until mCanvas exists doRefreshProgress
     * skips drawing. The radius is the smaller side, so the arc fits inside the view.
     */
    public void Init(int width, int height, int thumbHeight)
    {
        mWidth = width;
        mHeight = height;
        seekBarRadius = Math.min(mWidth, mHeight);
        this.thumbHeight = thumbHeight;
        // Keeps the bitmap's aspect ratio: a 40x80 thumb with thumbHeight 60 gives width 40*60/80
        // = 30.
        thumbWidth = thumb.getWidth() * thumbHeight / thumb.getHeight();
        mCurrentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas();
        mCanvas.setBitmap(mCurrentBitmap);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Redraws the thumb at the current progress once the view is attached, which also fires
        // onProgressChanged.
        refreshProgress(getProgress());
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A press that misses the thumb is not consumed, so taps elsewhere fall through to
            // other views.
            if (isPressedThumb(event)) {
            	onDown = true;
                // callback to start tracking
                onStartTrackingTouch();
                trackTouchEvent(event);
                return true;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (onDown) {
                trackTouchEvent(event);
                // Stops ancestors such as scrolling containers from taking over the gesture while
                // the thumb is being dragged.
                attemptClaimDrag();
                return true;
            }
            break;

        case MotionEvent.ACTION_UP:
            if (onDown) {
                // UP and CANCEL both apply the final position before reporting the end of
                // tracking, so listeners see the last value first.
                trackTouchEvent(event);
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
                onDown = false;
                return true;
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            if (onDown) {
                trackTouchEvent(event);
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
                onDown = false;
                return true;
            }
            break;

        }
        return false;
    }

    /**
     * Moves the touch into a frame rotated so that the thumb lies along the positive x axis: x1 is
     * the distance along the radius and y1 is the sideways offset. The thumb is hit when x1 lies
     * between seekBarRadius - thumbHeight and seekBarRadius and y1 lies within half the thumb
     * width.
     */
    private boolean isPressedThumb(MotionEvent event) {
        // Coordinates are measured leftward and upward from the bottom-right corner, and negatives
        // are clamped to 0 to keep the angle within the first quadrant.
        float x = mWidth - event.getX();
        float y = mHeight - event.getY();
        
        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;
        
        float r = FloatMath.sqrt(x * x + y * y);
        // y / r is the sine of the touch angle. A touch exactly at the corner gives r = 0 and NaN
        // here, so every later comparison is false and the touch is rejected.
        float sita = y / r;
        // 计算弧度
        if (sita > 1)
            sita = 1.0F;
        
        // the progress bar's length corresponding to the Angle in concentric angle progress bar.
        float p = (float) getProgress() / (float) getMax();
        float pointerSita = (paddingAngle + totalAngle * p);
        float touchSita = (float) Math.asin(sita);
        float thumbSita = touchSita - pointerSita;
        // thumb 中心点在扇形中的坐标
        float x1 = r * FloatMath.cos(thumbSita);
        float y1 = r * FloatMath.sin(thumbSita);
        Log.w("sb", "[" + x + ", " + y + ", " + r + ", " + touchSita + ", " + thumbSita + ", " + x1 + ", " + y1 + ", " + thumbWidth + ", " + thumbHeight + ", " + seekBarRadius + "]");
        // thumbWidth / 2 is integer division, so an odd width of 31 allows a sideways offset of
        // only ±15.
        return (x1 >= seekBarRadius - thumbHeight && x1 <= seekBarRadius)
                && (y1 >= -thumbWidth / 2 && y1 <= thumbWidth / 2);
    }


    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Turns the touch angle into progress: a touch where x equals y gives atan(1) ≈ 0.7854, so p =
     * (0.7854 − 0.0349) / 1.5010 ≈ 0.5, which is progress 50 when max is 100.
     */
    private void trackTouchEvent(MotionEvent event) {
        float x = mWidth - event.getX();
        float y = mHeight - event.getY();
        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;
        float sita = 0;
        // Very small x is treated as straight up so that y / x is never divided by zero.
        if (x < 0.01F && x > -0.0F)
        {
            sita = (float) (Math.PI / 2.0F);
        } else
        {
            sita = (float) Math.atan(y / x);
        }
        // Clamping keeps touches past either end of the arc at 0 or at max.
        sita = Math.min(Math.max(sita, paddingAngle), paddingAngle + totalAngle);
        float p = (sita - paddingAngle) / totalAngle;
        int max = getMax();
        // The cast truncates, so p = 0.999 with max 100 gives 99.
        setProgress((int) (p * max));
    }
    
    /**
     * Draws directly on the UI thread. From other threads it posts a runnable, reusing the one
     * that last finished running. While that one is still pending the cached field is null, so
     * each further call makes a new runnable.
     */
    private synchronized void refreshProgress(int progress) {
        if (mUiThreadId == Thread.currentThread().getId()) {
            doRefreshProgress(progress);
        } else {
            RefreshProgressRunnable r;
            if (mRefreshProgressRunnable != null) {
                r = mRefreshProgressRunnable;
                mRefreshProgressRunnable = null;
                r.setup(progress);
            } else {
                // Must create a new one
                r = new RefreshProgressRunnable(progress);
            }
            post(r);
        }
    }

    /**
     * Erases the offscreen bitmap, draws the thumb at the angle for the given progress, then
     * invalidates and notifies the listener with the current mProgress, not the argument.
     */
    private synchronized void doRefreshProgress(int progress) {
        float p = 0;
        // If max is 0 the angle stays at paddingAngle instead of dividing by zero.
        if (mMax > 0)
            p = (float) progress / (float) mMax;
        float sita = (paddingAngle + totalAngle * p);

        // 绘制
        Canvas canvas = mCanvas;
        if (canvas != null)
        {
            if (mCurrentBitmap != null)
            {
                // Color 0 is fully transparent, so only the thumb is left visible on the arc.
                mCurrentBitmap.eraseColor(0);
            }
            

            if (thumb != null)
            {
                // 画 thumb
                canvas.save();
                // 平移。将旋转中心平移到点 (0, 0)
                canvas.translate(mWidth - seekBarRadius * FloatMath.cos(sita), mHeight - seekBarRadius * FloatMath.sin(sita));
                // 旋转
                canvas.rotate(180 * sita / (float) Math.PI - 90);
                // 最后画位于 (0, 0) 处的 thumb
                float scale = (float)thumbHeight / (float)thumb.getHeight();
                // The scale makes the bitmap exactly thumbHeight tall. It is drawn centered
                // sideways on the arc point and runs from there toward the corner, which is the
                // span that isPressedThumb tests.
                canvas.scale(scale, scale);
                // 绘制 thumb
                canvas.drawBitmap(thumb, -thumb.getWidth() / 2, 0, mPaint);
                // 恢复Canvas
                canvas.restore();
            }
        }
        // 通知View刷新
        invalidate();
        onProgressRefresh(p);
    }
    
    public synchronized int getProgress()
    {
        return mProgress;
    }
    
    public synchronized int getMax()
    {
        return mMax;
    }

    /**
     * Clamps the value to 0..mMax. Nothing is redrawn and no listener is called when the clamped
     * value equals the current one.
     */
    public synchronized void setProgress(int progress)
    {
        if (progress < 0)
        {
            progress = 0;
        }

        if (progress > mMax)
        {
            progress = mMax;
        }
        if (progress != mProgress)
        {
            mProgress = progress;
            refreshProgress(mProgress);
        }
    }

    /**
     * Negative values become 0. If the current progress is above the new max it is lowered and
     * redrawn, so with a new max of 50 a progress of 80 becomes 50.
     */
    public synchronized void setMax(int max)
    {
        if (max < 0)
        {
            max = 0;
        }
        if (max != mMax)
        {
            mMax = max;
            postInvalidate();
            if (mProgress > max)
            {
                mProgress = max;
                refreshProgress(mProgress);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        // Only the prepared bitmap is copied, so nothing appears until Init(int, int, int) has run
        // and a refresh has drawn into it.
        Bitmap b = mCurrentBitmap;
        if (b != null && mPaintOnDraw != null)
        {
            canvas.drawBitmap(b, 0, 0, mPaintOnDraw);
        }
    }

    


    /**
     *
     * A callback that notifies clients when the progress level has been
     * changed. This includes changes that were initiated by the user through a
     * touch gesture as well as changes that were initiated
     * programmatically.
     */
    public interface OnSeekBarChangeListener {

        /**
         * Notification that the progress level has changed.
         *
         * @param seekBar The SeekBar whose progress has changed
         * @param progress The current progress level. This will be in the range
         *            0..max where max was set by
         *            {@link AudioSeekBar#setMax(int)}. (The default value for max
         *            is 100.)
         */
        void onProgressChanged(AudioSeekBar seekBar, int progress);

        /**
         * Notification that the user has started a touch gesture. Clients may want to
         * use this to disable advancing the seekbar.
         * @param seekBar The SeekBar in which the touch gesture began
         */
        void onStartTrackingTouch(AudioSeekBar seekBar);

        /**
         * Notification that the user has finished a touch gesture. Clients may want to
         * use this to re-enable advancing the seekbar.
         * @param seekBar The SeekBar in which the touch gesture began
         */
        void onStopTrackingTouch(AudioSeekBar seekBar);
    }
    
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }
    
    void onStartTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    void onStopTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    /**
     * The scale argument is ignored, and listeners receive the integer progress.
     */
    void onProgressRefresh(float scale) {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(this, getProgress());
        }
    }
    
    private class RefreshProgressRunnable implements Runnable {
        
        private int mProgress;
            
        RefreshProgressRunnable(int progress) {
            mProgress = progress;
        }    
        public void run() {
            doRefreshProgress(mProgress);
            // Hands this runnable back for reuse once its drawing is done.
            mRefreshProgressRunnable = this;
        }
            
        public void setup(int progress) {
            mProgress = progress;
        }
    }
    
    @Override
    public Parcelable onSaveInstanceState() {
        // Force our ancestor class to save its state
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.progress = mProgress;
        ss.max = mMax;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Max is restored first so that the saved progress is not clamped against the old max.
        setMax(ss.max);
        setProgress(ss.progress);
    }

    static class SavedState extends BaseSavedState {
        int progress;
        int max;

        /**
         * Constructor called from {@link AudioSeekBar#onSaveInstanceState()}
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            // Fields are read in the same order writeToParcel writes them, progress then max,
            // which the parcel format needs.
            progress = in.readInt();
            max = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(progress);
            out.writeInt(max);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                                    = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
