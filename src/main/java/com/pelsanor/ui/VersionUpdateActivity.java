/*
 * Shows an available app update, then downloads and installs its package. onCreate fills the
 * version text and notes from the intent extras and keeps the download URL from file_path. The
 * update button starts download on a worker thread, which reports byte counts through handler
 * messages. The handler updates the progress bar and button on the main thread and, when progress
 * reaches the maximum, swaps in the install button. Installing opens the saved package file in
 * external storage with the package-archive MIME type.
 */
package com.pelsanor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanor.component.BaseActivity;
import com.pelsanor.component.DownloadProgressListener;
import com.pelsanor.tools.FileDownloader;
import com.obrerix.R;

import java.io.File;

/**
 * 
 * 描述：版本更新
 */

public class VersionUpdateActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView title_include_title;
	private Button title_include_back;
	private TextView version_text_tv, version_introduction_tv;
	private Button version_update_btn, version_install_btn;
	private ProgressBar version_update_pb;
	// 文件路径
	private String file_path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_update);

		ViewGroup headview = (ViewGroup) findViewById(R.id.main_title_include);
		title_include_title = (TextView) headview
				.findViewById(R.id.title_include_title);
		title_include_back = (Button) headview
				.findViewById(R.id.title_include_back);
		title_include_title.setText("版本更新");
		title_include_back.setVisibility(View.VISIBLE);
		title_include_back.setOnClickListener(this);

		version_text_tv = (TextView) findViewById(R.id.version_text_tv);
		version_introduction_tv = (TextView) findViewById(R.id.version_introduction_tv);
		version_update_btn = (Button) findViewById(R.id.version_update_btn);
		version_install_btn = (Button) findViewById(R.id.version_install_btn);
		version_update_pb = (ProgressBar) findViewById(R.id.version_update_pb);

		String version_text = getIntent().getStringExtra("version_text");
		String version_introduction = getIntent().getStringExtra(
				"version_introduction");
		file_path = getIntent().getStringExtra("file_path");
		version_text_tv.setText(version_text);
		version_introduction_tv.setText(version_introduction);
		version_update_btn.setOnClickListener(this);
		version_install_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == title_include_back) {
			finish();
		} else if (v == version_update_btn) {
			// Download needs mounted external storage. The button is made unclickable so a second
			// tap cannot start a parallel download, and a failure message re-enables it.
			if (Environment.getExternalStorageState().equals( 
					Environment.MEDIA_MOUNTED)) // 判断是否有SD卡
			{
				version_update_btn.setClickable(false);
				download(file_path, Environment.getExternalStorageDirectory());
			} else {
				Toast.makeText(VersionUpdateActivity.this, "SDCard不存在或者写保护",Toast.LENGTH_LONG).show();
			}

		} else if (v == version_install_btn) {
			Intent install_intent = new Intent();
			install_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install_intent.setAction(Intent.ACTION_VIEW);
			// The path must match where download saved the file: the same external storage
			// directory and the same fileName.
			install_intent.setDataAndType(
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory()
							+ "/"
							+ fileName)),
					"application/vnd.android.package-archive");
			startActivity(install_intent);
		}
	}

	/**
	 * 接收子线程发送过来的消息来更新主线程UI
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 carries the downloaded size in the size field of the message data; what -1
			// signals a failure.
			switch (msg.what) {
			case 1:
				version_update_pb.setProgress(msg.getData().getInt("size"));
				// Percent is progress divided by max, truncated: 512 of 2048 gives 0.25 and shows
				// 25%.
				float num = (float) version_update_pb.getProgress()
						/ (float) version_update_pb.getMax();
				int result = (int) (num * 100); // 计算进度
				version_update_btn.setText(result + "%");
				// Completion is detected only when progress equals max exactly, so the install
				// button appears only after the final size report.
				if (version_update_pb.getProgress() == version_update_pb
						.getMax()) // 下载完成
				{
					Toast.makeText(VersionUpdateActivity.this, "下载完成", Toast.LENGTH_LONG)
							.show();
					version_update_pb.setVisibility(View.GONE);
					version_update_btn.setVisibility(View.GONE);
					version_install_btn.setVisibility(View.VISIBLE);
				}
				break;
			case -1:
				Toast.makeText(VersionUpdateActivity.this, "下载失败", Toast.LENGTH_LONG).show();
				version_update_btn.setText(R.string.update_now);
				version_update_btn.setClickable(true);
				break;
			}
		}
	};

	private String fileName = "Cnblogs.apk";

	/**
	 * 
	 * 描述：下载安装包
	 * 
	 * @param path
	 *            文件下载地址
	 * @param savedir
	 *            文件保存目录
	 */
	private void download(final String path, final File savedir) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The file size from the loader becomes the progress bar maximum, so each size
				// report maps straight to a progress value.
				FileDownloader loader = new FileDownloader(
						VersionUpdateActivity.this, path, savedir, fileName, 3);
				version_update_pb.setMax(loader.getFileSize());// 设置进度条的最大刻度为文件的长度
				try {
					loader.download(new DownloadProgressListener() {
						@Override
						public void onDownloadSize(int size) {// 可以实时得到文件下载的长度
							Message msg = new Message();

							msg.what = 1;

							msg.getData().putInt("size", size);
							handler.sendMessage(msg);

						}
					});
				} catch (Exception e) {
					// Any exception from the download is reported as message -1, so the failure is
					// handled on the main thread.
					handler.obtainMessage(-1).sendToTarget();// 利用消息处理机制告知用户下载失败
				}
			}
		}).start();

	}

}
