/*
 * Lists the part-text style entries held in the PartTextHelper singleton and lets the user add,
 * edit or delete them. Adding and editing both point the helper's partTextBean at the entry to
 * work on, then open CommonSettingTextDialog with three tabs built from that bean. Deleting points
 * it at the clicked item and calls addOrDeletePartTextContent(false). The list is rebuilt from the
 * helper when the screen opens, after a delete and whenever an AddPartTextEvent arrives, and the
 * helper is reset when the activity is destroyed.
 */
package com.lanmelia.autozhtoword.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.PartTextAdapter;
import com.lanmelia.autozhtoword.model.AddPartTextEvent;
import com.lanmelia.autozhtoword.model.PartTextModel;
import com.lanmelia.autozhtoword.model.RemovePartTextEvent;
import com.lanmelia.autozhtoword.model.TextStyleModel;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.PartTextHelper;
import com.lanmelia.autozhtoword.view.dialog.CommonSettingTextDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 局部文字样式
 */
public class PartTextActivity extends BaseActivity {

    public static final String PART_TEXT = "PART_TEXT";
    /**
     * The adapter holds this same reference, so the field is final and notifyDataSetChanged
     * refills it in place instead of replacing it.
     */
    private final ArrayList<PartTextModel.PartTextBean> partTextBeans = new ArrayList<>();
    private ImageView iv_empty;
    private PartTextAdapter adapter;


    @Override
    protected int getLayout() {
        return R.layout.activity_part_text;
    }

    @Override
    protected void initView() {
        tv_title.setText("局部文字样式");
        iv_empty = findViewById(R.id.iv_empty);
        RecyclerView rv_part_text = findViewById(R.id.rv_part_text);
        TextView tv_add_part_text = findViewById(R.id.tv_add_part_text);
        // A fresh bean is set before the dialog opens, so a new entry starts blank instead of
        // editing the last item that was touched.
        tv_add_part_text.setOnClickListener(view -> {
            PartTextHelper.getInstance().partTextBean = new PartTextModel.PartTextBean();
            showPartTextDialog();
        });
        rv_part_text.setLayoutManager(new LinearLayoutManager(this));
        rv_part_text.setAdapter(adapter = new PartTextAdapter(this, partTextBeans, (data) -> {
            PartTextHelper.getInstance().partTextBean = (PartTextModel.PartTextBean) data;
            showPartTextDialog();
        }, data -> {
            PartTextHelper.getInstance().partTextBean = (PartTextModel.PartTextBean) data;
            PartTextHelper.getInstance().addOrDeletePartTextContent(false);
            EventBus.getDefault().post(new RemovePartTextEvent());
            notifyDataSetChanged();
        }));
        // This runs after the adapter is assigned above; called any earlier, the null adapter
        // would make the refresh end in the catch toast.
        notifyDataSetChanged();
    }

    @Override
    protected void initData() {

    }

    /**
     * Builds the tabs in the order input text, style, font, each filled from the helper's current
     * bean, so that bean must be set before this is called. Any exception, such as a null bean, is
     * swallowed and no dialog opens.
     */
    private void showPartTextDialog() {
        try {
            List<TextStyleModel> list = new ArrayList<>();
            TextStyleModel textContentModel = new TextStyleModel();
            textContentModel.setTabIndex(TextStyleModel.TAB_INPUT_KEYBOARD);
            textContentModel.setInputContent(PartTextHelper.getInstance().partTextBean.getContent());
            textContentModel.setShowPartTextView(true);
            textContentModel.setHintContent("请输入局部样式的文字");
            textContentModel.setPrefix(PART_TEXT);
            textContentModel.setFrom(2);
            TextStyleModel textStyleModel = getTextStyleModel();
            TextStyleModel textFontModel = new TextStyleModel();
            textFontModel.setTabIndex(TextStyleModel.TAB_TEXT_FONT);
            textFontModel.setTextFont(PartTextHelper.getInstance().partTextBean.getTextFont());
            textFontModel.setPrefix(PART_TEXT);
            textFontModel.setFrom(2);
            list.add(textContentModel);
            list.add(textStyleModel);
            list.add(textFontModel);
            CommonSettingTextDialog.newInstance(list).show(getSupportFragmentManager(), "CommonSettingTextDialog");
        } catch (Exception e) {

        }
    }

    /**
     * Copies the current bean's line, size, colours, style and blur settings into a style tab, and
     * enables the colour, background, style and blur options with transparency allowed. If reading
     * the bean throws, the model is still returned with only the settings set before the failure.
     */
    @NonNull
    private static TextStyleModel getTextStyleModel() {
        TextStyleModel textStyleModel = new TextStyleModel();
        try {
            textStyleModel.setTabIndex(TextStyleModel.TAB_TEXT_STYLE);
            textStyleModel.setFrom(2);
            textStyleModel.setPrefix(PART_TEXT);
            textStyleModel.setTextLine(PartTextHelper.getInstance().partTextBean.getTextLine());
            textStyleModel.setTextSize(PartTextHelper.getInstance().partTextBean.getTextSize());
            textStyleModel.setTextColor(PartTextHelper.getInstance().partTextBean.getTextColor());
            textStyleModel.setTextStyle(PartTextHelper.getInstance().partTextBean.getTextStyle());
            textStyleModel.setTextBgColor(PartTextHelper.getInstance().partTextBean.getTextBgColor());
            textStyleModel.setBlurMarkSize(PartTextHelper.getInstance().partTextBean.getTextBlurMarkSize());
            textStyleModel.setBlurMarkStyle(PartTextHelper.getInstance().partTextBean.getTextBlurMarkStyle());
            textStyleModel.setNeedTextColorTransparent(true);
            textStyleModel.setNeedTextBgColorTransparent(true);
            textStyleModel.setShowTextColor(true);
            textStyleModel.setShowTextBgColor(true);
            textStyleModel.setShowTextStyle(true);
            textStyleModel.setShowBlurMark(true);
        } catch (Exception ignored) {
        }
        return textStyleModel;
    }

    /**
     * Delivered on the main thread, so the adapter refresh inside happens on the UI thread;
     * EventBus only calls it while this activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddPartTextEvent(AddPartTextEvent event) {
        notifyDataSetChanged();
    }

    /**
     * Copies the helper's list, then shows iv_empty only when no entries remain. Any failure, such
     * as a null helper model, is shown as a toast instead of crashing.
     */
    private void notifyDataSetChanged() {
        try {
            partTextBeans.clear();
            partTextBeans.addAll(PartTextHelper.getInstance().partTextModel.getList());
            adapter.notifyDataSetChanged();
            iv_empty.setVisibility(partTextBeans.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            DeviceUtil.showCustomToast(this, "notifyDataSetChanged e=" + e);
        }
    }

    @Override
    protected boolean isNeedRegister() {
        // True here because onAddPartTextEvent is a @Subscribe method; PictureWaterActivity has no
        // such method and returns false.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper singleton outlives this activity, so its data is passed to resetData on exit.
        PartTextHelper.getInstance().resetData();
    }
}
