/*
 * Loads, for the stored AP serial, today's date and the range in the "type" preference, how long
 * each device type was used, and shows the result as a pie chart plus a grid legend. initView
 * finds the views, turns off the chart's text and starts the request. On success setData turns raw
 * times into percentage shares and pairs each type with a color and an oval drawable by index. It
 * then hands the slices to the chart and the legend to TypeAdapter. The legend is padded to an
 * even length with an empty TypeItem, which the adapter draws blank.
 */
package com.galnovik.educloud.ui.history;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.UtilToolsByDate;
import com.galnovik.educloud.utils.VerificationUtil;
import com.galnovik.educloud.view.PieChatView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 饼状图、设备类型与使用时间长度
 */
public class FragmentHistoryFlip2 extends FragmentSupport {

	private PieChatView pieChat;
	private GridView gridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_history_2, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initView();

	}

	private void initView() {

		pieChat = (PieChatView) getView().findViewById(R.id.pieChat);
		gridView = (GridView) getView().findViewById(R.id.gridView);

		initData();
		initListener();
	}

	private void initData() {
		pieChat.setShowText(false);
		getApUseTimeByType();
	}

	private void initListener() {

		// Returning true consumes the touch before GridView's own handling, so while getScrollY()
		// is 0 the grid ignores touches; any other offset passes them on.
		gridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gridView.getScrollY() == 0)
					return true;
				else
					return false;

			}
		});

	}

	/**
	 * 获取设备类型时间分布
	 */
	private void getApUseTimeByType() {

		JSONObject param = new JSONObject();
		try {
			param.put(
					"SN",
					SharePreferenceUtils.getValueByString(getActivity(),
							"ap_sn"));
			param.put("date", UtilToolsByDate.DateToStr(new Date(), "yyyy-MM-dd"));
			// The same preference key the first history page writes when a range is picked, so
			// this page follows that choice when it loads.
			param.put("type", SharePreferenceUtils.getValueByint(getActivity(), "type"));
			
		} catch (JSONException e) {
			e.printStackTrace();
			ShowToast.showToast(getActivity(), "参数信息错误！");
			return;
		}
		GetData.getApUseTimeByType(getActivity(), param,
				HistoryTypeResponse.class, new HttpGetData.GetResponseListener() {

					@Override
					public void getObject(Object res) {
						// Dismissed before the activity check, so it closes even after the
						// fragment is detached.
						ConnectDialog.dismiss();
						
						if (getActivity() == null) {
							return;
						}
						
						HistoryTypeResponse bean = (HistoryTypeResponse) res;
						// A null list leaves the chart and grid unchanged.
						setData(bean.getClassList());
						
					}

					@Override
					public <T extends Response> void getArrayList(
							ArrayList<T> list) {

					}

					@Override
					public void getError(String error) {
						
						ConnectDialog.dismiss();
						if (getActivity() == null) {
							return;
						}
						
						ShowToast.showToast(getActivity(), error);
					}
				}, true);
	}

	/**
	 * 设置饼状图数据
	 */
	private void setData(ArrayList<TypeTrackBean> classList) {

		if (classList != null) {
			// Six colors with six matching oval drawables; both are indexed by i modulo 6, so a
			// seventh type reuses the first pair and an eighth the second.
			int color[] = { R.color.track_dark_green, R.color.track_croci,
					R.color.track_dark_croci, R.color.track_yellow_green,
					R.color.track_yellow, R.color.track_jacinth };
			
			int drawables[] = {R.drawable.drawable_oval_dark_green, R.drawable.drawable_oval_croci,
					R.drawable.drawable_oval_dark_croci, R.drawable.drawable_oval_yellow_green,
					R.drawable.drawable_oval_yellow, R.drawable.drawable_oval_jacinth};

			ArrayList<PieChatView.PieItem> items = new ArrayList<PieChatView.PieItem>();
			ArrayList<TypeItem> types = new ArrayList<TypeItem>();
			
			PieChatView.PieItem item;
			// Sum of all raw times, the denominator for each share below.
			int totalNum = 0;
			for (int i = 0; i < classList.size(); i++) {
				item = new PieChatView.PieItem();
				item.setInfo(classList.get(i).getName());
				item.setRadio(classList.get(i).getTime());
				item.setColor(color[i % color.length]);
				items.add(item);
				totalNum += classList.get(i).getTime();
				TypeItem typeItem = new TypeItem();
				typeItem.img = classList.get(i).getIcon();
				typeItem.type = classList.get(i).getName();
				// color.length also indexes drawables, which works because both arrays hold six
				// entries.
				typeItem.drawable = drawables[i % color.length];
				types.add(typeItem);
			}
			
			for (int j = 0; j < items.size(); j++) {
				// This overwrites the raw time with its share of the total. Times 30 and 90 give a
				// total of 120, so 25 and 75. A zero total gives every share 0.
				items.get(j).setRadio(totalNum == 0 ? 0 : items.get(j).getRadio()*100/totalNum );
				//四舍五入保留两位小数
				float radio = items.get(j).getRadio();
				BigDecimal b = new BigDecimal(radio);
				float f = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				// Float-to-string concatenation keeps at least one decimal, so a share of exactly
				// 25 shows as "25.0%" and 33.333332 shows as "33.33%".
				types.get(j).radio = f+"%";
			}
			
			pieChat.setList(items);
			
			// Pads to an even count; the added item has null fields and drawable 0, which getView
			// draws as a blank cell.
			if (types.size() % 2 != 0) {
				TypeItem typeItem = new TypeItem();
				types.add(typeItem);
			}
			
			// A new adapter is built on each load, replacing any earlier one.
			TypeAdapter adapter = new TypeAdapter(getActivity(), types);
			gridView.setAdapter(adapter);
		}

	}

	/**
	 * Feeds TypeItem rows to the grid, reusing convertView when the grid offers one.
	 */
	public class TypeAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<TypeItem> types;

		public TypeAdapter(Context context, ArrayList<TypeItem> types) {
			this.context = context;
			this.types = types;
		}

		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public Object getItem(int position) {
			return types.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_type_item, null);
			}

			LinearLayout ll_img = ViewHolder.get(convertView, R.id.ll_img);
			ImageView img_type = ViewHolder.get(convertView, R.id.img_type);
			TextView tv_type = ViewHolder.get(convertView, R.id.tv_type);
			TextView tv_radio = ViewHolder.get(convertView, R.id.tv_radio);

			// Only the padding item matches, because setData gives every real item a non-null
			// radio.
			if (types.get(position).img == null
					&& types.get(position).radio == null
					&& types.get(position).type == null) {
				// Every field is reset because a recycled view may still show an earlier type.
				img_type.setImageDrawable(null);
				ll_img.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
				tv_type.setText("");
				tv_radio.setText("");
			} else {
				// Universal Image Loader fetches the icon from the img URI string and sets it on
				// the view.
				ImageLoader.getInstance().displayImage(types.get(position).img,
						img_type);
				ll_img.setBackgroundResource(types.get(position).drawable);
				VerificationUtil.setViewValue(tv_type, types.get(position).type,
						"类型名称");
				VerificationUtil.setViewValue(tv_radio,
						types.get(position).radio, "比例值");
			}

			return convertView;
		}

	}

	/**
	 * One legend cell: icon URI string for ImageLoader, type name, formatted share text and the
	 * oval background resource.
	 */
	class TypeItem {
		String img;
		String type;
		String radio;
		int drawable;
	}

	// 通过反射清空子FragmentManager的引用
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// The same reflective reset of the private child FragmentManager as on the first
			// history page; a missing field is rethrown as RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
