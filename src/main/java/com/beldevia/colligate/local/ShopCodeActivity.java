/*
 * Shows a QR code for the shop value passed in the "shop" extra. The code encodes a small JSON
 * object with a type, the value and a version, and is drawn with the launcher icon as its logo.
 */
package com.beldevia.colligate.local;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCodeActivity extends BaseAppActivity {
    private ImageView codeView;
    String shopCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_code);

        initBase();
        shopCode = getIntent().getStringExtra("shop");
        codeView = findViewById(R.id.code);
        JSONObject json = new JSONObject();
        try {
            json.put("type", "1");
            // A null extra becomes the text "null" through the "" + concatenation.
            json.put("value", ""+shopCode);
            json.put("version", "1.1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // CodeUtils draws a 400 by 400 bitmap from the JSON string, with the launcher icon decoded
        // as the logo.
        Bitmap mBitmap = CodeUtils.createImage(json.toString(), 400, 400, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        codeView.setImageBitmap(mBitmap);
    }
}
