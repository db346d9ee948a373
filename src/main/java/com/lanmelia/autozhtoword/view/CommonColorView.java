/*
 * Shows a horizontal strip of selectable colors with a title, plus an icon that opens a dialog for
 * picking any other color. A fillView overload has to run first: it stores the activity and
 * callback, builds the color list with the matching entry marked selected, and attaches a fresh
 * CommonColorAdapter. The icon handler and setWhiteStyle both rely on that state. The callback is
 * handed to the adapter and also receives picks made in the dialog, after which the strip's
 * selection is recomputed.
 */
package com.lanmelia.autozhtoword.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.adapter.CommonColorAdapter;
import com.lanmelia.autozhtoword.model.ColorModel;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.ResourceHelper;
import com.lanmelia.autozhtoword.view.dialog.ColorMoreDialog;

import java.util.ArrayList;

public class CommonColorView extends FrameLayout {
    private RecyclerView recyclerView;
    private TextView tv_title;
    /**
     * Entries hold color resource ids, which are resolved with ContextCompat whenever they are
     * compared with a chosen color int.
     */
    private ArrayList<ColorModel> list = new ArrayList<>();
    private ICallBack callBack;
    private BaseActivity baseActivity;
    public CommonColorAdapter adapter;

    public CommonColorView(Context context) {
        this(context,null);
    }

    public CommonColorView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CommonColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.view_common_color, this);
        recyclerView = inflate.findViewById(R.id.rv_text_color);
        tv_title = inflate.findViewById(R.id.tv_title);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        ImageView iv_color = inflate.findViewById(R.id.iv_color);
        // baseActivity is read only when the icon is tapped, so a fillView call has to come before
        // any tap. The dialog result is a color int rather than a resource id, and it is wrapped
        // in a new ColorModel before being reported.
        iv_color.setOnClickListener(v -> ColorMoreDialog.newInstance(color -> {
            ColorModel colorModel = new ColorModel();
            colorModel.color = (Integer) color;
            if (callBack != null) {
                callBack.callBack(colorModel);
            }
            // Marks the strip entry whose resolved color equals the dialog pick and clears the
            // rest; if no preset matches, nothing stays selected.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).isSelect = colorModel.color == ContextCompat.getColor(getContext(), list.get(i).color);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }).show(baseActivity.getSupportFragmentManager(), "ColorMoreDialog"));
    }

    public void fillView(BaseActivity baseActivity, int color, ICallBack callBack) {
        fillView(baseActivity, color, false, callBack);
    }

    public void setTitleTextColor(int textColor) {
        this.tv_title.setTextColor(textColor);
    }

    public void setTitleText(String text){
        this.tv_title.setText(text);
    }

    public void setWhiteStyle(boolean whiteStyle) {
        // Before fillView there is no adapter, so the style request is dropped instead of being
        // kept for later.
        if(adapter==null){
            return;
        }
        adapter.setWhiteStyle(whiteStyle);
    }

    public void hideTitleTextView(){
        this.tv_title.setVisibility(GONE);
    }

    public void fillView(BaseActivity baseActivity, int color, boolean isNeedTransparent, ICallBack callBack) {
        this.baseActivity = baseActivity;
        this.callBack = callBack;
        // The list is refilled in place, so the same ArrayList that the previous adapter held is
        // emptied and reused.
        list.clear();
        list.addAll(new ArrayList<>(ResourceHelper.getColors()));
        //选中的颜色
        for (int i = 0; i < list.size(); i++) {
            // Compares the given color int with each resolved resource; for example, a black entry
            // is marked when color equals the black value from resources.
            list.get(i).isSelect = color == ContextCompat.getColor(getContext(), list.get(i).color);
        }
        // The transparent entry is inserted at index 0 after the selection pass, so that loop
        // never marks it.
        if(isNeedTransparent) {
            ColorModel colorModel = new ColorModel();
            colorModel.color = R.color.transparent;
            list.add(0,colorModel);
        }
        adapter = new CommonColorAdapter(list, callBack);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Adopts the caller's list rather than copying it. The isSelect flags are written into those
     * models, and with isNeedTransparent a transparent entry is inserted into the caller's list
     * itself, so two calls with the same list add it twice.
     */
    public void fillView(BaseActivity baseActivity,ArrayList<ColorModel> list, int color, boolean isNeedTransparent, ICallBack callBack) {
        this.baseActivity = baseActivity;
        this.callBack = callBack;
        this.list = list;
        //选中的颜色
        for (int i = 0; i < list.size(); i++) {
            list.get(i).isSelect = color == ContextCompat.getColor(getContext(), list.get(i).color);
        }
        if(isNeedTransparent) {
            ColorModel colorModel = new ColorModel();
            colorModel.color = R.color.transparent;
            list.add(0,colorModel);
        }
        adapter = new CommonColorAdapter(list, callBack);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
