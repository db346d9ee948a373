/*
 * Extracts the opening text of a book page. A URL outside the shuku path is rewritten to the shuku
 * page using its book_id parameter, or a bare book id is formatted into that page directly. The
 * elements that getElementsByClass("article mask") returns are reduced to their p paragraphs,
 * which are filtered and joined with blank lines.
 */
package com.lanmelia.autozhtoword.util;

import java.net.URL;
import java.net.URLDecoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class PraseQiMaoNoval {
	public static String getQiMaoContent(String url){
		String response = url;
		try {

			if(!url.startsWith("https://www.qimao.com/shuku")){
				String book_id = getBid(url);
				url = String.format("https://www.qimao.com/shuku/%s/", book_id);
			}
			StringBuilder content_sb = new StringBuilder();
			Document doc =  Jsoup.parse(new URL(URLDecoder.decode(url, "utf-8")), 5000);
			Elements content_els = doc.getElementsByClass("article mask");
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
			// By this point url may already be the rewritten shuku address, so a failure returns
			// that rather than the caller's input.
			response = url;
		}
		return response;
	}

	/**
	 * Performs the same extraction as getQiMaoContent but starts from a book id, which is inserted
	 * into the path as given and then URL-decoded with the rest of the address. On failure it
	 * returns the built URL.
	 */
	public static String getQiMaoContentWithBookId(String book_id){
		String response = "";
		String url = "";
		try {
			url = String.format("https://www.qimao.com/shuku/%s/", book_id);
			StringBuilder content_sb = new StringBuilder();
			Document doc =  Jsoup.parse(new URL(URLDecoder.decode(url, "utf-8")), 5000);
			Elements content_els = doc.getElementsByClass("article mask");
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
			response = url;
		}
		return response;
	}
	
	/**
	 * Reads the book_id query parameter through Utils.getParmas; the value goes into the shuku
	 * path unchanged.
	 */
	private static String getBid(String url) {
		String bid = Utils.getParmas(url,"book_id");
		return bid;
	}
}
