/*
 * First step of the area picker: it loads the province list with a post that carries no parameters
 * and shows it. A tap stores the province as ModelSingle's first model and opens CityActivity with
 * the province ID, keeping this screen underneath. Like CityActivity, it listens on EventBus from
 * onCreate to onDestroy and finishes when AREA_SELECT arrives. As a result, a pick in AreaActivity
 * closes all three screens.
 */
package com.beldevia.colligate.area;

import android.app.Dialog;
import android.content.Intent;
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
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.ModelSingle;
import com.beldevia.colligate.model.Province;
import com.beldevia.colligate.model.ProvinceListResponse;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProvinceActivity extends BaseAppActivity {

    private ListView listView;
    private Dialog dialog;
    private CommonAdapter<Province> commonAdapter;
    /**
     * Shared with the adapter by reference; load() refills it in place so that
     * notifyDataSetChanged shows the new rows.
     */
    private List<Province> data = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province);
        initBase();
        initList();

        // Stays registered while CityActivity and AreaActivity sit on top, which lets the final
        // pick close this screen too.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only AREA_SELECT closes this screen; any other event type is ignored.
        if (event.type == MessageEvent.AREA_SELECT) {
            finish();
        }
    }

    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<Province>(this, data, R.layout.item_sdk_area) {
            @Override
            public void convert(ViewHolder holder, Province item) {
                holder.setText(R.id.name, "" + item.getProvince());
            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Province item = data.get(i);
                // Stored before CityActivity opens and overwritten if the user goes back and picks
                // again.
                ModelSingle.getInstance().setModel1(item);
                // CityActivity reads this ID under the same provinceID key.
                startActivity(new Intent(ProvinceActivity.this,
                        CityActivity.class).putExtra("provinceID", item.getProvinceID()));
            }
        });
        load();
    }


    private void load() {
        dialog = ProgressUtil.createDialog(this, "数据加载...");
        dialog.show();
        OkGo.<String>post("http://admin.shop.example/api/area/province")
                .tag(this)
                .execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                ProvinceActivity.this.dialog.dismiss();
                // Checks the code through BaseResponse first, and only on 200 parses the same body
                // as ProvinceListResponse.
                BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                if (base.getCode() == 200) {
                    ProvinceListResponse result = new Gson().fromJson(response.body(), ProvinceListResponse.class);
                    // A 200 reply with null data keeps the current rows; otherwise they are
                    // replaced.
                    if (result.getData() != null) {
                        data.clear();
                        data.addAll(result.getData());
                    }
                    commonAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(ProvinceActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // The dialog is dismissed on the error path too, so it never stays open after a
                // failure.
                ProvinceActivity.this.dialog.dismiss();
                Toast.makeText(ProvinceActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
            }
        });
    }


}
