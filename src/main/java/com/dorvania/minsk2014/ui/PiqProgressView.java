/*
 * Draws a progress value in [0,1] over an ImageView. The empty drawable is the view's own image,
 * and onDraw masks the full drawable with a pie slice or a bar sized by the value. Style and
 * direction come from XML attributes or the constructor. setValue, setProgress and the
 * PacManAnimator from animateValue all go through setValue, which clamps and redraws.
 */
package com.dorvania.minsk2014.ui;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorvania.minsk2014.R;

/**
 * Display a customizable progress that can be animated using PacManAnimator
 */
public class PiqProgressView extends ImageView {

    // reused for convenience
    private static Rect sBounds = new Rect();
    /**
     * These bounds are static, so every instance shares them; they are reset at the start of each
     * onDraw and only hold meaning during that call.
     */
    private static RectF sBoundsF = new RectF();

    public static enum ProgressStyle {
        CIRCLE_SEGMENT,
        HORIZOTAL,
        VERTICAL
    }

    public static enum Direction {
        FORWARD,
        BACKWARD
    }

    private Drawable mEmptyDrawable;
    private Drawable mFullDrawable;

    private float mValue = 0;
    private ProgressStyle mStyle = ProgressStyle.CIRCLE_SEGMENT;
    private Direction mDirection = Direction.FORWARD;
    private Paint mPaint = new Paint() {{
        setAntiAlias(true);
        setColor(Color.BLACK);
    }};
    private Paint mXFERPaint = new Paint() {{
        setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }};

    public PiqProgressView(Context context) {
        super(context);
    }

