/*
 * Downloads a page with a 5-second timeout, takes every element with class content, and rebuilds
 * its p paragraphs as text separated by blank lines. Number-only lines are skipped and full-width
 * spaces are removed. On failure the undecoded input URL is returned.
 */
package com.lanmelia.autozhtoword.util;

import java.net.URL;
import java.net.URLDecoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class PraseQiDianNoval {
	public static String getQiDianContent(String url){
		String response = url;
		try {
			url = URLDecoder.decode(url, "utf-8");
			StringBuilder content_sb = new StringBuilder();
			Document doc =  Jsoup.parse(new URL(url), 5000);
			Elements content_els = doc.getElementsByClass("content");
			// Re-parsing the joined outer HTML of all matches lets one p query span every matched
			// element; no match yields no paragraphs and an empty result.
			Document content_doc = Jsoup.parse(content_els.toString(), Parser.htmlParser().toString());

			for(Element e: content_doc.select("p")) {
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

		}catch (Exception e) {
		}
		return response;
	}
}
