/*
 * Only the first URL passed to execute is used. Success and failure are told apart only by whether
 * the body is empty, since GetTextFromWeb returns an empty string for both a non-200 reply and an
 * exception.
 */
package com.pelsanor.service;

import android.os.AsyncTask;

import com.pelsanor.tools.GetTextFromWeb;

/**
 * Fetches a URL in the background and hands its body to the callback on the UI thread; an empty body or a
 * failed request goes to onFailed.
 */
public class GetMsgTask extends AsyncTask<String, Integer, String> {

	private onTaskCallBack callback;

	public interface onTaskCallBack {
		void onSuccess(String result);

		void onFailed();
	}

	public GetMsgTask(onTaskCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		return GetTextFromWeb.Get(params[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result.equals("")) {
			callback.onFailed();
		} else {
			callback.onSuccess(result);
		}
	}
}
