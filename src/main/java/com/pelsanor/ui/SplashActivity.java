/*
 * Shows the splash layout and first checks for an error log file on external storage. If the file
 * exists, it is read whole and handed to SendErrorMsg, and after a two-second delay the tab screen
 * opens and the splash closes. The file is deleted only from the success callback, so a failed
 * send leaves it to be read again on the next launch.
 */
package com.pelsanor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelsanor.component.BaseActivity;
import com.pelsanor.service.SendErrorMsg;
import com.obrerix.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class SplashActivity extends BaseActivity {
	/**
	 * Any message this handler gets opens the tab screen, whatever its what value, and finishes
	 * the splash so Back cannot return to it.
	 */
	private Handler splashHandler=new Handler(){
		@Override
		public void dispatchMessage(Message msg) {			
			Intent intent = new Intent();
			intent.setClass(SplashActivity.this, MainTabActivity.class);
			SplashActivity.this.startActivity(intent);
			SplashActivity.this.finish();
		}
	};
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        //先查询有没有错误日志
        String path="/sdcard/MyCnblogs/";
        String logName="error.log";
        String log_text="";
        // Declared final so the anonymous callback below can delete this same file.
        final File ff=new File(path+logName);
        if(ff.exists()){
        	try (FileReader read=new FileReader(path+logName)) {
				BufferedReader br=new BufferedReader(read);
				String row="";
				while((row=br.readLine())!=null){
					// Each line gets its newline back, since readLine strips line endings.
					log_text+=row+"\n";
				}
				SendErrorMsg sem=new SendErrorMsg(log_text,new SendErrorMsg.IMsgCallBack() {
					@Override
					public void onSuccess() {
						ff.delete();//删除本地日志
					}
					@Override
					public void onFailed() {						
					}
				});
				sem.Send();
			} catch (IOException e) {					
				e.printStackTrace();
			}
        	Log.i("log_text", log_text);        	       	
        }
    	Message msg=new Message();
    	msg.what=0;
    	splashHandler.sendMessageDelayed(msg, 2*1000);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Back or a rotation within the two seconds must not open the tabs from this instance.
    	splashHandler.removeMessages(0);
    }
    
}
