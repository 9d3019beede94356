/*
 * Wraps an icon, a caption and a DonutProgress ring into one view. The constructors inflate the
 * layout and look up the three children, and the setters fill them in. incrementProgressTo
 * animates the ring: a worker thread sends one message per step to a Handler, which adds 1 to the
 * progress.
 */
package com.cylatra.autonews.view.brand;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.view.circleprogress.DonutProgress;

public class BrandCircleProgress extends RelativeLayout {
	
	private Context context;
	private ImageView paramImageView;//车参
	private TextView paramTextView;//车参名字
	private DonutProgress donutProgress;//圆形进度
	
	
	public BrandCircleProgress(Context context) {
		super(context);
		this.context = context;
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.brandmodelcar_detail_circleprogress, this);
		this.initUI();
	}
	
	public BrandCircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.brandmodelcar_detail_circleprogress, this);
		this.initUI();
	}
	
	private void initUI() {
		paramImageView=(ImageView)findViewById(R.id.img_circle);
		paramTextView =(TextView)findViewById(R.id.text_param);
		donutProgress = (DonutProgress)findViewById(R.id.circle_progress);
	}
	
	
	public void setParmText(String paramstring){
		paramTextView.setText(paramstring);
	}

	public void setParmText(int paramstringid){
		paramTextView.setText(context.getString(paramstringid));
	}
	
	public void setParamImg(int id){
		paramImageView.setBackgroundResource(id);
	}	
	
	public void setVisible(boolean visible) {
		if (visible)
			this.donutProgress.setVisibility(android.view.View.VISIBLE);
		else
			this.donutProgress.setVisibility(android.view.View.INVISIBLE);
	}
	
	/**
	 * 获取圆形进度条
	 * @return
	 */
	public DonutProgress getDonutProgress(){
		return donutProgress;
	}
	
	 /**
	  * Created along with the view, so it is bound to the looper of the thread that builds the
	  * view; each message, whatever its content, raises progress by exactly 1.
	  */
	 Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			donutProgress.setProgress(donutProgress.getProgress()+1);
		}
	};
	
	/**
	 * Raises progress by to steps from its current value, 25 ms apart: for to = 80 the ring gains
	 * 80 over about two seconds, so a ring starting at 10 ends at 90.
	 */
	public void incrementProgressTo(final int to){
        Thread thread = new Thread(){
			@Override
			public void run() {
				for(int i = 0; i < to;i++){
					handler.sendEmptyMessage(0);
					try {
						Thread.sleep(25);//逐步递增，形成动画效果
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		thread.start();
		
	}
	
}
