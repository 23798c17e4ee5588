/*
 * Queues posts handed in by intent or direct call and publishes them one at a time on an
 * AsyncTask, uploading each post's pictures before submitting the post itself. The background loop
 * treats the queue head's AddPostStatus.status as a state machine (0 begin, 1 uploading pictures,
 * 2 submitting, 3 finished, -1 cancelled, -2 picture failure) and advances it every 200 ms. Each
 * state change is published to the UI thread, which updates the progress notification, notifies
 * the bound listener and shows a toast or the failure screen. lock guards the key counter and the
 * task reference; lisenterLock guards the listener.
 */
package com.zaldara.gundam.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.CancelPostActivity;
import com.zaldara.gundam.business.AddPostBusiness;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.domain.AddPostStatus;
import com.zaldara.gundam.domain.PostContent;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.network.ImageUploader;
import com.zaldara.gundam.request.AddPostRequest;
import com.zaldara.gundam.text.SpanFactory;
import com.zaldara.gundam.util.CheckUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 后台发帖服务。
 */
public class PostService extends Service {

	public static final int REQUEST_CODE_CANCEL_POST = 0;

	/**
	 * Extra holding the Serializable PostContent that onStartCommand queues.
	 */
	public static final String INTENT_KEY_POST = "postContent";
	// 放弃发布
	public static final String INTENT_KEY_CANCEL_POST = "cancelPost";

	/**
	 * These extras, with OPERATION_TYPE_REPOST, are put on the CancelPostActivity intent when a
	 * post fails, carrying the original post and the failure text.
	 */
	public static final String INTENT_KEY_REPOST = "repost";
	public static final String INTENT_KEY_REPOST_MESSAGE = "repostMessage";

	public static final int OPERATION_TYPE_CANCEL = 1;
	
	public static final int OPERATION_TYPE_REPOST = 2;

	// 外部指令入口
	public static final String INTENT_KEY_OPERATION_TYPE = "operationType";

	// 待发队列
	private ConcurrentLinkedQueue<PostContent> postQueue;
	// 锁
	private Object lock;
	/**
	 * Guards postStatusListener only, so listener callbacks never contend with queueing on lock.
	 */
	private Object lisenterLock;
	// 异步任务，自动发帖
	private DoPostTask doPostTask;
	// 自增主键
	private int postCounter;
	// 通知栏
	private NotificationManager notificationManager;

	private Map<Integer, Notification> notificationMap;
	// 增量进度条通知栏
	private Map<Integer, Notification.Builder> builderMap;
	
	private PostStatusListener postStatusListener;
	
	@Override
	public IBinder onBind(Intent intent) {
		// A new binder per bind; callers use getService to set the listener or call cancelPost.
		return new PostServiceBinder();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		postQueue = new ConcurrentLinkedQueue<PostContent>();
		lock = new Object();
		lisenterLock = new Object();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationMap = new HashMap<Integer, Notification>();
		builderMap = new HashMap<Integer, Notification.Builder>();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 接收帖子
		if (intent != null) {
			Serializable obj = intent.getSerializableExtra(INTENT_KEY_POST);
			if (obj != null) {
				PostContent post = (PostContent) obj;
				startPostTask(post);
			}
		}

		// If the process is killed the service is not recreated, so posts still in the queue are
		// not redelivered.
		return START_NOT_STICKY;
	}

	/**
	 * Precondition: post.getText() is non-null, since getPostName reads its length. Holding lock
	 * keeps the key counter and the doPostTask check atomic with onPostExecute, which clears and
	 * may restart the task under the same lock.
	 */
	public void startPostTask(PostContent post) {
		synchronized (lock) {
			AddPostStatus status = new AddPostStatus();
			// 通知ID = 基数 + 自增序号
			status.key = 901100 + postCounter++;
			status.name = getPostName(post.getText());
			post.setStatus(status);
			// 帖子原始内容
			status.originalPost = post;
			// 帖子待上传图片数
			if (post.getPicPath() != null && post.getPicPath().length > 0) {
				status.picNum = post.getPicPath().length;
			}
			postQueue.add(post);
			// The post is queued before the task check, so a running loop or the restart in
			// onPostExecute will pick it up.
			addNotification(status.copy());
			if (doPostTask == null) {
				doPostTask = new DoPostTask();
				doPostTask.execute("");
			}
		}
	}
	
