/*
 * Requests the current day's per-category usage time for the device serial saved in shared
 * preferences, then shows it as a pie chart and as a list of coloured percentage rows. Once the
 * activity exists, views are bound and the request starts. The success callback passes the
 * category list to setData. setData builds pie slices and list rows in matching order, so slice i
 * and row i share a name and a colour, and converts raw times into percentages. On detach the
 * inherited child fragment manager field is cleared through reflection.
 */
package com.galnovik.educloud.ui.history.viewpager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.base.FragmentSupport;
import com.galnovik.educloud.bean.HistoryTypeResponse;
import com.galnovik.educloud.bean.TypeTrackBean;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.ui.adapter.ViewHolder;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.DensityUtil;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.UtilToolsByDate;
import com.galnovik.educloud.utils.VerificationUtil;
import com.galnovik.educloud.view.PieChatView;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浏览记录-时间占比
 *
 */

public class FragmentHistoryTime extends FragmentSupport {
    /**
     * Bound in initView, so they are null until onActivityCreated has run; setData and the
     * callbacks rely on them being set.
     */
    private PieChatView pieChat;
    private ListView listView;
    private TextView tv_empty;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viewpager_history_time, container, false);
    }

    /**
     * Views are looked up here rather than in onCreateView because initView calls getView(), which
     * only returns the inflated root after onCreateView has returned.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        pieChat = (PieChatView) getView().findViewById(R.id.pieChat);
        listView = (ListView) getView().findViewById(R.id.listView);
        tv_empty = (TextView) getView().findViewById(R.id.tv_empty);

        initListener();
        initData();
    }

    private void initListener() {

    }

    /**
     * The empty label starts hidden and only setData makes it visible again. The setShowText(true)
     * here is later overridden by setShowText(false) in setData.
     */
    private void initData() {
        pieChat.setShowText(true);
        tv_empty.setVisibility(View.GONE);
        getApUseTimeByType();
    }

    private void getApUseTimeByType() {
        // The request carries the saved "ap_sn" serial, today's date formatted as yyyy-MM-dd, and
        // a fixed type of 0.
        JSONObject param = new JSONObject();
        try {
            param.put("SN", SharePreferenceUtils.getValueByString(getActivity(), "ap_sn"));
            param.put("date", UtilToolsByDate.DateToStr(new Date(), "yyyy-MM-dd"));
            param.put("type", 0);

            GetData.getApUseTimeByType(getActivity(), param, HistoryTypeResponse.class,
                    new HttpGetData.GetResponseListener() {
                        @Override
                        public void getObject(Object object) {
                            // The dialog is dismissed before the activity check so it still closes
                            // after the fragment has lost its activity. The check keeps setData
                            // and the toast from running without a context.
                            ConnectDialog.dismiss();
                            if (getActivity() == null)
                                return;
                            HistoryTypeResponse bean = (HistoryTypeResponse) object;
                            setData(bean.getClassList());
                        }

                        @Override
                        public <T extends Response> void getArrayList(ArrayList<T> list) {

                        }

                        @Override
                        public void getError(String error) {
                            ConnectDialog.dismiss();
                            if (getActivity() == null)
                                return;
                            ShowToast.showToast(getActivity(), error);
                        }
                    }, true);
        } catch (JSONException e) {
            // Only the param.put calls throw this, so the request is never sent when it happens.
            e.printStackTrace();
            ShowToast.showToast(getActivity(), "参数信息错误！");
        }
    }

    /**
     * Builds two parallel lists indexed the same way: pie items for the chart and TypeItems for
     * the list below it. A null or empty list only reveals the empty label and leaves the chart
     * and list untouched.
     */
    private void setData(ArrayList<TypeTrackBean> classList) {
        if (classList == null || classList.size() == 0) {
            tv_empty.setVisibility(View.VISIBLE);
            return;
        }
        // Nine colour resources are used in rotation by i % 9, so a tenth category (i = 9) reuses
        // the first colour.
        int[] colorList = {R.color.history_time_game_color, R.color.history_time_download_color,
                R.color.history_time_shop_color, R.color.history_time_chat_color, R.color.history_time_other_color,
                R.color.history_time_video_color, R.color.red, R.color.blue, R.color.gray};

        ArrayList<PieChatView.PieItem> list = new ArrayList<>();

        ArrayList<TypeItem> typeList = new ArrayList<>();

        // Running total of raw times. The second loop divides by it, so it must be complete before
        // any share is computed.
        float count = 0;
        for (int i = 0; i < classList.size(); i++) {
            PieChatView.PieItem item = new PieChatView.PieItem();
            item.setColor(colorList[i%colorList.length]);
            item.setInfo(classList.get(i).getName());
            item.setRadio(classList.get(i).getTime());
            list.add(item);
            count += classList.get(i).getTime();

            // Percent starts at 0 and is filled in by the second loop once the total is known.
            TypeItem info = new TypeItem(colorList[i%colorList.length], classList.get(i).getName(), 0);
            typeList.add(info);
        }
        for(int i=0;i<list.size();i++){//进行百分比计算
            // Runs only after the first loop has summed every time into count. Each raw time is
            // replaced by its share of 100, e.g. times 30 and 10 give count 40, so 75 and 25. A
            // zero count gives every share 0.
            list.get(i).setRadio(count == 0 ? 0 : list.get(i).getRadio()*100/count);

            // Rounds the share to two decimals, half up, for the list text; for example 33.333332
            // becomes 33.33. The chart keeps the unrounded value.
            float per = list.get(i).getRadio();
            BigDecimal b = new BigDecimal(per);
            float f = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            typeList.get(i).setPercent(f);
        }
        // Chart options are set before the slice list, and the text size is converted from 12sp to
        // pixels for the current screen density.
        pieChat.setShowInnerRing(false);
        pieChat.setShowText(false);
        pieChat.setList(list);
        pieChat.setRingTips("时间分配");
        pieChat.setTipsTextSize(DensityUtil.sp2px(getActivity(), 12));

        // A new adapter is created on every setData call, replacing any earlier rows.
        listView.setAdapter(new TypeAdapter(getActivity(), typeList));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // reset the support library's child fragment manager so it is rebuilt on reattach
        try {
            // Looks the field up by name on the support Fragment class. A missing field or a
            // denied access is rethrown unchecked, so detaching fails loudly instead of leaving
            // the old manager in place.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Row positions map one-to-one onto the typeList built in setData, matching the pie slice
     * order.
     */
    class TypeAdapter extends BaseAdapter{
        private ArrayList<TypeItem> list;
        private LayoutInflater inflater;

        public TypeAdapter(Context context, ArrayList<TypeItem> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                // Rows are inflated only when the list offers no recycled view; a recycled row has
                // every field overwritten below.
                convertView = inflater.inflate(R.layout.adapter_history_time, null);
            }

            View v_tips = ViewHolder.get(convertView, R.id.v_tips);
            TextView tv_type = ViewHolder.get(convertView, R.id.tv_type);
            TextView tv_percent = ViewHolder.get(convertView, R.id.tv_percent);

            try {
                // The stored colour is a resource id and is resolved here. A missing resource is
                // only logged, so the row still shows its name and percent.
                v_tips.setBackgroundColor(getResources().getColor(list.get(position).getColor()));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            VerificationUtil.setViewValue(tv_type, list.get(position).getType(), "类别");
            // Shows the rounded share with a percent sign, for example 25.0%.
            tv_percent.setText(list.get(position).getPercent()+"%");

            return convertView;
        }
    }

    /**
     * One list row: a colour resource id, the category name from the server and its rounded
     * percentage of the total time.
     */
    class TypeItem{
        int color;
        String type;
        float percent;

        TypeItem(int color, String type, float percent) {
            this.color = color;
            this.type = type;
            this.percent = percent;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public float getPercent() {
            return percent;
        }

        public void setPercent(float percent) {
            this.percent = percent;
        }
    }
}
