/*
 * Shows a list of picture URLs full screen in a swipeable album, starting at a given index, and
 * lets the user save the picture on screen or leave. preparedCreate reads the URL list and start
 * index from the launching intent. initView then wires the back and download buttons, builds the
 * fade animations and fills the album view. mPosition is shared by the album's page-change
 * callback and the download button, so a save targets the page the album last reported.
 */
package com.welvivex.client.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.adapter.BaseAlbumAdapter;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.FileUtil;
import cn.taldeno.core.view.AlbumView;

import com.welvivex.client.R;
import com.welvivex.client.model.Photo;
import com.welvivex.client.task.SaveImageAsync;

import java.util.List;

/**
 *
 * @Description 相册详情界面
 */
public class AblumFullScreenActivity extends BaseCommonActivity{
	/**
	 * Intent extra keys: callers put a string ArrayList under INTENT_PICS and an int index under
	 * INTENT_POSITION, which defaults to 0 when absent.
	 */
	public static final String INTENT_POSITION = "position";
	public static final String INTENT_PICS= "pic_list";
	private List<String> piclist;
	private int mPosition;
	
	private AlbumView albumView;
	private BaseAlbumAdapter adapter;
	private AlphaAnimation hideAnimation;
	private AlphaAnimation showAnimation;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ablum_fullscreen);
		
		piclist = getIntent().getStringArrayListExtra(INTENT_PICS);
		mPosition = getIntent().getIntExtra(INTENT_POSITION, 0);
	}

	@Override
	protected void initView() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//保存图片到本地
				String picurl = piclist.get(mPosition);
				long date = System.currentTimeMillis();
				// The current millisecond time makes each tap produce a different name; a time of
				// 12345 gives the fixed prefix followed by 12345.jpg.
				String filename = "fgjsell" + date + ".jpg";
				Photo photoItem = new Photo(filename, picurl);
				// The save task is started only when external storage is mounted; otherwise a
				// toast is shown and nothing is written.
				if(FileUtil.isSDCARDMounted()){
					//保存图片到本地
					SaveImageAsync imageAsyncTask = new SaveImageAsync(AblumFullScreenActivity.this, filename);
					imageAsyncTask.execute(photoItem);
				}else
					showToast("SD卡不存在或不可用");
			}
		});
		// Both fades last 500 ms and keep their end alpha through setFillAfter, so the header
		// stays hidden or shown once the animation ends.
		showAnimation = new AlphaAnimation( 0f, 1f);
		showAnimation.setFillAfter(true);
		showAnimation.setDuration( 500);
		
		hideAnimation = new AlphaAnimation(1f, 0f);
		hideAnimation.setFillAfter(true);
		hideAnimation.setDuration(500);
		
		albumView = (AlbumView) findViewById(R.id.albumView);
		adapter = new BaseAlbumAdapter(this);
		adapter.setResBg(R.drawable.img_default_big);
		adapter.addAll(piclist);
		adapter.notifyDataSetChanged();
		
		albumView.setAdapter(adapter);
		albumView.setCurrentPosition(mPosition);
		albumView.setAlbumViewListener(new AlbumView.AlumViewListener() {
			
			@Override
			public void onFullScreen(boolean isFullScreen, int position) {
				//外部监听内部的全屏事件  如果外部控件隐藏那么需要调用 albumView.setFullScreen(true); 显示那么调用 albumView.setFullScreen(false);
				//albumView.setFullScreen(true) 作用是重新计算图片的位置  和  内部处理不一致 如果不一致那么图片的位置就不正常了
				CorePreferences.DEBUG("onFullScreen: "+ isFullScreen);
				
				if(isFullScreen)
				{
					// The fade runs first, and the visibility change then makes the header's
					// hidden or shown state stick.
					findViewById(R.id.head_layout).startAnimation(hideAnimation);
					findViewById(R.id.head_layout).setVisibility(View.INVISIBLE);
				}
				else
				{
					findViewById(R.id.head_layout).startAnimation(showAnimation);
					findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onChange(int position) {
				// Keeps mPosition in step with the page on screen, so the download button saves
				// that picture.
				mPosition = position;
			}
		});
		// Starts in non-full-screen mode, which matches the header being visible at launch.
		albumView.setFullScreen(false);
	}

	@Override
	protected void initData() {
	}

}
