/*
 * The "mine" screen shows the nickname and avatar stored in shared preferences, a marker when AP
 * update info exists, and entries for binding, settings and feedback. A popup menu on the more
 * icon offers three actions chosen by position: unbind the current AP, switch AP, or log out.
 * Unbinding sends the saved SN and openid and, on success, reloads the bound list through
 * getUserBindAP(true) to pick the next screen. Switching calls getUserBindAP(false), which fills
 * the list, dialog and adapter fields that the confirm branch of onClick later reads, so that
 * branch depends on the dialog having been built first.
 */
package com.galnovik.educloud.ui.mine;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.application.BtApplication;
import com.galnovik.educloud.base.FragmentSupport;
import com.galnovik.educloud.bean.UserAPBean;
import com.galnovik.educloud.bean.UserBindAPResponse;
import com.galnovik.educloud.bean.response.ResponseBean;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.ui.ConnectActivity;
import com.galnovik.educloud.ui.MainActivity;
import com.galnovik.educloud.ui.NoBindingActivity;
import com.galnovik.educloud.ui.adapter.DialogAdapter;
import com.galnovik.educloud.ui.adapter.PopAdapter;
import com.galnovik.educloud.ui.feedback.FeedBackActivity;
import com.galnovik.educloud.ui.set.SettingActivity;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.DensityUtil;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.VerificationUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 我
 *
 */
public class MineFragment extends FragmentSupport {

    /**
     * Tag for the error log written when loading the bound AP list fails.
     */
    private static final String TAG = MineFragment.class.getSimpleName();
    private ImageView img_more, img_head_icon;
    private TextView tv_nickname;
    private RelativeLayout rl_binding,rl_setting,rl_feedback;

    //管理ap设备（获取用户绑定的ap设备集合）
    private View view_mark;//锚点
    /** 别名清空失败后已重试的次数 */
    private int aliasRetry = 0;
    /**
     * Filled only on the switch path; the confirm button indexes it with the adapter's selected
     * position.
     */
    private ArrayList<UserAPBean> list;//ap设备集合
    /**
     * Set to null again after the confirm button handles it.
     */
    private Dialog dialog;//选择ap设备dialog
    private DialogAdapter adapter;//dailog设备集合适配器