	public PostStatusListener getPostStatusListener() {
		synchronized (lisenterLock) {
			return postStatusListener;
		}
	}

	public void setPostStatusListener(PostStatusListener postStatusListener) {
		synchronized (lisenterLock) {
			this.postStatusListener = postStatusListener;
		}
	}

	/**
	 * The listener runs while lisenterLock is held, so setPostStatusListener blocks until a
	 * callback returns.
	 */
	protected void postStatusChange(int progress, int target) {
		synchronized (lisenterLock) {
			if (postStatusListener != null) {
				postStatusListener.onStatusChangeListener(progress, target);
			}
		}
	}

	protected void postBegin(AddPostStatus status) {
		synchronized (lisenterLock) {
			if (postStatusListener != null) {
				postStatusListener.onPostBegin(status);
			}
		}
	}

	protected void postEnd(AddPostStatus status) {
		synchronized (lisenterLock) {
			if (postStatusListener != null) {
				postStatusListener.onPostEnd(status);
			}
		}
	}

	/**
	 * Text of five characters or fewer is returned undecoded; longer text is decoded first, e.g.
	 * eleven decoded characters "Hello world" become "Hello...".
	 */
	protected String getPostName(String text) {
		if (text.length() > 5) {
			String newText = SpanFactory.decode2Text(text);
			if (newText.length() > 5) {
				return newText.substring(0, 5) + "...";
			} else {
				return newText;
			}
		} else {
			return text;
		}
	}

	/**
	 * Status above 0 means the background loop already owns the post, so it is only flagged -1 and
	 * the loop removes it and cancels its notification; a not-yet-started post is removed and its
	 * notification cancelled here. Only the first matching key is handled.
	 */
	public void cancelPost(int key) {
		// Iterates a snapshot so the background loop can remove the head concurrently.
		PostContent[] arrs = postQueue.toArray(new PostContent[0]);
		for (int i = 0; i < arrs.length; i++) {
			AddPostStatus status = arrs[i].getStatus();
			if (status != null) {
				if (status.key == key) {
					if (status.status > 0) {
						// 帖子已经开始上传
						status.status = -1;
					} else {
						// 尚未开始上传,直接取消
						postQueue.remove(arrs[i]);
						notificationManager.cancel(status.key);
					}
					break;
				}
			}
		}
	}

