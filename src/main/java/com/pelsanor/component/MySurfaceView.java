/*
 * Shows one bitmap on a transparent SurfaceView and lets the user drag it, pinch-zoom it, zoom in
 * fixed steps, and fling it. bmBounds is the on-screen destination rectangle and the shared state:
 * touch handling, both zoom methods and the fling threads all move it. Each move is followed by
 * isOverBounds clamping and a drawImage redraw. initImage fits the image when the surface is
 * created, so setImage must already hold a bitmap. tmpBounds keeps that fitted rectangle as the
 * smallest allowed size and the 1x base for maxScale. A fling starts a thread that shifts bmBounds
 * every 200 ms until it hits an edge, runs out of speed, or a new touch sets stopInertia.
 */
package com.pelsanor.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelsanor.ui.ImageShowActivity;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * drawImage runs on both the UI thread and the inertia threads. Holding this lock keeps each
	 * lockCanvas/unlockCanvasAndPost pair from overlapping another.
	 */
	private Object lockObj=new Object();     //刷屏锁
	
	private SurfaceHolder sfh;
	private Paint mPaint;
	private Bitmap bmp;
	private Rect imgScr;   //资源图像矩形
	private RectF bmBounds;  //显示图片矩形
	/**
	 * Also the lower size limit for zoom and the base width that maxScale multiplies.
	 */
	private RectF tmpBounds;  //恢复图片初始状态的矩形
	
	private static int MODE_NONE=0;
	private static int MODE_DRAG=1;
	private static int MODE_ZOOM=2;
	private int mode=MODE_NONE;
	private PointF startPoint=new PointF();
	/**
	 * The finger spread at the previous move. Each zoom step uses the ratio of the new spread to
	 * this one.
	 */
	private float oldDist;
	/**
	 * Pinch centre, fixed when the second finger goes down and reused for every zoom step of that
	 * pinch.
	 */
	private PointF CimgP;
	private float maxScale=15.0f;//最最大缩放倍数
	
	private int velocity=20; //挥动惯性系数
	private float g=0.98f;   //衰减因子
	private float vxt=0.0f;  //当前速度
	private float vyt=0.0f;  //当前速度
	/**
	 * Counts 200 ms ticks, not seconds, so the speed drops by g on each tick.
	 */
	private float t=0.0f;    //当前时间
	private GestureDetector mGesture;  //手势监听器
	/**
	 * Set by any new touch; the running inertia loop checks it and exits.
	 */
	private boolean stopInertia; //停止惯性函数
	
	public MySurfaceView(Context context) {
		super(context); 
		init(); 
	}

	public MySurfaceView(Context context, Bitmap bitmap){
		super(context);
		init();
		setImage(bitmap);
	}
	
	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 
		init();
	}
 
	@Override
	public void surfaceCreated(SurfaceHolder holder) { 
		// The surface exists now, so initImage can lock a canvas. If no bitmap was accepted, bmp
		// is null, initImage throws, the exception is swallowed and nothing is drawn.
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		
		try {
			initImage();
		} catch (Exception e) { 
		} 
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) { 
		
	}
	
	private void init(){
		sfh=this.getHolder();
		sfh.setFormat(PixelFormat.TRANSPARENT);
		// Registers for the surface lifecycle; surfaceCreated is what triggers the first layout
		// and draw.
		sfh.addCallback(this);
		mPaint=new Paint();
		mPaint.setAntiAlias(true); //抗锯齿
		mPaint.setFilterBitmap(true);	//位图过滤
		mGesture= new GestureDetector(MySurfaceView.this.getContext(),new MySimpleGestureListener());  
	}
	
	/**
	 * 确定图片显示的位置
	 */
	private void initImage(){
		Log.i("sfbmp",bmp==null?"ture":"false");
		Log.i("surfaceView","w:"+MySurfaceView.this.getWidth()+",h:"+MySurfaceView.this.getHeight()+",bw:"+bmp.getWidth()+",wh:"+bmp.getHeight());
		imgScr=new Rect();
		bmBounds=new RectF();
		imgScr.set(0, 0, bmp.getWidth(), bmp.getHeight());
		
		// Compares aspect ratios to fit the image. A relatively wider image fills the width and is
		// centred vertically. Example: a 1080x1920 view with a 1000x500 bitmap gives ratio 2 ≥
		// 0.5625, width 1080, height 540, top (1920−540)/2 = 690, so bmBounds is (0, 690, 1080,
		// 1230).
		if((float)bmp.getWidth()/bmp.getHeight()>=(float)MySurfaceView.this.getMeasuredWidth()/MySurfaceView.this.getMeasuredHeight()){
			float iWidth=(float)MySurfaceView.this.getMeasuredWidth();
			float iHeight=((float)bmp.getHeight()/bmp.getWidth())*(float)MySurfaceView.this.getMeasuredWidth();
			float iLeft=0;
			float iTop=Math.abs((MySurfaceView.this.getMeasuredHeight()-iHeight)/2);
			bmBounds.set(iLeft, iTop, iLeft+iWidth,iTop+iHeight);
		}else{
			float iWidth=((float)bmp.getWidth()/bmp.getHeight())*(float)MySurfaceView.this.getMeasuredHeight();
			float iHeight=(float)MySurfaceView.this.getMeasuredHeight();
			float iLeft=Math.abs((MySurfaceView.this.getMeasuredWidth()-iWidth)/2);
			float iTop=0;
			bmBounds.set(iLeft, iTop, iLeft+iWidth,iTop+iHeight);
		}
		
		tmpBounds=new RectF(bmBounds);
		drawImage(bmp);
	}
	
	/**
	 * 设置图片
	 * @param bitmap 图片
	 */
	public void setImage(Bitmap bitmap){ 
		// Rejects null, recycled or empty bitmaps and keeps the previous bmp. Nothing is drawn
		// here; the image only appears at the next surfaceCreated or redraw.
		if(bitmap!=null&&!bitmap.isRecycled()&&bitmap.getWidth()>0&&bitmap.getHeight()>0){
			bmp=bitmap;
		}
	}
	
	/**
	 * 显示图片
	 * @param bitmap
	 */
	public void drawImage(Bitmap bitmap) { 
		try{
			synchronized(lockObj){
				// lockCanvas can return null while the surface is not ready. In that case nothing
				// is drawn and no unlock is needed.
				Canvas canvas=sfh.lockCanvas();
				
				if(canvas!=null && bitmap!=null) {    
						// The format is transparent, so the CLEAR mode erases the previous frame
						// before the bitmap is drawn at its new bounds.
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); 
					    canvas.drawColor(Color.TRANSPARENT);
						canvas.drawBitmap(bitmap, imgScr, bmBounds, mPaint);
						sfh.unlockCanvasAndPost(canvas);
				}
			} 
		}
		catch(Exception e){
			e.printStackTrace(); 
		} 
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index, so events from the second finger match the POINTER
		// cases.
		switch (event.getAction()&MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN :
			//记录拖动开始位置
			mode=MODE_DRAG;
			stopInertia=true;
			startPoint.set(event.getX(),event.getY());
			// Lets an ImageShowActivity host react to every touch-down.
			if(this.getContext() instanceof ImageShowActivity){
				((ImageShowActivity)this.getContext()).actionDown();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN: //双触点开始
			//记录双指开始的中点坐标
			stopInertia=true;
			oldDist=spacing(event);
			CimgP=midPoint(event);
			// Zoom starts only above 10 px of spread, because oldDist becomes the divisor of the
			// scale ratio and a tiny value would give a huge jump.
			if(oldDist>10){
				mode=MODE_ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends both drag and zoom. The remaining finger does not drag again
		// until a fresh ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP: //触摸结束
			mode=MODE_NONE; 
			break;
		case MotionEvent.ACTION_MOVE:
			if(mode==MODE_DRAG){//拖动过程
				// The drag is incremental: each move shifts by the distance since the last move,
				// then startPoint is reset.
				float dx=event.getX()-startPoint.x;
				float dy=event.getY()-startPoint.y;
				bmBounds.offset(dx,dy);
				isOverBounds();
				drawImage(bmp);
				startPoint.set(event.getX(),event.getY());
			}else if(mode==MODE_ZOOM){//缩放
				float newDist=spacing(event);
                // For example, a spread going from 200 to 220 px gives scale 1.1 for this step.
                float scale=newDist/oldDist;                //缩放倍数
                zoom(scale,CimgP);
				oldDist=newDist;
			}
			break;
		default:
			break;
		}
    	// Every event also goes to the GestureDetector, which is how flings are seen. onDown
    	// returning true makes the down event count as consumed, so the rest of the gesture keeps
    	// arriving.
    	return mGesture.onTouchEvent(event); 
	}
	
	//计算两指之间的距离
    private float spacing(MotionEvent event){
         // Reads pointers 0 and 1 only, so it needs at least two pointers on screen.
         float x=event.getX(0)-event.getX(1);
         float y=event.getY(0)-event.getY(1);
         return FloatMath.sqrt(x*x+y*y);
    }
    //计算两指中心点
    private PointF midPoint(MotionEvent event){
           PointF p=new PointF();
           p.x=(event.getX(0)+event.getX(1))/2;
           p.y=(event.getY(0)+event.getY(1))/2;
           return p;
    }
    
    /**
     * 缩放图片
     * @param scale 缩放倍数
     * @param mpoint 缩放中心
     */
    private void zoom(float scale,PointF mpoint){
    	//新的长度
    	if(bmBounds!=null){
            float nWidth=scale*bmBounds.width();
            float nHeight=scale*bmBounds.height();
            
            // Half the size change is applied on each side, so the rectangle grows or shrinks
            // around its own centre; the offset below then keeps mpoint in place.
            float lx=(nWidth-bmBounds.width())/2;
            float ly=(nHeight-bmBounds.height())/2;
            
            // Growth is capped at maxScale times the fitted width, and shrinking below the fitted
            // size snaps back to it. For example, fitted width 1080, current 1080, scale 0.8:
            // nWidth 864 < 1080, so lx = 0 and the size stays the same.
            if((nWidth/tmpBounds.width())>maxScale){
            	lx=((tmpBounds.width()*maxScale)-bmBounds.width())/2;
            	ly=((tmpBounds.height()*maxScale)-bmBounds.height())/2;
            }else if(nWidth<tmpBounds.width()){
            	lx=(tmpBounds.width()-bmBounds.width())/2;
            	ly=(tmpBounds.height()-bmBounds.height())/2;
            }
            
            bmBounds.inset(-lx, -ly);
            PointF imgMPoint=new PointF();
            imgMPoint.x=(bmBounds.left+bmBounds.right)/2;
    	    imgMPoint.y=(bmBounds.top+bmBounds.bottom)/2;
            // For example, pinch centre x 300, image centre 540, scale 1.1: offsetX =
            // −((300−540)·0.1) = 24.
            float offsetX=-((mpoint.x-imgMPoint.x)*(scale-1));
            float offsetY=-((mpoint.y-imgMPoint.y)*(scale-1));
            bmBounds.offset(offsetX, offsetY);
            isOverBounds();
            drawImage(bmp);
    	}
    }
    
    /**
     * 缩放图片
     * @param scale 缩放倍数
     */
    private void zoom(float scale){
    	//新的长度
    	if(bmBounds!=null){
            float nWidth=scale*bmBounds.width();
            float nHeight=scale*bmBounds.height();
            
            float lx=(nWidth-bmBounds.width())/2;
            float ly=(nHeight-bmBounds.height())/2;
            
            if((nWidth/tmpBounds.width())>maxScale){
            	lx=((tmpBounds.width()*maxScale)-bmBounds.width())/2;
            	ly=((tmpBounds.height()*maxScale)-bmBounds.height())/2;
            }else if(nWidth<tmpBounds.width()){
            	lx=(tmpBounds.width()-bmBounds.width())/2;
            	ly=(tmpBounds.height()-bmBounds.height())/2;
            }
            
            bmBounds.inset(-lx, -ly);
            isOverBounds();
            drawImage(bmp);
    	}
    }
    /**
     * 缩小图片
     */
    public void zoomOut(){
    	// Each call shrinks by 20% and stops at the fitted size.
    	float scale=0.8f;
    	zoom(scale);
    }
    /**
     * 放大图片
     */
    public void zoomIn(){
    	float scale=1.2f;
    	zoom(scale);
    }
    
    /**
     * 处理是否越界
     * @return true：越界
     */
    private boolean isOverBounds(){
    	boolean isOver=false;
    	float dx=0;
    	float dy=0;
    	//如果显示的图片宽高比大于view宽高比
    	if((float)bmp.getWidth()/bmp.getHeight()>=(float)MySurfaceView.this.getMeasuredWidth()/MySurfaceView.this.getMeasuredHeight()){
    		//图片宽度大于View
    		if(bmBounds.left>0){
    			dx=-bmBounds.left;
    			isOver=true;
    		}else
    		if(bmBounds.right<MySurfaceView.this.getMeasuredWidth()){
    			dx=MySurfaceView.this.getMeasuredWidth()-bmBounds.right;
    			isOver=true;
    		}
    		
    		float iTop=0;
    		float iBot=MySurfaceView.this.getMeasuredHeight();
    		
    		// When the image is shorter than the view, the allowed top and bottom become the
    		// centred positions, so either check moves it back to the centre.
    		if(bmBounds.height()<MySurfaceView.this.getMeasuredHeight()){
    			iTop=(MySurfaceView.this.getMeasuredHeight()-bmBounds.height())/2;
    			iBot=iTop+bmBounds.height();
    		}
    		
    		//上下方向不越界
    		if(bmBounds.top>iTop){
    			dy=iTop-bmBounds.top;
    			isOver=true;
    		}else if(bmBounds.bottom<iBot){
    			dy=iBot-bmBounds.bottom;
    			isOver=true;
    		}
    	}
    	else{//图片高度大于View
    		//上下方向
    		if(bmBounds.top>0){
    			dy=-bmBounds.top;
    			isOver=true;
    		}else if(bmBounds.bottom<MySurfaceView.this.getMeasuredHeight()){
    			dy=MySurfaceView.this.getMeasuredHeight()-bmBounds.bottom;
    			isOver=true;
    		}
    		
    		float iLeft=0;
    		float iRight=MySurfaceView.this.getMeasuredWidth();
    		
    		if(bmBounds.width()<MySurfaceView.this.getMeasuredWidth()){
    			iLeft=(MySurfaceView.this.getMeasuredWidth()-bmBounds.width())/2;
    			iRight=iLeft+bmBounds.width();
    		}
    		
    		if(bmBounds.left>iLeft){
    			dx=iLeft-bmBounds.left;
    			isOver=true;
    		}else if(bmBounds.right<iRight){
    			dx=iRight-bmBounds.right;
    			isOver=true;
    		}
    	}
    	// One offset applies both the horizontal and the vertical correction.
    	bmBounds.offset(dx, dy);
    	return isOver;
    }
    
    /**
     * 稍微滑动处理
     * 该类封装了手势检查器的各种接口实现，如果我们程序中需要处理某个手势接口，则直接从该类继承，然后定制自己的手势处理
     */
    class MySimpleGestureListener extends GestureDetector.SimpleOnGestureListener{
    	@Override
    	public boolean onDown(MotionEvent e) {
    		return true;
    	}
    	
    	@Override
    	public boolean onDoubleTap(MotionEvent e) {
    		return super.onDoubleTap(e);
    	}

    	@Override
    	public void onLongPress(MotionEvent e) {
    		
    	} 
		@Override 
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Both velocity components must exceed 60 (pixels per second). Only the axis with the
			// larger finger travel then gets inertia, and false is returned either way.
			if(Math.abs(velocityX)>60&&Math.abs(velocityY)>60){
				float dx=Math.abs(e2.getX()-e1.getX());
				float dy=Math.abs(e2.getY()-e1.getY());
				if(dx>=dy){
					//开始X方向惯性
					inertiaX(e1,e2,velocityX);
				}else{
					//开始Y方向惯性
					inertiaY(e1,e2,velocityY);
				}
			}
    		
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			
			return false;
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			return false;
		}
    }

	private void inertiaX(MotionEvent e1, MotionEvent e2,
			final float velocityX) {
		// Dividing by velocity gives pixels per tick. For example, 2000 px/s gives 100 px on the
		// first tick, then 99.02, 98.04 and so on, shrinking by g each tick. It stays positive for
		// about 102 ticks unless an edge or a new touch stops it first. The sign of vx sets the
		// direction.
		final float vx=velocityX/velocity;
		Log.i("velocityX", vx+"");
		
		// t and vxt are fields shared with inertiaY. They are reset here before the thread starts,
		// and stopInertia is cleared so the new loop can run.
		t=0.0f;
		stopInertia=false;
		
		Thread inertiaThread=new Thread(){
			@Override
			public void run() {  
				super.run();
				//x轴惯性
				boolean isOver;
				do{
					//s=Vx0*t-(g*t*t)/2,仅限衰减因子及终速度为0时
					//近似值：vt=|Vx0|-t*g
					//真实的应该是vt=√(Vx0^2-2*g*S0),在摩擦力作用下求得
					vxt=Math.abs(vx)-t*g;
					t++;
					if(vx<0){
						bmBounds.offset(-vxt, 0);
					}else{
						bmBounds.offset(vxt, 0);
					}
					// Stops at the first tick that needs an edge correction, after that tick's
					// clamped frame is drawn.
					isOver=isOverBounds();
					drawImage(bmp);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}while((!isOver)&&(vxt>0)&&(!stopInertia));
			}
		};
		inertiaThread.start();
	}
	
	/**
	 * Mirrors inertiaX on the vertical axis, using vyt and the same t, g and stopInertia.
	 */
	private void inertiaY(MotionEvent e1, MotionEvent e2,
			final float velocityY) {
		final float vy=velocityY/velocity;
		t=0.0f;
		stopInertia=false;
		Log.i("velocityY", vy+"");
		
		Thread inertiaThread=new Thread(){
			@Override
			public void run() {  
				super.run();
				//y轴惯性
				boolean isOver;
				do{
					//s=Vx0*t-(g*t*t)/2,仅限衰减因子及终速度为0时
					//近似值：vt=|Vx0|-t*g
					//真实的应该是vt=√(Vx0^2-2*g*S0),在摩擦力作用下求得
					vyt=Math.abs(vy)-t*g;
					t++;
					if(vy<0){
						bmBounds.offset(0,-vyt);
					}else{
						bmBounds.offset(0,vyt);
					}
					isOver=isOverBounds();
					drawImage(bmp);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}while((!isOver)&&(vyt>0)&&(!stopInertia));
			}
		};
		inertiaThread.start();
	}

}
