/*
 * Stand-in for the SImageView library's SImageView (com.jalsaren.customize.siv): one view that
 * draws several pictures, placed by an ILayoutManager (WeChatLayoutManager by default), clipped to
 * a display shape, with an optional border. setImageUrls loads each URL with Glide; each cell shows
 * the loading picture until its bitmap arrives and the error picture if it fails. setIdRes (or the
 * img attribute) shows one drawable resource filling the view.
 * XML attributes (R.styleable.SImageView): displayType and scaleType as the int constants below,
 * border_color, border_width, img.
 */
package com.jalsaren.customize.siv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jalsaren.customize.siv.range.WeChatLayoutManager;

public class SImageView extends View {

    /** displayType values (setDisplayShape). */
    public static final int SHAPE_RECT = 0;
    public static final int SHAPE_CIRCLE = 1;
    public static final int SHAPE_OVAL = 2;
    public static final int SHAPE_ROUND_RECT = 3;
    public static final int SHAPE_FIVE_POINTED_STAR = 4;

    /** scaleType values: how each picture fills its cell. */
    public static final int SCALE_CENTER_CROP = 0;
    public static final int SCALE_CENTER_INSIDE = 1;
    public static final int SCALE_FIX_XY = 2;

    private static final int LOAD_SIZE = 200;
    private static final int GRID_BACKGROUND = 0xFFDDDDDD;

    private ILayoutManager mLayoutManager;
    private int mShape = SHAPE_RECT;
    private int mScaleType = SCALE_CENTER_CROP;
    private int mBorderWidth;
    private int mBorderColor = Color.WHITE;
    private int mErrPicResId;
    private int mLoadingResId;
    private Drawable[] mCells = new Drawable[0];
    /** Bumped on each new set of pictures, so late loads of an older set are dropped. */
    private int mGeneration;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SImageView(Context context) {
        this(context, null);
    }

    public SImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLayoutManager = new WeChatLayoutManager(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SImageView, defStyleAttr, 0);
        mBorderColor = a.getColor(R.styleable.SImageView_border_color, mBorderColor);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.SImageView_border_width, 0);
        mShape = a.getInt(R.styleable.SImageView_displayType, SHAPE_RECT);
        mScaleType = a.getInt(R.styleable.SImageView_scaleType, SCALE_CENTER_CROP);
        int img = a.getResourceId(R.styleable.SImageView_img, 0);
        a.recycle();
        if (img != 0) {
            setIdRes(img);
        }
    }

    public SImageView setDisplayShape(int shape) {
        mShape = shape;
        invalidate();
        return this;
    }

    public SImageView setLayoutManager(ILayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        invalidate();
        return this;
    }

    public SImageView setErrPicResID(int resId) {
        mErrPicResId = resId;
        return this;
    }

    public SImageView setLoadingResID(int resId) {
        mLoadingResId = resId;
        return this;
    }

    /** Shows one drawable resource filling the view. */
    public SImageView setIdRes(int resId) {
        mGeneration++;
        mCells = new Drawable[]{drawable(resId)};
        invalidate();
        return this;
    }

    public SImageView setImageUrls(String... urls) {
        final int generation = ++mGeneration;
        mCells = new Drawable[urls == null ? 0 : urls.length];
        for (int i = 0; i < mCells.length; i++) {
            final int index = i;
            if (TextUtils.isEmpty(urls[i])) {
                mCells[i] = drawable(mErrPicResId);
                continue;
            }
            mCells[i] = drawable(mLoadingResId);
            Glide.with(getContext().getApplicationContext()).load(urls[i]).asBitmap()
                    .into(new SimpleTarget<Bitmap>(LOAD_SIZE, LOAD_SIZE) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                            setCell(generation, index, new BitmapDrawable(getResources(), resource));
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            setCell(generation, index, drawable(mErrPicResId));
                        }
                    });
        }
        invalidate();
        return this;
    }

    private void setCell(int generation, int index, Drawable drawable) {
        if (generation == mGeneration && index < mCells.length) {
            mCells[index] = drawable;
            invalidate();
        }
    }

    private Drawable drawable(int resId) {
        return resId == 0 ? null : getContext().getDrawable(resId);
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0 || mCells.length == 0) {
            return;
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        Path shape = shapePath(width, height);
        if (shape != null) {
            canvas.clipPath(shape);
        }
        if (mCells.length == 1 || mLayoutManager == null) {
            drawCell(canvas, mCells[0], new RectF(0, 0, width, height));
        } else {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(GRID_BACKGROUND);
            canvas.drawRect(0, 0, width, height, mPaint);
            RectF[] rects = mLayoutManager.layout(width, height, mCells.length);
            for (int i = 0; i < rects.length && i < mCells.length; i++) {
                drawCell(canvas, mCells[i], rects[i]);
            }
        }
        canvas.restore();

        if (mBorderWidth > 0) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mBorderWidth);
            mPaint.setColor(mBorderColor);
            Path border = shapePath(width, height);
            if (border == null) {
                float half = mBorderWidth / 2f;
                canvas.drawRect(half, half, width - half, height - half, mPaint);
            } else {
                canvas.drawPath(border, mPaint);
            }
            canvas.restore();
        }
    }

    private void drawCell(Canvas canvas, Drawable d, RectF rect) {
        if (d == null) {
            return;
        }
        canvas.save();
        canvas.clipRect(rect);
        int iw = d.getIntrinsicWidth();
        int ih = d.getIntrinsicHeight();
        if (iw <= 0 || ih <= 0 || mScaleType == SCALE_FIX_XY) {
            d.setBounds((int) rect.left, (int) rect.top, (int) Math.ceil(rect.right), (int) Math.ceil(rect.bottom));
        } else {
            float sx = rect.width() / iw;
            float sy = rect.height() / ih;
            float scale = mScaleType == SCALE_CENTER_INSIDE ? Math.min(sx, sy) : Math.max(sx, sy);
            float w = iw * scale;
            float h = ih * scale;
            float left = rect.centerX() - w / 2f;
            float top = rect.centerY() - h / 2f;
            d.setBounds((int) left, (int) top, (int) Math.ceil(left + w), (int) Math.ceil(top + h));
        }
        d.draw(canvas);
        canvas.restore();
    }

    /** The outline of the display shape, or null for a plain rectangle. */
    private Path shapePath(int width, int height) {
        Path path = new Path();
        float min = Math.min(width, height);
        switch (mShape) {
            case SHAPE_CIRCLE:
                path.addCircle(width / 2f, height / 2f, min / 2f, Path.Direction.CW);
                return path;
            case SHAPE_OVAL:
                path.addOval(new RectF(0, 0, width, height), Path.Direction.CW);
                return path;
            case SHAPE_ROUND_RECT:
                path.addRoundRect(new RectF(0, 0, width, height), min / 10f, min / 10f, Path.Direction.CW);
                return path;
            case SHAPE_FIVE_POINTED_STAR:
                float cx = width / 2f;
                float cy = height / 2f;
                float outer = min / 2f;
                float inner = outer * 0.382f;
                for (int i = 0; i < 10; i++) {
                    double angle = Math.PI / 5 * i - Math.PI / 2;
                    float r = i % 2 == 0 ? outer : inner;
                    float x = cx + (float) (r * Math.cos(angle));
                    float y = cy + (float) (r * Math.sin(angle));
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                path.close();
                return path;
            default:
                return null;
        }
    }
}