    //管理用户POP
    private PopupWindow pop;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment framework attaches the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_mine,container,false);
    }

    /**
     * Views are looked up through getView(), which returns the view made in onCreateView, so setup
     * runs here rather than in the constructor.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {//activity创建完成之后调用
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        img_more = (ImageView) getView().findViewById(R.id.img_more);//更多操作
        img_head_icon = (ImageView) getView().findViewById(R.id.img_head_icon);//头像
        tv_nickname = (TextView) getView().findViewById(R.id.tv_nickname);//昵称
        rl_binding = (RelativeLayout) getView().findViewById(R.id.rl_binding);//管理绑定
        rl_setting = (RelativeLayout) getView().findViewById(R.id.rl_setting);//设置
        rl_feedback = (RelativeLayout) getView().findViewById(R.id.rl_feedback);//意见反馈

        view_mark = getView().findViewById(R.id.view_mark);//消息锚点

        // Listeners are wired before data loads, and initData also builds the popup that the more
        // icon toggles.
        initListener();
        initData();
    }

    private void initListener() {
        // All four views pass this fragment as listener, so clicks arrive in onClick below and are
        // told apart by view id.
        img_more.setOnClickListener(this);
        rl_binding.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        rl_feedback.setOnClickListener(this);
    }

    /**
     * Nickname and avatar URL are read from the same preference keys that logout resets to empty
     * strings.
     */
    private void initData() {
        //设置昵称和头像
        VerificationUtil.setViewValue(tv_nickname,
                SharePreferenceUtils.getValueByString(getActivity(),"nickname"),"昵称");
        ImageLoader.getInstance().displayImage(
                SharePreferenceUtils.getValueByString(getActivity(),"headimgurl"),img_head_icon);

        initPop();//初始化pop
    }

    //初始化解绑与切换ap设备POP
    private void initPop() {
        // No parent is given because the popup window supplies its own container.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_layout,null);
        listView = (ListView) contentView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        // The order of these three labels must match the case numbers 0, 1 and 2 in onItemClick.
        ArrayList<String> list = new ArrayList<String>();
        list.add("解除绑定");
        list.add("切换AP");
        list.add("退出账号");
        PopAdapter adapter = new PopAdapter(getActivity(),list);
        listView.setAdapter(adapter);

        // Both sizes wrap the content; where the popup appears is set later by the offset in
        // onClick.
        pop = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);//点击外部，有效
        pop.setOutsideTouchable(true);
        //设置背景图片，没有背景不能失去焦点，按空白也dismmiss
        pop.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), (Bitmap) null));
    }


    @Override
    public void onResume() {
        super.onResume();

        // Rechecked on every resume because the application-wide flag can change while another
        // screen is on top.
        if(BtApplication.getInstance().isHaveApUpdateInfo()) {
            view_mark.setVisibility(View.VISIBLE);
        }else {
            view_mark.setVisibility(View.GONE);
        }
    }

    //解除当前ap设备绑定
    private void unBind(){
        // The server identifies the binding by the saved AP serial number and the user's openid.
        Map<String,String> map = new HashMap<String, String>();
        map.put("SN", SharePreferenceUtils.getValueByString(getActivity(), "ap_sn"));
        map.put("username",SharePreferenceUtils.getValueByString(getActivity(), "openid"));
        GetData.unBindAp(getActivity(), map, ResponseBean.class,new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object res) {
                ConnectDialog.dismiss();
                // The response can arrive after the fragment has been detached, when getActivity()
                // returns null, so toasts and navigation are skipped then.
                if(getActivity()!=null) {
                    ResponseBean bean = (ResponseBean) res;
                    if (1 == bean.getStatus()) {
                        ShowToast.showToast(getActivity(), "解除绑定成功！");
                        // After a successful unbind, the remaining devices are fetched in unbind
                        // mode to decide between the no-binding screen and the main screen.
                        getUserBindAP(true);
                    } else {
                        ShowToast.showToast(getActivity(), "解除绑定失败！");
                    }
                }
            }

            @Override
            public void getError(String error) {
                ConnectDialog.dismiss();
                if(getActivity()!=null) {
                    ShowToast.showToast(getActivity(),error);
                }
            }

            @Override
            public <T extends Response> void getArrayList(ArrayList<T> list) {

            }
        },true);
    }

    //获取用户绑定的ap设备
    private void getUserBindAP(boolean isUnBind){
        Map<String,String> map = new HashMap<String, String>();
        map.put("username",SharePreferenceUtils.getValueByString(getActivity(), "openid"));
        GetData.getUserBindAP(getActivity(), map, UserBindAPResponse.class,new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object res) {
                ConnectDialog.dismiss();
                if(getActivity()!=null) {
                    UserBindAPResponse response = (UserBindAPResponse) res;
                    if (!isUnBind) {
                        // In switch mode a null, empty or single-device list leaves nothing to
                        // switch to, so only a toast is shown and no dialog is built.
                        if (response.getApDevices() == null ||
                                response.getApDevices().size() == 1 || response.getApDevices().size() == 0) {
                            ShowToast.showToast(getActivity(), "用户当前只绑定了一台AP设备！", true);
                        } else {
                            //展示dialog
                            list = response.getApDevices();
                            // Stays 0 if the saved SN is not in the list; for example, with
                            // devices A, B, C and saved SN B, position becomes 1 and B is
                            // preselected.
                            int position = 0;//当前绑定设备下标
                            ArrayList<String> strs = new ArrayList<String>();
                            //当前保存的sn值
                            String curr_sn = SharePreferenceUtils.getValueByString(getActivity(), "ap_sn");

                            // The SN strings are added in list order, so a position in the dialog
                            // also indexes the same device in list.
                            for (int i = 0; i < list.size(); i++) {
                                strs.add(list.get(i).getSN());

                                if (curr_sn.equals(list.get(i).getSN())) {//接口返回的sn值相同时，设置下标position
                                    position = i;
                                }
                            }
                            dialog = createDailog(strs, position);
                            dialog.show();
                        }
                    } else {
                        // In unbind mode an empty result means no AP is left bound; otherwise the
                        // first returned device becomes the current one.
                        if (response.getApDevices() == null ||
                                response.getApDevices().size() == 0) {
                            //解除绑定时刷新页面状态
                            jump(NoBindingActivity.class, true);

                        } else {
                            // Both SN and MAC are saved together so the two keys always describe
                            // the same device.
                            SharePreferenceUtils.savePreferences(getActivity(), "ap_sn", response.getApDevices().get(0).getSN());
                            SharePreferenceUtils.savePreferences(getActivity(), "ap_mac", response.getApDevices().get(0).getMAC());
                            jump(MainActivity.class, true);
                        }
                    }
                }
            }

            @Override
            public void getError(String error) {
                ConnectDialog.dismiss();
                if(getActivity()!=null) {
                    // The unbind itself already succeeded, so a failed reload still moves to the
                    // no-binding screen instead of only showing the error.
                    if (isUnBind) {//解除绑定时刷新页面状态
                        jump(NoBindingActivity.class, true);
                    } else {
                        ShowToast.showToast(getActivity(), error);
                    }
                    Log.e(TAG,error);
                }
            }

            @Override
            public <T extends Response> void getArrayList(ArrayList<T> list) {

            }
        },true);
    }

    //动态创建弹出框
    private Dialog createDailog(final ArrayList<String> list, int position){
        // Builds a dialog listing the SNs; tapping a row only moves the adapter's selection, and
        // the confirm button routes to this fragment's onClick, which reads the selection from the
        // adapter field.
        final Dialog dialog = new Dialog(getActivity(), R.style.loading_dialog);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_client,null);
        TextView tv_tips = (TextView) v.findViewById(R.id.tv_tips);
        Button btn_confirm = (Button) v.findViewById(R.id.btn_confirm);//确定
        ListView listView = (ListView) v.findViewById(R.id.listView);//ap设备集合
        tv_tips.setText("请选择AP设备");

        btn_confirm.setOnClickListener(this);
        adapter = new DialogAdapter(getActivity(),list,false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelect(position);
            }
        });
        adapter.setSelect(position);//下标需放在adapter初始化之后
        dialog.setContentView(v,new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return dialog;
    }

    //清空极光推送别名
    private void setAlias(){
        try {
            // Setting an empty alias clears it; the callback retries on any nonzero code while
            // aliasRetry++ < 3 holds, so counter values 0, 1 and 2 give three retries. The counter
            // is never reset in this class, so the limit is shared by every logout in one fragment
            // instance.
            JPushInterface.setAlias(getActivity(), "", new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {
                    //设置失败时最多重试三次，界面已离开则不再重试
                    if (responseCode != 0 && getActivity() != null && aliasRetry++ < 3) {
                        setAlias();
                    }
                }
            });
        } catch (StackOverflowError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Bundle bundle ;
        switch (v.getId()) {
            case R.id.img_more:
                if (pop.isShowing()) {
                    pop.dismiss();
                } else
                pop.showAsDropDown(img_more, -
                        DensityUtil.dip2px(getActivity(), 120) + img_more.getWidth() / 3, 0);
                break;
            case R.id.rl_binding:
                //switch_ap为1表示从我进入
                bundle = new Bundle();
                bundle.putInt("switch_ap",1);
                jump(ConnectActivity.class,bundle,false);
                break;
            case R.id.rl_setting:
                jump(SettingActivity.class);
                break;
            case R.id.rl_feedback:
                jump(FeedBackActivity.class);
                break;
            case R.id.btn_confirm://dialog选中设备并保存当前选中的sn值和mac地址
                // The dialog is closed first whether or not a device was selected, so confirming
                // with no selection just dismisses it.
                dialog.dismiss();
                if(!TextUtils.isEmpty(adapter.getSelectValue())){
                    // Valid for list because the dialog strings were built from list in the same
                    // order.
                    int position = adapter.getSelectPosition();
                    SharePreferenceUtils.savePreferences(getActivity(), "ap_sn",list.get(position).getSN());
                    SharePreferenceUtils.savePreferences(getActivity(), "ap_mac",list.get(position).getMAC());
                    // The activity is restarted so the newly saved SN and MAC take effect.
                    jump(MainActivity.class,true);
                }
                dialog = null;
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Each case closes the popup before starting its action.
        switch (position) {
            case 0:
                pop.dismiss();
                unBind();
                break;
            case 1:
                pop.dismiss();
                getUserBindAP(false);
                break;
            case 2:
                pop.dismiss();
                // Alias clearing runs asynchronously through its callback, while the stored values
                // below are reset at once.
                setAlias();//清空别名
                //状态值清空
                SharePreferenceUtils.savePreferences(getActivity(), "ap_sn", "");
                SharePreferenceUtils.savePreferences(getActivity(), "ap_mac", "");
                // The binding flag is reset to 0 together with the AP keys and the login values
                // nickname, openid and headimgurl, before returning to the connect screen.
                SharePreferenceUtils.savePreferences(getActivity(), "binding_ap", 0);
                SharePreferenceUtils.savePreferences(getActivity(), "nickname", "");
                SharePreferenceUtils.savePreferences(getActivity(), "openid", "");
                SharePreferenceUtils.savePreferences(getActivity(), "headimgurl", "");
                jump(ConnectActivity.class,true);
                break;
        }
    }
}
