/*
 * Serves one HTML page from a JDK HttpServer on a local free port. getCommonNovalContent must pick
 * the story paragraphs out from the navigation, sidebar, footer and script around them, and a page
 * it cannot reach must give the URL back unchanged.
 */
package com.lanmelia.autozhtoword.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PraseCommonNovalTest {

    @Test
    public void takesTheParagraphBlockWithTheMostText() throws Exception {
        // The story div holds the most paragraph text, so it wins over the nav, the side div and
        // the footer. The expected result shows several rules: the full-width indent is trimmed,
        // the empty <p> is dropped, the <h3> text is left out, and paragraphs are joined by a
        // blank line.
        String html = "<html><body><nav><p>首页</p></nav>"
                + "<div class='side'><p>推荐</p><p>热门</p></div>"
                + "<div class='story'><p>\u3000\u3000第一段正文内容。</p><p></p><p>第二段正文内容。</p><h3>x</h3><p>第三段正文内容。</p></div>"
                + "<footer><p>版权所有</p></footer><script>var a='<p>脚本</p>';</script></body></html>";
        // Port 0 lets the OS pick a free port, which is read back from getAddress to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/book", exchange -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/book";
            assertEquals("第一段正文内容。\n\n第二段正文内容。\n\n第三段正文内容。", PraseCommonNoval.getCommonNovalContent(url));
            // an unreachable page gives the url back, as the other parsers do
            String missing = "http://127.0.0.1:1/none";
            assertEquals(missing, PraseCommonNoval.getCommonNovalContent(missing));
        } finally {
            server.stop(0);
        }
    }
}
