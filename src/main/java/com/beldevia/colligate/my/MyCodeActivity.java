/*
 * Shows the signed-in user's id, avatar and a QR code that identifies them. The code encodes a
 * small JSON object holding a "type" of "0" and the user's id. When no user is stored, the views
 * keep their layout defaults and no code is drawn. A button opens AddFriendActivity.
 */
package com.beldevia.colligate.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.MyApplication;
import com.beldevia.colligate.R;
import com.beldevia.colligate.chat.AddFriendActivity;
import com.beldevia.colligate.model.User;
import com.beldevia.colligate.model.UserSingle;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCodeActivity extends BaseAppActivity {
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_code);
        initBase();

        user = UserSingle.getInstance().getUser(this);
        ImageView avatar = findViewById(R.id.avatar);
        ImageView code = findViewById(R.id.code);
        TextView txtId=findViewById(R.id.uuid);
        // Without a user, nothing is loaded, but the add-friend button below is still wired.
        if (user != null) {
            txtId.setText(""+user.getId());
            Glide.with(this)
                    .setDefaultRequestOptions(MyApplication.getInstance().bigImageOptions)
                    .load(user.getImgUrl())
                    .into(avatar);

            // QR code payload identifying this user
            JSONObject json = new JSONObject();
            try {
                // Both keys are plain strings, so the put calls do not throw in practice; the
                // catch only logs.
                json.put("type", "0");
                json.put("userId", user.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Renders the JSON text as a 400×400 pixel QR image and passes the launcher icon as
            // the logo bitmap argument.
            Bitmap mBitmap = CodeUtils.createImage(json.toString(), 400, 400,
                    BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

            code.setImageBitmap(mBitmap);

        }

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyCodeActivity.this, AddFriendActivity.class));
            }
        });

    }
}
