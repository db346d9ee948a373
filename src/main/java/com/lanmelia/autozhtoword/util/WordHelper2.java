/*
 * Turns a web page address into cleaned, sentence-split text. getFilterContent fetches the page
 * body through getBodyTxt, cuts the article out between marker phrases chosen by substrings of the
 * URL, and then rewrites the punctuation. The filterContent methods first turn periods inside 「」,
 * 【】 and “” back into commas so that those spans stay whole. filterSerialNumberHasSpace and
 * addLineFeed then insert breaks, and SPACE_REPLACE is expanded into the final separator.
 */
package com.lanmelia.autozhtoword.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class WordHelper2 {

    /**
     * Placeholder marker that filterSerialNumberHasSpace inserts where a numbered item began;
     * getFilterContent later expands it into "。" or three newlines.
     */
    public static final String SPACE_REPLACE = "&&&&";

    /**
     * Returns "" when fetching or parsing throws; the exception is only printed.
     */
    public static String getBodyTxt(String url, boolean isPrint) {
        String body = "";
        try {
            Connection conn = Jsoup.connect(url);
            Document document = conn.get();
            String text = document.text();
            // The page text is parsed again as HTML and its body text taken, which strips any
            // markup that appeared as literal text in the first pass.
            Document document2 = Jsoup.parse(text);
            Element document3 = document2.body();
            body = document3.text();

            if (isPrint) {
                // 打印
                System.out.println(body);
            }
        } catch (Exception e) {
            System.out.println(String.format("getBodyTxt=========================e=%s=========================", e));
        }
        return body;
    }

    public static String getFilterContent(String inputUrl,
                                          int totalLength,
                                          int mSentenceIdx,
                                          boolean isChatType) {

        // Holds the resolved URL until the text is ready, so every early return and the catch hand
        // back a URL rather than page text.
        String cntFinal = inputUrl;
        try {
            if (inputUrl.contains("soia.zhihu") || inputUrl.contains("story.zhihu")) {
                cntFinal = Utils.parseUrl(inputUrl);
            }
            String cnt = getBodyTxt(cntFinal, false);
            // Each branch cuts the content between fixed marker phrases. If a marker is missing,
            // indexOf gives -1, substring throws, and the catch returns the URL instead of text.
            if (cntFinal.contains("answer")) {
                int startIdx = cnt.indexOf("同了该回答") + "同了该回答".length();
                int endIdx = cnt.lastIndexOf("编辑于");
                if (endIdx == -1) {
                    endIdx = cnt.lastIndexOf("发布于");
                }
                cnt = cnt.substring(startIdx, endIdx);
            } else if (cntFinal.contains("section")) {
                int start = cnt.indexOf("注册或登录");
                int end = cnt.indexOf("查看详情");
                String title = cnt.substring(start + "注册或登录".length(), end).trim();
                String[] split = title.split(" ");
                System.out.println(String.format("标题：%s", split[1]));
                int startIdx = cnt.indexOf("点击查看下一节");
                int startIdx1 = cnt.indexOf("{\"name\":\"manuscript\"");
                if (startIdx == -1) {
                    startIdx = startIdx1;
                }
                cnt = cnt.substring(end + 5, startIdx);
            } else if (cntFinal.contains("lofter")) {
                int start = cnt.indexOf("归档") + 9;
                String cnt1 = cnt.substring(start, cnt.indexOf("●"));
                int indexOf = cnt1.indexOf(" ");
                cnt = cnt1.substring(indexOf);
            } else if (cntFinal.contains("story.zhihu")) {
                int startIdx1 = cnt.indexOf("{\"ua\":{");
                if (startIdx1 != -1) {
                    cnt = cnt.substring(0, startIdx1);
                } else {
                    cnt = "";
                }
            } else {
                int start = cnt.indexOf("同了该文章");
                cnt = cnt.substring(start + 6);

                int indexOf = cnt.indexOf(" ");
                cnt = cnt.substring(indexOf + 2);
                indexOf = cnt.lastIndexOf("最低");
                cnt = cnt.substring(0, indexOf);
            }

            if (isEmpty(cnt)) {
                return cntFinal;
            }
            int sumLength = cnt.length();
            // With totalLength 10 and a 30-character text, the text is cut to 10 characters and
            // then back to its last "，". If no "，" falls in that span, the catch returns the URL.
            if (totalLength > 0 && sumLength > totalLength) {
                cnt = cnt.substring(0, totalLength);
                int indexOf = cnt.lastIndexOf("，");
                cnt = cnt.substring(0, indexOf);
            }
            if (mSentenceIdx == 0) {
                cnt = cnt.replaceAll("，", "。");
            }

            // After a closing quote, a "。" is added or the closing quote is moved before an
            // existing one, so that a sentence break always falls outside the quote, e.g. "好。」"
            // becomes "好」。".
            cnt = cnt.replaceAll("！」", "！」。");
            cnt = cnt.replaceAll("，」", "，」。");
            cnt = cnt.replaceAll("？」", "？」。");
            cnt = cnt.replaceAll("，」(?!。)", "」。");
            cnt = cnt.replaceAll("。」", "」。");

            cnt = cnt.replaceAll("！”", "！”。");
            cnt = cnt.replaceAll("，”", "，”。");
            cnt = cnt.replaceAll("？”", "？”。");
            cnt = cnt.replaceAll("，”(?!。)", "”。");
            cnt = cnt.replaceAll("。”", "”。");
            // Runs after the period insertion so that periods created inside quote spans are
            // turned back into commas.
            cnt = filterContent(cnt);
            cnt = filterContent2(cnt);
            cnt = filterContent3(cnt);
            cnt = filterSerialNumberHasSpace(cnt);

            cnt = addLineFeed(cnt);
            // The chat form joins everything into one line separated by "。". Otherwise each marker
            // becomes a blank-line gap.
            if (isChatType)
                cntFinal = cnt.replaceAll(SPACE_REPLACE, "。").replaceAll("\n", "。");
            else
                cntFinal = cnt.replaceAll(SPACE_REPLACE, "\n\n\n");
        } catch (Exception e) {
            return cntFinal;
        }
        cntFinal = cntFinal.replaceAll("© 本内容版权为知乎及版权方所有。正在受版权保护中", "");
        int i = cntFinal.lastIndexOf("©");
        // Cuts at the last "©" only past position 100 and returns at once, so the "阅读完整内容可在知乎"
        // trim below is then skipped.
        if (i > 100) {
            return cntFinal.substring(0, i);
        }
        int i1 = cntFinal.lastIndexOf("阅读完整内容可在知乎");
        if (i1 > 100) {
            cntFinal = cntFinal.substring(0, i1);
        }
        return cntFinal;
    }

    /**
     * 句子之后增加换行
     */
    private static String addLineFeed(String cnt) {
        // Keeps the punctuation mark, drops the whitespace after it, and adds two newlines, e.g.
        // "。 " becomes "。\n\n".
        Pattern pattern = Pattern.compile("[，。」！？]\\s");
        Matcher matcher = pattern.matcher(cnt);
        String cntFinal = cnt;
        while (matcher.find()) {
            try {
                String str = matcher.group();
                String replace = str.substring(0, 1);
                cntFinal = cntFinal.replaceAll(matcher.group(), replace + "\n\n");
            } catch (Exception e) {

            }
        }
        return cntFinal;
    }

    /**
     * 正则匹配 去除所有空格
     */
    public static String filterSpace(String cnt) {
        // The class also contains literal '*' and '|', so those characters are removed along with
        // ordinary and full-width spaces.
        String cntFinal = cnt.replaceAll("[　*| *| *|\\s*]*", "");       //去除空格
        return cntFinal;
    }

    /**
     * 正则匹配 1 2  4 8 3 7 9 11
     */
    public static String filterSerialNumber(String cnt) {
        // Matches punctuation, whitespace, one or two digits, then an optional ".", "、" or "）",
        // and whitespace. The whole match is replaced with the punctuation alone, e.g. "。 12、 "
        // becomes "。".
        Pattern pattern = Pattern.compile("[，。」！？]\\s\\d(\\d)?(\\.)?(、)?(）)?\\s");
        Matcher matcher = pattern.matcher(cnt);
        String cntFinal = cnt;
        while (matcher.find()) {
            String s = String.format("%s", matcher.group().substring(0, 1));
            cntFinal = cntFinal.replaceAll(matcher.group(), s);
        }
        return cntFinal;
    }

    /**
     * 正则匹配 1 2  4 8 3 7 9 11，替换为分隔标记
     */
    public static String filterSerialNumberHasSpace(String cnt) {
        Pattern pattern = Pattern.compile("[，。」！？]\\s\\d(\\d)?(\\.)?(、)?(）)?\\s");
        Matcher matcher = pattern.matcher(cnt);
        String cntFinal = cnt;
        while (matcher.find()) {
            try {
                // %S upper-cases the marker, which leaves "&&&&" unchanged; "。 3. " becomes
                // "。&&&&".
                String s = String.format("%s%S", matcher.group().substring(0, 1), SPACE_REPLACE);
                cntFinal = cntFinal.replaceAll(matcher.group(), s);
            } catch (Exception e) {

            }
        }
        return cntFinal;
    }

    /**
     * 正则匹配 「」中所有句号替换为逗号
     */
    public static String filterContent(String cnt) {
        // Reluctant match, so each 「…」 pair is handled separately. Every occurrence of a matched
        // span is replaced in the whole text.
        Pattern pattern = Pattern.compile("「(.*?)」");
        Matcher matcher = pattern.matcher(cnt);
        String cntFinal = cnt;
        while (matcher.find()) {
            try {
                String str = matcher.group();
                str = str.replace("。", "，");
                cntFinal = cntFinal.replaceAll(matcher.group(), str);
            } catch (Exception e) {

            }
        }
        return cntFinal;
    }

    /**
     * 正则匹配 【】中所有句号替换为逗号
     */
    public static String filterContent2(String cnt) {
        Pattern pattern = Pattern.compile("【(.*?)】");
        Matcher matcher = pattern.matcher(cnt);
        String cntFinal = cnt;
        while (matcher.find()) {
            try {
                String str = matcher.group();
                str = str.replace("。", "，");
                cntFinal = cntFinal.replaceAll(matcher.group(), str);
            } catch (Exception e) {

            }
        }
        return cntFinal;
    }

    /**
     * 正则匹配 “ ”中所有句号替换为逗号
     */
    public static String filterContent3(String cnt) {
        try {
            // Any failure in the outer block returns the input unchanged.
            Pattern pattern = Pattern.compile("“(.*?)”");
            Matcher matcher = pattern.matcher(cnt);
            String cntFinal = cnt;
            while (matcher.find()) {
                try {
                    String str = matcher.group();
                    str = str.replace("。", "，");
                    cntFinal = cntFinal.replaceAll(matcher.group(), str);
                } catch (Exception e) {

                }
            }
            return cntFinal;
        } catch (Exception e) {

        }
        return cnt;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

}
