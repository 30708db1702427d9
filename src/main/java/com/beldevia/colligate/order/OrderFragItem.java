/*
 * Lists one user's orders for a single filter type in a pull-to-refresh ListView. The view is
 * inflated once and cached. Setup wires the refresh layout and the row adapter, then autoRefresh
 * fires the refresh listener, which calls getOrderList. getOrderList posts the user id and type,
 * parses the JSON reply, replaces the shared data list and notifies the adapter. Each row's
 * buttons and body store their row position as a view tag; onClick reads the tag back to find the
 * order and acts on its status. The type survives recreation through saved state, and requests
 * tagged with the fragment are cancelled in onDestroy.
 */
package com.beldevia.colligate.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvinor.adapter.CommonAdapter;
import com.ixvinor.adapter.ViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.R;
import com.beldevia.colligate.Utils.MathsUtils;
import com.beldevia.colligate.local.GoodsInfoActivity;
import com.beldevia.colligate.local.PayListActivity;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.OrderList;
import com.beldevia.colligate.model.OrderListResponse;
import com.beldevia.colligate.model.UserSingle;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class OrderFragItem extends Fragment implements View.OnClickListener {
    /**
     * Set by the creating activity right after construction; restored in onCreate when the system
     * recreates the fragment.
     */
    public int type = 0;
    RequestOptions requestOptions;
    RefreshLayout refreshLayout;
    private View rootView;
    private ListView listView;
    private CommonAdapter<OrderList> commonAdapter;
    /**
     * The adapter holds this same list, so getOrderList clears and refills it in place and then
     * calls notifyDataSetChanged.
     */
    private List<OrderList> data = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A system-recreated fragment is built with the no-argument constructor, so type would
        // fall back to 0 without this restore.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches .tag(this) in getOrderList, so pending requests are dropped and their callbacks
        // do not touch this fragment's views after destroy.
        OkGo.getInstance().cancelTag(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The pager can destroy and rebuild a page's view while the fragment lives on; the cached
        // view keeps the list, adapter and data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_order_all, null);

            initList();

            // Shared Glide options for every row: fit the image to the center, and show the same
            // grey image while it loads and on failure.
            requestOptions = new RequestOptions();
            requestOptions.fitCenter();
            requestOptions.placeholder(R.drawable.default_img_grey);
            requestOptions.error(R.drawable.default_img_grey);
        }

        // A cached view may still be attached to its old container; adding a view that already has
        // a parent throws IllegalStateException.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    private void initList() {
        initRefreshLayout();

        listView = rootView.findViewById(R.id.list);
        commonAdapter = new CommonAdapter<OrderList>(getActivity(), data, R.layout.item_order_all) {
            @Override
            public void convert(ViewHolder holder, OrderList orderList) {
                holder.setText(R.id.txtShopName, orderList.getShop_name());
                holder.setText(R.id.txtGoodsName, orderList.getGoods_name() + "");
                holder.setText(R.id.txtNum, orderList.getNum() + "");
                holder.setText(R.id.txtUnit, orderList.getNum() + "");
                holder.setText(R.id.txtUnitPrice, orderList.getGoods_price() + "");
                ImageView imgGoods = holder.getConvertView().findViewById(R.id.imgGoods);
                // A null or empty image URL skips Glide and shows the default drawable directly.
                if (orderList.getImage() != null && orderList.getImage().length() > 0) {
                    Glide.with(getActivity()).setDefaultRequestOptions(requestOptions).load(orderList.getImage()).into(imgGoods);
                } else {
                    imgGoods.setImageResource(R.drawable.default_img_grey);
                }

                holder.setText(R.id.txtTotalNum, orderList.getNum() + "");
                // Total is the parsed unit price times quantity, e.g. price "12.5" and num 3 give
                // 37.5 before reserve2decimal. A non-numeric price throws NumberFormatException,
                // and a null price throws NullPointerException.
                holder.setText(R.id.txtTotalMoney, MathsUtils.reserve2decimal(Double.parseDouble(orderList.getGoods_price()) * orderList.getNum()));

                TextView btn0 = holder.getConvertView().findViewById(R.id.btn0);
                btn0.setOnClickListener(OrderFragItem.this);
                // Rows are recycled, so each bind rewrites the tag with the current position;
                // onClick casts it back to int.
                btn0.setTag(holder.getPosition());

                TextView btn1 = holder.getConvertView().findViewById(R.id.btn1);
                btn1.setOnClickListener(OrderFragItem.this);
                btn1.setTag(holder.getPosition());

                View itemView = holder.getConvertView().findViewById(R.id.item);
                itemView.setOnClickListener(OrderFragItem.this);
                itemView.setTag(holder.getPosition());

                // Status picks the action buttons: 0 shows cancel and pay; 1 hides both while
                // INVISIBLE keeps their space; 2 shows confirm; 3 and 4 show review.
                int status = orderList.getOrder_status();
                if (status == 0) {
                    btn0.setVisibility(View.VISIBLE);
                    btn1.setVisibility(View.VISIBLE);
                    btn0.setText("取消订单");
                    btn1.setText("立即支付");
                } else if (status == 1) {
                    btn0.setVisibility(View.INVISIBLE);
                    btn1.setVisibility(View.INVISIBLE);
                } else if (status == 2) {
                    btn0.setVisibility(View.INVISIBLE);
                    btn1.setVisibility(View.VISIBLE);
                    btn1.setText("确认订单");
                } else if (status == 3) {
                    btn0.setVisibility(View.INVISIBLE);
                    btn1.setVisibility(View.VISIBLE);
                    btn1.setText("立即评价");
                } else if (status == 4) {
                    btn0.setVisibility(View.INVISIBLE);
                    btn1.setVisibility(View.VISIBLE);
                    btn1.setText("立即评价");
                }
            }
        };
        listView.setAdapter(commonAdapter);

        // Fires the onRefresh listener, which performs the first load through getOrderList.
        refreshLayout.autoRefresh();
    }

    private void getOrderList() {
        String user_id = UserSingle.getInstance().getUser(getActivity()).getId();
        // Tagged with this fragment so onDestroy can cancel it; fenli carries the filter type.
        OkGo.<String>post("http://admin.shop.example/api/xianxiaorder/order_list")
                .tag(this)
                .params("user_id", user_id)
                .params("fenli", type)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Both spinners are stopped, whichever gesture started the request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // The body is parsed twice: first as BaseResponse to read the status code,
                        // then, on 200, as OrderListResponse for the rows. A null message shows as
                        // "null" because of the string concatenation.
                        BaseResponse base = new Gson().fromJson(response.body(), BaseResponse.class);
                        if (base.getCode() == 200) {
                            OrderListResponse result = new Gson().fromJson(response.body(), OrderListResponse.class);
                            // A reply without data leaves the current list untouched. Otherwise
                            // the list is fully replaced, since the request sends no page
                            // parameter.
                            if (result.getData() != null) {
                                data.clear();
                                data.addAll(result.getData());
                                commonAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(getActivity(), base.getMessage() + "", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // Network or HTTP failures show a generic error string instead of the
                        // server message.
                        Toast.makeText(getActivity(), R.string.error_500, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void initRefreshLayout() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getOrderList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getOrderList();
            }
        });

        // Load-more is turned off, so only pull-to-refresh and autoRefresh reach getOrderList.
        refreshLayout.setEnableLoadMore(false);

    }

    @Override
    public void onClick(View view) {
        // The tag set in convert is the index into data for the tapped row.
        int position = (int) view.getTag();
        OrderList order = data.get(position);
        int status = order.getOrder_status();
        if (view.getId() == R.id.btn0) {
            //取消订单
        } else if (view.getId() == R.id.btn1) {
            //立即支付
            if (status == 0) {
                // Paying is only offered for status 0; taps on btn1 in its confirm or review
                // states do nothing here. The order id is passed as a string extra.
                startActivity(new Intent(getActivity(), PayListActivity.class)
                        .putExtra("orderId", "" + order.getOrder_id()));
            }
        } else if (view.getId() == R.id.item) {
            //物品详情
            startActivity(new Intent(getActivity(), GoodsInfoActivity.class)
                    .putExtra("goodsID", order.getGoods_id()));
        }
    }
}
