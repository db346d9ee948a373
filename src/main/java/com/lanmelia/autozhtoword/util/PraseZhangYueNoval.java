/*
 * Scrapes a book's reading page, given either a URL or an id formatted into a readbook path, and
 * returns the text of p paragraphs under h5_mainbody elements. Each paragraph is split on ASCII
 * spaces and each piece becomes its own blank-line-separated paragraph, with number-only pieces
 * skipped. Errors are swallowed, and the input URL or book id is returned.
 */
package com.lanmelia.autozhtoword.util;

import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class PraseZhangYueNoval {
	public static String getZhangYueContent(String url){
		String response = url;
		try {
			StringBuilder content_sb = new StringBuilder();
			Document doc =  Jsoup.parse(new URL(url), 5000);
			Elements content_els = doc.getElementsByClass("h5_mainbody");
			Document content_doc = Jsoup.parse(content_els.toString(), Parser.htmlParser().toString());
			
			for(Element e: content_doc.select("p")) {
				// Because of this split, a paragraph "A B" becomes two output paragraphs,
				// "A\n\nB\n\n".
				String[] str = e.text().split(" ");
				for(String _e: str) {
					if(Utils.isSerialNumber(_e)) {
						//对于10/10 之类的纯数字，直接略过
						continue;
					}
					_e  = _e.replaceAll("　", "");
					content_sb.append(_e);
					content_sb.append("\n\n");
				}
			}
			response = content_sb.toString();
			response = Utils.getFilterSpace(response);

		}catch (Exception e) {
		}
		return response;
	}

	public static String getZhangYueContentWithBookId(String book_id){
		// On failure the caller gets the book id back, not a URL.
		String response = book_id;
		try {
			String url = String.format("https://m.zhangyue.com/readbook/%s/1", book_id);
			StringBuilder content_sb = new StringBuilder();
			Document doc =  Jsoup.parse(new URL(url), 5000);
			Elements content_els = doc.getElementsByClass("h5_mainbody");
			Document content_doc = Jsoup.parse(content_els.toString(), Parser.htmlParser().toString());

			for(Element e: content_doc.select("p")) {
				String[] str = e.text().split(" ");
				for(String _e: str) {
					if(Utils.isSerialNumber(_e)) {
						//对于10/10 之类的纯数字，直接略过
						continue;
					}
					_e  = _e.replaceAll("　", "");
					content_sb.append(_e);
					content_sb.append("\n\n");
				}
			}
			response = content_sb.toString();
			response = Utils.getFilterSpace(response);

		}catch (Exception e) {
		}
		return response;
	}
}
