/*
 * Shows a full-screen, swipeable viewer for a list of image paths or URLs passed in the starting
 * intent, with "index" choosing the first page and "local" choosing between files and URLs.
 * onCreate reads the extras, attaches the inner pager adapter and sets the "n/total" counter,
 * which onPageSelected then keeps current. The adapter reads the activity's dataList,
 * fromLocalPath and requestOptions directly. Each page inflates a zoomable image, loads it with
 * Glide, and closes the viewer when the photo is tapped.
 */
package com.ixvinor;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvinor.widgets.R;
import com.ixvinor.widgets.imageview.ZoomImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.githang.statusbar.StatusBarCompat;

import java.io.File;
import java.util.List;

public class ImageDisplayActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    private List<String> dataList;
    private TextView txtText, indexText;
    private ViewPager viewPager;
    /**
     * When true every entry is loaded as a local File path; when false entries are treated as
     * URLs.
     */
    private boolean fromLocalPath = false;
    MyAdapter adapter;//适配器
    /**
     * Placeholder and error drawable used only for URL loads; local file loads are built without
     * them.
     */
    RequestOptions requestOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_display);
        StatusBarCompat.setStatusBarColor(this, Color.BLACK);

        fromLocalPath = getIntent().getBooleanExtra("local", false);

        dataList = getIntent().getStringArrayListExtra("images");
        // With no images onCreate returns before finding any views, so the pager never gets an
        // adapter and the counter stays unset.
        if(dataList == null || dataList.size() == 0) {
            return;
        }

        txtText = findViewById(R.id.text);
        indexText = findViewById(R.id.index);
        viewPager = findViewById(R.id.viewPager);
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        int position = getIntent().getIntExtra("index", 0);
        viewPager.setCurrentItem(position);
        // The counter is one-based: an "index" extra of 0 with 3 images shows "1/3".
        indexText.setText(position + 1 +"/"+dataList.size());

        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.default_img_black);
        requestOptions.error(R.drawable.default_img_black);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Position is zero-based, so selecting the third of 5 pages (position 2) shows "3/5".
        indexText.setText(position + 1 +"/"+dataList.size());
    }

    public static class PhotoItem {
        public String image;
        public String thumb;
        public String text;
    }

    //适配器
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Page count follows dataList, which onCreate only attaches when it is non-empty.
            return dataList.size();
        }

        //view 是否来自于对象
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        //销毁条目
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object here is the root view returned by instantiateItem, which makes the cast
            // hold.
            container.removeView((View) object);
        }

        //创建条目
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = LayoutInflater.from(ImageDisplayActivity.this).inflate(R.layout.item_pic_display, container, false);
            assert imageLayout != null;

            ZoomImageView imageView = imageLayout.findViewById(R.id.img);
            ProgressBar bar = imageLayout.findViewById(R.id.bar);
            // Page position indexes dataList directly.
            String item = dataList.get(position);

            if(imageView.getDrawable() == null) {
                if (fromLocalPath) {
                    Glide.with(ImageDisplayActivity.this).load(new File(item)).into(imageView);
                } else {
                    String image_url = "";
                    // Entries starting with "http" or "www" are loaded as given; any other entry
                    // becomes an empty string before the Glide call.
                    if (item.startsWith("http") || item.startsWith("www")) {
                        image_url = item;
                    }
                    Glide.with(ImageDisplayActivity.this)
                            .applyDefaultRequestOptions(requestOptions)
                            .load(image_url).into(imageView);
                }
            }

            imageView.setBackgroundColor(getResources().getColor(R.color.black));
            //设置图片的点击事件
            imageView.setOnPhotoTapListener(new ZoomImageView.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // A single tap anywhere on the photo closes the whole viewer.
                    finish();
                }
            });

            container.addView(imageLayout, 0);
            // The returned layout is the key that isViewFromObject and destroyItem receive back.
            return imageLayout;
        }

    }
}
