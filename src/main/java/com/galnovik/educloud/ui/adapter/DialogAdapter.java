/*
 * Backs a single-choice list of strings, with a map from each position to its checked flag.
 * setSelect clears every flag and sets one, and each getter scans positions in order for the first
 * true flag. With isShowEdit, the last row is an EditText whose typing is written back into the
 * list at that position, so getSelectValue then returns the edited text. The map's keys are filled
 * from the list size at construction.
 */
package com.galnovik.educloud.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovik.educloud.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 对话框adapter
 */
public class DialogAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<String> list;
	/**
	 * Position → checked flag, holding one key per position that existed when clear last ran.
	 */
	private HashMap<Integer, Boolean> map;
	private boolean isShowEdit = false;
	
	public DialogAdapter(Context context,ArrayList<String> list,boolean isShowEdit) {
		this.context = context;
		this.list = list;
		this.isShowEdit = isShowEdit;

		initData();
	}
	
	private void initData() {
		map = new HashMap<Integer, Boolean>();
		// Starts with every position unchecked.
		clear();
	}

	/**
	 * 设置选中的位置
	 */
	public void setSelect(int pos){
		// Clearing first keeps at most one position true.
		clear();
		map.put(pos, true);
		// Re-binds the rows so the checkboxes show the new choice.
		notifyDataSetChanged();
	}
	
	/**
	 * 得到选中的值
	 */
	public String getSelectValue(){
		// Returns the text at the first checked position, or "" when none is checked.
		for(int i=0 ; i < getCount(); i++){
			if(map.get(i)){
				Log.e("list", list.get(i));
				return list.get(i);
			}
		}

		return "";
	}
	
	/**
	 * 得到当前选中的位置
	 */
	public int getSelectPosition(){
		for(int i=0;i<getCount();i++){
			if(map.get(i)){
				return i;
			}
		}
		
		// With nothing checked the result is 0, the same as when the first row is checked.
		return 0;
	}
	
	/**
	 * 清空状态
	 */
	private void clear(){
		// Writes false for positions 0 to count-1 and removes no keys.
		for(int i=0;i<getCount();i++){
			map.put(i, false);
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_list_item, null);
		
		CheckBox checkBox = ViewHolder.get(convertView, R.id.checkBox);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		EditText ed_name = ViewHolder.get(convertView, R.id.ed_name);

		// The checkbox shows the map's flag, and clicks on it do not update the map here.
		checkBox.setChecked(map.get(position));
		if(isShowEdit){
			// Only the last row becomes editable, and only when isShowEdit is set.
			if(list.size()-1 == position){
				ed_name.setVisibility(View.VISIBLE);
				tv_name.setVisibility(View.GONE);
				TextWatcher edWatcher = new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Replaces the list entry at the row's final position with the typed text
						// on every edit.
						list.set(position, s.toString());
						
					}
				};
				// A reused row drops the watcher it got at its last binding, so only one writes.
				if (ed_name.getTag() instanceof TextWatcher) {
					ed_name.removeTextChangedListener((TextWatcher) ed_name.getTag());
				}
				ed_name.addTextChangedListener(edWatcher);
				// Keeps the watcher on the view so the next binding of this row can remove it.
				ed_name.setTag(edWatcher);
			}else{
				tv_name.setText(list.get(position));
				tv_name.setVisibility(View.VISIBLE);
				ed_name.setVisibility(View.GONE);
			}
		}else{
			tv_name.setText(list.get(position));
			tv_name.setVisibility(View.VISIBLE);
			ed_name.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
