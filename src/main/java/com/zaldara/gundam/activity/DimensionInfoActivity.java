/*
 * Shows one dimension's page: a header with the dimension's details, a pull-to-refresh list of its
 * posts, and buttons to join, post, share and change the dimension's icon. The dimension id comes
 * from the launching Intent. onCreate builds the list and at once requests the latest posts, and
 * DimensionBusiness answers through getLatestPostsListener, getOrderPostsListener and
 * onApplyDimensionListener. The cached Dimension in DimensionMap is the shared state from which
 * the header, the join and add-post buttons and the settings menu item are redrawn after each
 * response. Changing the icon runs through onActivityResult: a gallery or camera result goes to a
 * crop activity, and the cropped image is uploaded by a callback that updates the cached
 * Dimension.
 */
package com.zaldara.gundam.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.interfaces.IListRemovePostInterface;
import com.zaldara.gundam.adapter.PostListAdapter;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.DimensionBusiness;
import com.zaldara.gundam.business.DimensionMap;
import com.zaldara.gundam.business.interfaces.IApplyDimensionListener;
import com.zaldara.gundam.business.interfaces.IDimensionTimelineListener;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.domain.Timeline;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.network.ImageUploader;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.JoinDimensionRequest;
import com.zaldara.gundam.share.ShareFactory;
import com.zaldara.gundam.system.SystemConstants;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.view.DimensionInfoView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

