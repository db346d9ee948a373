/*
 * Scrapes a page with a 5-second timeout and returns its p paragraphs joined by blank lines, with
 * number-only lines and full-width spaces removed. URLs containing market are read from the
 * element with id manuscript, and all others from RichText class elements. An empty result or any
 * error returns the decoded URL.
 */
package com.lanmelia.autozhtoword.util;

import java.net.URL;
import java.net.URLDecoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PraseZhihuNoval {
	public static String getZhihuContent(String url){
		String response = url;
		try {
			url = URLDecoder.decode(url, "utf-8");
			StringBuilder content_sb = new StringBuilder();
			Document doc =  Jsoup.parse(new URL(url), 5000);
			Elements content_els;
			if(url.contains("market")) {
				// If no manuscript element exists, getElementById returns null and select throws,
				// so the catch returns the URL.
				content_els = doc.getElementById("manuscript").select("p");
			}else {
				content_els = doc.getElementsByClass("RichText").select("p");
			}

			for(Element e: content_els) {
				String _txt = e.text();
				if(Utils.isSerialNumber(_txt)) {
					//对于10/10 之类的纯数字，直接略过
					continue;
				}
				_txt  = _txt.replaceAll("　", "");
				content_sb.append(_txt);
				content_sb.append("\n\n");
			}
			response = content_sb.toString();
			response = Utils.getFilterSpace(response);
			// Empty text is turned back into the URL, so callers get a non-empty result either
			// way.
			if(WordHelper.isEmpty(response)) {
				response = url;
			}
			
		}catch (Exception e) {
			response = url;
		}
		return response;
	}
}
