/*
 * Shows a two-level shop category picker: a left list of first-level categories and a right list
 * of the second-level ones under the current selection. load fetches every category once, selects
 * the first, and fills the right list with its children. A left tap moves the selection and
 * refills the right list. A right tap either returns both choices as JSON to a caller that started
 * this screen for a result, or opens ShopListActivity for that category.
 */
package com.beldevia.colligate.local;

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
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.ShopCategoryOne;
import com.beldevia.colligate.model.ShopCategoryResponse;
import com.beldevia.colligate.model.ShopCategoryTwo;

import java.util.ArrayList;
import java.util.List;

public class ShopCategoryActivity extends BaseAppActivity {

    private Dialog dialog;

    private ListView listView0, listView1;
    private CommonAdapter<ShopCategoryOne> adapter0;
    private CommonAdapter<ShopCategoryTwo> adapter1;
    /**
     * Both adapters hold these list objects, so the lists are cleared and refilled in place rather
     * than replaced.
     */
    private List<ShopCategoryOne> data0 = new ArrayList<>();
    private List<ShopCategoryTwo> data1 = new ArrayList<>();

    /**
     * The current first-level choice drives the highlight on the left and the contents of the
     * right list.
     */
    private ShopCategoryOne selectOne;
    /**
     * The last tapped second-level category, which is returned or opened.
     */
    private ShopCategoryTwo selectTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_category);

        initBase();
        initList();
        load();
    }

    private void initList() {

        listView0 = findViewById(R.id.list0);
        listView0.setVerticalScrollBarEnabled(false);
        listView0.setFastScrollEnabled(false);
        adapter0 = new CommonAdapter<ShopCategoryOne>(this, data0, R.layout.item_category) {
            @Override
            public void convert(ViewHolder holder, ShopCategoryOne data) {
                holder.setText(R.id.name, data.getClass_name());
                final View sign = holder.getConvertView().findViewById(R.id.sign);
                // Rows are matched by id rather than by object, so a row with the same id is
                // marked even if it is a different object; for example, with selectOne id 3 only
                // the row with id 3 shows its sign.
                if (selectOne != null && selectOne.getId() == data.getId()) sign.setVisibility(View.VISIBLE);
                else sign.setVisibility(View.INVISIBLE);
            }
        };
        listView0.setAdapter(adapter0);
        listView0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectOne = data0.get(position);
                adapter0.notifyDataSetChanged();

                // The right list is replaced with the tapped category's class_two children.
                data1.clear();
                data1.addAll(selectOne.getClass_two());
                adapter1.notifyDataSetChanged();
            }
        });


        listView1 = findViewById(R.id.list1);
        listView1.setVerticalScrollBarEnabled(false);
        listView1.setFastScrollEnabled(false);
        adapter1 = new CommonAdapter<ShopCategoryTwo>(this, data1, R.layout.item_category) {
            @Override
            public void convert(ViewHolder holder, final ShopCategoryTwo data) {
                holder.setText(R.id.name, data.getClass_name());
            }
        };
        listView1.setAdapter(adapter1);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectTwo = data1.get(position);
                // getCallingActivity is non-null only when this screen was started for a result.
                // Both selections are then returned as Gson JSON under "one" and "two".
                if (getCallingActivity() != null) {
                    setResult(RESULT_OK, new Intent().putExtra("one", new Gson().toJson(selectOne)).putExtra("two", new Gson().toJson(selectTwo)));
                    finish();
                    return;
                }
                // Otherwise the user is browsing, and the shop list opens with the category's
                // level, id and name.
                startActivity(new Intent(ShopCategoryActivity.this, ShopListActivity.class).
                        putExtra("level", selectTwo.getLevel()).
                        putExtra("classID", selectTwo.getId()).
                        putExtra("className", selectTwo.getClass_name()));
            }
        });
    }

    private void load() {
        dialog = ProgressUtil.createDialog(this, "数据加载...");
        dialog.show();

        // Fetches the whole category tree in a single request with no parameters.
        OkGo.<String>post("http://api.shop.example/api/xianxiashop/all_class").tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dialog.dismiss();
                BaseResponse bRespose = new Gson().fromJson(response.body(), BaseResponse.class);
                if (bRespose.getCode() == 200) {
                    ShopCategoryResponse resp = new Gson().fromJson(response.body(), ShopCategoryResponse.class);
                    if (resp.getData() != null) {
                        data0.clear();
                        data0.addAll(resp.getData());
                       // With an empty list, both the selection and the right list keep their
                       // earlier values.
                       if (data0.size()>0){
                           selectOne = data0.get(0);
                           adapter0.notifyDataSetChanged();
                           data1.clear();
                           data1.addAll(selectOne.getClass_two());
                           adapter1.notifyDataSetChanged();
                       }
                    }
                    // This notify also runs when the data is null or empty, so the left list
                    // redraws after the clear above.
                    adapter0.notifyDataSetChanged();
                } else {
                    Toast.makeText(ShopCategoryActivity.this, "" + bRespose.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Runs the callback base handling first, then dismisses the dialog and shows the
                // generic error string.
                super.onError(response);
                dialog.dismiss();
                Toast.makeText(ShopCategoryActivity.this, R.string.error_500, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
