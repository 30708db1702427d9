// Stand-in for NineGridImageView (com.jaeger.ninegridimageview): up to 9 images in a 3-column grid.
package com.jaeger.ninegridimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells come from the adapter: setImagesData builds them only when an adapter is already set
 * (otherwise it keeps the list and shows nothing). A single image gets a larger cell (two columns
 * wide); show style 1 uses as many columns as images for 2-3 images and 2 columns for 4.
 */
public class NineGridImageView<T> extends ViewGroup {

    public static final int STYLE_GRID = 0;
    public static final int STYLE_FILL = 1;
    private static final int MAX_SIZE = 9;

    private NineGridImageViewAdapter<T> mAdapter;
    private ItemImageClickListener<T> mItemImageClickListener;
    private ItemImageLongClickListener<T> mItemImageLongClickListener;
    private final List<ImageView> mImageViewList = new ArrayList<>();
    private List<T> mImgDataList;
    private int mGap;
    private int mShowStyle = STYLE_GRID;
    private int mColumnCount;
    private int mRowCount;
    private int mCellSize;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        mAdapter = adapter;
    }

    public void setItemImageClickListener(ItemImageClickListener<T> listener) {
        mItemImageClickListener = listener;
    }

    public void setItemImageLongClickListener(ItemImageLongClickListener<T> listener) {
        mItemImageLongClickListener = listener;
    }

    public void setGap(int gap) {
        mGap = gap;
        requestLayout();
    }

    public void setShowStyle(int style) {
        mShowStyle = style;
        requestLayout();
    }

    public void setImagesData(List<T> lists) {
        setImagesData(lists, 0);
    }

    public void setImagesData(List<T> lists, int spanType) {
        // Only span type 0 (no spanning cell) is used; other values lay out the same way.
        if (lists == null || lists.isEmpty()) {
            mImgDataList = lists;
            removeAllViews();
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if (mAdapter == null) {
            mImgDataList = lists;
            return;
        }
        if (lists.size() > MAX_SIZE) {
            lists = lists.subList(0, MAX_SIZE);
        }
        mImgDataList = lists;
        int count = lists.size();
        if (count == 1) {
            mColumnCount = 1;
        } else if (mShowStyle == STYLE_FILL && count <= 3) {
            mColumnCount = count;
        } else if (mShowStyle == STYLE_FILL && count == 4) {
            mColumnCount = 2;
        } else {
            mColumnCount = 3;
        }
        mRowCount = (count + mColumnCount - 1) / mColumnCount;
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = getImageView(i);
            addView(imageView, generateDefaultLayoutParams());
            mAdapter.onDisplayImage(getContext(), imageView, lists.get(i));
        }
        requestLayout();
    }

    private ImageView getImageView(final int position) {
        if (position < mImageViewList.size()) {
            return mImageViewList.get(position);
        }
        final ImageView imageView = mAdapter.generateImageView(getContext());
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null) {
                    mAdapter.onItemImageClick(getContext(), imageView, position, mImgDataList);
                }
                if (mItemImageClickListener != null) {
                    mItemImageClickListener.onItemImageClick(getContext(), imageView, position, mImgDataList);
                }
            }
        });
        imageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean consumed = mAdapter != null
                        && mAdapter.onItemImageLongClick(getContext(), imageView, position, mImgDataList);
                if (mItemImageLongClickListener != null) {
                    consumed = mItemImageLongClickListener.onItemImageLongClick(getContext(), imageView, position, mImgDataList) || consumed;
                }
                return consumed;
            }
        });
        mImageViewList.add(imageView);
        return imageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = width - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        if (count == 0 || inner <= 0) {
            mCellSize = 0;
            setMeasuredDimension(width, getPaddingTop() + getPaddingBottom());
            return;
        }
        int third = (inner - mGap * 2) / 3;
        if (count == 1) {
            // A lone image takes two thirds of the width.
            mCellSize = third * 2 + mGap;
        } else {
            mCellSize = (inner - mGap * (mColumnCount - 1)) / mColumnCount;
        }
        int childSpec = MeasureSpec.makeMeasureSpec(mCellSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        int height = mCellSize * mRowCount + mGap * (mRowCount - 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int row = i / mColumnCount;
            int column = i % mColumnCount;
            int left = getPaddingLeft() + (mCellSize + mGap) * column;
            int top = getPaddingTop() + (mCellSize + mGap) * row;
            getChildAt(i).layout(left, top, left + mCellSize, top + mCellSize);
        }
    }
}
