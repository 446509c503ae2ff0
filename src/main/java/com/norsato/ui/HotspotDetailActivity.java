/*
 * Shows one hotspot message: onCreate looks the entity up by the QualifiedName passed as the
 * "unite_id" intent extra, fills the subject, content and date views, then sets the read flag and
 * calls flush. parseContent turns the HTML content into text with clickable links. It renders the
 * text between anchors with Html.fromHtml and attaches a MyURLSpan to each anchor's rendered text.
 * On any exception it falls back to rendering the whole content and replacing every URLSpan with a
 * MyURLSpan.
 */
package com.norsato.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.sns.Hotspot;
import com.norsato.ui.app.AppUtils;

import app.value.QualifiedName;

public class HotspotDetailActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotspot_detail);
		initHeader("消息详情", true);

		QualifiedName uniteId = (QualifiedName)getIntent().getSerializableExtra("unite_id");
		Hotspot hotspot = (Hotspot)getDataSource().getEntityById(uniteId);
		TextView textSubject = (TextView)findViewById(R.id.tvSubject);
		TextView textContent = (TextView)findViewById(R.id.tvContent);
		TextView textDate = (TextView)findViewById(R.id.tvDate);
		textSubject.setText(hotspot.getSubject());
		textContent.setText(parseContent(hotspot.getContent()));
		// Without a LinkMovementMethod the TextView does not pass taps to the URL spans, so the
		// links would not respond.
		textContent.setMovementMethod(LinkMovementMethod.getInstance());
		textDate.setText(AppUtils.formatDate(hotspot.getIssueDate()));
		hotspot.setReaded(true);
		hotspot.flush();
	}
	
	/**
	 * URLSpan whose click swallows any exception that opening the link throws, so a link with no
	 * handling app does not crash the screen.
	 */
	private class MyURLSpan extends URLSpan{

		public MyURLSpan(String url) {
			super(url);
		}
		
		@Override
		public void onClick(View widget) {
			// 无法打开链接时忽略异常
			try{
				super.onClick(widget);
			}catch(Exception e){
			}
		}
		
	}
	
	/**
	 * 处理内容中的链接，目前只支持绝对值的URL, 不支持站内相对URL
	 */
	private CharSequence parseContent(String content){
		try{
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			// Example: for a<a href="u">t</a>b the loop appends "a", then "t" spanned to u, and
			// the tail "b" is appended after the loop.
			int tagAs = content.indexOf("<a ");
			int start = 0;
			while(-1 != tagAs){
				Spanned fixed = Html.fromHtml(content.substring(start, tagAs));
				ssb.append(fixed);
				
				int tagAe = content.indexOf("</a>", tagAs);
				// The link slice runs from "<a " through the 4-character "</a>", with CR and LF
				// removed so the href and text searches see a single line.
				String link = content.substring(tagAs, tagAe + 4).replace("\r", "").replace("\n", "");
				int urlS = link.indexOf("href=\"");
				int urlE = link.indexOf("\"", urlS + 6);
				String url = link.substring(urlS + 6, urlE);
				int textS = link.indexOf(">") + 1;
				String text = link.substring(textS, link.length() - 4);
				Spanned linkText = Html.fromHtml(text);
				ssb.append(linkText);
				// The span covers exactly the link text just appended, which is the last
				// linkText.length() characters of the builder.
				ssb.setSpan(new MyURLSpan(url), ssb.length() - linkText.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				start = tagAe + 4;
				tagAs = content.indexOf("<a ", start);
			}
			ssb.append(Html.fromHtml(content.substring(start)));
			return ssb;
		}catch(Exception e){
			SpannableStringBuilder out = new SpannableStringBuilder(Html.fromHtml(content == null ? "" : content));
			for(URLSpan span : out.getSpans(0, out.length(), URLSpan.class)){
				out.setSpan(new MyURLSpan(span.getURL()), out.getSpanStart(span), out.getSpanEnd(span), out.getSpanFlags(span));
				out.removeSpan(span);
			}
			return out;
		}
	}

}
