/*
 * Shows one shop on an AMap 2D map, using a shop record decoded from the "json" Intent extra and
 * coordinates from the "lat" and "lon" extras. onCreate turns those coordinates into a single
 * marker and a camera target at zoom 18. It then installs an info window adapter that fills a
 * custom view with the shop's name, address and head image plus a navigation button, and opens
 * that window at once. Each activity lifecycle callback below is passed on to the MapView.
 */
package com.beldevia.colligate.local;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.Utils.MapUtil;
import com.beldevia.colligate.model.ShopListInfo;

public class ShopMapActivity extends BaseAppActivity  {
    private MapView mMapView;
    private ShopListInfo shop;
    /**
     * Kept as the raw extra strings, because they are parsed for the marker and camera and also
     * passed unparsed to MapUtil.navMapPoint, in the order lon, lat.
     */
    private String lon;
    private String lat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_map);
        initBase();
        String json=getIntent().getStringExtra("json");
         shop= new Gson().fromJson(json,ShopListInfo.class);
        lat=getIntent().getStringExtra("lat");
        lon=getIntent().getStringExtra("lon");
        mMapView = findViewById(R.id.map);
        // The MapView receives the saved state through its own onCreate before getMap is used; the
        // matching onResume, onPause, onSaveInstanceState and onDestroy forwarding is done below.
        mMapView.onCreate(savedInstanceState);
        AMap aMap = mMapView.getMap();
        aMap.setTrafficEnabled(true);//显示实时交通状况
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);

        // LatLng takes latitude first, so the lat extra is the first argument. Double.parseDouble
        // throws if either extra is missing or not a number, so both extras must be numeric
        // strings. draggable(true) lets the user move the marker, but the info window and the
        // navigation button still use the stored shop and the extra strings, not the marker's
        // position.
        Marker marker=aMap.addMarker(new
                MarkerOptions().position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon))).title("").
                icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.location))).draggable(true));
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), 18));

        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            // 这个方法可以去定制自定义的InfoWindow窗口
            @Override
            public View getInfoWindow(Marker marker) {
                // A new view is inflated on every call, with no parent, so each showing of the
                // window is built from the current shop fields.
                View infoWindow = LayoutInflater.from(ShopMapActivity.this).inflate(R.layout.item_map_shop_info, null);
                render(marker, infoWindow);
                return infoWindow;
            }

            // 这个方法主要是定制InfoWindow浮窗中间的内容，上面的方法如果实现了，这里就不需要在实现了
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            public void render(Marker marker, View view) {
                TextView name=view.findViewById(R.id.name);
                name.setText(""+shop.getShop_info().getShop_name());
                TextView address=view.findViewById(R.id.address);
                address.setText(""+shop.getShop_info().getLocation_address());
                ImageView img=view.findViewById(R.id.img);
                if(shop.getShop_info()!=null){
                    Glide.with(ShopMapActivity.this).setDefaultRequestOptions(MyApplication.getInstance().bigImageOptions)
                            .load(shop.getShop_info().getShop_headUrl()).into(img);
                }
                view.findViewById(R.id.btn_nav).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MapUtil.navMapPoint(ShopMapActivity.this,lon,lat);
                    }
                });
            }
        });
        // Called after setInfoWindowAdapter so that the window opened here is the custom one built
        // by getInfoWindow.
        marker.showInfoWindow();

    }





    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);


    }


}
