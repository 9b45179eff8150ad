/*
 * Shows the learn-mode screen. When the user taps either the tips text or the learn row, it passes
 * the client's "mac" intent extra on to LearnTypeActivity. The back image closes the screen.
 */
package com.galnovik.educloud.ui.mode;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovik.educloud.R;
import com.galnovik.educloud.base.ActivitySupport;
import com.galnovik.educloud.ui.learn.LearnTypeActivity;

/**
 * 类描述：学习模式界面
 */
public class LearnActivity extends ActivitySupport {

    private ImageView img_back;
    private TextView tv_tips;
    private RelativeLayout rl_learn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_mode);
        initView();
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        rl_learn = (RelativeLayout) findViewById(R.id.rl_learn);
        initListener();
        initData();
    }

    private void initListener() {
        img_back.setOnClickListener(this);
        tv_tips.setOnClickListener(this);
        rl_learn.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The bundle is built on every click, back included, but only the two learn entries pass
        // it on.
        Bundle bundle = new Bundle();
        bundle.putString("mac", getIntent().getStringExtra("mac"));
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            // rl_learn and tv_tips open the same screen with the same bundle.
            case R.id.rl_learn:
                jump(LearnTypeActivity.class, bundle, false);
                break;
            case R.id.tv_tips:
                jump(LearnTypeActivity.class, bundle, false);
                break;
            default:
                break;
        }

    }
}
