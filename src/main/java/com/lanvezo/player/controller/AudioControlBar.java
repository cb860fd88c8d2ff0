/*
 * Builds a volume panel inside the LinearLayout it is given and keeps an AudioSeekBar, an icon and
 * a percentage label in step with each other. The constructor only reads sizes and prepares the
 * slide animations. init() inflates the layout, adds it to the parent and wires the seek bar, so
 * setProgress and setMax do nothing until init() has run. Every seek bar event first updates the
 * icon and label and is then passed to the optional outer listener. setVisibility slides the whole
 * parent in or out, but only when the visible state actually changes.
 */
package com.lanvezo.player.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenterex.app.R;

public class AudioControlBar
{
    
    protected Context           mContext;
    protected int               mRadius;
    protected int               mSeekerRadius;
    protected int               mThumbHeight;
    /**
     * Both animations move the parent diagonally by mRadius pixels on each axis: hiding goes from
     * its place toward the lower right, and appearing comes back from there.
     */
    protected Animation         animHide                    = null;
    protected Animation         animAppear                  = null;
    protected int               ID_CONTROLLER_VIEW_LAYOUT   = R.layout.umeng_xp_cm_actionbar;
    protected LinearLayout         m_llParent;
    private LayoutInflater      mInflater;
    private RelativeLayout      mRoot;
    private ImageView           icon;
    private TextView            tv;
    private AudioSeekBar        seekBar;
    /**
     * mProgress and mMax are written by the seek bar listener on each progress change and drive
     * the icon choice.
     */
    private int                 mProgress;
    private int                 mMax;
    private final String TAG = "AudioControlBar";
    private OnSeekBarChangeListener mOnSeekBarChangeListener;
    
    /**
     * The parent layout is kept and later receives the inflated view, and it is also the view that
     * is shown, hidden and animated.
     */
    public AudioControlBar(Context context, LinearLayout ll)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        m_llParent = ll;
        mRadius = mContext.getResources().getDimensionPixelSize(R.dimen.video_control_bar_radius);
        mSeekerRadius = mContext.getResources().getDimensionPixelSize(R.dimen.video_seekbar_radius);
        mThumbHeight = mContext.getResources().getDimensionPixelSize(R.dimen.handler_volumn_controller_height);
        animHide = new TranslateAnimation(0, mRadius, 0, mRadius);
        animHide.setDuration(300);
        animAppear = new TranslateAnimation(mRadius, 0, mRadius, 0);
        animAppear.setDuration(300);
    }
    
    /**
     * Must be called once before the control is used; calling it again inflates and adds a second
     * panel to the parent.
     */
    public void init()
    {
        View v = makeControllerView();
        initControllerView(v);
    }
    
    protected View makeControllerView()
    {
        mRoot = (RelativeLayout) mInflater.inflate(ID_CONTROLLER_VIEW_LAYOUT, null);
        return mRoot;
    }
    
    protected void initControllerView(View v)
    {
        // The inflated root was created with a null parent, so it only gets its size from the
        // MATCH_PARENT params given here.
        m_llParent.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        icon = (ImageView) v.findViewById(R.id.soundbar_seek);
        tv = (TextView) v.findViewById(R.id.layout_bottom);
        seekBar = (AudioSeekBar) v.findViewById(R.id.player_play);
        // The bar is given the same value for width and height, so its quarter-circle radius
        // equals mSeekerRadius, and mThumbHeight sets the drawn thumb length.
        seekBar.Init(mSeekerRadius, mSeekerRadius, mThumbHeight);
        seekBar.setOnSeekBarChangeListener(new AudioSeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(AudioSeekBar seekBar, int progress)
            {
                mProgress = seekBar.getProgress();
                mMax = seekBar.getMax();
                // The icon has four levels split at thirds of max, so with max 100: 0 is muted, 1
                // to 33 is low, 34 to 66 is middle and 67 to 100 is high.
                if (mProgress == 0)
                {
                	icon.setBackgroundResource(com.zenterex.app.R.drawable.volumn_icon_no);
                } else if (mProgress <= mMax / 3)
                {
                	icon.setBackgroundResource(com.zenterex.app.R.drawable.volumn_icon_min);
                } else if (mProgress <= 2 * mMax / 3)
                {
                	icon.setBackgroundResource(com.zenterex.app.R.drawable.volumn_icon_mid);
                } else
                {
                	icon.setBackgroundResource(com.zenterex.app.R.drawable.volumn_icon_max);
                }
                
                // Integer arithmetic, so progress 50 of max 100 shows "50%" and 1 of 3 shows
                // "33%".
                tv.setText(seekBar.getProgress() * 100 / seekBar.getMax() + "%");
                // The outer listener is told only after the icon and text are updated, and it
                // receives the seek bar's own progress argument.
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onProgressChanged(seekBar, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(AudioSeekBar seekBar) {
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
                }
                
            }

            @Override
            public void onStopTrackingTouch(AudioSeekBar seekBar) {
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
                }
                
            }
        
        });
        seekBar.setMax(mMax);
        seekBar.setProgress(mProgress);
    }
    
    /**
     * May be set before or after init(), because each forwarding callback reads the field at the
     * moment an event fires.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }
    
    public boolean isShown()
    {
        // View.isShown is false if the parent or any of its ancestors is hidden, so an appear
        // animation can run even when only an ancestor was hidden.
        return m_llParent.isShown();
    }
    
    public void setVisibility(int visibility)
    {
        // The animation starts before the visibility changes, which means a hide animation is
        // started and then the view is made GONE or INVISIBLE straight away.
        if (visibility == View.VISIBLE && !isShown())
        {
            if (animAppear != null)
                m_llParent.startAnimation(animAppear);
        }
        if ((visibility == View.GONE || visibility == View.INVISIBLE) && isShown())
        {
            if (animHide != null)
                m_llParent.startAnimation(animHide);
        }
        m_llParent.setVisibility(visibility);
    }
    
    /**
     * Does nothing until init() has created the seek bar, and the value is clamped to 0..max
     * inside AudioSeekBar.
     */
    public synchronized void setProgress(int progress)
    {
        if (seekBar != null)
        {
            seekBar.setProgress(progress);
        }
    }
    
    public synchronized void setMax(int max)
    {
        if (seekBar != null)
        {
            seekBar.setMax(max);
        }
    }
    
    public interface OnSeekBarChangeListener {
        
        public void onProgressChanged(AudioSeekBar seekBar, int progress);
        
        public void onStartTrackingTouch(AudioSeekBar seekBar);
        
        public void onStopTrackingTouch(AudioSeekBar seekBar);
    
    }
}
