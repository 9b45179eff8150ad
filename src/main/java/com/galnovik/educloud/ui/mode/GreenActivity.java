/*
 * Shows the recent apps of one client device, named by the "mac" intent extra, and lets the user
 * switch each app's intercept setting with a checkbox. initView wires the back button and then
 * fetches the list. The response builds a ViewPagerListAdapter for the ListView. A checkbox click
 * sends the new type through addAppIntercept or addUrlIntercept. On success the whole list is
 * fetched again, so rows are rebuilt from server data; on failure the checkbox is toggled back to
 * undo the click. Every request carries the access point serial read from the "ap_sn" preference.
 */
package com.galnovik.educloud.ui.mode;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.base.ActivitySupport;
import com.galnovik.educloud.bean.AppRecentBean;
import com.galnovik.educloud.bean.GreenRecentResponse;
import com.galnovik.educloud.bean.UrlRecentBean;
import com.galnovik.educloud.bean.response.ResponseBean;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.ui.adapter.ViewHolder;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.VerificationUtil;
import com.galnovik.educloud.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：绿色模式界面
 */
public class GreenActivity extends ActivitySupport implements ViewPager.OnPageChangeListener {

    private ImageView img_back;
    private ListView listView;
    /**
     * Null until the first successful fetch, then replaced with a new instance on every later
     * successful fetch.
     */
    private ViewPagerListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_green_mode);
        initView();
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        listView = (ListView) findViewById(R.id.listView);
        initListener();
        initData();
    }

    private void initListener() {
        img_back.setOnClickListener(this);
    }

    private void initData() {
        // The client id is read again from the intent for this fetch and for every later request
        // and reload.
        getGreenRecentList(getIntent().getStringExtra("mac"));
    }

    private void pageChange(int index) {

    }

    /**
     * Fetches the client's recent apps and rebinds the ListView. It runs at start and after each
     * successful intercept change. A null app list gives an empty ListView, because getCount then
     * returns 0.
     */
    private void getGreenRecentList(String mac) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("SN", SharePreferenceUtils.getValueByString(this, "ap_sn"));
        map.put("client", mac);
        GetData.getGreenRecentList(GreenActivity.this, map, GreenRecentResponse.class,
                new HttpGetData.GetResponseListener() {

                    @Override
                    public void getObject(Object object) {
                        ConnectDialog.dismiss();
                        GreenRecentResponse bean = (GreenRecentResponse) object;
                        ArrayList<AppRecentBean> appList = bean.getAppList();
                        adapter = new ViewPagerListAdapter(GreenActivity.this, appList);
                        listView.setAdapter(adapter);
                    }

                    @Override
                    public void getError(String error) {
                        ConnectDialog.dismiss();
                        // On error only the error text is shown; whatever adapter was set before
                        // stays in place.
                        ShowToast.showToast(GreenActivity.this, error);
                    }

                    @Override
                    public <T extends Response> void getArrayList(ArrayList<T> array) {

                    }

                }, true);
    }

    /**
     * Sends one URL with its intercept type for the client. cb is the checkbox the user just
     * clicked. It is toggled back whenever the change is not saved, so it keeps matching the
     * stored state.
     */
    private void addUrlIntercept(String mac, String url, int type, final CheckBox cb) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("SN", SharePreferenceUtils.getValueByString(this, "ap_sn"));
        map.put("client", mac);
        // Builds a one-element JSON array by joining strings. For url a.com and type 0 the value
        // is [{"url":"a.com","type":0,"name":""}].
        map.put("urlList", "[{\"url\":\"" + url + "\",\"type\":" + type + ",\"name\":\"\"}]");
        GetData.setLearnCustomUrl(GreenActivity.this, map, ResponseBean.class,
                new HttpGetData.GetResponseListener() {

                    @Override
                    public void getObject(Object object) {
                        ConnectDialog.dismiss();
                        ResponseBean bean = (ResponseBean) object;
                        // Status 1 means the change was saved. The server's info text is shown in
                        // place of the default message when it is present, and then the list is
                        // reloaded.
                        if (1 == bean.getStatus()) {
                            if (!TextUtils.isEmpty(bean.getInfo()))
                                ShowToast.showToast(GreenActivity.this, bean.getInfo());
                            else
                                ShowToast.showToast(GreenActivity.this, "添加配置成功！");
                            getGreenRecentList(getIntent().getStringExtra("mac"));
                        } else {
                            // Any other status reverts the click, just as a transport error does
                            // below.
                            cb.toggle();
                            ShowToast.showToast(GreenActivity.this, "添加配置失败！");
                        }
                    }

                    @Override
                    public void getError(String error) {
                        ConnectDialog.dismiss();
                        cb.toggle();
                        ShowToast.showToast(GreenActivity.this, error);
                    }

                    @Override
                    public <T extends Response> void getArrayList(ArrayList<T> array) {

                    }
                }, true);

    }

    /**
     * Works like addUrlIntercept but for an app id. A success reloads the list, so a row bound
     * again shows the saved type.
     */
    private void addAppIntercept(String mac, String appId, int type, final CheckBox cb) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("SN", SharePreferenceUtils.getValueByString(this, "ap_sn"));
        map.put("client", mac);
        // Same shape as urlList, but keyed by appid and with no name; for appid x and type 1 the
        // value is [{"appid":"x","type":1}].
        map.put("appList", "[{\"appid\":\"" + appId + "\",\"type\":" + type + "}]");
        GetData.setAppIntercept(GreenActivity.this, map, ResponseBean.class,
                new HttpGetData.GetResponseListener() {

                    @Override
                    public void getObject(Object object) {
                        ConnectDialog.dismiss();
                        ResponseBean bean = (ResponseBean) object;
                        if (1 == bean.getStatus()) {
                            if (!TextUtils.isEmpty(bean.getInfo()))
                                ShowToast.showToast(GreenActivity.this, bean.getInfo());
                            else
                                ShowToast.showToast(GreenActivity.this, "添加配置成功！");
                            getGreenRecentList(getIntent().getStringExtra("mac"));
                        } else {
                            ShowToast.showToast(GreenActivity.this, "添加配置失败！");
                            cb.toggle();
                        }
                    }

                    @Override
                    public void getError(String error) {
                        ConnectDialog.dismiss();
                        ShowToast.showToast(GreenActivity.this, error);
                        cb.toggle();
                    }

                    @Override
                    public <T extends Response> void getArrayList(ArrayList<T> array) {

                    }
                }, true);
    }

    @Override
    public void onClick(View v) {
        // Only img_back is registered with this listener here, so every other id falls through to
        // default.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * The page-change callbacks are required by ViewPager.OnPageChangeListener and do nothing.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Backs the ListView with either app rows or URL rows. isUrl picks which list every method
     * reads, and the list that is not in use stays null.
     */
    class ViewPagerListAdapter extends BaseAdapter {

        private ArrayList<AppRecentBean> apps;
        private ArrayList<UrlRecentBean> urls;

        private Context context;
        private boolean isUrl = false;

        public ViewPagerListAdapter(Context context, ArrayList<AppRecentBean> apps) {
            this.apps = apps;
            this.context = context;
        }

        public ViewPagerListAdapter(Context context, ArrayList<UrlRecentBean> urls, boolean isUrl) {
            this.urls = urls;
            this.context = context;
            // Choosing this constructor puts the adapter in URL mode.
            this.isUrl = true;
        }

        @Override
        public int getCount() {
            if (isUrl) {
                if (null != urls)
                    return urls.size();
            } else {
                if (null != apps)
                    return apps.size();
            }
            // Reached when the active list is null, so the ListView shows no rows.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (isUrl) {
                if (null != urls)
                    return urls.get(position);
            } else {
                if (null != apps)
                    return apps.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.green_list_item, null);
            }
            RoundImageView img_icon = ViewHolder.get(convertView, R.id.img_icon);
            CheckBox cb_intercept = ViewHolder.get(convertView, R.id.cb_intercept);
            cb_intercept.setClickable(true);
            TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
            TextView tv_type = ViewHolder.get(convertView, R.id.tv_type);

            String iconUrl = "";
            String name = "";
            boolean isCheck = false;
            if (isUrl) {
                if (null != urls) {
                    iconUrl = urls.get(postion).getIcon();
                    name = urls.get(postion).getName();
                    // URL rows: type 0 shows unchecked and any other type shows checked.
                    if (0 == urls.get(postion).getType())
                        isCheck = false;
                    else
                        isCheck = true;
                }
            } else {
                if (null != apps) {
                    iconUrl = apps.get(postion).getIcon();
                    name = apps.get(postion).getName();
                    // App rows: type 1 shows unchecked and any other type shows checked, so type 0
                    // shows checked.
                    if (1 == apps.get(postion).getType())
                        isCheck = false;
                    else
                        isCheck = true;
                }
            }
            // A recycled row view gets a new position on each bind, so the position is stored in
            // the tag and read back when the click happens.
            cb_intercept.setTag(postion);
            cb_intercept.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    final CheckBox cb = (CheckBox) v;
                    int type;
                    // CompoundButton has already toggled its state before onClick runs, so
                    // isChecked is the new state: checking sends type 0 and unchecking sends type
                    // 1.
                    if (cb.isChecked()) {
                        type = 0;
                    } else {
                        type = 1;
                    }
                    if (isUrl) {
                        addUrlIntercept(getIntent().getStringExtra("mac"), urls.get(position).getUrl(),
                                type, cb);
                    } else {
                        addAppIntercept(getIntent().getStringExtra("mac"), apps.get(position).getAppid(),
                                type, cb);
                    }
                }
            });
            // With a null list the icon URL stays empty and the row is bound with empty values.
            ImageLoader.getInstance().displayImage(iconUrl, img_icon);
            VerificationUtil.setViewValue(tv_name, name, "名称");
            // setChecked does not fire the OnClickListener, so binding a row sends no request.
            cb_intercept.setChecked(isCheck);
            return convertView;
        }

    }
}
