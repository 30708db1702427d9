/*
 * Shows the stored user's page in a fragment whose layout is inflated only once. On first
 * inflation it asks the server for the user's counts through loadUser. On every resume it re-reads
 * nickname, invite code and avatar from UserSingle. Taps go through one onClick switch that starts
 * screens, asks for camera and storage permission before scanning, or posts sign-in and shop-check
 * requests. Every OkGo request is tagged with the fragment and cancelled in onDestroy; callbacks
 * parse the JSON body and either write into the bound views or open the next screen. The progress
 * dialog field is shared by signIn, loadShopStatus and check_shop.
 */
package com.beldevia.colligate.my;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.ixvinor.util.StringUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.beldevia.colligate.MainActivity;
import com.beldevia.colligate.R;
import com.beldevia.colligate.local.MyShopActivity;
import com.beldevia.colligate.local.OpenShopActivity;
import com.beldevia.colligate.local.OpenShopOtherActivity;
import com.beldevia.colligate.local.ShopCardActivity;
import com.beldevia.colligate.model.BaseResponse;
import com.beldevia.colligate.model.User;
import com.beldevia.colligate.model.UserSearch;
import com.beldevia.colligate.model.UserSearchResponse;
import com.beldevia.colligate.model.UserSingle;
import com.beldevia.colligate.order.MyOrderFrag;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragNew extends Fragment implements View.OnClickListener {

	private View rootView;
	private String tag = this.getClass().getName();
	/**
	 * Holds the progress dialog of the latest request started by signIn, loadShopStatus or
	 * check_shop; their callbacks dismiss whatever this field holds when they run.
	 */
	private Dialog dialog;
	/**
	 * nick and number are filled in onResume; value0 to value3 receive the good count, fans count,
	 * follow count and area from loadUser, in that order.
	 */
	private TextView nick, number, value0, value1, value2, value3;
	private ImageView avatar;
	private MainActivity parentActivity;
	/**
	 * Set in initView and replaced on every onResume; the sign, card and shop taps check it for
	 * null before acting.
	 */
	private User user;
	RequestOptions requestOptions;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(tag, "onCreateView");
		// Inflation and binding happen only while rootView is null, so initView, and with it the
		// loadUser request, runs once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_my_new, null);
			initView();
		}
		// A View can have only one parent; detaching it here keeps the container's addView from
		// throwing when the cached tree is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Binds listeners and views; loadUser is only requested when UserSingle returns a user,
	 * otherwise the four value fields keep their layout text. Nickname and avatar are left to
	 * onResume.
	 */
	private void initView() {
		parentActivity = (MainActivity) getActivity();
		user = UserSingle.getInstance().getUser(getActivity());
		rootView.findViewById(R.id.btn_sign).setOnClickListener(this);
		rootView.findViewById(R.id.btn_scan).setOnClickListener(this);
		rootView.findViewById(R.id.btn_setting).setOnClickListener(this);
		rootView.findViewById(R.id.btn_code).setOnClickListener(this);
		rootView.findViewById(R.id.btn_menu0).setOnClickListener(this);
		rootView.findViewById(R.id.btn_menu1).setOnClickListener(this);
		rootView.findViewById(R.id.btn_menu2).setOnClickListener(this);
		rootView.findViewById(R.id.btn_menu3).setOnClickListener(this);
		rootView.findViewById(R.id.btn_item0).setOnClickListener(this);
		rootView.findViewById(R.id.btn_item1).setOnClickListener(this);
		rootView.findViewById(R.id.btn_item2).setOnClickListener(this);
		rootView.findViewById(R.id.btn_item3).setOnClickListener(this);
		rootView.findViewById(R.id.btn_item4).setOnClickListener(this);
		rootView.findViewById(R.id.btn_item5).setOnClickListener(this);
		rootView.findViewById(R.id.btn_item6).setOnClickListener(this);
		rootView.findViewById(R.id.btn_item7).setOnClickListener(this);
		rootView.findViewById(R.id.btn_shop).setOnClickListener(this);
		nick = rootView.findViewById(R.id.nick);
		number = rootView.findViewById(R.id.number);
		avatar = rootView.findViewById(R.id.avatar);
		value0 = rootView.findViewById(R.id.value0);
		value1 = rootView.findViewById(R.id.value1);
		value2 = rootView.findViewById(R.id.value2);
		value3 = rootView.findViewById(R.id.value3);

		requestOptions = new RequestOptions();
		requestOptions.fitCenter();
		requestOptions.placeholder(R.drawable.default_img_grey);
		requestOptions.error(R.drawable.default_img_grey);
		if (user != null) {
			loadUser(user.getId());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 资料修改后返回时显示新的昵称和头像
		user = UserSingle.getInstance().getUser(getActivity());
		if (user != null) {
			nick.setText(StringUtil.isNull(user.getNickname(), "-"));
			number.setText(StringUtil.isNull(user.getInvite_code(), ""));
			Glide.with(getActivity()).setDefaultRequestOptions(requestOptions)
					.load(user.getImgUrl()).into(avatar);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_code:
			startActivity(new Intent(getActivity(), MyCodeActivity.class));
			break;
		case R.id.btn_setting:
			startActivity(new Intent(getActivity(), ModifyUserInfoActivity.class));
			break;
		// Scanning needs CAMERA and WRITE_EXTERNAL_STORAGE. ScanCodeActivity is started only from
		// the granted callback, and a refusal only shows a long toast. tipInfo carries the title,
		// rationale and two button labels given to PermissionsUtil.
		case R.id.btn_scan:
			// 定制提示信息
			String rationale = "该界面需要拍照";
			PermissionsUtil.TipInfo tipInfo = new PermissionsUtil.TipInfo("提示",
					rationale, "拒绝", "打开");
			PermissionsUtil.requestPermission(getActivity(),
					new PermissionListener() {
						@Override
						public void permissionGranted(
								@NonNull String[] permissions) {
							// 权限被用户同意
							startActivity(new Intent(getActivity(),
									ScanCodeActivity.class));
						}

						@Override
						public void permissionDenied(
								@NonNull String[] permissions) {
							// 权限被用户拒绝
							Toast.makeText(getActivity(), "已拒绝",
									Toast.LENGTH_LONG).show();
						}
					}, new String[] { Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE }, true,
					tipInfo);
			break;
		// This and the card and shop cases read the user field last set in onResume, so with no
		// stored user these taps do nothing.
		case R.id.btn_sign:
			if (user != null) {
				signIn();
			}
			break;
		case R.id.btn_menu0:
			startActivity(new Intent(getActivity(), MyUpdatesActivity.class));
			break;
		case R.id.btn_menu1:
			startActivity(new Intent(getActivity(), MyFansActivity.class));
			break;
		case R.id.btn_menu2:
			startActivity(new Intent(getActivity(), MyAttentionActivity.class));
			break;
		case R.id.btn_item0:
			startActivity(new Intent(getActivity(), MyCollectActivity.class));
			break;
		case R.id.btn_item1:
			// The id is passed as a String extra under "user_id"; concatenating with "" makes it a
			// String whatever getId returns.
			if (user != null) {
				startActivity(new Intent(getActivity(), ShopCardActivity.class)
						.putExtra("user_id", "" + user.getId()));
			}
			break;
		case R.id.btn_item2:
			startActivity(new Intent(getActivity(), MyDiamondsActivity.class));
			break;
		case R.id.btn_item3:
			startActivity(new Intent(getActivity(), MyOrderFrag.class));
			break;
		case R.id.btn_item7:
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.setTitle("拨打客服电话").setMessage("4001234567")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							DeviceUtil.call(getActivity(), "4001234567");
						}
					}).setNegativeButton("取消", null).create();
			// The buttons exist only after show(), so their colours are set afterwards; before
			// that, getButton would return null.
			dialog.show();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
					getResources().getColor(R.color.font_2));
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
					getResources().getColor(R.color.font_2));
			break;
		case R.id.btn_shop:
			if (user != null) {
				check_shop();
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the requests from loadUser, signIn, loadShopStatus and check_shop, which all
		// carry tag(this).
		OkGo.getInstance().cancelTag(this);
		super.onDestroy();
	}

	/**
	 * Sends userId as given and footprintsUserId as the stored user's id. initView passes the
	 * stored id, so from there both parameters carry the same value.
	 */
	private void loadUser(String userId) {
		String user_id = UserSingle.getInstance().getUser(getActivity())
				.getId();
		OkGo.<String> post("https://app.backend.example/public/api/user/user_searh") // 请求方式和请求url
				.tag(this) // 请求的 tag, 主要用于取消对应的请求
				.params("userId", userId)
				.params("footprintsUserId",user_id)
				.execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				// The body is parsed twice: first as BaseResponse only to read the code, then, on
				// 200, as UserSearchResponse for the list; any other code shows the server
				// message.
				BaseResponse base = new Gson().fromJson(response.body(),
						BaseResponse.class);
				if (base.getCode() == 200) {
					UserSearchResponse result = new Gson().fromJson(
							response.body(), UserSearchResponse.class);
					if (result.getData() != null) {
						// The loop variable user is a UserSearch and hides the fragment's user
						// field inside the loop. Only entries whose id equals the requested userId
						// are written, and if several match, the last one's values stay.
						for (UserSearch user : result.getData()) {
							if (user.getId().equals(userId)) {
								// Concatenating with "" hands setText a String, so a numeric
								// getter result is shown as text instead of being taken as a
								// resource id by setText(int).
								value0.setText("" + user.getGoodNum());
								value1.setText("" + user.getFansNum());
								value2.setText("" + user.getFollowNum());
								value3.setText("" + user.getArea());
							}
						}
					}
				} else {
					Toast.makeText(getActivity(), "" + base.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Response<String> response) {
				// On failure only a toast is shown; the four value views keep whatever text they
				// had.
				Toast.makeText(getActivity(), R.string.error_500,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Posts the stored user's id to the sign-in endpoint with a progress dialog shown; both
	 * callbacks dismiss it first.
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
				// A repeat sign-in also returns code 200, so the message text is checked for the
				// duplicate-sign-in phrase to pick the toast.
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
				dialog.dismiss();
				Toast.makeText(getActivity(), R.string.error_500,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Maps the join endpoint's status: 0 opens OpenShopActivity, 1 opens OpenShopOtherActivity,
	 * and 2 and 3 show toasts on parentActivity. Any other value, or a reply without data, only
	 * dismisses the dialog.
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
					if (json.optInt("code") == 200) {
						JSONObject data = json.optJSONObject("data");
						if (data != null) {
							// optInt returns 0 when "status" is absent or not a number, so such a
							// reply opens OpenShopActivity.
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
					// An unparseable body only logs the stack trace; no toast is shown.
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

	/**
	 * Asks the shop-check endpoint about the stored user. Code 200 opens MyShopActivity with the
	 * returned data as its "id" extra; any other code, including a missing one, opens
	 * OpenShopActivity.
	 */
	private void check_shop() {
		String user_id = UserSingle.getInstance().getUser(getActivity()).getId();
		dialog = ProgressUtil.createDialog(getActivity(), "连接中...");
		dialog.show();
		OkGo.<String> post("https://admin.backend.example/api/ShopInvite/check_shop") // 请求方式和请求url
				.tag(this) // 请求的 tag, 主要用于取消对应的请求
				.params("user_id", user_id)
				.execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				dialog.dismiss();
				try {
					JSONObject json = new JSONObject(response.body());
					if (json.optInt("code") == 200) {
						// optInt gives 0 when "data" is absent or not numeric, so the extra is
						// then the string "0"; a value of 42 is passed as "42".
						int data = json.optInt("data");
						startActivity(new Intent(getActivity(),
								MyShopActivity.class).putExtra("id", ""+data));
					} else {
						startActivity(new Intent(getActivity(),
								OpenShopActivity.class));
					}
				} catch (JSONException e) {
					// Unlike loadShopStatus, a parse failure here also shows the generic error
					// toast after logging.
					e.printStackTrace();
					Toast.makeText(getActivity(), R.string.error_500,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Response<String> response) {
				// Network failures dismiss the dialog and show only the generic error_500 string;
				// no screen is opened.
				dialog.dismiss();
				Toast.makeText(getActivity(), R.string.error_500,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
