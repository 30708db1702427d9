/*
 * Shows the stored user's nickname, masked phone and avatar in a fragment whose layout is inflated
 * only once, and sends taps on its entries to other screens. All taps go through one switch in
 * onClick. The sign-in entry posts an OkGo request, and its callback parses the JSON body and
 * reports the result in a toast. Every request is tagged with the fragment itself, and onDestroy
 * cancels that tag. The progress dialog sits in a shared field: each request method replaces it
 * before posting, and its callbacks dismiss it.
 */
package com.beldevia.colligate.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvinor.util.DeviceUtil;
import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.SharedPreferencesUtil;
import com.ixvinor.util.StringUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.MainActivity;
import com.beldevia.colligate.R;
import com.beldevia.colligate.local.OpenShopActivity;
import com.beldevia.colligate.local.OpenShopOtherActivity;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.User;
import com.beldevia.colligate.model.UserSingle;
import com.beldevia.colligate.order.MyOrderFrag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every tappable view in initView, so all navigation
 * passes through onClick.
 */
public class MyFrag extends Fragment implements View.OnClickListener {

	private View rootView;
	private String tag = this.getClass().getName();
	private TextView btnSubmit;
	private TextView btnCancel;
	private ImageView touxiang;
	/**
	 * Holds the progress dialog of the most recently started request; the callbacks dismiss
	 * whatever this field holds at the moment they run.
	 */
	private Dialog dialog;
	private TextView txtUserName, txtPhone;
	private MainActivity parentActivity;
	private User user;
	/**
	 * Glide options used for the avatar: fit-center scaling, with the grey default image shown
	 * both while loading and when loading fails.
	 */
	RequestOptions requestOptions;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.d(tag, "onCreateView");
		// The view is inflated and bound only on the first call; later calls reuse the same tree
		// with the values set back then.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_my, null);
			initView();
		}
		// A View can have only one parent, and handing back one still attached to the old
		// container would make the container's addView throw, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Must run right after inflation because it looks up children of rootView; it reads the user
	 * from UserSingle once, at that time.
	 */
	private void initView() {
		parentActivity = (MainActivity) getActivity();
		user = UserSingle.getInstance().getUser(getActivity());
		rootView.findViewById(R.id.btn_code).setOnClickListener(this);
		rootView.findViewById(R.id.btn_mydiamond).setOnClickListener(this);
		rootView.findViewById(R.id.btn_mycollect).setOnClickListener(this);
		rootView.findViewById(R.id.btn_openshop).setOnClickListener(this);
		rootView.findViewById(R.id.btn_order).setOnClickListener(this);
		rootView.findViewById(R.id.VisitingCard).setOnClickListener(this);
		rootView.findViewById(R.id.btnMyAttention).setOnClickListener(this);
		rootView.findViewById(R.id.btnMyFans).setOnClickListener(this);
		rootView.findViewById(R.id.btnMyCustomerService)
				.setOnClickListener(this);
		rootView.findViewById(R.id.btnMyUpdates).setOnClickListener(this);
		rootView.findViewById(R.id.btnSignIn).setOnClickListener(this);
		txtUserName = rootView.findViewById(R.id.txtUserName);
		touxiang = rootView.findViewById(R.id.touxiang);
		touxiang.setOnClickListener(this);
		txtPhone = rootView.findViewById(R.id.txtPhone);
		requestOptions = new RequestOptions();
		requestOptions.fitCenter();
		requestOptions.placeholder(R.drawable.default_img_grey);
		requestOptions.error(R.drawable.default_img_grey);
		if (user.getNickname() != null){
			txtUserName.setText(user.getNickname());
		}
		String phone = SharedPreferencesUtil.get(getActivity(), "name");
		// An 11-character value is masked to its first three and last three characters around four
		// stars, e.g. "12345678901" gives "123****901"; null or any other length goes to
		// StringUtil.isNull with "-" as its second argument.
		if (phone != null && phone.length() == 11) {
			txtPhone.setText(phone.substring(0, 3) + "****"
					+ phone.substring(8, 11));
		} else {
			txtPhone.setText(StringUtil.isNull(phone, "-"));
		}
		// Glide is only asked to load when the URL is non-null and non-empty; otherwise the view
		// keeps the image from the layout.
		if (user.getImgUrl()!=null){
			if (user.getImgUrl().length() > 0) {
				Glide.with(getActivity()).setDefaultRequestOptions(requestOptions)
						.load(user.getImgUrl()).into(touxiang);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Both the avatar and the card entry open the same user-info screen. The sign-in entry
		// goes through signIn, the service entry builds a dialog, and every other case starts an
		// activity directly.
		switch (view.getId()) {
		case R.id.touxiang:
			startActivity(new Intent(getActivity(), ModifyUserInfoActivity.class));
			break;
		case R.id.btn_code:
			startActivity(new Intent(getActivity(), MyCodeActivity.class));
			break;
		case R.id.VisitingCard:
			startActivity(new Intent(getActivity(), ModifyUserInfoActivity.class));
			break;
		case R.id.btnSignIn:
			signIn();
			break;
		case R.id.btnMyUpdates:
			startActivity(new Intent(getActivity(), MyUpdatesActivity.class));
			break;
		case R.id.btnMyAttention:
			startActivity(new Intent(getActivity(), MyAttentionActivity.class));
			break;
		case R.id.btnMyFans:
			startActivity(new Intent(getActivity(), MyFansActivity.class));
			break;
		case R.id.btn_order:
			startActivity(new Intent(getActivity(), MyOrderFrag.class));
			break;
		case R.id.btn_mycollect:
			startActivity(new Intent(getActivity(), MyCollectActivity.class));
			break;
		case R.id.btn_openshop:
			startActivity(new Intent(getActivity(), OpenShopOtherActivity.class));
			break;
		case R.id.btn_mydiamond:
			startActivity(new Intent(getActivity(), MyDiamondsActivity.class));
			break;
		case R.id.btnMyCustomerService:
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.setTitle("拨打客服电话").setMessage("4001234567")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							DeviceUtil.call(getActivity(), "4001234567");
						}
					}).setNegativeButton("取消", null).create();
			// An AlertDialog's buttons exist only once it has been shown, so the colours are set
			// after show(); called earlier, getButton would return null.
			dialog.show();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
					getResources().getColor(R.color.font_2));
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
					getResources().getColor(R.color.font_2));
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Cancels every OkGo request tagged with this fragment, matching the tag(this) calls in
		// signIn and loadShopStatus.
		OkGo.getInstance().cancelTag(this);
		super.onDestroy();
	}

	/**
	 * Posts the stored user's id to the sign-in endpoint while a progress dialog is shown; success
	 * and failure both dismiss the dialog before showing a toast.
	 */
	private void signIn() {
		String user_id = UserSingle.getInstance().getUser(getActivity()).getId();
		dialog = ProgressUtil.createDialog(getActivity(), "签到中...");
		dialog.show();
		OkGo.<String> post("https://app.backend.example/public/api/manage/userSignInAdd") // 请求方式和请求url
				.tag(this) // 请求的 tag, 主要用于取消对应的请求
				.params("userId", user_id)
				.execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				dialog.dismiss();
				BaseResponse base = new Gson().fromJson(response.body(),
						BaseResponse.class);
				// A repeat sign-in also comes back with code 200, so the message is searched for
				// the duplicate-sign-in phrase to choose between the two toasts.
				if (base.getCode() == 200) {
					if (!base.getMessage().contains("重复签到")) {
						Toast.makeText(getActivity(), "签到成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "今日已签到",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "" + base.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Response<String> response) {
				// Any failure OkGo reports here dismisses the dialog and shows only the generic
				// error_500 string.
				dialog.dismiss();
				Toast.makeText(getActivity(), R.string.error_500,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Asks the join endpoint for the user's shop status and acts on it. Status 0 opens
	 * OpenShopActivity, 1 opens OpenShopOtherActivity, and 2 and 3 show status toasts. Any other
	 * value, or a reply without a data object, does nothing beyond dismissing the dialog.
	 */
	private void loadShopStatus() {
		String user_id = UserSingle.getInstance().getUser(getActivity()).getId();
		dialog = ProgressUtil.createDialog(getActivity(), "连接中...");
		dialog.show();
		OkGo.<String> post("https://admin.backend.example/api/xianxiajoin/judge_join") // 请求方式和请求url
				.tag(this) // 请求的 tag, 主要用于取消对应的请求
				.params("user_id", user_id)
				.execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				dialog.dismiss();
				try {
					JSONObject json = new JSONObject(response.body());
					// optInt returns 0 when "code" is absent, so such a reply takes the else
					// branch and shows the message field.
					if (json.optInt("code") == 200) {
						JSONObject data = json.optJSONObject("data");
						if (data != null) {
							// optInt also returns 0 when "status" is absent or not a number, so
							// such a reply is handled like status 0 and opens OpenShopActivity.
							int status = data.optInt("status");
							if (status == 0) {
								startActivity(new Intent(getActivity(),
										OpenShopActivity.class));
							} else if (status == 1) {
								startActivity(new Intent(getActivity(),
										OpenShopOtherActivity.class));
							} else if (status == 2) {
								Toast.makeText(parentActivity, "店铺正在审核中",
										Toast.LENGTH_SHORT).show();
							} else if (status == 3) {
								Toast.makeText(parentActivity, "店铺已申请成功",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(getActivity(),
								"" + json.optString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Response<String> response) {
				dialog.dismiss();
				Toast.makeText(getActivity(), R.string.error_500,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
