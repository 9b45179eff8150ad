/*
 * Lists education resources for one category and, in the custom-list mode, lets the user add, edit
 * and delete their own entries. initView binds the views, registers the click handlers and then
 * calls initData, which picks the mode from the activity_str extra. The category mode loads a list
 * by class id. The custom mode loads by the mac extra plus the stored ap_sn, and enables a context
 * menu on the list. The tag on btn_confirm is the shared edit state: null means the ll_pop form
 * adds a new entry, and a LearnListItemBean means it edits that entry; each successful add, edit
 * or delete reloads the custom list.
 */
package com.galnovik.educloud.ui.learn;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.base.ActivitySupport;
import com.galnovik.educloud.bean.LearnListItemBean;
import com.galnovik.educloud.bean.LearnListResponse;
import com.galnovik.educloud.bean.response.ResponseBean;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.ui.adapter.LearnListAdapter;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.DensityUtil;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.VerificationUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 教育资源
 */
public class LearnListActivity extends ActivitySupport {

	private ImageView img_back;

	private TextView tv_title_name;

	private TextView tv_option;

	private ListView listView;

	private LinearLayout ll_pop;

	private EditText ed_address;

	private EditText ed_name;

	private Button btn_cancel;

	private Button btn_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_list);
		initView();
	}

	/**
	 * Listeners are registered before initData so the handlers exist before any request is
	 * started.
	 */
	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_option = (TextView) findViewById(R.id.tv_option);
		listView = (ListView) findViewById(R.id.listView);
		ll_pop = (LinearLayout) findViewById(R.id.ll_pop);
		ed_address = (EditText) findViewById(R.id.ed_address);
		ed_name = (EditText) findViewById(R.id.ed_name);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		initListener();
		initData();
	}

	private void initListener() {
		img_back.setOnClickListener(this);
		tv_option.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	/**
	 * The title falls back to the given default when the activity_str extra is absent.
	 */
	private void initData() {
		VerificationUtil.setViewValue(tv_title_name, getIntent().getStringExtra("activity_str"), "教育资源");
		// The string matches the one LearnTypeActivity sends for its rl_mine tile, so only that
		// entry opens the editable custom list.
		if ("我的".equals(getIntent().getStringExtra("activity_str"))) {
			tv_option.setText("手动添加");
			// The cast assumes tv_option sits inside a RelativeLayout; the button is widened to
			// 100 dp converted to pixels so the longer label fits.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_option.getLayoutParams();
			params.width  = DensityUtil.dip2px(this, 100.0F);
			tv_option.setLayoutParams(params);
			tv_option.setVisibility(View.VISIBLE);
			getCustomLst(getIntent().getStringExtra("mac"));
			// The menu item ids 1 and 2 set here are the cases that onContextItemSelected switches
			// on.
			listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					menu.setHeaderTitle("操作");
					menu.add(0, 1, 0, "修改");
					menu.add(0, 2, 0, "删除");
				}
			});
		} else {
			// With no activity_num extra the class id defaults to 0.
			getLearnListByType(getIntent().getIntExtra("activity_num", 0));
		}
	}

	/**
	 * Sends the class id as the classid parameter, e.g. 3 becomes "3", and fills the list with a
	 * new LearnListAdapter on success.
	 */
	private void getLearnListByType(int classId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("classid", String.valueOf(classId));
		GetData.getLearnListByType(this, map, LearnListResponse.class, new HttpGetData.GetResponseListener() {

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> array) {
			}

			@Override
			public void getObject(Object res) {
				// Every callback closes ConnectDialog first, on success and on error alike.
				ConnectDialog.dismiss();
				LearnListResponse response = (LearnListResponse) res;
				// A response without a list is treated as a failure and leaves the current adapter
				// in place.
				if (response.getList() != null) {
					LearnListAdapter adapter = new LearnListAdapter(LearnListActivity.this, response.getList());
					listView.setAdapter(adapter);
				} else {
					ShowToast.showToast(LearnListActivity.this, "获取数据失败！");
				}
			}

			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				ShowToast.showToast(LearnListActivity.this, error);
			}
		}, true);
	}

	/**
	 * Fetches the custom entries for one client, keyed by the device serial stored under ap_sn and
	 * the given mac, with type fixed at 1.
	 */
	private void getCustomLst(String mac) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("SN", SharePreferenceUtils.getValueByString(this, "ap_sn"));
		map.put("client", mac);
		map.put("type", String.valueOf(1));
		GetData.getLearnCustomList(this, map, LearnListResponse.class, new HttpGetData.GetResponseListener() {

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> array) {
			}

			@Override
			public void getObject(Object res) {
				ConnectDialog.dismiss();
				LearnListResponse response = (LearnListResponse) res;
				if (response.getList() != null) {
					LearnListAdapter adapter = new LearnListAdapter(LearnListActivity.this, response.getList());
					listView.setAdapter(adapter);
				} else {
					ShowToast.showToast(LearnListActivity.this, "获取数据失败！");
				}
			}

			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				ShowToast.showToast(LearnListActivity.this, error);
			}
		}, true);
	}

	/**
	 * 添加自定义
	 */
	private void setCustomList(String mac, String url, String name) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("SN", SharePreferenceUtils.getValueByString(this, "ap_sn"));
		map.put("client", mac);
		// The url and name are passed through JSONObject.quote so quotes or backslashes in user
		// input still give valid JSON.
		map.put("urlList", "[{\"url\":" + JSONObject.quote(url) + ",\"type\":1,\"name\":" + JSONObject.quote(name) + "}]");
		GetData.setLearnCustomUrl(this, map, ResponseBean.class, new HttpGetData.GetResponseListener() {

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> array) {
			}

			@Override
			public void getObject(Object res) {
				ConnectDialog.dismiss();
				// The tag is cleared before the status is checked, so even a refused add leaves
				// the form in add mode.
				btn_confirm.setTag(null);
				ResponseBean responseBean = (ResponseBean) res;
				// Only status 1 counts as success; the server's info text is preferred over the
				// default toast.
				if (1 == responseBean.getStatus()) {
					if (!TextUtils.isEmpty(responseBean.getInfo())) {
						ShowToast.showToast(LearnListActivity.this, responseBean.getInfo());
					} else {
						ShowToast.showToast(LearnListActivity.this, "添加配置成功！");
					}
					// The form is cleared and hidden, then the list is fetched again so the new
					// entry appears.
					ed_address.setText("");
					ed_name.setText("");
					ll_pop.setVisibility(View.GONE);
					getCustomLst(getIntent().getStringExtra("mac"));
				} else {
					ShowToast.showToast(LearnListActivity.this, "添加配置失败！");
				}
			}

			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				ShowToast.showToast(LearnListActivity.this, error);
			}
		}, true);
	}

	/**
	 * 更新
	 */
	private void updateCustomList(String id, String mac, String url, String name) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("SN", SharePreferenceUtils.getValueByString(this, "ap_sn"));
		map.put("client", mac);
		// The id is inserted without quotes, unlike url and name; a missing id goes as null.
		map.put("urlList", "[{\"url\":" + JSONObject.quote(url) + ",\"type\":1,\"id\":" + (TextUtils.isEmpty(id) ? "null" : id) + ",\"name\":" + JSONObject.quote(name) + "}]");
		GetData.updateLearnCustomUrl(this, map, ResponseBean.class, new HttpGetData.GetResponseListener() {

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> array) {
			}

			@Override
			public void getObject(Object res) {
				ConnectDialog.dismiss();
				ResponseBean responseBean = (ResponseBean) res;
				if (1 == responseBean.getStatus()) {
					if (!TextUtils.isEmpty(responseBean.getInfo())) {
						ShowToast.showToast(LearnListActivity.this, responseBean.getInfo());
					} else {
						ShowToast.showToast(LearnListActivity.this, "修改配置成功！");
					}
					// Only a saved edit returns the confirm button to add mode; a refused one
					// stays an edit of the same item.
					btn_confirm.setTag(null);
					ed_address.setText("");
					ed_name.setText("");
					ll_pop.setVisibility(View.GONE);
					getCustomLst(getIntent().getStringExtra("mac"));
				} else {
					ShowToast.showToast(LearnListActivity.this, "修改配置失败！");
				}
			}

			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				ShowToast.showToast(LearnListActivity.this, error);
			}
		}, true);
	}

	/**
	 * 删除
	 */
	private void deleteCustomList(String id, String mac, String url, String name) {
		// Sends the whole entry, not just its id, in the same urlList shape that updateCustomList
		// uses.
		Map<String, String> map = new HashMap<String, String>();
		map.put("SN", SharePreferenceUtils.getValueByString(this, "ap_sn"));
		map.put("client", mac);
		map.put("urlList", "[{\"url\":" + JSONObject.quote(url) + ",\"type\":1,\"id\":" + (TextUtils.isEmpty(id) ? "null" : id) + ",\"name\":" + JSONObject.quote(name) + "}]");
		GetData.deleteLearnCustomUrl(this, map, ResponseBean.class, new HttpGetData.GetResponseListener() {

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> array) {
			}

			@Override
			public void getObject(Object res) {
				ConnectDialog.dismiss();
				ResponseBean responseBean = (ResponseBean) res;
				if (1 == responseBean.getStatus()) {
					if (!TextUtils.isEmpty(responseBean.getInfo())) {
						ShowToast.showToast(LearnListActivity.this, responseBean.getInfo());
					} else {
						ShowToast.showToast(LearnListActivity.this, "删除配置成功！");
					}
					// Unlike add and edit, delete touches no form state and only reloads the list.
					getCustomLst(getIntent().getStringExtra("mac"));
				} else {
					ShowToast.showToast(LearnListActivity.this, "删除配置失败！");
				}
			}

			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				ShowToast.showToast(LearnListActivity.this, error);
			}
		}, true);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Without adapter menu info the position is unknown, so the event is passed on by
		// returning false.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (info == null) {
			return false;
		}
		// The adapter item at the pressed position is cast to LearnListItemBean, the type both
		// loaders put into LearnListAdapter.
		LearnListItemBean itemBean = (LearnListItemBean) listView.getAdapter().getItem(info.position);
		// 如果通过位置没有获取正确的数据.那么就返回
		if (itemBean == null) {
			return true;
		}
		switch (item.getItemId()) {
		case 1:
			// Storing the item on btn_confirm switches the form into edit mode for it; the fields
			// are prefilled, or show their hints when empty.
			btn_confirm.setTag(itemBean);
			VerificationUtil.setViewValue(ed_address, itemBean.getUrl(), "请输入网址");
			VerificationUtil.setViewValue(ed_name, itemBean.getName(), "请输入名称");
			ll_pop.setVisibility(View.VISIBLE);
			break;
		case 2:
			// A null id is sent as an empty string, which the request turns into a JSON null.
			deleteCustomList(itemBean.getId() == null ? "" : itemBean.getId(), getIntent().getStringExtra("mac"), itemBean.getUrl(), itemBean.getName());
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * 验证输入的真实性
	 */
	private void verify(boolean isAdd, String id) {
		// The format check runs only after both fields pass the required-field check.
		if (VerificationUtil.requiredFieldValidator(this, new View[] { ed_address, ed_name }, new String[] { "网址不能为空！", "网站名称不能为空！" })) {
			Pattern p = Pattern.compile("^[_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*$");

			Matcher m = p.matcher(ed_address.getText().toString().trim());
			System.out.println(m.matches());
			// The trimmed field values are what get sent, so surrounding spaces never reach the
			// server.
			if (m.matches()) {
				if (isAdd) {
					setCustomList(getIntent().getStringExtra("mac"), ed_address.getText().toString().trim(), ed_name.getText().toString().trim());
				} else {
					updateCustomList(id, getIntent().getStringExtra("mac"), ed_address.getText().toString().trim(), ed_name.getText().toString().trim());
				}
			} else {
				ShowToast.showToast(this, "您输入的网址格式不正确！请校验后重新输入！");
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_cancel:
			// In edit mode, cancel also drops the prefilled values and the edit target; in add
			// mode typed text is kept for the next time the form opens.
			if(btn_confirm.getTag() != null){
				btn_confirm.setTag(null);
				ed_address.setText("");
				ed_name.setText("");
			}
			ll_pop.setVisibility(View.GONE);
			break;
		case R.id.btn_confirm:
			// A null tag means add mode; an item with a null id is edited with an empty id string.
			LearnListItemBean learnListItemBean = (LearnListItemBean) btn_confirm.getTag();
			if(learnListItemBean == null){
				verify(true, "");
			}else{
				verify(false, learnListItemBean.getId() == null? "" : learnListItemBean.getId());
			}
			break;
		case R.id.tv_option:
			// Opens the form only when it is not already showing, tinting tv_option with the
			// translucence color.
			if (!ll_pop.isShown()) {
				tv_option.setBackgroundColor(getResources().getColor(R.color.translucence));
				ll_pop.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
}
