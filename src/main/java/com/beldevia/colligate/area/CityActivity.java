/*
 * Middle step of the area picker: it lists the cities of the province whose ID arrives in the
 * intent. load() posts that ID with level 1 and fills the list the adapter draws from. A tap
 * stores the city as ModelSingle's second model and opens AreaActivity with the city's ID, but
 * does not finish, so the back button returns here. The activity stays registered on EventBus from
 * onCreate to onDestroy and closes itself when AREA_SELECT is posted.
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
import com.beldevia.colligate.model.City;
import com.beldevia.colligate.model.CityListResponse;
import com.beldevia.colligate.model.ModelSingle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CityActivity extends BaseAppActivity {

    private ListView listView;
    private Dialog dialog;
    private CommonAdapter<City> commonAdapter;
    private String provinceID = "";
    /**
     * The adapter holds this same list, so load() must change it in place rather than replace it.
     */
    private List<City> data = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        initBase();
        provinceID = getIntent().getStringExtra("provinceID");
        initList();

        // Registered once the list is set up; registration lasts until onDestroy, so the event
        // still reaches this screen while AreaActivity covers it.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate; without it, EventBus would keep a reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);

    }

    /**
     * MAIN mode runs the handler on the UI thread, where finish() is called; events of any other
     * type are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.type == MessageEvent.AREA_SELECT) {
            finish();
        }
    }

    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<City>(this, data, R.layout.item_sdk_area) {
            @Override
            public void convert(ViewHolder holder, City city) {
                holder.setText(R.id.name, "" + city.getCity());
            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                City item = data.get(i);
                // Stored before AreaActivity opens; if the user backs out and picks another city,
                // this value is overwritten.
                ModelSingle.getInstance().setModel2(item);
                // The city ID travels under the key provinceID, which is the key AreaActivity
                // reads.
                startActivity(new Intent(CityActivity.this,
                        AreaActivity.class).putExtra("provinceID", item.getCityID()));
            }
        });
        load();
    }

    private void load() {
        dialog = ProgressUtil.createDialog(this, "数据加载...");
        dialog.show();
        // Posts the province ID with level 1 to the same endpoint that AreaActivity calls with
        // level 2.
        OkGo.<String>post("http://admin.shop.example/api/area/get_province_son")
                .tag(this)
                .params("level", 1)
                .params("provinceID", provinceID)
                .execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                CityActivity.this.dialog.dismiss();
                // The body is parsed first as BaseResponse to check the code, then, on 200, again
                // as CityListResponse to get the rows.
                BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                if (base.getCode() == 200) {
                    CityListResponse result = new Gson().fromJson(response.body(), CityListResponse.class);
                    // Null data leaves the old rows in place; otherwise clear followed by addAll
                    // swaps in the new ones before the redraw.
                    if (result.getData() != null) {
                        data.clear();
                        data.addAll(result.getData());
                    }
                    commonAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(CityActivity.this, "" + base.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // The dialog is dismissed here as well, so a failed request does not leave it
                // showing.
                CityActivity.this.dialog.dismiss();
                Toast.makeText(CityActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
            }
        });
    }


}
