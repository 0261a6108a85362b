/*
 * Posts a comment on a blog post or news item through GetMsgTask and reports the parsed
 * SendCommentEntry to the caller's IMsgCallBack. The constructor picks the endpoint by content
 * type and fills its placeholders; Send starts the request.
 */
package com.pelsanor.service;

import com.pelsanor.entity.MsgEntity;
import com.pelsanor.entity.SendCommentEntry;
import com.pelsanor.entity.AppEnums;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;
import java.util.Map;

public class SendComment {

	private String url = "";

	private GetMsgTask getresult;
	private IMsgCallBack callback;

	public SendComment(int is_add_from, int type, String sid, String comment_id,
			String commendBody, String parentCommentID, String blogapp,
			IMsgCallBack callback) {
		this.callback = callback;
		String _commendBody = URLEncoder.encode(commendBody);
		// The blog and search-result blog types use the blog comment operation, which also carries
		// blogApp. Every other type uses the news comment operation without it. Only the comment
		// body is URL-encoded.
		if (type == AppEnums.EnumContentType.blog || type == AppEnums.EnumContentType.search_blog_detail) {
			url = "http://api.blogs.example/Handler.ashx?op=SendBlogComment&sid={0}&postId={1}&commendBody={2}&parentCommentID={3}&is_add_from={4}&blogApp={5}"
					.replace("{0}", sid)
					.replace("{1}", comment_id).replace("{2}", _commendBody)
					.replace("{3}", parentCommentID)
					.replace("{4}", is_add_from + "")
					.replace("{5}", blogapp + "");
		} else {
			url = "http://api.blogs.example/Handler.ashx?op=SendNewsComment&sid={0}&postId={1}&commendBody={2}&parentCommentID={3}&is_add_from={4}"
					.replace("{0}", sid)
					.replace("{1}", comment_id).replace("{2}", _commendBody)
					.replace("{3}", parentCommentID)
					.replace("{4}", is_add_from + "");
		}
		getresult = new GetMsgTask(taskCallBack);

	}

	/**
	 * Runs the task built in the constructor with the filled URL.
	 */
	public void Send() {
		getresult.execute(url);
	}

	private GetMsgTask.onTaskCallBack taskCallBack = new GetMsgTask.onTaskCallBack() {

		@Override
		public void onSuccess(String msg) {
			GsonBuilder mGsonBuilder = new GsonBuilder();
			Gson mGson = mGsonBuilder.create();
			MsgEntity<Map<String, Object>> info = null;

			try {
				// An unparsable reply counts as failure. Any parsed reply goes to SendCommentEntry
				// as it is, without an op check.
				info = mGson.fromJson(msg, MsgEntity.class);
			} catch (Exception e) {
				callback.onFailed();
				return;
			}

			SendCommentEntry sce = new SendCommentEntry(info.data);
			callback.onSuccess(sce);

		}

		@Override
		public void onFailed() {
			callback.onFailed();
		}
	};

	public interface IMsgCallBack {
		public void onFailed();

		public void onSuccess(SendCommentEntry sce);

	}

}