	protected Notification.Builder createUploadNotificationBuilder(
			AddPostStatus status) {
		// 点击notification后进入取消发帖页面
		Intent notificationIntent = new Intent(this, CancelPostActivity.class);
		notificationIntent.putExtra(INTENT_KEY_CANCEL_POST, status.key);

		// Using the post key as request code gives each post its own PendingIntent; with
		// FLAG_UPDATE_CURRENT a shared code would let the last key overwrite the others' extras.
		PendingIntent contentIntent = PendingIntent.getActivity(
				getBaseContext(), status.key, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(getBaseContext());
		builder.setContentIntent(contentIntent)
				.setAutoCancel(false)
				.setSmallIcon(R.drawable.ic_logo)
				.setTicker(postQueue.size() + "个帖子正在发布中")
				.setWhen(System.currentTimeMillis())
				.setContentTitle("帖子 " + status.name + " 发布中")
				.setContentInfo("点击取消")
				.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher));
		return builder;
		}

	/**
	 * Builds a custom-layout notification whose tap sends the cancel key back to this service,
	 * with sound, green LED and ongoing flags.
	 */
	@SuppressLint("NewApi")
	protected Notification createUploadNotification(AddPostStatus status) {
		// 点击notification后将取消指令发给本服务
		Intent notificationIntent = new Intent(this, PostService.class);
		notificationIntent.putExtra(INTENT_KEY_CANCEL_POST, status.key);

		// Request code 0 with FLAG_UPDATE_CURRENT means every notification built here shares one
		// PendingIntent carrying the latest key.
		PendingIntent contentIntent = PendingIntent.getService(
				getBaseContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(
				getBaseContext());
		RemoteViews remoteview = new RemoteViews(getPackageName(),
				R.layout.notification_post);
		remoteview.setTextViewText(R.id.notification_text, status.name + " 发布中");
		remoteview.setImageViewResource(R.id.notification_logo,
				R.drawable.ic_launcher);
		builder.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(false)
				.setTicker(postQueue.size() + "个帖子正在发布中")
				.setContent(remoteview);

		Notification notification = null;
		// build() exists from API 16; older versions use getNotification().
		if (Build.VERSION.SDK_INT >= 16) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}
		notification.icon = R.drawable.ic_launcher;
		notification.when = System.currentTimeMillis();
		notification.sound = Uri.parse("android.resource://com.zaldara.gundam/"
				+ R.raw.sound_doraemon);
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		// Ongoing and no-clear keep the notification until it is cancelled by key.
		notification.flags |= Notification.FLAG_SHOW_LIGHTS
				| Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_NO_CLEAR;
		return notification;
	}

	/**
	 * Only posts with pictures get a notification; the builder is kept in builderMap so
	 * onProgressUpdate can refresh the same notification with progress.
	 */
	@SuppressLint("NewApi")
	protected void addNotification(AddPostStatus status) {
		Notification notification = null;
		if (status.picNum > 0) {
			Notification.Builder builder = createUploadNotificationBuilder(status);
			builderMap.put(status.key, builder);
			if (Build.VERSION.SDK_INT >= 16) {
				notification = builder.build();
			} else {
				notification = builder.getNotification();
			}
			notification.defaults = Notification.DEFAULT_VIBRATE;
			notificationManager.notify(status.key, notification);
			notification.sound = null;
		} else {
			return;
		}
	}

	public class DoPostTask extends AsyncTask<String, AddPostStatus, Void> {

		/**
		 * Retry limit for upload and submit calls and for the per-post exception count;
		 * MAX_PROGRESS is the progress-bar scale shared by the notification and listener.
		 */
		private final int maxRetryTimes = 3;
		private final float MAX_PROGRESS = 10000000;

		/**
		 * Only thrown exceptions are retried, up to three attempts; a non-success reply returns
		 * false at once with its message. The reply code is kept for the failure toast, and
		 * success increments the user's post count.
		 */
		private boolean addPost(PostContent postContent, User user,
				AddPostStatus status) {
			int tryTimes = 0;
			AddPostRequest request = AddPostRequest
					.getRequestByPostContent(postContent);
			while (tryTimes < maxRetryTimes) {
				try {
					JSONObject json = AddPostBusiness.addPostSync(request);
					BusinessResult result = new BusinessResult(json);
					status.code = result.getCode();
					if (result.isSuccess()) {
						user.setPostsCount(user.getPostsCount() + 1);
						return true;
					} else {
						status.message = result.getFullMessage();
						Log.e(ServiceConstants.LOG_TAG,
								"addPost failure " + result.getFullMessage());
						return false;
					}
				} catch (Exception e) {
					tryTimes++;
					Log.e(ServiceConstants.LOG_TAG,
							"addPost exception " + e.getMessage(), e);
				}
			}
			return false;
		}

		// 上传图片
		private void uploadImages(PostContent postContent, User user,
				AddPostStatus status) {
			// Synchronous upload used by old(): each picture is retried only on exceptions, while
			// a non-success reply counts one failure and moves on.
			String[] picsPath = postContent.getPicPath();
			if (picsPath != null && picsPath.length > 0) {
				status.status = 1;
				status.picNum = picsPath.length;
				for (int i = 0; i < picsPath.length; i++) {
					status.picCount++;
					publishProgress(status);
					int tryTimes = 0;
					while (tryTimes < maxRetryTimes) {
						try {
							JSONObject pictureJson = ImageUploader.uploadSync(
									user, picsPath[i]);
							BusinessResult result = new BusinessResult(
									pictureJson);
							if (result.isSuccess()) {
								String key = pictureJson.getString("data");
								postContent.getPicKeys().add(key);
								status.picSuccessCount++;
								break;
							} else {
								status.picFailCount++;
								Log.e(ServiceConstants.LOG_TAG,
										"uploadImage failure "
												+ result.getFullMessage());
								break;
							}
						} catch (Exception e) {
							tryTimes++;
							Log.e(ServiceConstants.LOG_TAG,
									"doPostTask exception " + e.getMessage(), e);
						} catch (OutOfMemoryError e) {
							// 内存不足时不再重试此图片
							tryTimes = maxRetryTimes;
							System.gc();
							Log.e(ServiceConstants.LOG_TAG,
									"doPostTask oof " + e.getMessage(), e);
						}
					}
					// tryTimes reaches 3 after three exceptions or one OutOfMemoryError, giving
					// one failure; the break paths leave it below 3, so failures are never counted
					// twice.
					if (tryTimes == maxRetryTimes) {
						status.picFailCount++;
					}
				}
			}
		}
		
		/**
		 * Synchronous form of the loop: each queue head gets a fresh status and is removed only
		 * after its submit finishes.
		 */
		@SuppressWarnings("unused")
		private void old() {
			User user = CurrentUser.getCurrentUser();
			// 如果队列不为空，就一直发
			while (postQueue.size() > 0) {
				AddPostStatus status = new AddPostStatus();
				// 添加头notification和画面
				publishProgress(status);
				PostContent item = postQueue.peek();
				uploadImages(item, user, status);
				status.status = 2;
				publishProgress(status);
				if (addPost(item, user, status)) {
					status.addPostSuccess = true;
				} else {
					status.addPostSuccess = false;
				}
				postQueue.remove();
				status.status = 3;
				publishProgress(status);
			}
		}

		/**
		 * Starts one asynchronous upload for the picture at index picCount and returns once the
		 * request is issued; the loop retries only when issuing itself throws. The callbacks later
		 * set postStatus back to 0 to let doInBackground start the next picture, or set status -2
		 * to stop the post.
		 */
		protected void uploadOnePicture(final PostContent postContent, User user,
				final AddPostStatus status) {
			String picPath = postContent.getPicPath()[status.picCount];
			int tryTimes = 0;
			while (tryTimes < maxRetryTimes) {
				try {
					ImageUploader.upload(user, picPath,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									try {
										JSONTokener jsonParser = new JSONTokener(
												responseInfo.result);
										JSONObject resultJson = (JSONObject) jsonParser
												.nextValue();
										BusinessResult result = new BusinessResult(
												resultJson);
										if (result.isSuccess()) {
											String key = resultJson
													.getString("data");
											postContent.getPicKeys().add(key);
											status.picSuccessCount++;
										} else {
											status.picFailCount++;
											status.message = result.getMessage();
										}
									} catch (Exception e) {
										status.picFailCount++;
											status.message = e.getMessage();
										Log.e(ServiceConstants.LOG_TAG,
												"uploadOnePicture onSuccess exception "
														+ e.getMessage(), e);
									}

									// Any failed picture stops the post with status -2, so the
									// post is never submitted with missing pictures; otherwise
									// picCount + 1 goes to setProgressParams and the next picture
									// is allowed.
									if (status.picFailCount > 0) {
										// 图片上传失败
										status.status = -2;
										status.addPostSuccess = false;
									} else {
										status.setProgressParams(0,0,
												status.picCount+1);
										// 否则，继续下一张
										status.postStatus = 0;
									}
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
									// Only plausible byte counts are forwarded, e.g. 0 < current
									// <= total while uploading.
									if (isUploading && total > 0 && current > 0
											&& current <= total) {
										status.setProgressParams(
												total,current, status.picCount);
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// The post is marked failed with status -2, which the loop
									// removes and reports.
									status.picFailCount++;
									if (status.picFailCount > 0) {
										// 图片上传失败
										status.status = -2;
										status.addPostSuccess = false;
									} else {
										status.setProgressParams(0,0,
												status.picCount+1);
										// 否则，继续下一张
										status.postStatus = 0;
									}
								}
							});
					return;
				} catch (OutOfMemoryError e) {
					System.gc();
					tryTimes++;
					Log.e(ServiceConstants.LOG_TAG,
							"uploadOnePicture OOM.", e);
				}
				catch(Exception e)
				{
					tryTimes++;
					Log.e(ServiceConstants.LOG_TAG,
							"uploadOnePicture exception " + e.getMessage(), e);
				}
			}
			// After three exceptions the post is stopped with status -2 and a fixed message.
			if (tryTimes == maxRetryTimes) {
				status.picFailCount++;
				if (status.picFailCount > 0) {
					// 尝试重新次数超出,return
					status.status = -2;
					status.addPostSuccess = false;
					status.message = "图片上传失败且已达最大尝试次数";
				} else {
					status.setProgressParams(0,0,
							status.picCount+1);
					// 否则，继续下一张
					status.postStatus = 0;
				}
			}
		}

		/**
		 * Polls the queue head until the queue is empty. Trace for two pictures: status 0
		 * publishes and moves to 1 without sleeping; in state 1 each idle pass starts one upload,
		 * passes in between only publish and sleep, and once picCount reaches picNum the state
		 * becomes 2; submitting sets 3, which is published, and the next pass removes the post.
		 */
		@Override
		protected Void doInBackground(String... params) {

			User user = CurrentUser.getCurrentUser();

			// 如果队列不为空，就一直发
			while (true) {
				PostContent item = postQueue.peek();
				// 队列执行完成
				if (item == null) {
					break;
				}
				AddPostStatus status = item.getStatus();
				// 出现异常时累计重试次数，达到上限则结束该帖
				try {
					switch (status.status) {
					// 初始状态：有图则进入上传图片状态，否则直接发帖
					case 0:
						publishProgress(status.copy());
						if (status.picNum > 0) {
							status.status = 1;
						} else {
							status.status = 2;
						}
						// continue skips publishing and the sleep, so the new state is handled
						// right away.
						continue;
					// 上传图片状态,逐张上传
					case 1:
						// postStatus 1 means an upload is in flight; passes then only republish
						// progress.
						if (status.postStatus == 0) {
							// 上传一张
							if (status.picCount < status.picNum) {
								status.postStatus = 1;
								uploadOnePicture(item, user, status);
							} else {
								status.status = 2;
							}
						}
						break;
					// 如果上传图片失败，则不上传帖子
					case 2:
						if (addPost(item, user, status)) {
							status.addPostSuccess = true;
						} else {
							status.addPostSuccess = false;
						}
						status.status = 3;
						break;
					case 3:
						// The finished state was already published by the previous pass, so the
						// post is removed without publishing again.
						postQueue.remove();
						// 释放引用
						status.originalPost = null;
						continue;
					// A cancel flag set by cancelPost: the post is removed here and the publish
					// below makes the UI drop its notification.
					case -1:
						// 取消发帖
						postQueue.remove();
						status.originalPost = null;
						break;
					// Picture failure: removed and published so the UI reports it like a finished
					// failed post.
					case -2:
						postQueue.remove();
						break;
					}

					// Publishes the live status object rather than a copy, so the UI reads
					// whatever values it holds when the update runs.
					publishProgress(status);
					// 等待200ms
					Thread.sleep(200);
				} catch (OutOfMemoryError e) {
					System.gc();
					status.retryTimes++;
					Log.e(ServiceConstants.LOG_TAG, "doInBackground OOM.", e);
				} catch (Exception e) {
					status.retryTimes++;
					Log.e(ServiceConstants.LOG_TAG,
							"doInBackground exception " + e.getMessage(), e);
				}
				// Three exceptions on one post end it as failed and let the next pass remove it.
				if (status.retryTimes == maxRetryTimes) {
					status.status = 3;
					status.addPostSuccess = false;
					// A copy, as the next pass removes the post and clears originalPost before
					// the retry screen reads it.
					publishProgress(status.copy());
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread and maps each published state to notification, listener and user
		 * feedback.
		 */
		@SuppressLint("NewApi")
		@Override
		protected void onProgressUpdate(AddPostStatus... values) {
			AddPostStatus status = values[0];
			switch (status.status) {
			case 0:
				postBegin(status);
				break;
			case 1:
				int progress = status.getProgress(MAX_PROGRESS);
				PostService.this.postStatusChange(progress, (int)MAX_PROGRESS);
				// A builder exists here because state 1 is reached only with picNum > 0, which is
				// also when addNotification stored it.
				Notification.Builder builder = builderMap.get(status.key);
				// picCount + 1 is added as numbers before concatenation: picCount 0 with picNum 3
				// shows "1/3".
				String subString = status.picCount + 1 + "/" + status.picNum;
				if (status.picFailCount > 0) {
					subString = subString + " 失败 " + status.picFailCount;
				}
				builder.setContentText(subString)
						.setProgress((int) MAX_PROGRESS, progress,
								false);
				notificationManager
						.notify(status.key, Build.VERSION.SDK_INT >= 16 ? builder
								.build() : builder.getNotification());
				break;
			case 2:
				// Submitting is reported to the listener as complete progress, 100 of 100.
				PostService.this.postStatusChange(100, 100);
				break;
			case -2:
			case 3:
				PostService.this.postEnd(status);
				// 取消通知
				notificationManager.cancel(status.key);
				// 清空notification
				builderMap.remove(status.key);
				StringBuilder message = new StringBuilder();
				message.append("帖子 ").append(status.name).append(" 发送");
				//弹出提示
				if (status.addPostSuccess) {
					message.append("成功");
					Toast.makeText(getBaseContext(), message.toString(), Toast.LENGTH_LONG)
							.show();
				} else {
					message.append("失败");
					// The reply code stored by addPost selects a fixed note instead of the server
					// message.
					if (status.code == -20019) {
						message.append(" 原贴已被删除");
					} else if (CheckUtil.isNotNull(status.message)) {
						message.append(" ").append(status.message);
					}
					//发帖失败弹窗，用户选取重试（原帖内容），或者放弃（删除任务）
					Intent intent = new Intent(getBaseContext(),CancelPostActivity.class);
					intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);//不加此行会报错
					intent.putExtra(PostService.INTENT_KEY_OPERATION_TYPE, PostService.OPERATION_TYPE_REPOST);
					// The original post lets CancelPostActivity offer a resend of the same
					// content.
					intent.putExtra(PostService.INTENT_KEY_REPOST, status.originalPost);
					intent.putExtra(PostService.INTENT_KEY_REPOST_MESSAGE, message.toString());
					PostService.this.getApplication().startActivity(intent);
				}
				message.delete(0, message.length());
				break;
			// Cancelled posts get no toast or failure screen, only listener and notification
			// cleanup.
			case -1:
				// 取消通知
				PostService.this.postEnd(status);
				notificationManager.cancel(status.key);
				// 清空notification
				builderMap.remove(status.key);
				break;
			default:
				break;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared under lock so a later startPostTask starts a new task instead of relying on
			// this finished one. A post queued after the loop ended starts a new task here.
			synchronized (lock) {
				doPostTask = null;
				if (!postQueue.isEmpty()) {
					doPostTask = new DoPostTask();
					doPostTask.execute("");
				}
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Local binder exposing the running service instance.
	 */
	public class PostServiceBinder extends Binder {		
		public PostService getService() {
			return PostService.this;
		}		
	}
	
	/**
	 * Callbacks arrive on the UI thread through onProgressUpdate, each invoked while lisenterLock
	 * is held.
	 */
	public interface PostStatusListener {	
		
		public void onStatusChangeListener(int progress, int target);
		public void onPostBegin(AddPostStatus status);
		public void onPostEnd(AddPostStatus status);
	}
	
}
