/*
 * Lets the user edit the current chat as plain text and then write it back. setData flattens
 * WechatView.wechatModel's message list into blocks of an @number tag line, the message text and a
 * blank line. Tags 0, 1 and 2 stand for message types 2, 1 and 0 without a left role, and 3 upward
 * for the left roles in wechatModel's role list. The role strip inserts new tags at the cursor,
 * and the substring, replace and sensitive-word actions rewrite the text while the watcher keeps
 * mContent in step. Confirming parses mContent back into the shared list with changeRoleContent,
 * posts a WechatChangeEvent and closes.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.RoleHeaderAdapter;
import com.lanmelia.autozhtoword.model.ReplaceSensitiveEvent;
import com.lanmelia.autozhtoword.model.WechatChangeEvent;
import com.lanmelia.autozhtoword.model.WechatContentCacheModel;
import com.lanmelia.autozhtoword.model.WechatContentModel;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GetContentAsyncTask;
import com.lanmelia.autozhtoword.util.ResourceHelper;
import com.lanmelia.autozhtoword.util.SensitiveWordHelper;
import com.lanmelia.autozhtoword.view.WechatView;
import com.lanmelia.autozhtoword.view.dialog.ChangeUserInfoDialog;
import com.lanmelia.autozhtoword.view.dialog.ReplaceSensitiveDialog;
import com.lanmelia.autozhtoword.view.dialog.SubstringDialog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WechatEditContentActivity extends BaseActivity {

    private EditText et_url;
    private EditText et_content;
    private TextView tv_length;
    private String mEditContent;
    private String mContent;
    private MyTextWatcher mMyTextWatcher;

    private final ArrayList<WechatContentCacheModel.RoleModel> roleModels = new ArrayList<>();
    private final ArrayList<String> needReplaceWord = new ArrayList<>();
    private RoleHeaderAdapter adapter;

    /**
     * Runs on the main thread when a ReplaceSensitiveEvent arrives and rewrites non-empty text
     * through SensitiveWordHelper; any exception is swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplaceSensitiveEvent(ReplaceSensitiveEvent event) {

        try {

            if(isActivityDestroy()) {
                return;
            }

            String content = et_content.getText().toString();
            if(TextUtils.isEmpty(content)) {
                return;
            }

            String newContent = SensitiveWordHelper.replaceSensitiveWords(this, content);
            et_content.setText(newContent);
            mContent = newContent;

        } catch (Exception ignored) {

        }

    }

    @Override
    public void setData() {
        StringBuilder stringBuilder = new StringBuilder();
        // Only types 0, 1 and 2 are written, and confirm rebuilds the list from the text alone, so
        // messages of any other type are not carried back.
        for(int k = 0; k < WechatView.wechatModel.getList().size(); k++) {
            WechatContentModel wechatContentModel = WechatView.wechatModel.getList().get(k);
            if(wechatContentModel.getType() != 2 && wechatContentModel.getType() != 0 && wechatContentModel.getType() != 1) {
                continue;
            }

            if(wechatContentModel.getType() == 2) {
                addRoleItemContent(stringBuilder, wechatContentModel, 0);
            } else if(wechatContentModel.getType() == 1) {
                addRoleItemContent(stringBuilder, wechatContentModel, 1);
            } else if(wechatContentModel.getType() == 0) {

                if(wechatContentModel.getLeftRoleType() == 0) {
                    addRoleItemContent(stringBuilder, wechatContentModel, 2);
                } else {
                    // A left-role message is tagged with its role's position plus 3, once for each
                    // role whose leftRoleType matches and not at all if none does. With roles
                    // whose leftRoleType is 5 and 7, a message with leftRoleType 7 gets @4.
                    for(int j = 0; j < WechatView.wechatModel.getRoleModels().size(); j++) {
                        if(wechatContentModel.getLeftRoleType() == WechatView.wechatModel.getRoleModels().get(j).getLeftRoleType()) {
                            addRoleItemContent(stringBuilder, wechatContentModel, j + 3);
                        }
                    }
                }
            }

        }

        mContent = stringBuilder.toString();

        mMyTextWatcher = new MyTextWatcher();
        // Attached before setText so that the watcher runs for the initial text and sets mContent
        // and the counter.
        et_content.addTextChangedListener(mMyTextWatcher);
        et_content.setText(mContent);
    }

    // Writes one message as an "@roleIndex" tag line followed by its content
    private void addRoleItemContent(StringBuilder stringBuilder, WechatContentModel wechatContentModel, int i) {
        // Each block is @i, a newline, the message, then a blank line; i 3 with text hi gives
        // @3\nhi\n\n, the shape that changeRoleContent's pattern reads back.
        stringBuilder.append(String.format("@%s", i));
        stringBuilder.append("\n");
        stringBuilder.append(wechatContentModel.getContent());
        stringBuilder.append("\n");
        stringBuilder.append("\n");
    }

    @Override
    protected void initView() {
        et_url = findViewById(R.id.et_url);
        RecyclerView rv_role = findViewById(R.id.rv_role);
        tv_length = findViewById(R.id.tv_length);
        et_content = findViewById(R.id.et_content);

        TextView tv_teach = findViewById(R.id.tv_teach);
        TextView tv_replace = findViewById(R.id.tv_replace);
        TextView tv_substring = findViewById(R.id.tv_substring);
        TextView tv_get_content = findViewById(R.id.tv_get_content);
        LinearLayout ll_role_layout = findViewById(R.id.ll_role_layout);

        TextView tv_sensitive_entrance = findViewById(R.id.tv_sensitive_entrance);
        tv_sensitive_entrance.setOnClickListener(v ->
                startActivity(new Intent(this, SensitiveWordActivity.class)));

        tv_title.setText("编辑内容");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("确定");

        tv_teach.setOnClickListener(v -> {
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("title", "编辑教程");
            intent.putExtra("url", Constants.TEACH_WECHAT_EDIT_CONTENT_URL);
            startActivity(intent);
        });

        // The shared list is rebuilt before the event is posted, so subscribers see the edited
        // messages.
        tv_right.setOnClickListener(v -> {
            changeRoleContent();
            EventBus.getDefault().post(new WechatChangeEvent());
            finish();
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_role.setLayoutManager(layoutManager);

        // The role list is filled before the adapter that displays it is created.
        addRoleData();
        rv_role.setAdapter(adapter = new RoleHeaderAdapter(roleModels, role -> {
            // At the very start of the text nothing is inserted; otherwise the character before
            // the cursor, read from mContent, decides the spacing.
            if(et_content.getSelectionStart() > 0) {
                String lastStr = mContent.substring(et_content.getSelectionStart() - 1, et_content.getSelectionStart());
                // No tag is added directly after an @.
                if(TextUtils.equals(lastStr, "@")) {
                    return;
                }

                // After a newline or space only one line break is added before the tag, so for a
                // role value of 3 both hi| and hi\n| become hi\n\n@3\n.
                if(TextUtils.equals(lastStr, "\n") || TextUtils.equals(lastStr, " ")) {
                    et_content.getText().insert(et_content.getSelectionStart(), String.format("\n@%s\n", role));
                } else {
                    et_content.getText().insert(et_content.getSelectionStart(), String.format("\n\n@%s\n", role));
                }

            }
        }));

        // After the user-info dialog reports a change, the role list is rebuilt and the strip
        // redrawn.
        ll_role_layout.setOnClickListener(v -> new ChangeUserInfoDialog(this, null, s -> {
            addRoleData();
            adapter.notifyDataSetChanged();
        }));

        tv_substring.setOnClickListener(v ->
            new SubstringDialog(this, et_content.getSelectionStart(),
                    et_content.getText().toString().length(), substringIndex -> {
            // An index past the end is clamped, so a 10-character text asked for 25 keeps all 10;
            // the text is cut to the characters before the index.
            int substringIndexNumber = (Integer) substringIndex;
            mContent = et_content.getText().toString();
            if(substringIndexNumber > mContent.length()) {
                substringIndexNumber = mContent.length();
            }
            String subContent = mContent.substring(0, substringIndexNumber);
            mContent = subContent;
            et_content.setText(subContent);
        }));

        tv_replace.setOnClickListener(v -> new ReplaceSensitiveDialog(this, substringIndex -> {
            Pair<String, String> pairModel = (Pair<String, String>) substringIndex;
            try {
                // The typed word is replaced literally, so a dot or other pattern character
                // matches only itself.
                mContent = mContent.replace(pairModel.getFirst(), pairModel.getSecond());
            } catch (Exception ignored) {
                try {
                    mContent = mContent.replaceAll(String.format("\\%s", pairModel.getFirst()), pairModel.getSecond());
                } catch (Exception ignored1) {
                    mContent = mContent.replace(pairModel.getFirst(), pairModel.getSecond());
                }
            }
            // setText runs the watcher, which updates the counter from the replaced text.
            et_content.setText(mContent);
            DeviceUtil.showCustomToast(this, "替换成功");
        }));

        tv_get_content.setOnClickListener(v -> {
            progress_layout.setVisibility(View.VISIBLE);
            GetContentAsyncTask asyncTask = new GetContentAsyncTask(this, et_url.getText().toString().trim(),
                    0,0, false, s -> {
                progress_layout.setVisibility(View.GONE);
                // The fetched text replaces the whole editor content, tags included.
                et_content.setText(s);
            });
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });

    }

    private void addRoleData() {
        // Rebuilds the strip's roles from ResourceHelper and puts a new role of type 2 in front,
        // so the strip's first entry is always that type-2 role.
        roleModels.clear();
        roleModels.addAll(ResourceHelper.getRoleModels());
        WechatContentCacheModel.RoleModel roleModel = new WechatContentCacheModel.RoleModel();
        roleModel.setType(2);
        roleModels.add(0, roleModel);
    }

    // Parses the "@roleIndex" tagged text back into chat messages
    private void changeRoleContent() {
        // mContent, kept current by the watcher, is the text parsed here.
        String content = mContent;
        // Group 1 is the role number and group 2 everything up to the next tag. So
        // "@1\nhi\n\n@3\nyo" gives (1,"hi") and (3,"yo"). An "@" that starts no tag stays in
        // the message.
        String regEx = "@(\\d+)(?=\\s)(.*?)(?=@\\d+\\s|\\z)";

        Pattern pattern = Pattern.compile(regEx, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(content);

        // The shared list is emptied before parsing, so text without any valid tag leaves the chat
        // with no messages.
        WechatView.wechatModel.getList().clear();

        while(matcher.find()) {
            int role;
            try {
                // A number too large for int, such as @99999999999, throws here, and that block is
                // skipped.
                role = Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
                continue;
            }
            String fetchContent = matcher.group(2);
            // Blocks that are empty or only whitespace are skipped, and the rest are stored
            // trimmed.
            if(!TextUtils.isEmpty(fetchContent)) {
                String realContent = fetchContent.trim();
                if(TextUtils.isEmpty(realContent)) {
                    continue;
                }
                WechatContentModel wechatContentModel = new WechatContentModel();
                // Tags map back as in setData: 0 to type 2, 1 to type 1, and 2 to type 0 with the
                // default left role.
                if(role == 0) {
                    wechatContentModel.setType(2);
                } else if(role == 1) {
                    wechatContentModel.setType(1);
                } else if(role == 2) {
                    wechatContentModel.setType(0);
                } else {
                    wechatContentModel.setType(0);
                    // Tag n of 3 or more selects role n-3; when that index is past the end of the
                    // role list, the message stays type 0 with no left role set.
                    if(role >= 3) {
                        int index = role - 3;
                        if(index < WechatView.wechatModel.getRoleModels().size()) {
                            wechatContentModel.setLeftRoleType(WechatView.wechatModel.getRoleModels().get(index).getLeftRoleType());
                        }
                    } else {
                        wechatContentModel.setType(1);
                    }
                }
                wechatContentModel.setContent(realContent);
                WechatView.wechatModel.getList().add(wechatContentModel);
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_wechat_edit_content;
    }

    /**
     * Returns true so the base class treats this screen as one to register;
     * onReplaceSensitiveEvent only receives events while the screen is registered with EventBus.
     */
    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Unlike the content-import screen, this watcher only syncs mContent and counts
            // trimmed characters, so "  ab \n" shows 2字, and it runs no highlighting pass.
            mContent = et_content.getText().toString();

            String content = et_content.getText().toString().trim();
            tv_length.setText(String.format("%s字", content.length()));
        }
    }
}
