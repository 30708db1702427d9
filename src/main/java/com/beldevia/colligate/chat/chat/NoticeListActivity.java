/*
 * Fetches the notice list once when the activity is created and shows each notice's title, time
 * and detail in a ListView. initList builds the adapter over the data list before calling load, so
 * the callback's notifyDataSetChanged has an adapter to update. Tapping a row opens
 * NoticeInfoActivity with a fixed header title and that notice's detail text.
 */
package com.beldevia.colligate.chat.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.Notice;
import com.beldevia.colligate.model.NoticeListResponse;

import java.util.ArrayList;
import java.util.List;

public class NoticeListActivity extends BaseAppActivity {

    private ListView list;
    private CommonAdapter<Notice> commonAdapter;
    /**
     * Passed to the adapter and refilled in place by load, after which the adapter is told to
     * redraw.
     */
    private List<Notice> data =new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        initBase();
        initList();
    }

    private void initList() {
        list = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<Notice>(this,data,R.layout.item_notice) {
            @Override
            public void convert(ViewHolder holder, Notice item) {
                holder.setText(R.id.title,item.getTitle());
                holder.setText(R.id.time,item.getCreateTime());
                holder.setText(R.id.detail,item.getDetail());
                holder.setText(R.id.title,item.getTitle());
            }
        };
        list.setAdapter(commonAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the detail text is passed, under the "content" extra that
                // NoticeInfoActivity reads; the "title" extra is always the same fixed string.
                startActivity(new Intent(NoticeListActivity.this,NoticeInfoActivity.class).putExtra("title","公告详情").putExtra("content",data.get(i).getDetail()));
            }
        });
        // Runs a single request with no refresh or paging, so the list changes only when the
        // activity is created again.
        load();
    }

    private void load(){
        OkGo.<String>post("http://app.example/public/api/manage/noticeList")
                .tag(this)
                .params("page","-1")
                .params("status","1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The body is parsed twice: once as BaseResponse to check for code 200,
                        // then as NoticeListResponse to get the items.
                        BaseResponse response1 = new Gson().fromJson(response.body(),BaseResponse.class);
                        if(response1.getCode() == 200){
                            NoticeListResponse data1 = new Gson().fromJson(response.body(),NoticeListResponse.class);
                                // Replaces rather than appends, so the list holds one response's
                                // notices.
                                data.clear();
                                data.addAll(data1.getData());
                            commonAdapter.notifyDataSetChanged();
                        }else{
                            // Prefixing the empty string turns a null message into the text "null"
                            // instead of passing null to makeText.
                            Toast.makeText(NoticeListActivity.this,""+response1.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A failed request leaves the current list unchanged and shows the generic
                        // error string.
                        Toast.makeText(NoticeListActivity.this,R.string.error_500,Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
