/*
 * Shows a long toast near the top of the screen, in a custom layout, reporting how many messages
 * were fetched.
 */
package com.pelsanor.tools;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obrerix.R;

public class MsgCountToast {

	//显示获取消息的总条数
	public static void ShowToast(Context activity, int msgCount){
		LayoutInflater inflaterToast = LayoutInflater.from(activity);
		// The context must be an Activity, since it is cast to look up the toast_layout_root view.
		// When that id is absent, findViewById returns null and the layout is inflated without a
		// parent.
		View layout = inflaterToast.inflate(
				R.layout.msg_count_toast,
				(ViewGroup) ((Activity) activity)
						.findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.msg_count_toast_tv);
		text.setText("获取了" + msgCount + "条消息");
		Toast toast = new Toast(activity);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.setGravity(Gravity.TOP, 0, 50);
		toast.show();
	}
}
