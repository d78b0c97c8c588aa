/*
 * Draws a pull-to-refresh header as a Drawable: a filled half-ellipse in the balance color with a
 * centered icon that is an arrow while pulling and a spinner while refreshing. The constructor
 * posts initiateDimens to the parent, so sizes and bitmaps exist only once the parent has a width,
 * and draw does nothing before that. Pull progress comes in through setPercent and turns the arrow
 * up to 180 degrees. start runs an endless one-second Animation on the parent whose time feeds
 * setRotate, and stop clears it and zeroes both values.
 */
package ru.solvanor.beeline_wallet.views.phoenix.refresh_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.views.phoenix.PullToRefreshView;
import ru.solvanor.beeline_wallet.views.phoenix.util.Utils;

public class MadinaRefreshView extends BaseRefreshView implements
        Animatable {

    // PERCENT VALUES
    private static final float SCALE_START_PERCENT = 0.5f;
    /**
     * Height of the arc and of the bounds as a fraction of width, e.g. width 1080 gives mSkyHeight
     * 702.
     */
    private static final float SKY_RATIO = 0.65f;

    // ANIMATION
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    private static final int ANIMATION_DURATION = 1000;

    // LAYOUT VALUES
    private int mScreenWidth;
    private int mSkyHeight;
    private float mCloudLeftOffset; // Left offset of the spinner
    private float mCloudTopOffset;  // Top offset of the spinner
    private int mTop;

    // SPINNER VALUES
    private Bitmap mArrow;
    private Bitmap mSpinner;
    /**
     * Replaced by 36dp in initiateDimens before createBitmaps uses it.
     */
    private int mSpinnerSize = 100;

    // ARC FLAGS
    private float mPercent = 0.0f;
    /**
     * While refreshing this holds the animation fraction 0..1, and drawSpinner multiplies it by
     * 720 for two turns per cycle.
     */
    private float mRotate = 0.0f;

    // ARC DIMENS
    private RectF arcOval;
    private Paint arcPaint;

    private boolean isRefreshing = false;

    private Matrix mMatrix;
    private Animation mAnimation;

    private PullToRefreshView mParent;

    public MadinaRefreshView(Context context, PullToRefreshView parent) {
        super(context, parent);
        this.arcPaint = new Paint();
        this.mParent = parent;
        mMatrix = new Matrix();
        setupAnimations();

        // Dimensions depend on the parent's width, known only after layout
        parent.post(() -> initiateDimens(parent.getWidth()));
    }

    /**
     * Both icons are scaled to a mSpinnerSize square, so this must run after initiateDimens sets
     * that size.
     */
    private void createBitmaps() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        mArrow = drawableToBitmap(getContext().getResources().getDrawable(R.drawable.ic_pull_down));
        mArrow = Bitmap.createScaledBitmap(mArrow, mSpinnerSize, mSpinnerSize, true);
        mSpinner = drawableToBitmap(getContext().getResources().getDrawable(R.drawable.ic_pull_refresh));
        mSpinner = Bitmap.createScaledBitmap(mSpinner, mSpinnerSize, mSpinnerSize, true);
    }

    private void drawArc(Canvas canvas){
        // The 0 to 180 degree sweep with useCenter fills the lower half of arcOval, the curved
        // bottom edge of the header.
        canvas.drawArc(arcOval, 0f, 180f, true, arcPaint);
    }

    private void drawSpinner(Canvas canvas) {
        float percent;
        float rotate;

        Matrix matrix = mMatrix;
        matrix.reset();

        // Pulls past 1.0 are damped to a tenth, e.g. mPercent 2.0 becomes 1.1.
        if(mPercent > 1.0f) percent = ( ( mPercent + 9 ) / 10f );
        else percent = mPercent;

        final float tX = mCloudLeftOffset;
        final float tY = mCloudTopOffset;
        final float sunRadius = mSpinnerSize / 2f;
        final float cX = tX + sunRadius;
        final float cY = tY + sunRadius;

        // The matrix was just reset, so either branch leaves a plain translation to (tX, tY)
        // before the rotation about the icon center.
        if ( percent - SCALE_START_PERCENT > 0 ) matrix.preTranslate( tX, tY );
        else matrix.postTranslate( tX, tY );

        // The arrow starts turning at 0.85 and reaches a full half turn at 1.0, e.g. 0.925 gives
        // 0.5, which is 90 degrees.
        rotate = (percent < 0.85 ? 0f : ( percent - 0.85f) / 0.15f );

        if ( isRefreshing ) matrix.postRotate( mRotate * 720f, cX, cY );
        else matrix.postRotate( 180f * Math.min(rotate, 1f ), cX, cY );

        if ( isRefreshing ) canvas.drawBitmap( mSpinner, matrix, null );
        else canvas.drawBitmap( mArrow, matrix, null );
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered at its intrinsic
     * size into a new ARGB_8888 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void setupAnimations() {
        mAnimation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                setRotate( interpolatedTime );
            }
        };
        // Endless restarts with a linear interpolator make interpolatedTime sweep 0 to 1 once per
        // second.
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.RESTART);
        mAnimation.setInterpolator(LINEAR_INTERPOLATOR);
        mAnimation.setDuration(ANIMATION_DURATION);
    }

    @Override
    public boolean isRunning ( ) {
        return false;
    }

    @Override
    public void draw (Canvas c) {
        // The width is still unknown until the posted initiateDimens runs.
        if (mScreenWidth <= 0) return;
        final int saveCount = c.save ( );
        // mTop starts at minus the total drag distance, so the header is hidden above and slides
        // down as offsetTopAndBottom adds offsets. The clip keeps drawing between the original top
        // and the parent's start distance.
        c.translate ( 0, mTop );
        c.clipRect ( 0, -mTop, mScreenWidth, mParent.getStartDistance() );
        drawArc( c );
        drawSpinner( c );
        c.restoreToCount ( saveCount );
    }

    public void initiateDimens ( int width  ) {
        // Zero and unchanged widths are ignored, so the oval and bitmaps are rebuilt only when the
        // width changes.
        if ( width <= 0 || width == mScreenWidth) return;
        mScreenWidth = width;
        mSkyHeight = (int) ( mScreenWidth * SKY_RATIO );
        mSpinnerSize = (int) Utils.convertDpToPixel(getContext(), 36);
        mCloudLeftOffset = (mScreenWidth * 0.5f) - (mSpinnerSize * 0.5f);
        mCloudTopOffset = Utils.convertDpToPixel(getContext(), 50);
        mTop = -mParent.getTotalDragDistance();
        // The oval overhangs each side by 0.6 width, e.g. width 1000 spans -600 to 1600
        // horizontally, with its top at -650.
        arcOval = new RectF( - mScreenWidth * 0.6f, -mSkyHeight, mScreenWidth * 1.6f, mParent.getStartDistance());
        arcPaint.setColor ( getContext().getResources().getColor(R.color.colorBalance) );
        arcPaint.setAntiAlias(true);
        createBitmaps();
    }

    @Override
    public void offsetTopAndBottom (int offset) {
        mTop += offset;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange (Rect bounds) {
        super.onBoundsChange ( bounds );
    }

    public void resetOriginals ( ) {
        setPercent( 0f );
        setRotate( 0f );
    }

    @Override
    public void setBounds (int left, int top, int right, int bottom) {
        // The height is forced to mSkyHeight, whatever bottom the caller passes.
        super.setBounds ( left, top, right, top + mSkyHeight );
    }

    @Override
    public void setPercent (float percent, boolean invalidate) {
        setPercent( percent );
        // With invalidate set, the percent also goes into mRotate and triggers a redraw. Otherwise
        // it is only stored.
        if ( invalidate) setRotate( percent );
    }

    public void setRotate (float percent) {
        mRotate = percent;
        invalidateSelf();
    }

    @Override
    public void start ( ) {
        // reset restarts timing from zero, and isRefreshing switches drawSpinner to the spinner
        // bitmap and its 720-degree rotation.
        mAnimation.reset();
        isRefreshing = true;
        mParent.startAnimation(mAnimation);
    }

    @Override
    public void stop ( ) {
        // Clearing the parent's animation ends the setRotate updates before the values are zeroed.
        mParent.clearAnimation();
        isRefreshing = false;
        resetOriginals();
    }

    public void setPercent (float percent) {
        mPercent = percent;
    }
}
