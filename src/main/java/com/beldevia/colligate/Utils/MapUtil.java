/*
 * Hands a place to an installed map app through that app's URI scheme. Every public entry point
 * checks the Amap client first, falls back to Baidu Maps, and shows a toast when neither package
 * is found. isInstallByread does that check through the application-wide package manager. In the
 * point variants the coordinates arrive as strings, and only the Baidu branch parses them and
 * converts them through GPSUtil before building its URI.
 */
package com.beldevia.colligate.Utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.beldevia.colligate.MyApplication;

import java.net.URISyntaxException;

public class MapUtil {
    /**
     * Sent as the sourceApplication parameter of the Amap viewMap URI.
     */
    public static final String app_name = "示例应用";
    /*
     * @param local 当前地址
	 * @param lat 目的地的纬度
	 * @param lon 目的地的经度
	 * @param destination 目的地地址名称
	 */
    public static void navMap(Activity mContext, String local, String lat, String lon, String destination) {
        // Amap wins whenever both are installed; the local address reaches only the Baidu URI,
        // where it becomes the origin name.
        if (isInstallByread("com.autonavi.minimap")) {
            invokingGD(mContext, local, lat, lon, destination);
        } else if (isInstallByread("com.baidu.BaiduMap")) {
            invokingBD(mContext, local, lat, lon, destination);
        } else {
            Toast.makeText(mContext, "请安装百度或高德地图客户端", Toast.LENGTH_SHORT).show();
        }
    }


    /*
     * 调用高德地图导航
     * @param mContext 上下文
     * @param local 本地地址
	 * @param lat 地址的纬度
	 * @param lon 地址的经度
	 * @param destination 目的地址
	 */
    public static void invokingGD(Activity mContext, String local, String lat, String lon, String destination) {
        Intent intent = null;
        try {
            intent = Intent.parseUri(
                    "androidamap://viewMap?sourceApplication=" + app_name
                            + "&poiname=" + destination + "&lat=" + lat + "&lon=" + lon + "&dev=0", 0);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // Checks installation again, so a direct call that bypasses navMap still falls back to a
        // toast.
        if (isInstallByread("com.autonavi.minimap")) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            Log.e("GasStation", "高德地图客户端已经安装");
        } else {
            Toast.makeText(mContext, "没有安装高德地图客户端", Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * 调用百度地图导航功能
     * @param mContext 上下文
     * @param local 本地地址
	 * @param lat 地址的纬度
	 * @param lon 地址的经度
	 * @param destination 目的地址
	 */
    public static void invokingBD(Activity mContext, String local, String lat, String lon, String destination) {
        Intent intent = null;
        try {
            // Builds a transit directions request: origin and destination go in by name, and the
            // destination's coordinates are appended as lat,lon after a pipe.
            String uri = "baidumap://map/direction?origin=name:" + local
                    + "&destination=name:" + destination + "|latlng:" + lat + "," + lon
                    + "&mode=transit&sy=3&index=0&target=1";
            intent = Intent.getIntent(uri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (isInstallByread("com.baidu.BaiduMap")) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            Log.e("GasStation", "百度地图客户端已经安装");
        } else {
            Toast.makeText(mContext, "没有安装百度地图客户端", Toast.LENGTH_SHORT).show();
        }
    }

    /*
    * 检验是否安装指定程序
    * */
    private static boolean isInstallByread(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
            // return means the package is installed; flags 0 asks for no extra detail.
            MyApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void navMapPoint(Activity mContext, String lon, String lat){
        // The strings go to Amap unparsed; only the Baidu branch calls Double.parseDouble, so
        // non-numeric input throws NumberFormatException in that branch alone.
        if (isInstallByread("com.autonavi.minimap")) {
            toGaoPoint(mContext,lon,lat);
        } else if (isInstallByread("com.baidu.BaiduMap")) {
            double[] latLon = GPSUtil.gcj02_To_Bd09(Double.parseDouble(lat),Double.parseDouble(lon));
            // The converted array is read as [lat, lon]: index 1 becomes the lon argument and
            // index 0 the lat argument.
            toBaiduPoint(mContext,latLon[1]+"",latLon[0]+"");
        } else {
            Toast.makeText(mContext, "请安装百度或高德地图客户端", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     *
     * @param lonLat "经度,纬度"
     */
    public static void navMapPoint(Activity mContext, String lonLat){
        // Expects "lon,lat": "120.5,30.25" gives lon "120.5" and lat "30.25". A non-empty string
        // that splits into any other number of parts does nothing and shows no toast.
        if(lonLat!=null&&lonLat.length()>0){
            String[] locations = lonLat.split(",");
            if(locations.length==2) {
                navMapPoint(mContext,locations[0], locations[1]);
            }
        }else{
            Toast.makeText(mContext, "找不到经纬度", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开百度地图定点
     */
    private static void toBaiduPoint(Activity mContext, String lon, String lat) {
        // The location parameter is written latitude first, then longitude.
        Intent naviIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("baidumap://map/geocoder?location="+lat+","+lon));
        mContext.startActivity(naviIntent);
    }

    /**
     * 打开高德地图定点
     *
     */
    private static void toGaoPoint(Activity mContext, String lon, String lat) {
        // Route request with blank start coordinates and fixed start and end labels; it starts
        // from the calling Activity, so no new-task flag is set.
        Intent naviIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("androidamap://route" +
                        "?sourceApplication=" + "appName" +
                        "&slat=&slon=" +
                        "&sname=" + "我的位置" +
                        "&dlat="+ lat +
                        "&dlon="+ lon +
                        "&dname=" + "目的地" +
                        "&dev=0" +
                        "&t=2"));
        mContext.startActivity(naviIntent);
    }

}
