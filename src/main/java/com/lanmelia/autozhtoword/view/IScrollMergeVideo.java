/*
 * Contract for a long-text mixed-edit view: fill it, expose its View, read and set the scroll
 * position, create the first still picture and the picture files, and release it.
 */
package com.lanmelia.autozhtoword.view;

import android.view.View;

import com.lanmelia.autozhtoword.util.ICallBack;

/**
 * 长文混剪
 */
public interface IScrollMergeVideo {

    //填充界面
    void fillView(boolean isAutoPlay, boolean isEditable, boolean showAddButton);

    //获取滚动的位置
    void getScrollPosition(ICallBack callBack);

    View getView();

    void onDestroy();

    //滚动到指定位置
    void scrollTo(int x, int y);

    //创建第一帧停留的图片
    void createFirstStayPicture(ICallBack callBack);

    //开始生产图片文件
    void startCreatePicture(int width, int height, int space);
}
