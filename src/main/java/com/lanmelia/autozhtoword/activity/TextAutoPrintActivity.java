/*
 * Shows the string from the "content" extra as a single full-screen list item and scrolls it
 * upward continuously, like a teleprompter. onCreate sets immersive full-screen and keep-screen-on
 * flags, binds the views, then runs initData after one second. initData fills the list and starts
 * MyAutoScrollRunnable one second later, and that runnable keeps rescheduling itself.
 */
package com.lanmelia.autozhtoword.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.PrintAdapter;
import com.lanmelia.autozhtoword.view.TypeTextView;

import java.util.ArrayList;
import java.util.List;

public class TextAutoPrintActivity extends AppCompatActivity {
    private Button bt_print;
    private ScrollView sv_view;
    private TypeTextView tv_print;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate, and any failure is swallowed so the
        // activity still opens without them.
        try {
            // 沉浸式全屏，隐藏状态栏和导航栏
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // Re-applies the same flags whenever the system bars reappear, e.g. after a swipe, so
            // the text stays full-screen.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            });

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//一直亮屏
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);

        // Hides the action bar so the list fills the screen.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(getLayoutId());
        initView();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 1000);
    }

    public void initView() {
        // 获取控件
        sv_view = (ScrollView) findViewById(R.id.sv_view);
        tv_print = (TypeTextView) findViewById(R.id.tv_print);
        bt_print = (Button) findViewById(R.id.bt_print);
        recyclerView = (RecyclerView) findViewById(R.id.rv_print);

        bt_print.setOnClickListener(v -> {
        });
    }

    public void initData() {

        ArrayList<String> mList = new ArrayList<>();
        String mText = getIntent().getStringExtra("content");
        // The list always has exactly one element, the whole text; a missing extra adds null.
        mList.add(mText);
        PrintAdapter adapter = new PrintAdapter(mList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.postDelayed(new MyAutoScrollRunnable(), 1000);
    }

    public int getLayoutId() {
        return R.layout.activity_text_auto_print_activity;
    }

    class MyAutoScrollRunnable implements Runnable {
        @Override
        public void run() {
            // Scrolls 10px per run and reposts with a 1 ms delay, so the speed depends on how
            // often the message loop actually runs it, not on a fixed rate.
            recyclerView.smoothScrollBy(0, 10);
            recyclerView.postDelayed(this, 1);//延遲1ms
        }
    }

}
