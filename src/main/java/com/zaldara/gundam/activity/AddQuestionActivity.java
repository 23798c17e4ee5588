/*
 * An Android screen for writing a quiz question with a correct answer, three wrong answers, an
 * optional analysis and an optional picture, tied to the production passed in the launching
 * intent. A picture comes from the album or camera, goes through a crop screen, and is held in
 * tempBitmap until submission. On submit, check() validates the form and copies the text into the
 * *Str fields. If a picture is held, it is uploaded first and its returned key is stored in
 * imageKey. submitQuestion() then sends everything through QuestionBusiness, and the result
 * arrives in onAddQuestionListener or onErrorResponse. The working flag and the shared loading
 * dialog span the whole submission.
 */
package com.zaldara.gundam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.QuestionBusiness;
import com.zaldara.gundam.business.interfaces.IAddQuestionListener;
import com.zaldara.gundam.network.ImageUploader;
import com.zaldara.gundam.request.AddQuestionRequest;
import com.zaldara.gundam.system.SystemConstants;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.view.MTextView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AddQuestionActivity extends BaseActivity implements ICreateTempImage,IAddQuestionListener {
	private Long productionId;
	private String productionName;
	private TextView productionNameView;
	/**
	 * Set to 0 when the intent carries no detail id; a positive value triggers the notice dialog
	 * and is sent as the question's detail list.
	 */
	private Long productionDetailId;
	private String productionDetailName;
	private TextView productionDetailNameView;
	private RelativeLayout selectImage;
	private RelativeLayout selectImageDesc;
	private ImageView tempImg;
	private TextView submit;
	private EditText content;
	private EditText correctAnswer;
	private EditText wrongAnswer1;
	private EditText wrongAnswer2;
	private EditText wrongAnswer3;
	private MTextView questionAnalysis;
	/**
	 * The cropped picture waiting to be uploaded; null means there is no picture, so submission
	 * skips the upload. It is recycled after a successful upload, when replaced by a new crop, or
	 * on reset.
	 */
	private Bitmap tempBitmap;
	/**
	 * The camera output path made by createTempImagePath, read back when request code 3 returns.
	 */
	private String tempImagePath;
	private String contentStr;
	private String correctAnswerStr;
	private String wrongAnswerStr1;
	private String wrongAnswerStr2;
	private String wrongAnswerStr3;
	private String questionAnalysisStr;
	/**
	 * The server key of the uploaded picture, sent with the request; it stays null when there is
	 * no picture.
	 */
	private String imageKey;
	private ProgressDialog loading;
	/**
	 * True from the start of a submission until its result, failure or exception; repeated taps on
	 * submit are ignored meanwhile.
	 */
	private boolean working = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_question);
		// Must run before initView, which writes the names into views, and before the detail-id
		// test below.
		this.initData();
		this.getActionBar().setTitle("出题");
		this.initView();
		if(productionDetailId>0){
			Spanned message = Html.fromHtml(String.format("你将要出的题会被使用在<font color=\"#008cd6\">已观挑战</font>中，请确保题目内容来自<font color=\"#008cd6\">%s</font>的<font color=\"#008cd6\">%s</font>中。<br />请尽量保持题目简单，只要<font color=\"#008cd6\">看过该作品就能回答上来</font>。<br />如过想出一些有难度的题，请在出题时选择\"全部\"范围。<br />感谢贡献题目！么么哒！", productionName,productionDetailName));
			new AlertDialog.Builder(this).setTitle("师兄师姐请注目").setMessage(message)
			.setPositiveButton("关闭", null).show();
		}
	}

	private void initData() {
		Intent intent = this.getIntent();
		this.productionId = intent.getLongExtra("productionId", 0L);
		this.productionName = intent.getStringExtra("productionName");
		this.productionDetailId = intent.getLongExtra("productionDetailId", 0L);
		this.productionDetailName = intent.getStringExtra("productionDetailName");
	}

	private void initView() {
		this.productionNameView = (TextView)this.findViewById(R.id.production_name);
		this.productionNameView.setText(productionName);
		this.productionDetailNameView = (TextView)this.findViewById(R.id.production_detail_name);
		this.productionDetailNameView.setText(productionDetailName);
		this.selectImage = (RelativeLayout)this.findViewById(R.id.select_image);
		this.selectImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Album results come back with request code 1, which onActivityResult forwards to
				// the crop screen.
				StartActivityManager.startAlubmActivityForResult(AddQuestionActivity.this, 2, 1, 1);
			}
		});
		this.tempImg = (ImageView)this.findViewById(R.id.temp_img);
		this.selectImageDesc = (RelativeLayout)this.findViewById(R.id.select_image_desc);
		this.submit = (TextView)this.findViewById(R.id.submit);
		this.submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// check() also stores the field texts read later by submitQuestion. Because of
				// short-circuiting, nothing is validated while a submission is running.
				if(!working && check()){
					try{
						// The progress dialog is created on the first submit and reused after
						// that.
						if(CheckUtil.isNull(loading)){
							loading = ProgressDialog.show(AddQuestionActivity.this, "","提交中,请稍后...");
						}else{
							loading.show();
						}
						// Set before any network call, and every failure path below sets it back
						// to false.
						working = true;
						// With a picture, the question is sent only after the upload returns a
						// key; without one, it is sent at once.
						if(tempBitmap!=null){
							ImageUploader.upload(CurrentUser.getCurrentUser(), tempBitmap, new RequestCallBack<String>(){
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									try{
										// The bitmap is released only once the server accepts
										// the upload and returns its key.
										//返回数据的处理
										JSONTokener jsonParser = new JSONTokener(responseInfo.result);
										JSONObject resultJson = (JSONObject)jsonParser.nextValue();
										BusinessResult result = new BusinessResult(resultJson);
										if(result.isSuccess()){
											// getString throws if "data" is absent, which falls
											// into the catch below: the dialog closes and working
											// is cleared, but no toast is shown.
											String key = resultJson.getString("data");
											imageKey = key;
											// The ImageView is detached from the bitmap before
											// recycling, so it never draws a recycled bitmap.
											tempImg.setImageBitmap(null);
											tempBitmap.recycle();
											tempBitmap = null;
											// The outcome of this send reaches
											// onAddQuestionListener or onErrorResponse, which
											// close the dialog.
											submitQuestion();
										}else{
											loading.cancel();
											working = false;
											Toast.makeText(AddQuestionActivity.this, "上传题目图片失败", Toast.LENGTH_LONG).show();
										}
									}catch(Exception e){
										loading.cancel();
										working = false;
										Log.e("serviceLog", "uploadPic.onSuccess exception "+e.getMessage(), e);
									}
								}
								@Override
								public void onFailure(HttpException error,
										String msg) {
									loading.cancel();
									working = false;
									Toast.makeText(AddQuestionActivity.this, "上传题目图片失败", Toast.LENGTH_LONG).show();
								}
							});
						}else{
							submitQuestion();
						}
					}catch(Exception e){
						loading.cancel();
						working = false;
						Log.e("activityLog", "发题发生异常", e);
					}
				}
			}
		});
		this.content = (EditText)this.findViewById(R.id.content);
		this.correctAnswer = (EditText)this.findViewById(R.id.correct_answer);
		this.wrongAnswer1 = (EditText)this.findViewById(R.id.wrong_answer_1);
		this.wrongAnswer2 = (EditText)this.findViewById(R.id.wrong_answer_2);
		this.wrongAnswer3 = (EditText)this.findViewById(R.id.wrong_answer_3);
		this.questionAnalysis = (MTextView)this.findViewById(R.id.question_analysis);
	}
	
	/**
	 * Depends on check() having filled the *Str fields and on imageKey from any upload. A detail
	 * id of 15 is sent as "15", and an id of 0 is left out. This activity receives the reply as
	 * the IAddQuestionListener.
	 */
	private void submitQuestion() throws Exception {
		AddQuestionRequest request = new AddQuestionRequest();
		request.setProductionId(productionId);
		request.setContent(contentStr);
		request.setUserId(CurrentUser.getUserId());
		request.setCorrectAnswer(correctAnswerStr);
		request.setWrongAnswer1(wrongAnswerStr1);
		request.setWrongAnswer2(wrongAnswerStr2);
		request.setWrongAnswer3(wrongAnswerStr3);
		request.setImageKey(imageKey);
		request.setAnalyze(questionAnalysisStr);
		if(CheckUtil.isNotNull(productionDetailId) && productionDetailId>0){
			request.setProductionDetailList(""+productionDetailId);
		}
		QuestionBusiness.addQuestion(this, request);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is ignored for every request code.
		if(resultCode!=Activity.RESULT_CANCELED){
			switch (requestCode) {
				case 1://从图片墙过来
					List<String> photos = data.getStringArrayListExtra("photos");
					// Only the first chosen photo is cropped; the crop result returns with request
					// code 2.
					StartActivityManager.startImageCutActivity(this, 2, photos.get(0), 0);
					break;
				case 2://裁剪图片模块
					if (data != null) { getImageToView(data); }
					break;
				case 3://拍照
					// The camera wrote to the path stored by createTempImagePath, and that file is
					// cropped the same way.
					StartActivityManager.startImageCutActivity(this, 2, tempImagePath, 0);
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// 获取图片并展示
	private void getImageToView(Intent data) {
		// Expects the cropped image bytes under "data". The previous bitmap is recycled first, so
		// at most one is held.
		Bundle extras = data.getExtras();
		if (extras != null) {
			if(this.tempBitmap != null){
				tempBitmap.recycle();
				tempBitmap = null;
			}
			byte[] bytes = extras.getByteArray("data");
			tempBitmap = ImageUtil.backgroundFromBytes(bytes);
			this.tempImg.setImageBitmap(tempBitmap);
			this.tempImg.setVisibility(View.VISIBLE);
			this.selectImageDesc.setVisibility(View.GONE);
		}
	}
	
	//拍照时创建文件名
	@Override
	public String createTempImagePath() {
		// The local variable shadows the field. The directory is created on each call, and the
		// file name is the current time in milliseconds with no extension, so each photo gets a
		// new file.
		String tempImagePath = SystemConstants.SAVE_FILE_PATH+"/9dii/cache/images";
		String camFilePath = tempImagePath+"/camera";
		File dir = new File(camFilePath);
		dir.mkdirs();
		this.tempImagePath = camFilePath+"/"+new Date().getTime();
		return this.tempImagePath;
	}
	
	/**
	 * Checks run in this order: content present, content length, all four answers present, answer
	 * lengths, answers distinct, analysis length. The first failure shows a toast and returns
	 * false.
	 */
	private boolean check(){
		boolean res = false;
		this.contentStr = this.content.getText().toString();
		if(CheckUtil.isNull(this.contentStr)){
			showToast2Center("题目不能为空！");
		}else if(!CheckUtil.checkWordNum(this.contentStr, 1, 100)){
			showToast2Center("题目不能超过50个字符！");
		}else{
			this.correctAnswerStr = this.correctAnswer.getText().toString();
			this.wrongAnswerStr1 = this.wrongAnswer1.getText().toString();
			this.wrongAnswerStr2 = this.wrongAnswer2.getText().toString();
			this.wrongAnswerStr3 = this.wrongAnswer3.getText().toString();
			if(CheckUtil.isNull(this.correctAnswerStr)
					||CheckUtil.isNull(this.wrongAnswerStr1)
					||CheckUtil.isNull(this.wrongAnswerStr2)
					||CheckUtil.isNull(this.wrongAnswerStr3)
					){
				showToast2Center("四个答案都不能为空！");
			}else if(!(CheckUtil.checkWordNum(this.correctAnswerStr, 1, 20)
					&&CheckUtil.checkWordNum(this.wrongAnswerStr1, 1, 20)
					&&CheckUtil.checkWordNum(this.wrongAnswerStr2, 1, 20)
					&&CheckUtil.checkWordNum(this.wrongAnswerStr3, 1, 20))){
				showToast2Center("答案不能超过10个字符！");
			}else if(correctAnswerStr.equals(wrongAnswerStr1)
					||correctAnswerStr.equals(wrongAnswerStr2)
					||correctAnswerStr.equals(wrongAnswerStr3)
					||wrongAnswerStr1.equals(wrongAnswerStr2)
					||wrongAnswerStr1.equals(wrongAnswerStr3)
					||wrongAnswerStr2.equals(wrongAnswerStr3)
					){
				showToast2Center("不可以有重复答案哟！");
			}else{
				questionAnalysisStr = this.questionAnalysis.getContent();
				// A null analysis passes. The limit counts chars: 140 passes, 141 fails.
				if(questionAnalysisStr!=null && questionAnalysisStr.length()>140){
					showToast2Center("题目解析不能超过140个字符！");
				}else{
					res = true;
				}
			}
		}
		return res;
	}

	/**
	 * Called from the "continue" button after a success to give a blank form.
	 */
	public void reset(){
		this.content.setText("");
		this.correctAnswer.setText("");
		this.wrongAnswer1.setText("");
		this.wrongAnswer2.setText("");
		this.wrongAnswer3.setText("");
		this.questionAnalysis.setText("");
		this.contentStr = "";
		this.correctAnswerStr = "";
		this.wrongAnswerStr1 = "";
		this.wrongAnswerStr2 = "";
		this.wrongAnswerStr3 = "";
		this.questionAnalysisStr = "";
		// Clearing the key stops a next question without a picture from reusing the last upload.
		this.imageKey = null;
		if(this.tempBitmap!=null){
			this.tempBitmap.recycle();
			this.tempBitmap = null;
		}
		this.tempImg.setImageBitmap(null);
		this.tempImg.setVisibility(View.GONE);
		this.selectImageDesc.setVisibility(View.VISIBLE);
	}
	@Override
	public void onAddQuestionListener(BusinessResult result) {
		// The dialog closes for both outcomes; a failed result shows nothing here. On success,
		// "close" or a back-cancel finishes the screen, while "continue" calls reset().
		this.loading.cancel();
		if(result.isSuccess()){
			new AlertDialog.Builder(this)
			.setTitle("")
			.setMessage("提交成功\n"+"审核通过后奖励经验")
			.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AddQuestionActivity.this.finish();
				}
			}).setNegativeButton("继续出题",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					reset();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					AddQuestionActivity.this.finish();
				}
			}).show();
		}
		// Cleared for both outcomes so the form can be submitted again.
		this.working = false;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		// The base class handles the error itself; this only ends the submission state.
		super.onErrorResponse(error);
		this.loading.cancel();
		this.working = false;
	}
}