    public PiqProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(attrs);
    }

    public PiqProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithAttrs(attrs);
    }

    public PiqProgressView(Context context, ProgressStyle style, Direction direction) {
        super(context);
        mStyle = style;
        mDirection = direction;
    }

    private void initWithAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PiqProgreesView);

        int style = ProgressStyle.CIRCLE_SEGMENT.ordinal();
        int dir = Direction.FORWARD.ordinal();
        try {
            mEmptyDrawable = a.getDrawable(R.styleable.PiqProgreesView_emptyRes);
            mFullDrawable = a.getDrawable(R.styleable.PiqProgreesView_fullRes);
            style = a.getInt(R.styleable.PiqProgreesView_progressStyle, style);
            dir = a.getInt(R.styleable.PiqProgreesView_progressDirection, dir);
        } finally {
            a.recycle();
        }
        // The empty drawable becomes the image the base ImageView draws under the progress.
        if (mEmptyDrawable != null) {
            setImageDrawable(mEmptyDrawable);
        }
        // The integer attributes are used as ordinals, so 1 selects HORIZOTAL for style or
        // BACKWARD for direction; the defaults are the first constant of each enum.
        mStyle = ProgressStyle.values()[style];
        mDirection = Direction.values()[dir];
        init();
    }

    private void init() {
        setValue(0);
    }

    public ProgressStyle getStyle() {
        return mStyle;
    }

    public void setStyle(ProgressStyle style) {
        this.mStyle = style;
    }

    public Direction getDirection() {
        return mDirection;
    }

    public void setDirection(Direction direction) {
        this.mDirection = direction;
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        // Clamped to [0,1]: 1.5 becomes 1 and -0.2 becomes 0; invalidate then triggers onDraw with
        // the new value.
        this.mValue = Math.max(Math.min(value, 1), 0);
        invalidate();
    }

    public Drawable getEmptyDrawable() {
        return mEmptyDrawable;
    }

    public void setEmptyDrawable(Drawable emptyDrawable) {
        this.mEmptyDrawable = emptyDrawable;
        setImageDrawable(emptyDrawable);
    }

    public Drawable getFullDrawable() {
        return mFullDrawable;
    }

    public void setFullDrawable(Drawable fullDrawable) {
        // Unlike setEmptyDrawable, this does not redraw; the new drawable appears at the next
        // onDraw.
        this.mFullDrawable = fullDrawable;
    }

    /**
     * More convenient method for use for the update listener
     *
     * @param progress a value between 0 and 100
     */
    public void setProgress(int progress) {
        // Example: 45 becomes 0.45; values outside 0 to 100 are clamped by setValue.
        setValue(progress / 100f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without a full drawable only the empty image is drawn.
        if (mFullDrawable != null) {

            sBounds.set(0, 0, getWidth(), getHeight());
            sBoundsF.set(sBounds);

            mFullDrawable.setBounds(sBounds);

            // draw the progress shape as a mask for the full drawable
            mPaint.setAntiAlias(true);
            // The first layer takes the progress shape in opaque black as a mask. The second
            // layer, composited with SRC_IN, keeps the full drawable only where that mask has
            // pixels, and the two restores merge both layers back in order.
            canvas.saveLayer(null, mPaint, 0);
            switch (mStyle) {
                case CIRCLE_SEGMENT:
                    final RectF oval = sBoundsF;
                    int rotation = mDirection == Direction.FORWARD ? 360 : -360;
                    // The slice starts at -90 degrees, the top, and sweeps clockwise for FORWARD
                    // or counter-clockwise for BACKWARD; at 0.25 it sweeps 90 degrees, the top
                    // right quarter.
                    canvas.drawArc(oval, -90, mValue * rotation, true, mPaint);
                    break;
                case HORIZOTAL:
                    if (mDirection == Direction.FORWARD) {
                        // FORWARD fills from the left: with a right edge of 200 and value 0.5 the
                        // mask spans 0 to 101, the extra pixel padding the edge.
                        canvas.drawRect(
                                sBoundsF.left,
                                sBoundsF.top,
                                sBoundsF.right * mValue + 1,
                                sBoundsF.bottom,
                                mPaint);
                    } else {
                        // BACKWARD fills inward from the right edge: 200 wide at 0.5 gives 99 to
                        // 200.
                        canvas.drawRect(
                                sBoundsF.right - sBoundsF.right * mValue - 1,
                                sBoundsF.top,
                                sBoundsF.right,
                                sBoundsF.bottom,
                                mPaint);
                    }
                    break;
                case VERTICAL:
                    if (mDirection == Direction.FORWARD) {
                        // FORWARD fills upward from the bottom: with a bottom of 100 and value 0.3
                        // the top edge is 100 - 30 - 1 = 69.
                        canvas.drawRect(
                                sBoundsF.left,
                                sBoundsF.bottom - sBoundsF.bottom * mValue - 1,
                                sBoundsF.right,
                                sBoundsF.bottom,
                                mPaint);
                    } else {
                        // BACKWARD fills downward from the top to bottom * value + 1.
                        canvas.drawRect(
                                sBoundsF.left,
                                sBoundsF.top,
                                sBoundsF.right,
                                sBoundsF.bottom * mValue + 1,
                                mPaint);
                    }
                    break;
            }

            canvas.saveLayer(null, mXFERPaint, 0);
            mFullDrawable.draw(canvas);
            canvas.restore();
            canvas.restore();
        }
    }

    /**
     * Each call returns a new builder; nothing moves until start is called.
     */
    public PacManAnimator animateValue() {
        return new PacManAnimator(this);
    }

    public class PacManAnimator {

        /**
         * -1 marks a setting as not given and start replaces it with a default, so an explicit -1
         * is treated the same way.
         */
        private float mFrom = -1;
        private float mTo = -1;
        private int mDuration = -1;
        private TimeInterpolator mInterpolator;
        private PiqProgressView mPacMan;

        protected PacManAnimator(PiqProgressView pacManview) {
            mPacMan = pacManview;
        }

        public PacManAnimator from(float fromVal) {
            this.mFrom = fromVal;
            return this;
        }

        public PacManAnimator to(float toVal) {
            this.mTo = toVal;
            return this;
        }

        public PacManAnimator withInterpolator(TimeInterpolator interpolator) {
            this.mInterpolator = interpolator;
            return this;
        }

        public PacManAnimator withDuration(int duration) {
            this.mDuration = duration;
            return this;
        }

        public void start() {

            // Defaults are the view's current value for from, 1 for to and 1000 ms for duration;
            // at value 0.3 with nothing set it animates 0.3 to 1 over one second. The defaults are
            // written into the fields, so a second start reuses them.
            if (mFrom == -1) {
                mFrom = mPacMan.mValue;
            }

            if (mTo == -1) {
                mTo = 1;
            }

            if (mDuration == -1) {
                mDuration = 1000;
            }

            ValueAnimator va = ValueAnimator.ofFloat(mFrom, mTo);
            va.setDuration(mDuration);
            if (mInterpolator != null) {
                va.setInterpolator(mInterpolator);
            }
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame goes through setValue, so targets outside [0,1] are clamped and
                    // the view is redrawn.
                    mPacMan.setValue((float) valueAnimator.getAnimatedValue());
                }
            });
            va.start();
        }
    }
}
