/*
 * Shows one shop's pictures in a grid and opens a full-screen viewer when one is tapped. The shop
 * id and a type number come in through the arguments Bundle set by newInstance. Type 0 loads from
 * one endpoint and any other value loads from another. Each item from the server is a list of
 * strings, and only its first entry is shown and passed to the viewer. The inflated view is kept
 * across onCreateView calls, so the setup and the first load run once per fragment instance.
 * Requests are tagged with the fragment and cancelled in onDestroy.
 */
package com.beldevia.colligate.local;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvinor.ImageDisplayActivity;
import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.ShopImageResponse;

import java.util.ArrayList;
import java.util.List;

public class ShopImageFrag extends Fragment {
    private String tag = getClass().getName();
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView");
        // The view is built and loaded only the first time; later calls reuse the cached view
        // without fetching the data again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_shop_image, null);
            initView();
        }
        // A View can have only one parent, so the cached view is removed from its old container
        // first; adding it again without this throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private GridView listView;
    private CommonAdapter<List<String>> commonAdapter;
    private String shop_id = "";
    private List<List<String>> data = new ArrayList<>();
    private int type = 0;

    public static Fragment newInstance(String shop_id, int type) {
        ShopImageFrag fragment = new ShopImageFrag();
        Bundle bundle = new Bundle();
        bundle.putString("shop_id", shop_id);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    private void initView() {
        // Expects the fragment to have been made by newInstance; without arguments getArguments()
        // returns null and this line throws.
        shop_id = getArguments().getString("shop_id");
        type = getArguments().getInt("type", 0);
        listView = rootView.findViewById(R.id.grid);

        commonAdapter = new CommonAdapter<List<String>>(getActivity(), data, R.layout.item_image_simple) {
            @Override
            public void convert(ViewHolder holder, List<String> urls) {
                ImageView image = holder.getConvertView().findViewById(R.id.image);
                // Only the first URL of each item is loaded, so an empty inner list would throw
                // IndexOutOfBoundsException here.
                Glide.with(getActivity()).applyDefaultRequestOptions(MyApplication.getInstance().bigImageOptions).load(urls.get(0)).into(image);
            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list of first URLs is rebuilt from data on each tap, in grid order, so
                // position is also the index in it. For data [[a,x],[b]], images is [a,b] and
                // tapping position 1 opens b.
                ArrayList<String> images = new ArrayList<>();
                for (List<String> url : data) {
                    images.add(url.get(0));
                }
                startActivity(new Intent(getActivity(), ImageDisplayActivity.class).putStringArrayListExtra("images", images).putExtra("index", position));
            }
        });

        loadItems();

    }

    private void loadItems() {
        String url = "";
        HttpParams params = new HttpParams();
        params.put("shop_id", shop_id);
        // Type 0 chooses the first endpoint; 1 or any other value chooses the second.
        if (type == 0) {
            url = "http://admin.shop.example/api/xianxiashop/shop_mendian";
        } else {
            url = "http://admin.shop.example/api/xianxiashop/shop_diannei";
        }
        OkGo.<String>get(url).tag(this).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                ShopImageResponse imageResponse = new Gson().fromJson(response.body(), ShopImageResponse.class);
                // On code 200 the grid's data is replaced in place; any other code keeps the old
                // items and shows the server's message, with "" + turning a null message into
                // text.
                if (imageResponse.getCode() == 200) {
                    data.clear();
                    data.addAll(imageResponse.getData());
                    commonAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), "" + imageResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(getActivity(), R.string.error_500, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still running under this tag, so its callbacks, which call
        // getActivity(), do not run for a destroyed fragment.
        OkGo.getInstance().cancelTag(this);
    }

}
