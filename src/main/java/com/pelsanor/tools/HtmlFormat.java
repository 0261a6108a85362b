/*
 * Rewrites HTML strings with regular expressions before they are shown: mention highlighting,
 * turning links and images into JavaScript calls, and plain-text conversion. FormatContent reads
 * the show-pictures setting on every call.
 */
package com.pelsanor.tools;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML处理
 */
public class HtmlFormat {

	/**
	 * Captures the src value of an img tag, quoted with either quote style.
	 */
	private static final Pattern IMG = Pattern.compile(
			"<img[^>]*?src=[\"']([^\"']+)[\"'][^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern LINK = Pattern.compile(
			"<a([^>]*?)href=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

	/**
	 * 闪存内容中的@用户名高亮
	 */
	public static String FormatIngAt(String content) {
		// A mention runs from @ up to whitespace, a colon, a comma (ASCII or full-width), another
		// @ or a tag start: "@ab,cd" highlights only "@ab".
		return content.replaceAll("@([^\\s:：,，@<]+)", "<font color=#6699cc >@$1</font>");
	}

	/**
	 * 正文：点图片交给cnblogs.showImg，点链接交给cnblogs.openURL；不显示图片时图片换成可点的文字
	 */
	public static String FormatContent(Context context, String html) {
		boolean showPic = new DBSharedPreferences(context).GetIsShowPic();
		StringBuffer sb = new StringBuffer();
		// Links are rewritten first, so the image pass sees the rewritten markup; quoteReplacement
		// keeps a $ or backslash in a URL from being read as a group reference.
		Matcher m = LINK.matcher(html);
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement("<a" + m.group(1)
					+ "href=\"javascript:void(0)\" onclick=\"window.cnblogs.openURL('"
					+ m.group(2) + "')\""));
		}
		m.appendTail(sb);
		html = sb.toString();
		sb = new StringBuffer();
		m = IMG.matcher(html);
		while (m.find()) {
			String click = "onclick=\"window.cnblogs.showImg('" + m.group(1) + "')\"";
			m.appendReplacement(sb, Matcher.quoteReplacement(showPic
					? m.group().replaceFirst("<(?i)img", "<img " + click)
					: "<span class=\"img\" " + click + ">[图片]</span>"));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * HTML转文本：换行标签变为换行，实体还原
	 */
	public static String HtmlToText(String html) {
		// &amp; is decoded last so that "&amp;lt;" becomes "&lt;" and not "<".
		return html.replaceAll("(?i)<br\\s*/?>|</p>", "\n")
				.replace("&nbsp;", " ").replace("&lt;", "<")
				.replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");
	}

	/**
	 * 去掉HTML标签
	 */
	public static String RemoveHtmlTag(String html) {
		return html.replaceAll("<[^>]*>", "");
	}
}
