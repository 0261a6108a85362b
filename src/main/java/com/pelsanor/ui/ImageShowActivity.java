/*
 * Shows one image fetched by ImageDownLoad from the URL passed in the intent, with zoom and save
 * buttons that hide themselves after a pause. onCreate shows a progress bar, then the download
 * callback either hands the bitmap to MySurfaceView or switches to a failure image. actionDown
 * shows the button bar and wakes a background polling thread through the shared flag. That thread
 * waits three seconds and posts a message to handler, which fades the bar out on the UI thread.
 * threadIsRuning, cleared on back key release or on destroy, ends the polling loop.
 */
package com.pelsanor.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelsanor.component.BaseActivity;
import com.pelsanor.component.MySurfaceView;
import com.pelsanor.tools.ImageDownLoad;
import com.obrerix.R;

import java.io.File;
import java.io.FileOutputStream;

public class ImageShowActivity extends BaseActivity implements View.OnClickListener {
	private ImageView zoom_in,zoom_out,img_down_fail_iv,image_save;
	private LinearLayout button_layout;
	private ProgressBar pb;
	private String imageurl;
	private MySurfaceView iv_gif;
	private Thread thread = null;
	private long lastTime = 0;//上次ACTION_DOWN的时间
	private long mTime = 0;//当前ACTION_DOWN时间与上次ACTION_DOWN的时长
	/**
	 * Loop condition for the polling thread; once it is false the thread leaves its loop.
	 */
	private boolean threadIsRuning = true;
    /**
     * Raised by actionDown when the bar is shown, and cleared by the polling thread as it starts
     * the three-second wait.
     */
    private boolean flag = false;
    /**
     * Kept for saving; it stays null until a download succeeds, and image_save does nothing while
     * it is null.
     */
    private Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageviewer);
		zoom_out = (ImageView)findViewById(R.id.zoom_out);
		zoom_in = (ImageView)findViewById(R.id.zoom_in);
		image_save = (ImageView)findViewById(R.id.image_save);
		button_layout = (LinearLayout)findViewById(R.id.button_layout);
		iv_gif = (MySurfaceView)this.findViewById(R.id.iv_gif);//自定义view
		pb = (ProgressBar) this.findViewById(R.id.imagepsb);
		imageurl = this.getIntent().getStringExtra("imageurl");//从上一级获取图片路径
		img_down_fail_iv = (ImageView)this.findViewById(R.id.img_down_fail_iv);
		zoom_out.setOnClickListener(this);
    	zoom_in.setOnClickListener(this);
    	image_save.setOnClickListener(this);
		 showLoading(true);
	    ImageDownLoad.loadDrawable(imageurl, new ImageDownLoad.ImageCallBack() {
			
			@Override
			public void onSuccess() {
			
			}

			@Override
			public void onSuccess(Bitmap Ibitmap) {
				showLoading(false);
					// showLoading(false) has just made the image view visible, so showImgFaile
					// must run after it to hide the view again when the bitmap is null.
					if(Ibitmap==null)// 加载图片失败
					showImgFaile(true);
					else{
						bitmap = Ibitmap;
						iv_gif.setImage(bitmap);
				}
			}

			@Override
			public void onFailed() {
				 showLoading(false);
				 showImgFaile(true);
			}
		});
	}
	
	private void showImgFaile(boolean b){
		if(b){//true 失败
			iv_gif.setVisibility(View.GONE);
			img_down_fail_iv.setVisibility(View.VISIBLE);
		}else{//false  成功
			iv_gif.setVisibility(View.VISIBLE);
			img_down_fail_iv.setVisibility(View.GONE);
		}
	}
	 private void showLoading(boolean show){
	        if(show){
	            pb.setVisibility(View.VISIBLE);
	            iv_gif.setVisibility(View.GONE);
	        }else{
	            pb.setVisibility(View.GONE);
	            iv_gif.setVisibility(View.VISIBLE);
	        }
	    }
	
	 public void onClick(View v) {
		if(v==zoom_in){
			iv_gif.zoomIn();
		}else if(v==zoom_out){
			iv_gif.zoomOut();
		}else if(v==image_save){
			if(bitmap!=null)
			savaImage();		
		}
	}
	 private void savaImage(){
		 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){// 判断sdcard是否可用
			 		try {
			 			// File name is the text between the last '/' and the last '.', e.g.
			 			// .../photos/cat.png gives cat, saved as /sdcard/MyCnblogs/cat.jpeg at
			 			// JPEG quality 80. A URL with no '.' after its last '/' makes substring
			 			// throw, which the catch reports as a failed save.
			 			String name =imageurl.substring(imageurl.lastIndexOf("/")+1, imageurl.lastIndexOf("."));
						if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
							String savepath ="/sdcard/MyCnblogs/";
							File file = new File(savepath);
							if(!file.exists()){
								file.mkdirs();
							}
							File myCaptureFile = new File(file,name+".jpeg");
							// createNewFile leaves an existing file in place and the stream then
							// overwrites it, so saving the same URL twice replaces the earlier
							// copy.
							myCaptureFile.createNewFile();
							FileOutputStream fos = new FileOutputStream(myCaptureFile);
						    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
						    fos.flush();
						    fos.close();
						    Toast.makeText(getApplicationContext(),"图片成功保存在："+savepath+name+".jpeg", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "保存图片失败", Toast.LENGTH_SHORT).show();
					}
			}else{
				Toast.makeText(getApplicationContext(), "保存图片失败:内存卡被挂起或不可用", Toast.LENGTH_SHORT).show();
			}
	 }

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Lets the polling loop exit at its next check, within 500 ms or after a pending
			// three-second wait.
			threadIsRuning = false;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed by any other way, the polling loop must exit as well.
		threadIsRuning = false;
	}
	
	/**
	 * Decides whether a press shows the button bar. A press within 4000 ms of the last recorded
	 * press while the bar is visible only records the time; otherwise the bar is shown, flag is
	 * raised and a polling thread is started if none exists or threadIsRuning is false. E.g. last
	 * press at 7000 and now 10000 with the bar visible: mTime is 3000, the bar stays and lastTime
	 * becomes 10000.
	 */
	public void actionDown(){
		long currentTime = System.currentTimeMillis();//获取系统时间
		mTime = currentTime-lastTime;//计算ACTION_DOWN时间间隔
		if(mTime<4000 && button_layout.getVisibility()!=View.GONE){
			flag = false;
			lastTime = currentTime;
		}else{
			flag = true;
			button_layout.setVisibility(View.VISIBLE);
			if(thread==null){//尚未启动过线程
				thread = new Thread(run);
				thread.start();
			}else if(!threadIsRuning){//threadIsRuning为false表示线程已经终止,需要重启一个thread来运行
				thread = new Thread(run);
				thread.start();
			}
			lastTime = currentTime;
		}
	}
		
	Handler handler = new Handler(){//处理UI线程
		public void handleMessage(android.os.Message msg) {		
			super.handleMessage(msg);
				// Message 1 fades the bar from opaque to transparent over one second and marks it
				// GONE, so a later actionDown shows it again.
				if(msg.what==1){
					AlphaAnimation ani = new AlphaAnimation(1.0f, 0f);
					ani.setDuration(1000);
					button_layout.startAnimation(ani);
					button_layout.setVisibility(View.GONE);
				}
			};
	};
	
	Runnable run = new Runnable(){
        public void run(){
            // Checks flag every 500 ms; after a raised flag it waits 3000 ms and sends message 1,
            // so handler changes the views on the UI thread rather than here.
            while (threadIsRuning) {
                if (flag) {//等待3秒后通知隐藏按钮
                    flag = false;
                    try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                    Message msg= new Message();//发送消息给Handler
                    msg.what = 1;
                    handler.sendEmptyMessage(msg.what);
                }
                else{
                	try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                }
            }
        }
    };
}
