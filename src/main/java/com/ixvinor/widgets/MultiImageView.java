/*
 * Lets a grid hold a growing set of bitmaps with a trailing "add" cell. The inner adapter keeps a
 * list of Item entries in which isAdd marks the add cell. addImage inserts each bitmap just before
 * that cell and drops the cell once the list reaches maxImageNum, while removeImage puts it back
 * when it is missing. Cell clicks go to the OnCustomClick listener: onAddBtn for the add cell,
 * onItemClick with the position for images. The adapter is created only when the view is built
 * from an Activity context or an attached fragment, and the public methods all go through it.
 */
package com.ixvinor.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义可增加图片的View
 */
public class MultiImageView extends GridView {

    private static final String     TAG = "MultiImageView";

    private Activity            mActivity = null;
    private DynamicImageAreaAdapter     mAdapter = null;
    /**
     * Caps the total number of cells: below the cap one cell is the add cell, and at the cap all
     * cells are images, so with 5 the grid holds at most 5 images.
     */
    private int                 maxImageNum = 5;
    /**
     * Receives cell clicks; when null, clicks are ignored.
     */
    private OnCustomClick listener;

    /**
     * A grid cell; isAdd is true only for the add cell, whose bitmap is the addbutton drawable.
     */
    private class Item {
        boolean     isAdd = false;
        Bitmap      bitmap = null;

        public Item( Bitmap bitmap, boolean isAdd ) {
            this.bitmap = bitmap;
            this.isAdd = isAdd;
        }
    }

    private class ViewHolder {
        ImageView iv = null;
    }

    private class DynamicImageAreaAdapter extends BaseAdapter {

        private List<Item>          mDataList = new ArrayList<Item>();

        private DynamicImageAreaAdapter(){
            // The list starts with just the add cell, so an empty grid shows one tappable cell.
            Item item = new Item( BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.addbutton), true );
            mDataList.add( item );
        }

        public void addImage( Bitmap bitmap ) {
            if( null != bitmap ) {
                int size = mDataList.size();
                // Images are accepted only while the last cell is the add cell. With a cap of 5,
                // the list [i1..i4, add] has size 5, so i5 is inserted at index 4 and the list
                // grows to 6.
                if( size <= maxImageNum && mDataList.get(size-1).isAdd ) {
                    Item item = new Item( bitmap, false );
                    mDataList.add( size-1, item );                          // 在最后一个“添加”按钮之前插入一张图片
                    // Going over the cap removes the last entry, which is the add cell: the
                    // example above ends as [i1..i5], and later calls add nothing.
                    if(mDataList.size()>maxImageNum){
                        mDataList.remove(mDataList.size()-1);
                    }
                }
                // Runs even when nothing was inserted.
                notifyDataSetChanged();
            }
        }
        public void replaceImage( int position, Bitmap bitmap ) {
            Item item = mDataList.get(position);
            // Only the bitmap is swapped in place; isAdd is kept, and the position counts the add
            // cell too.
            item.bitmap = bitmap;
            notifyDataSetChanged();
        }
        public void removeImage( int index ) {
            mDataList.remove( index );
            // Scans for the add cell because a full grid has none; removing index 2 from [i1..i5]
            // with a cap of 5 leaves four images, and an add cell is appended.
            boolean isHaveAddBtn = false;
            for(Item item :mDataList) {
                if(item.isAdd){
                    isHaveAddBtn = true;
                }
            }
            if(!isHaveAddBtn){
                Item item = new Item( BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.addbutton), true );
                mDataList.add( item );
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Item getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The list index doubles as the row ID.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if( null == convertView ) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from( mActivity ).inflate(R.layout.multi_imageview_item, null);
                holder.iv = convertView.findViewById(R.id.icon);
                convertView.setTag( holder );
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            final Item item = mDataList.get(position);
            // Set on every bind because a recycled view still shows the previous cell's bitmap.
            holder.iv.setImageBitmap( item.bitmap );
            // A new listener is attached on each bind so it captures this row's item and position.
            holder.iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                if(item.isAdd){
                    if(listener!=null){
                        listener.onAddBtn(view);
                    }
                }else{
                    if(listener!=null){
                        listener.onItemClick(view,position);
                    }
                }
                }
            });
            return convertView;
        }
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any other context leaves mActivity and mAdapter null and the grid without an adapter.
        if( context instanceof Activity ) {
            mActivity = (Activity)context;
            mAdapter = new DynamicImageAreaAdapter();
            this.setAdapter( mAdapter );
        }
    }

    public MultiImageView(Fragment fragment, AttributeSet attrs) {
        super(fragment.getActivity(), attrs);
        // An unattached fragment only logs an error; no adapter is created.
        if( fragment.getActivity() == null ) {
            Log.e(TAG, "传入的fragment未绑定到activity.");
        } else {
            mActivity = fragment.getActivity();
            mAdapter = new DynamicImageAreaAdapter();
            this.setAdapter( mAdapter );
        }
    }

    public int getMaxImageNum() {
        return maxImageNum;
    }

    public void setMaxImageNum(int maxImageNum) {
        // The current list is not trimmed; the new cap applies from the next addImage.
        this.maxImageNum = maxImageNum;
    }

    /**
     * 向ImageArea中添加图片.
     */
    public void addImage( Bitmap bitmap ) {
        // A null bitmap is only logged and never reaches the adapter.
        if( null == bitmap ) {
            Log.w(TAG, "传入的Bitmap为空" );
        } else {
            mAdapter.addImage( bitmap );
        }
    }

    /**
     * 更换图片
     */
    public void replaceImg(int position,Bitmap bitmap){
        // A null bitmap is ignored, leaving the cell unchanged.
        if(bitmap!=null){
            mAdapter.replaceImage(position,bitmap);
        }
    }

    /**
     * 移除
     */
    public void removeImage(int index){
        mAdapter.removeImage(index);
    }

    /**
     * Returns the image bitmaps in grid order, leaving out the add cell.
     */
    public List<Bitmap> getBitmapList(){
        List<Bitmap> list = new ArrayList<>();
        for (Item item : mAdapter.mDataList) {
            if (!item.isAdd) {
                list.add(item.bitmap);
            }
        }
        return list;
    }

    public void setOnCustomClick(OnCustomClick listener){
        this.listener = listener;
    }

    public interface OnCustomClick{
        void onAddBtn(View view);
        void onItemClick(View view,int position);
    }


}