// 次元页
public class DimensionInfoActivity extends BaseActivity implements IDimensionTimelineListener,
        PullToRefreshBase.OnRefreshListener2<ListView>,ICreateTempImage, IListRemovePostInterface,IApplyDimensionListener
{

    private TextView addPost;
    /**
     * Progress dialog shared by the join request and the icon upload; their result paths cancel
     * it.
     */
    private ProgressDialog loading;
    private PullToRefreshListView pullView;
    private DimensionInfoView dimensionInfoView;
    private Long dimensionId;
    private ListView refreshableView;
    private PostListAdapter adapter;
    private FrameLayout rootView;
    private ProgressBar loadingBar;
    /**
     * True when the dimension was not cached at creation, so the header is added only after the
     * first successful latest-posts response; it is reset to false once the header is added.
     */
    boolean isLoadBoth = false;
    /**
     * Post ids shown by the adapter; newer and older pages are merged into it, and it is saved in
     * onStop.
     */
    private Timeline timeline;
    /**
     * Small spinner footer, added only when the dimension was cached at creation and removed after
     * the first latest-posts response.
     */
    private View footer;
    private TextView join;
    private ActionBar actionBar;
    /**
     * Shown only while the timeline has no latest posts; set to null once a response brings posts,
     * so it is not shown again.
     */
    private RelativeLayout emptyFooterView = null; // 空页尾提示信息

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_dimension_info);

        rootView = (FrameLayout) findViewById(R.id.dimension_info_root);
        pullView = (PullToRefreshListView) findViewById(R.id.dimension_info_pullRefreshScrollview);
        // The id is read from the "DimensionId" extra; if it is null, the cached-dimension branch
        // below is skipped.
        dimensionId = (Long) getIntent().getSerializableExtra("DimensionId");
        refreshableView = pullView.getRefreshableView();
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        LayoutInflater inflater = LayoutInflater.from(this);
        dimensionInfoView = (DimensionInfoView) inflater.inflate(R.layout.dimension_info_top, null);
        addPost = (TextView) findViewById(R.id.add_post);
        addPost.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 点击添加贴子
                StartActivityManager.startAddDimensionPostActivity(DimensionInfoActivity.this,
                        dimensionId);
            }
        });
        join = (TextView) findViewById(R.id.join);
        join.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 点击加入
                loading = ProgressDialog.show(DimensionInfoActivity.this, "", "正在加入次元,请稍后...");
                // The request carries the current user and this dimension, and the reply comes to
                // onApplyDimensionListener; a thrown exception only dismisses the dialog and is
                // logged.
                JoinDimensionRequest request = new JoinDimensionRequest(CurrentUser.getUserId());
                request.setDimensionId(dimensionId);
                try
                {
                    DimensionBusiness.applyDimension(DimensionInfoActivity.this, request);
                } catch (Exception e)
                {
                    loading.cancel();
                    Log.e("activityLog", "DimensionInfoView.reload()加入次元发生异常", e);
                }

            }
        });
        // With a cached Dimension, the header and buttons are filled at once and the full-screen
        // loading bar is hidden; otherwise the header waits for the server reply through
        // isLoadBoth.
        if (dimensionId != null && DimensionMap.getDimension(dimensionId) != null)
        {
            dimensionInfoView.reload(DimensionMap.getDimension(dimensionId));
            updateSendPostStatus(DimensionMap.getDimension(dimensionId));
            refreshableView.addHeaderView(dimensionInfoView);
            loadingBar.setVisibility(View.INVISIBLE);
            // 加载一个footer，用于用户上拉时作为动画使用
            View progress_bar = inflater.inflate(R.layout.progress_bar_round_loading_small, null);
            refreshableView.addFooterView(progress_bar);
            footer = progress_bar;
        } else
        {
            isLoadBoth = true;
        }
        refreshableView.setDivider(null);
        // The timeline is named from the id, so id 42 gives "DimensionId.42" and each dimension
        // gets its own timeline.
        timeline = new Timeline("DimensionId." + dimensionId, false);
        adapter = new PostListAdapter(this, R.layout.post_list_item, timeline);
        // Turns off the top title in each post row.
        adapter.getProcessor().setShowTopTitle(false);
        pullView.setAdapter(adapter);
        pullView.setOnRefreshListener(this);
        actionBar = getActionBar();
        
        // 初始化时候主动加载一次
        pullView.postDelayed(new Runnable()
        {
            
            @Override
            public void run()
            {
                // onPullDownToRefresh ignores its argument, so null is passed; posting with zero
                // delay runs this after onCreate has returned.
                onPullDownToRefresh(null);
            }
        }, 0);
        share = (TextView) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Does nothing until the dimension is in DimensionMap.
                Dimension dimension = DimensionMap.getDimension(dimensionId);
                if (dimension == null)
                {
                    return;
                }
                String title = dimension.getName();
                String shareContent = dimension.getDescription();
                String imageKey = dimension.getIcon();
                String targetUrl = SaniiAPI.getWebDimensionInfoUrl(dimensionId);
                ShareFactory.openShareByContent(DimensionInfoActivity.this, title, shareContent, imageKey, targetUrl, 1);
            }
        });
        
        // Builds the empty-list hint in code; only getLatestPostsListener attaches it to the list.
        TextView textView = new TextView(getApplicationContext());
        textView.setTextColor(Color.rgb(0x91, 0x91, 0x91));
        textView.setGravity(Gravity.CENTER);
        textView.setText("别让这里空着呦！");
        emptyFooterView = new RelativeLayout(getApplicationContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        emptyFooterView.addView(textView, lp);
        super.onCreate(savedInstanceState);
    }

    private TextView share;
    /**
     * Shows exactly one of the add-post and join buttons, depending on whether the current user
     * has joined the dimension.
     */
    private void updateSendPostStatus(Dimension dimension)
    {
        if (dimension.isJoin())
        {
            addPost.setVisibility(View.VISIBLE);
            join.setVisibility(View.GONE);
        } else
        {
            addPost.setVisibility(View.GONE);
            join.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_dimension_info, menu);
        // The settings item is shown only for a joined dimension; while the dimension is not
        // cached, the item keeps the visibility from the menu resource. Each invalidateOptionsMenu
        // call after a response runs this again.
        Dimension dimension = DimensionMap.getDimension(dimensionId);
        if (dimension != null)
        {
            if (dimension.isJoin())
            {
                final MenuItem setting = menu.findItem(R.id.action_setting).setVisible(true);
                setting.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        StartActivityManager.startDimensionSettingActivityForResult(
                                DimensionInfoActivity.this, dimensionId);
                        return true;
                    }
                });
            } else
            {
                menu.findItem(R.id.action_setting).setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // Errors can follow the join request, so its dialog is cancelled if one exists; the list's
        // refresh spinner is stopped in either case.
        if (loading != null)
        {
            loading.cancel();
        }
        pullView.onRefreshComplete();
        super.onErrorResponse(error);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        try
        {
            // Asks for posts newer than the timeline's newest, and the reply arrives in
            // getLatestPostsListener; exceptions are only logged.
            DimensionBusiness.getLatestPosts(DimensionInfoActivity.this, timeline.getLatestDimensionPostRequest(CurrentUser.getUserId(), dimensionId));
        } catch (Exception e)
        {
            Log.e("activityLog", "次元获取最新帖子发生异常", e);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        try
        {
            // Asks for the page older than the timeline's oldest post, and the reply arrives in
            // getOrderPostsListener.
            DimensionBusiness.getOlderPosts(DimensionInfoActivity.this, timeline.getOlderDimensionPostRequest(CurrentUser.getUserId(), dimensionId));
        } catch (Exception e)
        {
            Log.e("activityLog", "次元获取旧帖子发生异常", e);
        }
    }

    @Override
    public void getLatestPostsListener(BusinessResult result, List<Long> posts, Dimension dimension)
    {
        if (result.isSuccess())
        {
            // The fresh Dimension is cached first, so later DimensionMap lookups from the menu,
            // the share button and onStart see the new data.
            DimensionMap.putDimension(dimension);
            dimensionInfoView.reload(dimension);
            updateSendPostStatus(dimension);
            if (isLoadBoth)
            {
                refreshableView.addHeaderView(dimensionInfoView);
                isLoadBoth = false;
            }
            // 移除空页尾
            if (emptyFooterView != null && posts.size() > 0)
            {
                refreshableView.removeFooterView(emptyFooterView);
                emptyFooterView = null;
            }
            invalidateOptionsMenu();
            timeline.addLastestPosts(posts);
            // Example: a first load with no posts leaves the latest list empty, so the hint footer
            // is attached; the getParent check stops it being added twice on repeated empty
            // refreshes.
            if (timeline.getLatestPosts().size() == 0 && emptyFooterView != null && emptyFooterView.getParent() == null)
            {
                refreshableView.addFooterView(emptyFooterView);
            }
            adapter.notifyDataSetChanged();
        }
        // 移除footer
        if (refreshableView.getFooterViewsCount() > 0)
        {
            refreshableView.removeFooterView(footer);
            footer = null;
        }
        // Runs on success and on failure, so the full-screen loading bar is gone after the first
        // response either way.
        rootView.removeView(loadingBar);
        pullView.onRefreshComplete();

    }

    @Override
    public void getOrderPostsListener(BusinessResult result, List<Long> posts)
    {
        if (result.isSuccess())
        {
            // Appends older post ids on success; the pull spinner is stopped in both cases.
            timeline.addOlderPosts(posts);
            adapter.notifyDataSetChanged();
        }
        pullView.onRefreshComplete();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Saves the timeline each time the page leaves view.
        timeline.saveCache();
    }
//============================================================批次元头像修改======================================
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Icon flow: the gallery result (request 1) and the camera result (request 3) are both
		// passed to the crop activity under request 2, and the request 2 result is uploaded.
		if(resultCode!=Activity.RESULT_CANCELED)
		{
			switch (requestCode)
			{
				//从相册返回的数据
				case 1:
					// Only the first selected photo is cropped.
					List<String> photos = data.getStringArrayListExtra("photos");
					StartActivityManager.startImageCutActivity(this,2, photos.get(0),0);//进行截图并返回
					break;

				//截图返回的数据
				case 2:
					if (data != null)
					{
						// 加入等待界面
						if(CheckUtil.isNull(loading))
						{
							loading = ProgressDialog.show(this, "", "修改中,请稍后...");
						}
						else
						{
							loading.show();
						}
						getImageToView(data);
					}
					break;
				case 3:
					// The camera image is at tempImagePath, which createTempImagePath set earlier.
					StartActivityManager.startImageCutActivity(this,2, tempImagePath,0);//进行截图并返回

				default:
					break;
			}
            // Result code 4 closes this page, whatever the requestCode.
            if(resultCode == 4)
            {
                finish();
            }

		}


		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	public Context getContext() 
	{
			 
			return this; 
	}

	// 生成临时图片路径，以当前时间作为文件名
	private String tempImagePath;
	
	@Override
	public String createTempImagePath()
	{
		// Creates the directory if it is missing; the file name is the current time in
		// milliseconds, and the path is also kept in tempImagePath for the request 3 result.
		String filePath =SystemConstants.SAVE_FILE_PATH+""+"/9dii"+"/cache"+"/images"+"/camera";
		File file = new File(filePath);
		file.mkdirs();// 创建文件夹
		
		tempImagePath = filePath+"/"+ new Date().getTime();
		
		return tempImagePath;
	}
	
	// 上传裁切好的照片作为次元头像
	private void getImageToView(Intent data)
	{
		// The crop result carries the image as bytes under "data"; without extras nothing is
		// uploaded.
		Bundle extras = data.getExtras();
		if (extras != null)
		{
			byte[] bytes = extras.getByteArray("data");

			final Bitmap avatarBitmap =
					ImageUtil.backgroundFromBytes(bytes);

			User currentUser = CurrentUser.getCurrentUser();
			
			try 
			{
				// 提交至网络
				ImageUploader.uploadDimensionIcon(currentUser, dimensionId,avatarBitmap, new RequestCallBack<String>()
				{
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						try
						{
							// The bitmap is released once the upload has completed.
							avatarBitmap.recycle();
							JSONTokener jsonParser = new JSONTokener(responseInfo.result);
							JSONObject resultJson = (JSONObject) jsonParser.nextValue();
							BusinessResult result = new BusinessResult(resultJson);
							if(result.isSuccess())
							{
								// On success, the response's "data" string becomes the new icon
								// key; the cached Dimension is updated, CurrentUser is flagged as
								// having a changed dimension, and the header is redrawn.
								String key = resultJson.getString("data");
								Dimension dimension = DimensionMap.getDimension(dimensionId);
								dimension.setIcon(key);
								CurrentUser.setUserDimensionChanged(true);
								dimensionInfoView.reload(dimension);
							}
							else
							{
                                Toast.makeText(DimensionInfoActivity.this, "修改次元头像失败", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e)
						{
							Log.e("serviceLog", "uploadPic.onSuccess exception " + e.getMessage(),
									e);
						}
						// 停止加载
						loading.cancel();
						
					}
					
					@Override
					public void onFailure(HttpException error, String msg)
					{
						// 停止加载
						loading.cancel();
					}
				});
			} catch (Exception e)
			{
				// The upload could not be started, so the error is logged, a toast is shown and
				// the dialog is dismissed.
				Log.e("ServiceLog", "上传头像发生异常", e);
				Toast.makeText(this, "网络链接异常", Toast.LENGTH_LONG).show();
				// 停止加载
				loading.cancel();
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Redraws the header from the cache each time the page becomes visible, so changes made to
		// the cached Dimension while the page was stopped appear.
		if(dimensionInfoView != null)
		{
			Dimension dimension = DimensionMap.getDimension(dimensionId);
			if(dimension != null)
			{
				dimensionInfoView.reload(dimension);
			}
		}
	}

    @Override
    public void finish()
    {
        super.finish();
        // Applies the slide-out-right transition after finishing.
        PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
    }
    
    /**在adapter中移除当前帖子*/
    @Override
    public void removePost(Long postId)
    {
        // Removes the deleted post, lowers both the user's and the dimension's post counts by one,
        // and redraws the header and the list.
        timeline.removePost(postId);
        User user = CurrentUser.getCurrentUser();
        user.setPostsCount(user.getPostsCount() -1);
        Dimension dimension = DimensionMap.getDimension(dimensionId);
        dimension.setPostCount(dimension.getPostCount() -1);
        dimensionInfoView.reload(dimension);
        adapter.notifyDataSetChanged();
    }
    
    private final int ANIMATION_DURATION = 200;
    private boolean isStregnthShow = true;



    @Override
    public void onApplyDimensionListener(BusinessResult result, Dimension dimension)
    {
        // On success, the returned Dimension is stored in CurrentUser, and the header, menu and
        // buttons are redrawn from the DimensionMap entry.
        if(result.isSuccess())
        {
            if(dimension != null)
            {
                CurrentUser.putUserDimension(dimension);
                dimensionInfoView.reload(DimensionMap.getDimension(dimensionId));
            }
            Toast.makeText(this, "加入成功", Toast.LENGTH_LONG).show();
            invalidateOptionsMenu();
            updateSendPostStatus(DimensionMap.getDimension(dimensionId));
        }
        else if(result.getCode() == -20032)
        {
            invalidateOptionsMenu();
            updateSendPostStatus(DimensionMap.getDimension(dimensionId));
        }
        // The dialog shown by the join click is dismissed for every result.
        loading.cancel();
    }

}
