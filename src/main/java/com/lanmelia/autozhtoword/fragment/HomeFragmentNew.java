/*
 * Builds the home screen and keeps it current. The screen is a RecyclerView whose adapter shares
 * homeItemModels, and initData clears and refills that list with sections of tool entries. Each
 * entry pairs an Intent for a tool with an optional Intent that opens HelpActivity on a tutorial
 * URL. MainActivity.isOpenHeGuiStyle picks one of two layouts, and configModel decides which
 * optional entries, tags, banner and case sections appear. A connectivity receiver registered in
 * initView posts NetworkChangeEvent, which leads to refreshUserInfo: it fetches the user record,
 * stores VIP data, recomputes the static VIP flags in setVipView and posts RefreshEvent. Each
 * RefreshEvent received rebuilds the list through initData.
 */
package com.lanmelia.autozhtoword.fragment;

import static android.text.TextUtils.isEmpty;
import static com.lanmelia.autozhtoword.util.Constants.TEACH_AI_SCROLL_URL;
import static com.lanmelia.autozhtoword.util.Constants.TEACH_COMMENT_TUIWEN_URL;
import static com.lanmelia.autozhtoword.util.Constants.TEACH_CREATE_CONTENT_URL;
import static com.lanmelia.autozhtoword.util.Constants.TEACH_CREATE_KEYWORD_URL;
import static com.lanmelia.autozhtoword.util.Constants.TEACH_EDIT_CONTENT_URL;
import static com.lanmelia.autozhtoword.util.Constants.TEACH_FETCH_CONTENT_URL;
import static com.lanmelia.autozhtoword.util.Constants.TEACH_PIC_TUIWEN_URL;
import static com.lanmelia.autozhtoword.util.Constants.TEACH_VIDEO_SCROLL_URL;
import static com.lanmelia.autozhtoword.util.Constants.configModel;
import static com.lanmelia.autozhtoword.util.Constants.isTiYanVip;
import static com.lanmelia.autozhtoword.util.Constants.ti_yan_time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.AiCreateContentActivity;
import com.lanmelia.autozhtoword.activity.AiCreateKeywordActivity;
import com.lanmelia.autozhtoword.activity.AiCreateTextActivity;
import com.lanmelia.autozhtoword.activity.AiEditContentActivity;
import com.lanmelia.autozhtoword.activity.BaiduPictureEditActivity;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.ChatGptPrintActivity;
import com.lanmelia.autozhtoword.activity.ClearVideoVoiceActivity;
import com.lanmelia.autozhtoword.activity.ClearWatermarkActivity;
import com.lanmelia.autozhtoword.activity.CommentListActivity;
import com.lanmelia.autozhtoword.activity.FetchContentActivity;
import com.lanmelia.autozhtoword.activity.FetchTextActivity;
import com.lanmelia.autozhtoword.activity.HelpActivity;
import com.lanmelia.autozhtoword.activity.LivePhotoActivity;
import com.lanmelia.autozhtoword.activity.LoginActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.MarketTextActivity;
import com.lanmelia.autozhtoword.activity.MediaToolActivity;
import com.lanmelia.autozhtoword.activity.MixtureVideoActivity;
import com.lanmelia.autozhtoword.activity.MixtureVideoAgainActivity;
import com.lanmelia.autozhtoword.activity.MusicSearchActivity;
import com.lanmelia.autozhtoword.activity.PictureLongActivity;
import com.lanmelia.autozhtoword.activity.PictureTextActivity;
import com.lanmelia.autozhtoword.activity.PictureWaterActivity;
import com.lanmelia.autozhtoword.activity.ScrollLongPictureActivity;
import com.lanmelia.autozhtoword.activity.SettingScrollTextActivity;
import com.lanmelia.autozhtoword.activity.TextToVoiceNewActivity;
import com.lanmelia.autozhtoword.activity.VideoCompressActivity;
import com.lanmelia.autozhtoword.activity.VideoEditMd5Activity;
import com.lanmelia.autozhtoword.activity.VideoFlipActivity;
import com.lanmelia.autozhtoword.activity.VideoMergeActivity;
import com.lanmelia.autozhtoword.activity.VideoTransActivity;
import com.lanmelia.autozhtoword.activity.VideoTrimActivity;
import com.lanmelia.autozhtoword.activity.VideoVoiceMergeActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.activity.VoiceFetchActivity;
import com.lanmelia.autozhtoword.activity.VoiceMergeActivity;
import com.lanmelia.autozhtoword.activity.WallpaperCategoryActivity;
import com.lanmelia.autozhtoword.activity.WechatChatActivity;
import com.lanmelia.autozhtoword.adapter.HomeItemAdapter;
import com.lanmelia.autozhtoword.model.HomeItemChildModel;
import com.lanmelia.autozhtoword.model.HomeItemModel;
import com.lanmelia.autozhtoword.model.NetworkChangeEvent;
import com.lanmelia.autozhtoword.model.RefreshEvent;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.UserInfoModel;
import com.lanmelia.autozhtoword.util.CommonControlUtil;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.ResourceManager;
import com.lanmelia.autozhtoword.util.TimeSingleton;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Holds the adapter and its backing list for the whole fragment lifetime. It reads and writes
 * public static fields on MainActivity and Constants, so the flags it sets are shared beyond this
 * class.
 */
public class HomeFragmentNew extends BaseLazyFragment {

