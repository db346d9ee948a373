/*
 * Fetches a shared post page and returns the text of its first SharePostCard__content element,
 * turning every ASCII space into a blank line and removing a fixed upgrade notice. Any error,
 * including a page with no such element, returns the undecoded input.
 */
package com.lanmelia.autozhtoword.util;

import java.net.URL;
import java.net.URLDecoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PraseZuiYouNoval {
	public static String getZuiYouContent(String url){
		String response = url;
		try {
			url = URLDecoder.decode(url, "utf-8");
			Document doc =  Jsoup.parse(new URL(url), 5000);
			Elements els = doc.getElementsByClass("SharePostCard__content");
			// first() returns null when nothing matched, and the text() call then throws into the
			// catch.
			String text = els.first().text();
			response = text.replaceAll(" ", "\n\n");
			response = response.replace("版本过低，不支持完整内容，请升级版本", "").trim();
			response = Utils.getFilterSpace(response);
		}catch (Exception e) {
		}
		return response;
	}
}
