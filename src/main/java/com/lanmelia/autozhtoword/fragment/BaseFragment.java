/*
 * Base for the app's fragments: a subclass supplies a layout id through getLayout, and the root
 * inflated in onCreateView is kept in mRootView for later view lookups. commonView must run before
 * any preference helper is used, because it creates the QuickPreference those helpers read and
 * write. EventBus registration is opt-in through isNeedRegister and is undone in onDestroy. Each
 * resume asks TimeSingleton to refresh VIP status when the host is a BaseActivity.
 */
package com.lanmelia.autozhtoword.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.VipActivity;
import com.lanmelia.autozhtoword.util.TimeSingleton;
import com.xiaopo.flying.sticker.QuickPreference;

import org.greenrobot.eventbus.EventBus;

abstract public class BaseFragment extends Fragment {
    protected View mRootView;

    protected RelativeLayout progress_layout;
    protected RelativeLayout tv_vip_mask_layout;
    protected QuickPreference sharedPreferences;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayout(), null);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers only when a subclass returns true from isNeedRegister; the isRegistered check
        // stops a second registration if the view is created again for the same instance.
        if (isNeedRegister()) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    public void saveSharedPreferences(String key, String tag, Object defaultObject) {
        // Keys take the form tag_key, e.g. tag "PIC" and key "alpha" give "PIC_alpha"; a value of
        // any type other than the four handled is not stored.
        String tagKey = String.format("%s_%s", tag, key);
        if (defaultObject instanceof String) {
            sharedPreferences.putString(tagKey, (String) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            sharedPreferences.putBoolean(tagKey, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            sharedPreferences.putFloat(tagKey, (Float) defaultObject);
        } else if (defaultObject instanceof Integer) {
            sharedPreferences.putInt(tagKey, (Integer) defaultObject);
        }
    }

    public String getStringNoPrefixWithKey(String key) {
        // Reads the entry that saveSharedPreferences writes when given an empty tag, since "%s_%s"
        // then yields "_" + key; a missing key returns an empty string.
        return sharedPreferences.getString("_" + key, "");
    }

    public void clearSharedPreferencesWithKey(String key) {
        sharedPreferences.remove("_" + key);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    abstract protected int getLayout();

    abstract protected void initView();

    public void initData() {

    }

    protected boolean isNeedRegister() {
        return false;
    }

    protected void getData() {

    }

    protected void commonView() {
        sharedPreferences = new QuickPreference(getContext());

        progress_layout = mRootView.findViewById(R.id.progress_layout);
        // Nothing here assigns the mask, so it is set up only if a subclass assigned it before
        // calling commonView; it is hidden for VIP users and otherwise opens VipActivity when
        // tapped.
        if (tv_vip_mask_layout != null) {
            tv_vip_mask_layout.setVisibility(MainActivity.isVip ? View.GONE : View.VISIBLE);
            tv_vip_mask_layout.setOnClickListener(view -> {
                startActivity(new Intent(getContext(), VipActivity.class));
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            TimeSingleton.getInstance().refreshVipStatus((BaseActivity) getActivity(), null);
        }
    }

    protected boolean isActivityDestroy() {
        // True when the fragment is detached or its host is finishing or destroyed; callbacks that
        // complete late can check this before touching the host.
        return getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed();
    }
}
