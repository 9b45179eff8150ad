/*
 * Offers five category tiles that each open LearnListActivity with a display name in activity_str,
 * a class number from 1 to 5 in activity_num, and the mac extra passed on unchanged. The rl_mine
 * tile sends the name that LearnListActivity treats as its custom list, where the number is not
 * used and the list is loaded by mac instead. onItemClick builds the same three extras from a
 * LearnTypeBean's name and classid.
 */
package com.galnovik.educloud.ui.learn;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovik.educloud.R;
import com.galnovik.educloud.base.ActivitySupport;
import com.galnovik.educloud.bean.LearnTypeBean;

/**
 * 教育资源
 */
public class LearnTypeActivity extends ActivitySupport implements AdapterView.OnItemClickListener {

	private ImageView img_back;

	private TextView tv_title_name;

	private RelativeLayout rl_primary;

	private RelativeLayout rl_junio;

	private RelativeLayout rl_senir;

	private RelativeLayout rl_other;

	private RelativeLayout rl_mine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_type);
		initView();
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		rl_primary = (RelativeLayout) findViewById(R.id.rl_primary);
		rl_junio = (RelativeLayout) findViewById(R.id.rl_junio);
		rl_senir = (RelativeLayout) findViewById(R.id.rl_senir);
		rl_other = (RelativeLayout) findViewById(R.id.rl_other);
		rl_mine = (RelativeLayout) findViewById(R.id.rl_mine);
		initListener();
		initData();
	}

	private void initListener() {
		img_back.setOnClickListener(this);
		rl_primary.setOnClickListener(this);
		rl_junio.setOnClickListener(this);
		rl_senir.setOnClickListener(this);
		rl_other.setOnClickListener(this);
		rl_mine.setOnClickListener(this);
	}

	private void initData() {
		tv_title_name.setText("教育资源");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The bundle is built before the switch, so the back case creates it as well but only
		// finishes.
		Bundle bundle = new Bundle();
		bundle.putString("mac", getIntent().getStringExtra("mac"));
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.rl_primary:
			bundle.putString("activity_str", "小学");
			bundle.putInt("activity_num", 1);
			jump(LearnListActivity.class, bundle, false);
			break;
		case R.id.rl_junio:
			bundle.putString("activity_str", "初中");
			bundle.putInt("activity_num", 2);
			jump(LearnListActivity.class, bundle, false);
			break;
		case R.id.rl_senir:
			bundle.putString("activity_str", "高中");
			bundle.putInt("activity_num", 3);
			jump(LearnListActivity.class, bundle, false);
			break;
		case R.id.rl_other:
			bundle.putString("activity_str", "其它");
			bundle.putInt("activity_num", 4);
			jump(LearnListActivity.class, bundle, false);
			break;
		// LearnListActivity recognises this name rather than the number 5, and uses the forwarded
		// mac to load and edit entries.
		case R.id.rl_mine:
			bundle.putString("activity_str", "我的");
			bundle.putInt("activity_num", 5);
			jump(LearnListActivity.class, bundle, false);
			break;
		default:
			break;
		}
	}

	/**
	 * The item at the clicked position is read twice, once for the title and once for the class
	 * id, and each read is cast to LearnTypeBean.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putString("activity_str", ((LearnTypeBean)parent.getItemAtPosition(position)).getName());
		bundle.putInt("activity_num", ((LearnTypeBean)parent.getItemAtPosition(position)).getClassid());
		bundle.putString("mac", getIntent().getStringExtra("mac"));
		jump(LearnListActivity.class, bundle, false);
	}
}
