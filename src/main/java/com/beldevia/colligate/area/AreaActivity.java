/*
 * Last step of the province, city and area picker: it lists the areas under the city whose ID
 * arrives in the intent. load() posts that ID with level 2, shows a progress dialog until the
 * reply arrives, and fills the list the adapter draws from. A tap stores the area as ModelSingle's
 * third model, closes this screen and posts AREA_SELECT. CityActivity and ProvinceActivity
 * subscribe to that event, so they close as well.
 */
package com.beldevia.colligate.area;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.ixvinor.util.ProgressUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;
import com.beldevia.colligate.eventbus.MessageEvent;
import com.beldevia.colligate.model.Area;
import com.beldevia.colligate.model.AreaListResponse;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.ModelSingle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AreaActivity extends BaseAppActivity {

    private ListView listView;
    private Dialog dialog;
    private CommonAdapter<Area> commonAdapter;
    private String cityID = "";
    /**
     * Handed to the adapter by reference, so updates must change this list in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    private List<Area> data = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        initBase();
        // CityActivity puts the city ID under the key "provinceID".
        cityID = getIntent().getStringExtra("provinceID");
        initList();
    }

    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<Area>(this, data, R.layout.item_sdk_area) {
            @Override
            public void convert(ViewHolder holder, Area area) {
                holder.setText(R.id.name, "" + area.getArea());
            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Area item = data.get(i);
                ModelSingle.getInstance().setModel3(item);
                // finish() only marks this screen to close, so the event posted next still goes
                // out and the whole picker stack closes on it.
                finish();
                EventBus.getDefault().post(new MessageEvent(MessageEvent.AREA_SELECT, null));
            }
        });
        load();
    }

    private void load() {
        // A new dialog is created for each load and stored so that either callback can dismiss it.
        dialog = ProgressUtil.createDialog(this, "数据加载...");
        dialog.show();
        // Same endpoint as CityActivity, but with level 2 and the city ID sent under provinceID.
        OkGo.<String>post("http://admin.shop.example/api/area/get_province_son")
                .tag(this)
                .params("level", 2)
                .params("provinceID", cityID)
                .execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                AreaActivity.this.dialog.dismiss();
                // The body is parsed twice: first as BaseResponse to read the code and message,
                // then, on 200, as the typed list response.
                BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                if (base.getCode() == 200) {
                    AreaListResponse result = new Gson().fromJson(response.body(), AreaListResponse.class);
                    // A 200 reply without data keeps the previous rows; otherwise clear followed
                    // by addAll replaces them, and the adapter is told to redraw either way.
                    if (result.getData() != null) {
                        data.clear();
                        data.addAll(result.getData());
                    }
                    commonAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(AreaActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // The dialog must be dismissed on both paths, or it would stay over the list after
                // a failed request.
                AreaActivity.this.dialog.dismiss();
                Toast.makeText(AreaActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
            }
        });
    }


}
