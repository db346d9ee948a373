/*
 * Detail screen that first shows the item's title, author and any preview text, then fetches the
 * full text on a background thread and swaps it in. Copying is blocked until that fetch succeeds,
 * and the copy itself runs only inside the reward-ad callback. The create button opens a one-key
 * dialog with the same model, and the right icon opens a more-actions dialog.
 */
package com.lanmelia.autozhtoword.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GetContentAsyncTask;
import com.lanmelia.autozhtoword.view.dialog.MoreDialog;
import com.lanmelia.autozhtoword.view.dialog.OnyKeyCreateDialog;

/**
 * 热门内容详情：根据 mContentModel 的链接获取全文
 */
public class ContentActivity extends BaseActivity {

    /**
     * Comes from the "mContentModel" extra; initView closes the screen when it is null.
     */
    private ContentModel mContentModel;
    private boolean isFromQingFeng;
    private TextView tv_content;
    /**
     * Filled only by a fetch that passes the validity checks. It stays "" otherwise, and the copy
     * button treats "" as still loading.
     */
    private String mContent = "";

    @Override
    protected int getLayout() {
        return R.layout.activity_content;
    }

    @Override
    protected void initData() {
        mContentModel = (ContentModel) getIntent().getSerializableExtra("mContentModel");
        isFromQingFeng = getIntent().getBooleanExtra("isFromQingFeng", false);
    }

    @Override
    protected void initView() {
        tv_title.setText("内容详情");
        if (mContentModel == null) {
            finish();
            return;
        }
        TextView tv_content_name = findViewById(R.id.tv_content_name);
        TextView tv_content_author = findViewById(R.id.tv_content_author);
        tv_content = findViewById(R.id.tv_content);
        TextView tv_copy = findViewById(R.id.tv_copy);
        TextView tv_create = findViewById(R.id.tv_create);

        // 与列表一致：非会员看到的书名和作者打码，轻风列表本身不打码
        String name = mContentModel.contentName;
        String author = mContentModel.contentAuthor;
        if (!isFromQingFeng && !MainActivity.isVip) {
            name = maskText(name);
            author = maskText(author);
        }
        // The rows are shown or hidden from the masked text. Masking keeps non-empty text
        // non-empty, so masking alone never hides a row.
        tv_content_name.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
        tv_content_name.setText(String.format("《%s》", name));
        tv_content_author.setVisibility(TextUtils.isEmpty(author) ? View.GONE : View.VISIBLE);
        tv_content_author.setText(String.format("作者：%s", author));
        // The preview stays on screen when the fetch fails, because the failure path returns
        // without touching tv_content.
        if (!TextUtils.isEmpty(mContentModel.content)) {
            tv_content.setText(mContentModel.content);
        }

        tv_copy.setOnClickListener(v -> {
            if (TextUtils.isEmpty(mContent)) {
                DeviceUtil.showCustomToast(this, "内容加载中，请稍后...");
                return;
            }
            // The text is copied only from the reward-ad callback, not right after the click.
            AdHelper.loadRewardAd(this, str -> DeviceUtil.copyText(this, mContent, "文章内容已经复制，可以去编辑啦"));
        });
        tv_create.setOnClickListener(v -> OnyKeyCreateDialog.newInstance(mContentModel).show(getSupportFragmentManager(), "OnyKeyCreateDialog"));
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setOnClickListener(v -> new MoreDialog(this, mContentModel, mContentModel.platform));

        progress_layout.setVisibility(View.VISIBLE);
        // Running on the thread pool executor keeps this fetch from queuing behind other
        // AsyncTasks on the default serial executor. The callback checks for destruction first
        // because the result can arrive after the screen has closed.
        new GetContentAsyncTask(this, mContentModel.url, 0, 0, false, content -> {
            if (isActivityDestroy()) {
                return;
            }
            progress_layout.setVisibility(View.GONE);
            // 解析失败时返回空或者链接本身
            if (TextUtils.isEmpty(content) || TextUtils.equals(content, mContentModel.url) || content.startsWith("http")) {
                DeviceUtil.showCustomToast(this, "该平台小说链接不支持或者内容已下架");
                return;
            }
            mContent = content;
            tv_content.setText(content);
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Two characters or fewer are shown whole between asterisks; longer text keeps its first half,
     * e.g. "abcde" shows as "***ab***".
     */
    private String maskText(String text) {
        // A null or empty name is returned unchanged, so the row stays hidden. "abcd" keeps
        // length/2 = 2 characters and shows as "***ab***", and "ab" is kept whole, also as
        // "***ab***".
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return String.format("***%s***", text.length() <= 2 ? text : text.substring(0, text.length() / 2));
    }
}