    /**
     * The same instance is handed to HomeItemAdapter in initView. initData only clears and refills
     * it; assigning a new list would leave the adapter showing the old one, which is why the field
     * is final.
     */
    private final ArrayList<HomeItemModel> homeItemModels = new ArrayList<>();

    /**
     * Created in initView and null until then, so initData checks it before notifying.
     */
    private HomeItemAdapter adapter;

    /**
     * Returns a fragment with an empty argument Bundle; nothing in this class reads any argument.
     */
    public static HomeFragmentNew newInstance() {
        Bundle args = new Bundle();
        HomeFragmentNew fragment = new HomeFragmentNew();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_home_new;
    }

    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    /**
     * Wires the views once mRootView exists: header text, version label, list, click targets, the
     * VIP status refresh and the connectivity receiver. The list shows whatever homeItemModels
     * holds until initData fills it.
     */
    @Override
    protected void initView() {
        LinearLayout ll_vip_layout = mRootView.findViewById(R.id.ll_vip_layout);
        LinearLayout ll_kefu_layout = mRootView.findViewById(R.id.ll_kefu_layout);

        TextView tv_version_name = mRootView.findViewById(R.id.tv_version_name);
        TextView tv_top_header_title = mRootView.findViewById(R.id.tv_top_header_title);

        LinearLayout ll_top_tip_layout = mRootView.findViewById(R.id.ll_top_tip_layout);

        // Reads the flag before the LOGIN_TYPE check at the end of this method. A flag cleared
        // there still leaves the tip strip hidden on this pass.
        if (MainActivity.isOpenHeGuiStyle) {
            ll_top_tip_layout.setVisibility(View.GONE);
        }

        // Keeps the layout's own title unless config supplies a non-empty one. TextUtils.isEmpty
        // treats null and "" alike, so neither blanks the header.
        if (!TextUtils.isEmpty(configModel.getHomeTopTitleDesc())) {
            tv_top_header_title.setText(configModel.getHomeTopTitleDesc());
        }

        // Prefixes the version name with "V:", e.g. 1.2.3 is shown as V:1.2.3.
        tv_version_name.setText(String.format("V:%s", DeviceUtil.getVersionName(getContext())));

        RecyclerView rv_home = mRootView.findViewById(R.id.rv_home);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rv_home.setLayoutManager(layoutManager);
        // The adapter receives this fragment and the shared list itself. Later changes made by
        // initData and followed by notifyDataSetChanged are what it displays.
        adapter = new HomeItemAdapter(this, homeItemModels);
        rv_home.setAdapter(adapter);
        // Notifies at once, even though the list may still be empty here.
        adapter.notifyDataSetChanged();

        ll_vip_layout.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), VipActivity.class));
        });

        ll_kefu_layout.setOnClickListener(v -> {
            DeviceUtil.jumpToMiniWechatQr(getContext(),false,true);
        });

        // Asks TimeSingleton to refresh VIP status and repaints through setVipView in its
        // callback. The cast requires the host activity to be a BaseActivity; any other host
        // throws ClassCastException.
        TimeSingleton.getInstance().refreshVipStatus((BaseActivity) getActivity(), result -> setVipView());

        // listen for connectivity changes
        receiver = new NetworkChangeReceiver();
        // Listens for CONNECTIVITY_ACTION. NetworkChangeReceiver turns a connected state into a
        // NetworkChangeEvent, which onNetworkChangeEvent handles.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registers only while attached to an activity. onDestroy unregisters through the activity
        // as well.
        if (getActivity() != null) {
            getActivity().registerReceiver(receiver, intentFilter);
        }

        // Clears isOpenHeGuiStyle unless LOGIN_TYPE, written as decimal text, is exactly five
        // characters and starts with 200. For example, 20015 keeps the flag as it was, while 2001
        // or 30015 clears it. Nothing here ever sets the flag to true.
        String chs = String.valueOf(LoginActivity.LOGIN_TYPE);
        if (!chs.startsWith("200") || chs.length() != 5) {
            MainActivity.isOpenHeGuiStyle = false;
        }

    }

    /**
     * Runs on the main thread for each connectivity-up event. isFirstVisible comes from the base
     * class, and user info and resources are reloaded only when it is false. An event arriving
     * while it is still true changes nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkChangeEvent(NetworkChangeEvent event) {
        if (!isFirstVisible) {
            refreshUserInfo();
            ResourceManager.getInstance().initAllResource();
        }

    }

    /**
     * Rebuilds the whole list on the main thread, which initData needs because it notifies the
     * adapter. setVipView and the config callback in refreshUserInfo both post this event, so one
     * successful refresh can rebuild the list more than once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        initData();
    }

    /**
     * Posts the user name and device id to api/getUserInfo. On success it stores VIP data,
     * recomputes flags, loads config and checks for updates. A response code other than 1, and an
     * exception thrown while building or starting the request, both end in the same toast.
     */
    private void refreshUserInfo() {
        try {
            // Cleared before the early return. A detached or destroyed host therefore leaves the
            // trial flag false until a later successful response sets it.
            isTiYanVip = false;
            // Stops when there is no live activity, because both the request and the preference
            // writes below depend on one.
            if (getActivity() == null || getActivity().isDestroyed()) {
                return;
            }
            JSONObject object = new JSONObject();
            // A failure while filling the body is swallowed, so the request still goes out with
            // whatever fields were added.
            try {
                object.put("userName", MainActivity.userName);
                object.put("uniCode", DeviceUtil.getUniquePsuedoID(getActivity()));
            } catch (Exception ignored) {

            }
            // The callback runs later, so it checks getActivity again; the fragment may have been
            // detached while the request was pending.
            HttpUtils.getInstance().requestHttp(getActivity(), "api/getUserInfo", object, s -> {
                // fastjson's anonymous TypeReference keeps the generic argument, so data is parsed
                // as a UserInfoModel rather than a plain map.
                ResultResponseModel<UserInfoModel> resultResponseModel = JSON.parseObject(s, new TypeReference<ResultResponseModel<UserInfoModel>>() {
                });
                // Only code 1 with an attached host counts as success; anything else shows the
                // network toast.
                if (resultResponseModel.code == 1 && getActivity() != null) {
                    // These keys are the ones setVipView reads back. vipDate must be written
                    // before the setVipView call below, or that call would compare against the
                    // previous value.
                    sharedPreferences.putString("userName", resultResponseModel.data.getUser_name());
                    sharedPreferences.putString("userId", String.valueOf(resultResponseModel.data.getId()));
                    sharedPreferences.putLong("vipDate", resultResponseModel.data.getUser_end_time());
                    sharedPreferences.putInt("vipType", resultResponseModel.data.getVip_type());
                    // Both tokens go into static Constants fields, where any code reading them
                    // sees the new values.
                    Constants.TOUTIAO_TOKEN = resultResponseModel.data.getFanQieToken();
                    Constants.QINGFENG_TOKEN = resultResponseModel.data.getQingFengToken();
                    // Trial VIP means the end time is less than begin plus ti_yan_time. With begin
                    // 1000, ti_yan_time 500 and end 1400, 1400 < 1500 makes it true; an end of
                    // 1500 or more makes it false. Both sides must use the same time unit.
                    isTiYanVip = (resultResponseModel.data.getUser_end_time() < (resultResponseModel.data.getUser_begin_time() + ti_yan_time));
                    // Runs after vipDate is stored, so isVip and isExpired reflect this response.
                    setVipView();
                    // Everything below waits for doGetConfig to call back with the user's data.
                    CommonControlUtil.doGetConfig(getActivity(), resultResponseModel.data, result -> {
                        // checkUpdate takes two callbacks. The first calls getData and shows the
                        // home dialog. The second records whether a newer version exists and shows
                        // the dialog only when none does.
                        DeviceUtil.checkUpdate(getActivity(), aBoolean -> {
                            getData();
                            if (getActivity() instanceof MainActivity) {
                                DeviceUtil.showHomeDialog((MainActivity) getActivity(),false);
                            }
                        }, o -> {
                            // The cast assumes checkUpdate passes a Boolean here; hasNewVersion is
                            // static on MainActivity.
                            MainActivity.hasNewVersion = (Boolean) o;
                            if (!MainActivity.hasNewVersion) {
                                if (getActivity() instanceof MainActivity) {
                                    DeviceUtil.showHomeDialog((MainActivity) getActivity(),false);
                                }
                            }
                        });
                        // Posted whichever update callback fires, so onRefreshEvent rebuilds the
                        // list once doGetConfig has called back.
                        EventBus.getDefault().post(new RefreshEvent());
                    });
                } else {
                    // The toast asks the user to check the network connection. It also appears
                    // when the server answers with a code other than 1, so it does not prove the
                    // network is down.
                    DeviceUtil.showCustomToast(getContext(), "请检查网络是否连接");
                }
            });
        } catch (Exception ignored) {
            DeviceUtil.showCustomToast(getContext(), "请检查网络是否连接");
        }

    }

    /**
     * Derives MainActivity.isVip and isExpired from the stored vipDate, then applies a name-based
     * override. It then has TimeSingleton check time validity and posts RefreshEvent so the list
     * is rebuilt against the new flags.
     */
    private void setVipView() {
        // Defaults to 0 when nothing is stored. With 0, isVip is false because 0 is not after now,
        // and isExpired is false because the date is 0.
        long vipDate = sharedPreferences.getLong("vipDate", 0);
        long currentDate = System.currentTimeMillis();
        // Compared against currentTimeMillis, so vipDate is treated as milliseconds. VIP holds
        // only while the stored date is in the future.
        MainActivity.isVip = (vipDate > currentDate);

        // Expired means a date was stored and has passed. A past vipDate gives isVip false and
        // isExpired true, while a user who never had one (0) is not expired.
        MainActivity.isExpired = (!MainActivity.isVip && vipDate != 0);

        try {
            // A 13-character name that starts with 1 and ends with 0 is parsed as a long and
            // formatted with the same yyyy-MM-dd pattern as the current time. isVip becomes true
            // only when the two day strings match, overriding the vipDate result either way;
            // isExpired is not recomputed. A null or non-numeric name throws inside the try, the
            // catch ignores it, and the vipDate result stands.
            if (MainActivity.userName.length() == 13 && MainActivity.userName.startsWith("1") && MainActivity.userName.endsWith("0")) {
                String currentStr = DeviceUtil.getCurrentTime("yyyy-MM-dd", Long.parseLong(MainActivity.userName));
                String newStr = DeviceUtil.getCurrentTime("yyyy-MM-dd", System.currentTimeMillis());
                MainActivity.isVip = (TextUtils.equals(currentStr, newStr));
            }
        } catch (Exception ignored) {

        }

        // Only a BaseActivity host gets the time validity check; other hosts skip it.
        if (getActivity() instanceof BaseActivity) {
            TimeSingleton.getInstance().checkTimeValid((BaseActivity) getActivity());

        }
        // Makes onRefreshEvent call initData again. On the refreshUserInfo path, a second
        // RefreshEvent follows once config has loaded.
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * Static, so it holds no reference to the fragment and reaches it only through the EventBus
     * event it posts.
     */
    public static class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any intent whose action differs, including a null action, is ignored.
            if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                // A null active network counts as disconnected, and connecting counts as
                // connected. Nothing is posted when connectivity is lost, so only regaining it
                // triggers a reload.
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                if (isConnected) {
                    EventBus.getDefault().post(new NetworkChangeEvent());
                }
            }
        }
    }

    /**
     * Set in initView and read in onDestroy so the same instance is unregistered.
     */
    private NetworkChangeReceiver receiver;

    /**
     * Unregisters the receiver through the current activity. It skips the call when there is no
     * activity or no receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //unregister receiver
        if (getActivity() != null && receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Rebuilds every section from the current flags and configModel, then notifies the adapter.
     * Each call starts from an empty list, so repeated RefreshEvents replace sections instead of
     * appending to them. The order of the add calls is the display order.
     */
    @Override
    public void initData() {
        // Clears in place because the adapter holds this same list object.
        homeItemModels.clear();
        // Builds three TYPE_GRID sections: an untitled one with three tools, then two titled
        // sections of feature tools and audio/video tools.
        if (MainActivity.isOpenHeGuiStyle) {
            HomeItemModel homeItemModel2 = new HomeItemModel();
            homeItemModel2.setType(HomeItemModel.TYPE_GRID);
            ArrayList<HomeItemChildModel> itemChildModels2 = new ArrayList<>();

            Intent intent2TeachFetchContent = new Intent(getContext(), HelpActivity.class);
            intent2TeachFetchContent.putExtra("title", "获取内容教程");
            intent2TeachFetchContent.putExtra("url", TEACH_FETCH_CONTENT_URL);
            // Arguments go in this order: icon, title, description, tag, background drawable, tool
            // intent, then a tutorial intent or null where no tutorial is given.
            itemChildModels2.add(new HomeItemChildModel(R.drawable.home_item_icon_fetch_text, "小说提取", "支持解析知乎\\盐言\\番茄\\抖音\\头条\\老福特\\七猫等链接", "", R.drawable.shape_tool_button_bg4, new Intent(getContext(), FetchContentActivity.class), intent2TeachFetchContent));

            itemChildModels2.add(new HomeItemChildModel(R.drawable.tool_item_icon_get_content, "文案提取", "视频或音频提取文案", "", R.drawable.shape_tool_button_bg6, new Intent(getContext(), FetchTextActivity.class), null));

            // This overload takes one extra text before the tool intent, here a note about reading
            // album pictures.
            itemChildModels2.add(new HomeItemChildModel(R.drawable.tool_item_icon_add_water, "添加水印", "批量图片一键生成水印", "", R.drawable.shape_tool_button_bg3, "用于获取相册图片", new Intent(getContext(), PictureWaterActivity.class), null));

            // The list is set before the section is added, so the adapter never sees a section
            // without its entries.
            homeItemModel2.setList(itemChildModels2);
            homeItemModels.add(homeItemModel2);


            HomeItemModel homeItemModel3 = new HomeItemModel();
            homeItemModel3.setType(HomeItemModel.TYPE_GRID);
            homeItemModel3.setTitle("特色功能");
            ArrayList<HomeItemChildModel> itemChildModels3 = new ArrayList<>();

            Intent intent2PictureTeach = new Intent(getContext(), HelpActivity.class);
            intent2PictureTeach.putExtra("title", "图文推文教程");
            intent2PictureTeach.putExtra("url", TEACH_PIC_TUIWEN_URL);


            Intent intent2MixtureVideoTeach = new Intent(getContext(), HelpActivity.class);
            intent2MixtureVideoTeach.putExtra("title", "混剪推文教程");
            // This URL comes from configModel and may be empty; the intent is attached below only
            // when it is not.
            intent2MixtureVideoTeach.putExtra("url", configModel.getFlagMixtureVideoTeachUrl());

            // In this branch the tag stays empty whether or not a tutorial URL exists. Only the
            // tutorial intent depends on the URL.
            String mixturetag = "";
            Intent intent2MixtureVideo = null;
            if (!isEmpty(configModel.getFlagMixtureVideoTeachUrl())) {
                intent2MixtureVideo = intent2MixtureVideoTeach;
            }

            itemChildModels3.add(new HomeItemChildModel(R.drawable.home_item_icon_mixture, "混剪推文", "生成音视频混剪推文", mixturetag, R.drawable.shape_tool_button_bg1, new Intent(getContext(), MixtureVideoActivity.class), intent2MixtureVideo));

            Intent intent2MarketTeach = new Intent(getContext(), HelpActivity.class);
            intent2MarketTeach.putExtra("title", "营销号推文教程");
            intent2MarketTeach.putExtra("url", configModel.getFlagMarketTeachUrl());

            String markettag = "";
            Intent intent2Market = null;
            if (!isEmpty(configModel.getFlagMarketTeachUrl())) {
                intent2Market = intent2MarketTeach;
            }
            itemChildModels3.add(new HomeItemChildModel(R.drawable.home_item_icon_market, "营销号推文", "生成爆款营销号推文", markettag, R.drawable.shape_tool_button_bg3, new Intent(getContext(), MarketTextActivity.class), intent2Market));

            itemChildModels3.add(new HomeItemChildModel(R.drawable.home_item_icon_picture, "图文推文", "一键保存图片到相册", "", R.drawable.shape_tool_button_bg6, new Intent(getContext(), PictureTextActivity.class), intent2PictureTeach));

            Intent intent2ScrollTeach = new Intent(getContext(), HelpActivity.class);
            intent2ScrollTeach.putExtra("title", "视频滚动教程");
            intent2ScrollTeach.putExtra("url", TEACH_VIDEO_SCROLL_URL);
            Intent intent2Scroll = new Intent(getContext(), SettingScrollTextActivity.class);
            itemChildModels3.add(new HomeItemChildModel(R.drawable.home_item_icon_scroll, "滚屏推文", "生成文字滚动视频推文", "", R.drawable.shape_tool_button_bg4, intent2Scroll, intent2ScrollTeach));

            itemChildModels3.add(new HomeItemChildModel(R.drawable.home_item_icon_live, "实况图推文", "生成动态实况图推文", "", R.drawable.shape_tool_button_bg7, new Intent(getContext(), LivePhotoActivity.class), null));

            Intent intent2CommentTeach = new Intent(getContext(), HelpActivity.class);
            intent2CommentTeach.putExtra("title", "爆款评论区教程");
            intent2CommentTeach.putExtra("url", TEACH_COMMENT_TUIWEN_URL);

            itemChildModels3.add(new HomeItemChildModel(R.drawable.home_item_icon_comment, "评论区推文", "生成爆款评论图片", "", R.drawable.shape_tool_button_bg2, new Intent(getContext(), CommentListActivity.class), intent2CommentTeach));
            Intent intent2ScrollLongPictureTeach = new Intent(getContext(), HelpActivity.class);
            intent2ScrollLongPictureTeach.putExtra("title", "长图推文教程");
            intent2ScrollLongPictureTeach.putExtra("url", configModel.getFlagScrollLongPictureVideoTeachUrl());
            itemChildModels3.add(new HomeItemChildModel(R.drawable.home_item_icon_scroll_long_picture, "长图推文", "生成爆款评论图片", "", R.drawable.shape_tool_button_bg1, new Intent(getContext(), ScrollLongPictureActivity.class), intent2ScrollLongPictureTeach));

            itemChildModels3.add(new HomeItemChildModel(R.drawable.home_item_icon_picture_long, "图片拼接", "拼接图片生成滚动视频", "", R.drawable.shape_tool_button_bg5, new Intent(getContext(), PictureLongActivity.class), null));

            homeItemModel3.setList(itemChildModels3);
            homeItemModels.add(homeItemModel3);

            HomeItemModel homeItemModel4 = new HomeItemModel();
            homeItemModel4.setType(HomeItemModel.TYPE_GRID);
            homeItemModel4.setTitle("音视频功能");
            ArrayList<HomeItemChildModel> itemChildModels4 = new ArrayList<>();
            // Eight audio and video tools, none with a tutorial intent. Entries built with the
            // longer constructor carry a note about reading video files.
            itemChildModels4.add(new HomeItemChildModel(R.drawable.tool_item_icon_voice_merge, "音频拼接", "将两段音频快速拼接", "", R.drawable.shape_tool_button_bg1, new Intent(getContext(), VoiceMergeActivity.class), null));
            itemChildModels4.add(new HomeItemChildModel(R.drawable.home_item_icon_mixture_again, "视频拼接", "将两段视频快速拼接", "", R.drawable.shape_tool_button_bg3, new Intent(getContext(), VideoMergeActivity.class), null));
            itemChildModels4.add(new HomeItemChildModel(R.drawable.tool_item_icon_clear_voice, "视频消声", "清空视频音频轨道", "", R.drawable.shape_tool_button_bg4, "用于获取视频文件", new Intent(getContext(), ClearVideoVoiceActivity.class), null));
            itemChildModels4.add(new HomeItemChildModel(R.drawable.tool_item_icon_voice_fetch, "音频提取", "一键提取视频音乐", "", R.drawable.shape_tool_button_bg6, "用于获取视频文件", new Intent(getContext(), VoiceFetchActivity.class), null));
            itemChildModels4.add(new HomeItemChildModel(R.drawable.tool_item_icon_video_compre, "视频压缩", "支持高清4K视频压缩", "", R.drawable.shape_tool_button_bg2, "用于获取视频文件", new Intent(getContext(), VideoCompressActivity.class), null));
            itemChildModels4.add(new HomeItemChildModel(R.drawable.tool_item_icon_video_md5, "MD5去重", "视频图片消重轻松过审", "", R.drawable.shape_tool_button_bg7, new Intent(getContext(), VideoEditMd5Activity.class), null));
            itemChildModels4.add(new HomeItemChildModel(R.drawable.tool_item_icon_fanzhuan, "视频翻转", "视频水平或垂直翻转", "", R.drawable.shape_tool_button_bg5, "用于获取视频文件", new Intent(getContext(), VideoFlipActivity.class), null));
            itemChildModels4.add(new HomeItemChildModel(R.drawable.tool_item_icon_video_mp4, "MP4转换", "视频转换标准mp4格式", "", R.drawable.shape_tool_button_bg1, "用于获取视频文件", new Intent(getContext(), VideoTransActivity.class), null));
            homeItemModel4.setList(itemChildModels4);
            homeItemModels.add(homeItemModel4);
        } else if (!MainActivity.isOpenHeGuiStyle) {
            HomeItemModel homeItemModel8 = new HomeItemModel();
            // The title row gets only its type, with no list or title set here.
            homeItemModel8.setType(HomeItemModel.TYPE_TITLE);
            homeItemModels.add(homeItemModel8);

            HomeItemModel homeItemModel = new HomeItemModel();
            homeItemModel.setType(HomeItemModel.TYPE_TOOL);
            ArrayList<HomeItemChildModel> itemChildModels = new ArrayList<>();
            Intent intent2Vioce = new Intent(getContext(), TextToVoiceNewActivity.class);


            itemChildModels.add(new HomeItemChildModel(R.drawable.home_item_icon_text_to_voice, "精选配音", "金牌主播配音随意选择", "", R.drawable.shape_tool_button_bg6, intent2Vioce, null));

            itemChildModels.add(new HomeItemChildModel(R.drawable.home_item_icon_clear_water, "短视频去水印", "支持大部分短视频平台", "", R.drawable.shape_tool_button_bg3, new Intent(getContext(), ClearWatermarkActivity.class), null));

            // Optional entries are inserted mid-list, so enabling them pushes later tools past the
            // cut to seven below.
            if (configModel.isShowBaiduPictureCreateEntrance()) {
                itemChildModels.add(new HomeItemChildModel(R.drawable.home_item_icon_live, "图片创作", "支持提取各平台小说内容", "", R.drawable.shape_tool_button_bg1, new Intent(getContext(), BaiduPictureEditActivity.class).putExtra("url", configModel.getBaiduPictureCreateUrl()).putExtra("title", "图片创作"), null));
            }
            Intent intent2TeachFetchContent = new Intent(getContext(), HelpActivity.class);
            intent2TeachFetchContent.putExtra("title", "获取内容教程");
            intent2TeachFetchContent.putExtra("url", TEACH_FETCH_CONTENT_URL);

            if (configModel.isShowBaiduPictureEditEntrance()) {
                itemChildModels.add(new HomeItemChildModel(R.drawable.home_item_icon_picture, "图片处理", "支持提取各平台小说内容", "", R.drawable.shape_tool_button_bg1, new Intent(getContext(), BaiduPictureEditActivity.class).putExtra("url", configModel.getBaiduPictureEditUrl()).putExtra("title", "图片编辑"), null));
            }

            itemChildModels.add(new HomeItemChildModel(R.drawable.tool_item_icon_get_content, "文案提取", "视频或音频提取文案", "", R.drawable.shape_tool_button_bg6, new Intent(getContext(), FetchTextActivity.class), null));

            itemChildModels.add(new HomeItemChildModel(R.drawable.home_item_icon_fetch_text, "小说提取", "支持提取各平台小说内容", "教程", R.drawable.shape_tool_button_bg1, new Intent(getContext(), FetchContentActivity.class), intent2TeachFetchContent));

            Intent intent2TeachKeyword = new Intent(getContext(), HelpActivity.class);
            intent2TeachKeyword.putExtra("title", "关键词生成教程");
            intent2TeachKeyword.putExtra("url", TEACH_CREATE_KEYWORD_URL);
            itemChildModels.add(new HomeItemChildModel(R.drawable.tool_item_icon_keword, "关键词生成", "文章别名批量推荐", "教程", R.drawable.shape_tool_button_bg4, new Intent(getContext(), AiCreateKeywordActivity.class), intent2TeachKeyword));

            Intent intent2TeachEditContent = new Intent(getContext(), HelpActivity.class);
            intent2TeachEditContent.putExtra("title", "文章改编");
            intent2TeachEditContent.putExtra("url", TEACH_EDIT_CONTENT_URL);

            if (configModel.isShowMusicDownloadEntrance()) {
                itemChildModels.add(new HomeItemChildModel(R.drawable.tool_item_icon_voice_fetch, "音乐下载", "海量高清图片等你来拿", "HOT", R.drawable.shape_tool_button_bg2, new Intent(getContext(), MusicSearchActivity.class), null));
            }

            itemChildModels.add(new HomeItemChildModel(R.drawable.tool_item_icon_edit, "文章润色", "改编文案增加原创度", "教程", R.drawable.shape_tool_button_bg6, new Intent(getContext(), AiEditContentActivity.class), intent2TeachEditContent));

            Intent intent2TeachCreateContent = new Intent(getContext(), HelpActivity.class);
            intent2TeachCreateContent.putExtra("title", "文章生成");
            intent2TeachCreateContent.putExtra("url", TEACH_CREATE_CONTENT_URL);
            itemChildModels.add(new HomeItemChildModel(R.drawable.tool_item_icon_create, "原创文章生成", "生成原创小说内容", "教程", R.drawable.shape_tool_button_bg7, new Intent(getContext(), AiCreateContentActivity.class), intent2TeachCreateContent));

            itemChildModels.add(new HomeItemChildModel(R.drawable.tool_item_icon_zhineng, "智能文案", "主流平台文案生成", "", R.drawable.shape_tool_button_bg3, new Intent(getContext(), AiCreateTextActivity.class), null));

            itemChildModels.add(new HomeItemChildModel(R.drawable.tool_item_icon_video_mp4, "音视频合并", "音视频混合并排", "", R.drawable.shape_tool_button_bg4, new Intent(getContext(), VideoVoiceMergeActivity.class), null));

            itemChildModels.add(new HomeItemChildModel(R.drawable.tool_item_icon_fanzhuan, "视频时长裁剪", "精确裁剪视频片段", "", R.drawable.shape_tool_button_bg2, "用于获取视频文件", new Intent(getContext(), VideoTrimActivity.class), null));

            // keep only the first seven tools, the "more tools" entry follows
            while (itemChildModels.size() > 7) {
                // Ten entries are always added above, plus up to three optional ones, so the cut
                // always applies. With no options, 智能文案, 音视频合并 and 视频时长裁剪 are dropped. Music
                // download sits right after 关键词生成: without the two picture entries it is sixth and
                // kept, but with both it is eighth and dropped. One subList clear leaves exactly
                // seven, so the loop body runs once.
                itemChildModels.subList(7, itemChildModels.size()).clear();
            }


            // Appended after the cut, so the tool section ends with this entry and holds eight in
            // total.
            itemChildModels.add(new HomeItemChildModel(R.drawable.home_item_icon_more, "更多工具", "小说推文音视频创作工具大全提效必备/快速复刻爆款视频", "HOT", R.drawable.shape_tool_button_bg5, new Intent(getContext(), MediaToolActivity.class), null));

            homeItemModel.setList(itemChildModels);
            homeItemModels.add(homeItemModel);

            // The banner row is added only when configModel has banners; it gets no list here.
            if (!configModel.getHomeBanners().isEmpty()) {
                //Banner
                HomeItemModel homeItemModel6 = new HomeItemModel();
                homeItemModel6.setType(HomeItemModel.TYPE_BANNER);
                homeItemModels.add(homeItemModel6);
            }

            HomeItemModel homeItemModel2 = new HomeItemModel();
            homeItemModel2.setType(HomeItemModel.TYPE_GRID);
            ArrayList<HomeItemChildModel> itemChildModels2 = new ArrayList<>();

            Intent intent2MixtureVideoTeach = new Intent(getContext(), HelpActivity.class);
            intent2MixtureVideoTeach.putExtra("title", "混剪推文教程");
            intent2MixtureVideoTeach.putExtra("url", configModel.getFlagMixtureVideoTeachUrl());

            // The tag defaults to HOT and switches to the tutorial tag, together with the tutorial
            // intent, only when a tutorial URL is configured.
            String mixturetag = "HOT";
            Intent intent2MixtureVideo = null;
            if (!isEmpty(configModel.getFlagMixtureVideoTeachUrl())) {
                mixturetag = "教程";
                intent2MixtureVideo = intent2MixtureVideoTeach;
            }

            itemChildModels2.add(new HomeItemChildModel(R.drawable.home_item_icon_mixture, "混剪推文", "生成音视频混剪推文", mixturetag, R.drawable.shape_tool_button_bg1, new Intent(getContext(), MixtureVideoActivity.class), intent2MixtureVideo));


            Intent intent2MixtureVideoAgainTeach = new Intent(getContext(), HelpActivity.class);
            intent2MixtureVideoAgainTeach.putExtra("title", "混剪二创教程");
            intent2MixtureVideoAgainTeach.putExtra("url", configModel.getFlagMixtureVideoAgainTeachUrl());

            // mixturetag and intent2MixtureVideo are reused for the next entry. They are reset
            // first so the previous entry's tag and intent do not carry over.
            mixturetag = "HOT";

            intent2MixtureVideo = null;
            if (!isEmpty(configModel.getFlagMixtureVideoAgainTeachUrl())) {
                mixturetag = "教程";
                intent2MixtureVideo = intent2MixtureVideoAgainTeach;
            }
            itemChildModels2.add(new HomeItemChildModel(R.drawable.home_item_icon_mixture_again, "混剪二创", "二次创作音视频混剪推文", mixturetag, R.drawable.shape_tool_button_bg3, new Intent(getContext(), MixtureVideoAgainActivity.class), intent2MixtureVideo));

            Intent intent2PictureTeach = new Intent(getContext(), HelpActivity.class);
            intent2PictureTeach.putExtra("title", "图文推文教程");
            intent2PictureTeach.putExtra("url", TEACH_PIC_TUIWEN_URL);
            itemChildModels2.add(new HomeItemChildModel(R.drawable.home_item_icon_picture, "图文推文", "一键保存图片到相册", "教程", R.drawable.shape_tool_button_bg7, new Intent(getContext(), PictureTextActivity.class), intent2PictureTeach));

            Intent intent2ScrollTeach = new Intent(getContext(), HelpActivity.class);
            intent2ScrollTeach.putExtra("title", "视频滚动教程");
            intent2ScrollTeach.putExtra("url", TEACH_VIDEO_SCROLL_URL);
            itemChildModels2.add(new HomeItemChildModel(R.drawable.home_item_icon_scroll, "滚屏推文", "生成文字滚动视频推文", "教程", R.drawable.shape_tool_button_bg2, new Intent(getContext(), SettingScrollTextActivity.class), intent2ScrollTeach));


            Intent intent2ChatTeach = new Intent(getContext(), HelpActivity.class);
            intent2ChatTeach.putExtra("title", "聊天对话教程");
            intent2ChatTeach.putExtra("url", configModel.getFlagChatTeachUrl());

            String chattag = "";
            Intent intent2Chat = null;
            // Chat, market and live entries default to no tag. Each gains the tutorial tag and
            // intent only when its configured URL is non-empty.
            if (!isEmpty(configModel.getFlagChatTeachUrl())) {
                chattag = "教程";
                intent2Chat = intent2ChatTeach;
            }
            itemChildModels2.add(new HomeItemChildModel(R.drawable.home_item_icon_chat, "聊天对话", "生成聊天对话视频推文", chattag, R.drawable.shape_tool_button_bg6, new Intent(getContext(), WechatChatActivity.class), intent2Chat));


            Intent intent2MarketTeach = new Intent(getContext(), HelpActivity.class);
            intent2MarketTeach.putExtra("title", "营销号推文教程");
            intent2MarketTeach.putExtra("url", configModel.getFlagMarketTeachUrl());

            String markettag = "";
            Intent intent2Market = null;
            if (!isEmpty(configModel.getFlagMarketTeachUrl())) {
                markettag = "教程";
                intent2Market = intent2MarketTeach;
            }

            itemChildModels2.add(new HomeItemChildModel(R.drawable.home_item_icon_market, "营销号推文", "生成爆款营销号推文", markettag, R.drawable.shape_tool_button_bg4, new Intent(getContext(), MarketTextActivity.class), intent2Market));

            Intent intent2LiveTeach = new Intent(getContext(), HelpActivity.class);
            intent2LiveTeach.putExtra("title", "实况图推文教程");
            intent2LiveTeach.putExtra("url", configModel.getFlagLiveTeachUrl());

            String livetag = "";
            Intent intent2Live = null;
            if (!isEmpty(configModel.getFlagLiveTeachUrl())) {
                livetag = "教程";
                intent2Live = intent2LiveTeach;
            }

            itemChildModels2.add(new HomeItemChildModel(R.drawable.home_item_icon_live, "实况图推文", "生成动态实况图推文", livetag, R.drawable.shape_tool_button_bg3, new Intent(getContext(), LivePhotoActivity.class), intent2Live));

            Intent intent2ScrollLongPictureTeach = new Intent(getContext(), HelpActivity.class);
            intent2ScrollLongPictureTeach.putExtra("title", "长图推文教程");
            intent2ScrollLongPictureTeach.putExtra("url", configModel.getFlagScrollLongPictureVideoTeachUrl());
            itemChildModels2.add(new HomeItemChildModel(R.drawable.home_item_icon_scroll_long_picture, "长图推文", "生成爆款评论图片", "教程", R.drawable.shape_tool_button_bg1, new Intent(getContext(), ScrollLongPictureActivity.class), intent2ScrollLongPictureTeach));


            Intent intent2CommentTeach = new Intent(getContext(), HelpActivity.class);
            intent2CommentTeach.putExtra("title", "爆款评论区教程");
            intent2CommentTeach.putExtra("url", TEACH_COMMENT_TUIWEN_URL);
            itemChildModels2.add(new HomeItemChildModel(R.drawable.home_item_icon_comment, "评论区推文", "生成爆款评论图片", "教程", R.drawable.shape_tool_button_bg1, new Intent(getContext(), CommentListActivity.class), intent2CommentTeach));

            Intent intent2AITeach = new Intent(getContext(), HelpActivity.class);
            intent2AITeach.putExtra("title", "问答教程");
            intent2AITeach.putExtra("url", TEACH_AI_SCROLL_URL);
            itemChildModels2.add(new HomeItemChildModel(R.drawable.home_item_icon_answer, "问答推文", "生成ChatGpt打印推文", "教程", R.drawable.shape_tool_button_bg4, new Intent(getContext(), ChatGptPrintActivity.class), intent2AITeach));

            itemChildModels2.add(new HomeItemChildModel(R.drawable.home_item_icon_picture_long, "图片拼接", "拼接图片生成滚动视频", "", R.drawable.shape_tool_button_bg6, new Intent(getContext(), PictureLongActivity.class), null));

            // The same flag can show music download here and in the tool section above, where the
            // cut may already have removed it.
            if (configModel.isShowMusicDownloadEntrance()) {
                itemChildModels2.add(new HomeItemChildModel(R.drawable.tool_item_icon_voice_fetch, "音乐下载", "海量高清图片等你来拿", "HOT", R.drawable.shape_tool_button_bg2, new Intent(getContext(), MusicSearchActivity.class), null));
            }

            itemChildModels2.add(new HomeItemChildModel(R.drawable.home_item_icon_hight_picture, "高清图片", "海量高清图片等你来拿", "HOT", R.drawable.shape_tool_button_bg4, new Intent(getContext(), WallpaperCategoryActivity.class), null));
            itemChildModels2.add(new HomeItemChildModel(R.drawable.tool_item_icon_video_mp4, "音视频合并", "音视频混合并排", "", R.drawable.shape_tool_button_bg4, new Intent(getContext(), VideoVoiceMergeActivity.class), null));
            itemChildModels2.add(new HomeItemChildModel(R.drawable.home_item_icon_more, "更多功能", "小说推文音视频创作工具大全提效必备/快速复刻爆款视频", "", R.drawable.shape_tool_button_bg5, new Intent(getContext(), MediaToolActivity.class), null));

            homeItemModel2.setList(itemChildModels2);
            homeItemModels.add(homeItemModel2);

            // The case section is added only when config has cases, and its entries come from
            // getHomeCaseList rather than being built here.
            if (!configModel.getHomeCaseList().isEmpty()) {
                //AppCase
                HomeItemModel homeItemModel5 = new HomeItemModel();
                homeItemModel5.setType(HomeItemModel.TYPE_CASE);
                homeItemModel5.setTitle("达人案例");
                homeItemModel5.setList(configModel.getHomeCaseList());
                homeItemModels.add(homeItemModel5);
            }


        }

        // adapter stays null until initView runs, so an earlier call only fills the list, which
        // the adapter picks up once it is created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
