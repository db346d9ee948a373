/*
 * Checks ContentActivity's reader for a non-VIP user. A local HTTP server serves a two-paragraph
 * HTML page, and the activity starts with a ContentModel pointing at it. The test loops the main
 * looper until the content view shows the page text, then checks the masked title and author.
 */
package com.lanmelia.autozhtoword.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A hot-novel card opens the reader, which shows the novel's text; a non-VIP sees title and author masked. */
@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    @Test
    public void showsFetchedTextWithMaskedTitleForNonVip() throws Exception {
        server.BackendServer.ensureStarted();
        // Port 0 lets the system pick a free port, which getAddress reads back when the URL is
        // built.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/novel", exchange -> {
            byte[] body = "<html><body><p>第一章 春天来了，小镇上的桃花一夜之间全都开了，街上到处都是赏花的人。</p><p>她站在桥头，看着河水慢慢流过，心里想着远方的那个人。</p></body></html>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            // The length given is the number of UTF-8 bytes, not characters; each Chinese
            // character here takes three bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        try {
            // isVip is static, so it is set here to keep an earlier test's value from changing the
            // masking.
            MainActivity.isVip = false;
            ContentModel model = new ContentModel();
            model.url = "http://127.0.0.1:" + page.getAddress().getPort() + "/novel";
            model.contentName = "桃花小镇";
            model.contentAuthor = "作者甲乙";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("mContentModel", model);
            ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
            TextView tv_content = activity.findViewById(R.id.tv_content);
            // Up to 100 rounds of 100 ms, about ten seconds, for the background fetch to post its
            // text.
            for (int i = 0; i < 100 && !tv_content.getText().toString().startsWith("第一章"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertTrue(tv_content.getText().toString(), tv_content.getText().toString().startsWith("第一章 春天来了"));
            // For both four-character inputs, the expected text keeps only the first two
            // characters, with three asterisks on each side: "桃花小镇" becomes "***桃花***".
            assertEquals("《***桃花***》", ((TextView) activity.findViewById(R.id.tv_content_name)).getText().toString());
            assertEquals("作者：***作者***", ((TextView) activity.findViewById(R.id.tv_content_author)).getText().toString());
        } finally {
            // stop(0) closes the server without a grace period, and it runs even when an assertion
            // fails.
            page.stop(0);
        }
    }
}
