/*
 * Runs one timed quiz round. It fetches questions for the level, detail and production passed in
 * the launching Intent, preloads every question image, then shows the questions one at a time and
 * submits the whole result. Control moves through asynchronous callbacks rather than loops:
 * onGetQuestions receives the fetch, and each image load reports to onLoadingComplete or
 * onLoadingFailed, which starts the next load. Chained animation end listeners then move from the
 * board to the question text, to the options and countdown, and after an answer to the next
 * question. Fields such as currentNum, correctNum, challengePoint and canClick carry the round's
 * state between these callbacks. After the last question the answers are sent; success opens the
 * result screen, and failure shows a retry link on the loading layer.
 */
package com.zaldara.gundam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.QuestionBusiness;
import com.zaldara.gundam.business.interfaces.IGetQuestionsListener;
import com.zaldara.gundam.business.interfaces.IQuestionSubmitListener;
import com.zaldara.gundam.business.interfaces.IRemarkQuestionListener;
import com.zaldara.gundam.domain.AnswerConfig;
import com.zaldara.gundam.domain.Question;
import com.zaldara.gundam.domain.QuestionChallenge;
import com.zaldara.gundam.domain.QuestionOption;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.AnswerSubmitRequest;
import com.zaldara.gundam.request.GetQuestionRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.AvatarImageView;
import com.zaldara.gundam.view.CountdownView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for image loading, question fetching, answer submission and question
 * rating, so the business layer and the image loader report back into this instance.
 */
public class AnswerActivity extends BaseActivity implements ImageLoadingListener, IGetQuestionsListener, IQuestionSubmitListener, IRemarkQuestionListener {

    /**
     * 页面之外的数据
     */
    AnswerConfig config;
    /**
     * Level read from the Intent, default 1; it chooses the pass threshold and is sent with both
     * the fetch and the submission.
     */
    int questionType;
    /**
     * Detail id read from the Intent, default 0; both requests carry it as a decimal string, so 0
     * becomes "0".
     */
    long questionDetail;

    QuestionChallenge questionChallenge;
    float oneQuestionScore;
    float oneQuestionBaseScore;
    /**
     * The part of a question's score that shrinks with elapsed time, set in onGetQuestions as full
     * score minus base score, e.g. 20 − 12 = 8.
     */
    float oneQuestionRewardScore;

    /**
     * 配置信息
     */
    final long ANIMATION_DURATION = 2000;

    /**
     * Slide duration in ms for question text, options and rating bar. ANIMATION_DELAY staggers the
     * option buttons, ANIMATION_CURRECT_DELAY holds answer feedback and the reading pause, and
     * ANIMATION_READ_QUESTION_DELAY postpones hiding the rating bar.
     */
    final long ANIMATION_QUESTION_DURATION = 200;
    final long ANIMATION_DELAY = 50;
    final long ANIMATION_CURRECT_DELAY = 3000;
    final long ANIMATION_READ_QUESTION_DELAY = 3000;

    /**
     * 界面状态变量
     */
    int currentNum = 0;
    /**
     * Count of correct answers; shown in the summary line and compared with passNum when the round
     * is submitted.
     */
    int correctNum = 0;

    /**
     * Number of image keys found when the questions arrived, kept so the progress text has a fixed
     * denominator while preloadImageKeys shrinks.
     */
    int totalImageNum = 0;

    /**
     * Running total of points; each correct answer adds its time-weighted point, and the total is
     * sent with the submission.
     */
    int challengePoint = 0;
    /**
     * Correct answers needed to pass; onGetQuestions replaces it from the config, so 1000 only
     * holds until then.
     */
    int passNum = 1000;
    List<Question> questions;
    /**
     * Queue of image keys still to preload; preloadImage takes one from the front per call, so
     * only one image loads at a time.
     */
    List<String> preloadImageKeys = new ArrayList<String>();
    Question currentQuestion;
    /**
     * Built by submitResult and handed to the result screen by startResult.
     */
    AnswerSubmitRequest questionResult;

    /**
     * 界面控件
     */
    // 顶部
    AvatarImageView avatar;
    CountdownView countdown;
    TextView challengeView;

    // 答题面板
    LinearLayout showBoard;

    TextView summary;
    TextView acName;
    TextView questionNum;

    // 答题内容
    LinearLayout answerContent;
    TextView answerText;
    ImageView answerTextImage;
    Button answerOption1;
    Button answerOption2;
    Button answerOption3;
    Button answerOption4;
    /**
     * Fixed four-slot array; options are matched to these buttons by list position, so a question
     * must have at most four options.
     */
    Button[] optionButtons;

    // 答题动态标志
    TextView challengePointFlag;
    /**
     * Raw screen coordinates of the latest touch, set in dispatchTouchEvent and used to place the
     * floating point label near the tapped option.
     */
    float touchX;
    float touchY;

    // 底部
    TextView contributor;// 题目提供者
    LinearLayout answerGoodBad; // 好题差题按钮框
    LinearLayout answerGoodQuestion; // 好题按钮
    ImageView answerGoodQuestionImg;
    TextView answerGoodQuestionText;
    LinearLayout answerBadQuestion; // 差题按钮
    ImageView answerBadQuestionImg;
    TextView answerBadQuestionText;
    TextView preloadStatus; // 页面加载状态显示

    // 状态
    private boolean canClick;
    boolean isPass = false;
    /**
     * Set once the current question has been rated. It blocks further ratings and is cleared,
     * along with the icons, when the next question is shown.
     */
    boolean isGoodOrBad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the Intent, builds the views and starts the question fetch, in that order, through
        // initMyself.
        initMyself();
    }

    /**
     * 初始化APP私有数据
     *
     */
    protected void initMyData() {
        Intent intent = getIntent();
        config = (AnswerConfig) intent.getSerializableExtra("answerConfig");
        questionType = intent.getIntExtra("questionType", 1);

        questionDetail = intent.getLongExtra("questionDetail", 0);

    }

    /**
     * 初始化APP私有视图
     *
     */
    protected void initMyView() {
        setContentView(R.layout.activity_answer);
        User user = CurrentUser.getCurrentUser();
        avatar = (AvatarImageView) findViewById(R.id.avatar);
        // Rank and star badges both come from the current user's level through Utils.
        avatar.setRank(Utils.rankOfLevel(user.getLevel()));
        avatar.setStar(Utils.starOfLevel(user.getLevel()));
        avatar.setAvatarImageByIconKey(user.getUserIcon());

        countdown = (CountdownView) findViewById(R.id.countdown);
        // Each question gets 10 seconds; when time runs out, the handler set in preloadDone
        // answers with -1.
        countdown.setMaxSeconds(10);
        challengeView = (TextView) findViewById(R.id.challenge_point);
        challengeView.setText("0");

        summary = (TextView) findViewById(R.id.summary);

        contributor = (TextView) findViewById(R.id.contributor);

        answerText = (TextView) findViewById(R.id.answer_text);
        answerOption1 = (Button) findViewById(R.id.answer_option_1);
        answerOption2 = (Button) findViewById(R.id.answer_option_2);
        answerOption3 = (Button) findViewById(R.id.answer_option_3);
        answerOption4 = (Button) findViewById(R.id.answer_option_4);
        // Index 0–3 is the position by which initOneQuestion and selectOption pair options with
        // buttons, so this order must match the options' order.
        optionButtons = new Button[]{answerOption1, answerOption2, answerOption3, answerOption4};
        answerGoodBad = (LinearLayout) findViewById(R.id.answer_good_bad);
        answerGoodQuestion = (LinearLayout) findViewById(R.id.answer_good_question);
        answerGoodQuestionImg = (ImageView) findViewById(R.id.answer_good_question_img);
        answerGoodQuestionText = (TextView) findViewById(R.id.answer_good_question_text);
        answerBadQuestion = (LinearLayout) findViewById(R.id.answer_bad_question);
        answerBadQuestionImg = (ImageView) findViewById(R.id.answer_bad_question_img);
        answerBadQuestionText = (TextView) findViewById(R.id.answer_bad_question_text);
        preloadStatus = (TextView) findViewById(R.id.preload_status);
        acName = (TextView) findViewById(R.id.answer_ac_name);
        questionNum = (TextView) findViewById(R.id.answer_question_num);
        showBoard = (LinearLayout) findViewById(R.id.answer_show_board);
        answerContent = (LinearLayout) findViewById(R.id.answer_content);
        answerTextImage = (ImageView) findViewById(R.id.answer_text_image);
        challengePointFlag = (TextView) findViewById(R.id.challenge_point_flag);


        answerGoodQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodOrBadClick(true);
            }
        });
        answerBadQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodOrBadClick(false);
            }
        });
    }

    protected void goodOrBadClick(boolean isGood) {
        // Only the first rating per question counts; the flag stays set until initOneQuestion
        // clears it.
        if (! isGoodOrBad) {
            isGoodOrBad = true;
            if (isGood) {
                answerGoodQuestionImg.setImageResource(R.drawable.icon_good_question_pressed);
            } else {
                answerBadQuestionImg.setImageResource(R.drawable.icon_bad_question_pressed);
            }
            try {
                // A good rating is sent as 1 and a bad one as 0. The reply arrives in
                // onRemarkQuestion, which does nothing, and an exception while sending is only
                // logged.
                int remarkValue = isGood ? 1 : 0;
                QuestionBusiness.remarkQuestion(this, currentQuestion, remarkValue);
            } catch (Exception e) {
                Log.e("activityLog", "评价题目发生异常", e);
            }

        }
    }

    /**
     * 初始化这个界面自己
     */
    protected void initMyself() {
        initMyData();
        initMyView();

        // Starts the asynchronous fetch; nothing else happens until onGetQuestions or
        // onErrorResponse is called.
        preload();
    }

    /**
     * 初始化一道题目的视图
     *
     * @param question
     */
    protected void initOneQuestion(Question question) {
        currentQuestion = question;
        answerText.setText(question.getContent());

        // The image view is shown only when the question has an image key; otherwise it is set to
        // GONE so the text takes its space.
        if (CheckUtil.isNotNull(question.getImageKey())) {
            int size = Utils.dip2px(120);
            answerTextImage.setVisibility(View.VISIBLE);

            String url = SaniiAPI.getUrlByImageKey(question.getImageKey());
            ImageLoader.getInstance().displayImage(url, answerTextImage);
        } else {
            answerTextImage.setVisibility(View.GONE);
        }

        List<QuestionOption> options = question.getOptions();
        int i = 0;
        Resources resources = getApplicationContext().getResources();
        // Options fill the buttons in list order. Each listener captures that option's id, and the
        // text colour is reset because the previous answer left it green or red.
        for (final QuestionOption option : options) {
            Button obButton = optionButtons[i++];
            obButton.setText(option.getText());
            obButton.setTextColor(resources.getColor(R.color.font_color_default));

            final int id = option.getId();
            obButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(id);
                }
            });
        }

        // Resets the flag and both icons so the new question can be rated once.
        if (isGoodOrBad) {
            isGoodOrBad = false;
            answerGoodQuestionImg.setImageResource(R.drawable.icon_good_question);
            answerBadQuestionImg.setImageResource(R.drawable.icon_bad_question);
        }
        updateContributor(question);
    }

    protected void updateSummary() {
        // Built as HTML so the count shows in green, e.g. correctNum 3 shows the 3 highlighted.
        summary.setText(Html.fromHtml(String.format("已正确<font color=\"#9ecc57\">%d</font>题", correctNum)));
    }

    protected void updateContributor(Question question) {
        // Expects each question to carry a user; that user's nickname is shown highlighted in
        // blue.
        contributor.setText(Html.fromHtml(String.format("本题由<font color=\"#0093dd\">%s</font>提供", question.getUser().getNickName())));
    }

    protected void preload() {
        try {
            GetQuestionRequest req = new GetQuestionRequest();
            req.setDetails(questionDetail + "");
            req.setLevel(questionType);
            req.setUserId(CurrentUser.getUserId());
            req.setProductionId(config.getProductionId());
            // The result arrives later in onGetQuestions, or in onErrorResponse on network
            // failure. An exception while building or sending only shows a toast and leaves the
            // loading layer up.
            QuestionBusiness.getQuestions(this, req);
        } catch (Exception e) {
            Toast.makeText(this, "获取题目信息时出错了", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGetQuestions(BusinessResult result, QuestionChallenge questionChallengei) {
        if (result.isSuccess()) {
            questionChallenge = questionChallengei;
            questions = questionChallenge.getQuestions();

            oneQuestionScore = questionChallenge.getOneQuestionScore();
            oneQuestionBaseScore = questionChallenge.getOneQuestionBaseScore();
            // With a score of 20 and a base of 12, the reward is 8, and selectOption scales it by
            // the time left.
            oneQuestionRewardScore = oneQuestionScore - oneQuestionBaseScore;

            // Level 1 uses the master pass count; any other level uses the read pass count.
            passNum = (questionType == 1) ? config.getMasterChallengePassNum()
                    : config.getReadChallengePassNum();

            // The round needs at least as many questions as the challenge declares. An empty or
            // short list closes the screen.
            if (questions.size() == 0 || questions.size() < questionChallenge.getQuestionNum()) {
                Toast.makeText(this, "题库题目不足", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Only questions with an image key are queued, so a round without images goes straight
            // from preloadImage to preloadDone.
            for (Question question : questions) {
                if (CheckUtil.isNotNull(question.getImageKey())) {
                    preloadImageKeys.add(question.getImageKey());
                }
            }
            totalImageNum = preloadImageKeys.size();

            preloadImage();
        } else {
            Toast.makeText(this, result.getFullMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    protected void preloadImage() {
        // Progress is computed before the key is removed. With 3 images, the first call has size 3
        // and shows (1/3), and the next has size 2 and shows (2/3).
        int size = preloadImageKeys.size();
        if (preloadImageKeys.size() == 0) {
            preloadDone();
        } else {
            String key = preloadImageKeys.remove(0);

            preloadStatus.setText(String.format("正在加载图片资源(%d/%d)", (totalImageNum - size + 1), totalImageNum));
            preloadStatus.invalidate();
            DisplayImageOptions options = ImageUtil.getImageDisplayOptions(true, true);
            // This activity is the listener. Completion and failure both call preloadImage again,
            // so a failed image does not stop the round; a cancelled load triggers nothing.
            ImageLoader.getInstance().loadImage(SaniiAPI.getUrlByImageKey(key), options, this);
        }
    }

    protected void preloadDone() {
        updateSummary();
        updatePoint();

        // 隐藏加载层
        findViewById(R.id.preload).setVisibility(View.GONE);

        // The round starts from the first question.
        currentNum = 0;

        // 初始化倒计时
        countdown.setCountdownHandler(new CountdownView.CountdownHandler() {
            @Override
            public void onTimeup() {
                // A timeout answers with -1, which is not the correct id 100, so no point is added
                // but the correct option is still shown in green.
                selectOption(-1);
            }
        });

        initOneQuestion(questions.get(currentNum));

        // The header fades in while the question board appears.
        showBaseView();

        // 显示面板
        showBoard();
    }

    protected void toNextQuestion() {
        // After the last question, the round is submitted instead of advancing.
        if (currentNum == questions.size() - 1) {
            submitResult();
        } else {
            currentNum++;
            initOneQuestion(questions.get(currentNum));
            showBoard();
        }
    }

    protected void submitResult() {
        // 显示加载层
        View prelaod = findViewById(R.id.preload);
        prelaod.setVisibility(View.VISIBLE);

        preloadStatus.setText("结果提交中...");

        questionResult = new AnswerSubmitRequest();
        questionResult.setUserId(CurrentUser.getUserId());
        questionResult.setLevel(questionType);
        // Pass is decided here, e.g. with passNum 8, a correctNum of 8 passes and 7 fails.
        isPass = correctNum >= passNum;
        questionResult.setPass(isPass);
        questionResult.setProductionDetails(questionDetail + "");
        questionResult.setProductionId(config.getProductionId());
        String answers = "";
        for (Question question : questions) {
            // Each question adds "id,answer,useTime,point|". For example, id 7 answered 100 after
            // 2500 ms for 17 points gives "7,100,2500,17|"; the string ends with a separator.
            answers += String.format("%d,%d,%d,%d|", question.getId(), question.getAnswer(), question.getUseTime(), question.getPoint());
        }
        questionResult.setUserAnswers(answers);

        questionResult.setCorrectNum(correctNum);
        questionResult.setPoint(challengePoint);
        try {
            // The reply comes in onQuestionSubmit; an exception while sending offers a retry right
            // away.
            QuestionBusiness.questionSubmit(this, questionResult);
        } catch (Exception e) {
            showRetry("提交结果失败");
        }
    }

    protected void showRetry(String message) {
        TextView retry = (TextView) findViewById(R.id.preload_retry);
        // Retry rebuilds the whole request from the current state by calling submitResult again,
        // after hideRetry restores the loading bar.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRetry();
                submitResult();
            }
        });
        retry.setVisibility(View.VISIBLE);
        // INVISIBLE hides the spinner but keeps its space, so the layer's layout does not shift.
        findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
        preloadStatus.setText(message);
    }

    protected void hideRetry() {
        ((TextView) findViewById(R.id.preload_retry)).setVisibility(View.GONE);
        findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
        preloadStatus.setText("结果提交中...");
    }

    protected void updatePoint() {
        challengeView.setText(Html.fromHtml(String.format("得分：<b><font color=\"#9ecc57\">%d</font></b>", challengePoint)));
    }

    protected void selectOption(int value) {
        // canClick lets only the first choice count. A tap and a timeout on the same question, or
        // two taps, score once, and it stays false until the next question's options are shown.
        if (canClick) {
            canClick = false;
            countdown.stop();

            // 画面
            List<QuestionOption> options = currentQuestion.getOptions();
            int i = 0;
            int w = N13Application.screenWidth;

            // The chosen id, or -1 on timeout, is stored for the submission string.
            currentQuestion.setAnswer(value);

            // The question text slides left only after ANIMATION_CURRECT_DELAY (3000 ms) so the
            // coloured feedback stays readable. The end of this slide is what advances to the next
            // question.
            TranslateAnimation textTa = new TranslateAnimation(0, -w, 0, 0);
            textTa.setDuration(ANIMATION_QUESTION_DURATION);
            textTa.setInterpolator(new AccelerateInterpolator());
            final View textView = answerContent;
            textTa.setInterpolator(new DecelerateInterpolator());
            textTa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    textView.setVisibility(View.INVISIBLE);
                    toNextQuestion();
                }
            });
            AnimationSet textTaAs = new AnimationSet(false);
            textTa.setStartOffset(ANIMATION_CURRECT_DELAY);

            textTaAs.addAnimation(textTa);
            textView.clearAnimation();
            textView.startAnimation(textTaAs);

            for (QuestionOption option : options) {
                TranslateAnimation ta = new TranslateAnimation(0, -w, 0, 0);
                ta.setDuration(ANIMATION_QUESTION_DURATION);
                ta.setInterpolator(new AccelerateInterpolator());
                // Option i pairs with button i, the same mapping initOneQuestion used; i is
                // already incremented, so optionButtons[i - 1] below is this button.
                final Button button = optionButtons[i++];

                ta.setInterpolator(new DecelerateInterpolator());
                ta.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        button.setVisibility(View.INVISIBLE);
                    }
                });
                AnimationSet as = new AnimationSet(false);
                as.addAnimation(ta);

                // 正确选项的 id 固定为 100
                if (option.getId() == 100) {
                    if (option.getId() == value) {
                        correctNum++;
                        // 正确的计算分值
                        int point = (int) (oneQuestionBaseScore + oneQuestionRewardScore * countdown.getMilliSeconds() / countdown.getMaxMilliSeconds());
                        option.setPoint(point);

                        challengePoint += point;
                        currentQuestion.setPoint(point);
                        updatePoint();

                        // Raw touch Y is measured from the screen top, so the action bar and
                        // option heights are subtracted to place the flag near the touch inside
                        // its parent.
                        showPointFlag(point, getActionBar().getHeight()
                                + optionButtons[i - 1].getHeight());
                    }
                    optionButtons[i - 1].setTextColor(0xff9ecc57);
                    // The option with id 100 turns green and waits 3000 ms before sliding out. A
                    // wrongly chosen option turns red and waits the same time, and every other
                    // option slides out at once.
                    ta.setStartOffset(ANIMATION_CURRECT_DELAY);
                } else {
                    if (option.getId() == value) {
                        optionButtons[i - 1].setTextColor(0xffbb7474);
                        ta.setStartOffset(ANIMATION_CURRECT_DELAY);
                        currentQuestion.setPoint(0);
                    }
                }
                // Elapsed time is maximum minus remaining, e.g. 10000 − 7500 = 2500 ms. The
                // countdown is already stopped, so each pass of the loop computes the same value.
                int useTime = (int) (countdown.getMaxMilliSeconds() - countdown.getMilliSeconds());
                currentQuestion.setUseTime(useTime);

                button.clearAnimation();
                button.startAnimation(as);
            }

            // The rating bar leaves after a 3000 ms delay, so the question can still be rated
            // while the feedback shows.
            hideGoodBad();
            updateSummary();
        }
    }

    // 动画系列
    // 初始页面的头部内容展示
    protected void showBaseView() {
        final View head = findViewById(R.id.main_head);
        View[] vws = new View[]{head};
        for (int i = 0; i < vws.length; i++) {
            final View v = vws[i];

            // Visibility is set when the fade starts, so the header does not appear at full
            // opacity before it.
            AlphaAnimation aaIn = new AlphaAnimation(0.0f, 1.0f);
            aaIn.setDuration(ANIMATION_DURATION);
            aaIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    v.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            v.clearAnimation();
            v.startAnimation(aaIn);
        }
    }

    protected void hideBaseView() {
        final View head = findViewById(R.id.main_head);
        View[] vws = new View[]{head};
        for (int i = 0; i < vws.length; i++) {
            final View v = vws[i];

            AlphaAnimation aaIn = new AlphaAnimation(1.0f, 0.0f);
            aaIn.setDuration(ANIMATION_DURATION);
            aaIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setVisibility(View.INVISIBLE);
                }
            });

            v.clearAnimation();
            v.startAnimation(aaIn);
        }
    }

    // 显示和隐藏面板
    protected void showBoard() {
        updateSummary();

        Long detailId = currentQuestion.getDetailId();
        // The detail name shows only for a positive detail id; otherwise it is cleared so the
        // previous question's name does not stay.
        if (detailId != null && detailId > 0) {
            acName.setText(currentQuestion.getDetailName());
        } else {
            acName.setText("");
        }

        // Shown one-based, so currentNum 0 reads as question 1.
        questionNum.setText(String.format("第%d题", currentNum + 1));

        final View v = showBoard;
        final CountdownView cvv = countdown;
        AlphaAnimation aaIn = new AlphaAnimation(0.0f, 1.0f);
        aaIn.setDuration(ANIMATION_DURATION);
        aaIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
                // The countdown is reset as the board appears so it shows the full time; it only
                // starts after the reading pause in showCurrentQuestion.
                cvv.reset();
                cvv.invalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The board fades in over 2000 ms and then straight out over another 2000 ms; the
                // question only appears after both.
                hideBoard();
            }
        });

        showBoard.clearAnimation();
        showBoard.startAnimation(aaIn);
    }

    protected void hideBoard() {
        final View v = showBoard;

        AlphaAnimation aaOut = new AlphaAnimation(1.0f, 0.0f);
        aaOut.setDuration(ANIMATION_DURATION);
        aaOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
                // Only once the board is gone does the question text slide in.
                showCurrentQuestion();
            }
        });

        showBoard.clearAnimation();
        showBoard.startAnimation(aaOut);
    }

    // 显示和隐藏差评和好评
    protected void showGoodBad() {
        int w = N13Application.screenWidth;
        final View view = answerGoodBad;
        // The rating bar slides in from the right edge at the same time as the question text.
        TranslateAnimation ta = new TranslateAnimation(w, 0, 0, 0);
        ta.setDuration(ANIMATION_QUESTION_DURATION);
        ta.setInterpolator(new DecelerateInterpolator());
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        view.clearAnimation();
        view.startAnimation(ta);
    }

    protected void hideGoodBad() {
        int w = N13Application.screenWidth;
        final View view = answerGoodBad;
        TranslateAnimation ta = new TranslateAnimation(0, -w, 0, 0);
        ta.setDuration(ANIMATION_QUESTION_DURATION);
        ta.setInterpolator(new DecelerateInterpolator());
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        ta.setStartOffset(ANIMATION_READ_QUESTION_DELAY);
        AnimationSet as = new AnimationSet(false);
        as.addAnimation(ta);

        view.clearAnimation();
        view.startAnimation(as);
    }

    // 显示和隐藏当前题目
    protected void showCurrentQuestion() {
        int w = N13Application.screenWidth;

        final View view = answerContent;
        final CountdownView cdv = countdown;
        TranslateAnimation ta = new TranslateAnimation(w, 0, 0, 0);
        ta.setDuration(ANIMATION_QUESTION_DURATION);
        ta.setInterpolator(new DecelerateInterpolator());
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        // An alpha of 1 to 1 changes nothing visible and serves as a timer. It begins after the
        // 200 ms slide and ends 3000 ms later, giving reading time before the options appear.
        AlphaAnimation aa = new AlphaAnimation(1, 1);
        aa.setDuration(ANIMATION_CURRECT_DELAY);
        aa.setStartOffset(ANIMATION_QUESTION_DURATION);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The options appear and the countdown starts together, so reading time does not
                // count against the answer.
                showCurrentQuestionOptions();
                cdv.start();
            }
        });

        AnimationSet as = new AnimationSet(false);
        as.addAnimation(ta);
        as.addAnimation(aa);

        view.clearAnimation();
        view.startAnimation(as);

        showGoodBad();
    }

    protected void showCurrentQuestionOptions() {
        int w = N13Application.screenWidth;

        for (int i = 0; i < optionButtons.length; i++) {
            TranslateAnimation ta = new TranslateAnimation(w, 0, 0, 0);
            ta.setDuration(ANIMATION_QUESTION_DURATION);
            ta.setInterpolator(new DecelerateInterpolator());
            final View atv = optionButtons[i];
            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    atv.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });

            // Staggered by 50 ms per button: offsets 0, 50, 100 and 150 ms.
            ta.setStartOffset(ANIMATION_DELAY * i);
            AnimationSet as = new AnimationSet(false);
            as.addAnimation(ta);

            atv.clearAnimation();
            atv.startAnimation(as);
        }

        // Set as soon as the animations start, not when they finish, so an option can be chosen
        // while it is still sliding in.
        canClick = true;
    }

    // 返回键点击处理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returns false after raising the exit dialog, so the home item is not passed on to
            // the superclass.
            return false;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        final Activity activity = this;
        // The countdown keeps running while the dialog is open. Only choosing to leave stops it
        // before the screen closes; choosing to continue only dismisses the dialog.
        final CountdownView cdv =countdown;
        new AlertDialog.Builder(this)
                .setTitle("确定要退出答题么？")
                .setMessage("体力不会返还，当前的答题成绩也不会被保存哟")
                .setPositiveButton("坚决退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cdv.stop();
                        activity.finish();}
                })
                .setNegativeButton("继续答题", null)
                .show();
    }

    // 获取屏幕触点位置的处理
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Records the position of every touch, including taps on option buttons, before normal
        // dispatch, and leaves the return value unchanged.
        touchX = event.getRawX();
        touchY = event.getRawY();
        return super.dispatchTouchEvent(event);
    }

    protected void showPointFlag(int point, int heightOffset) {
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -Utils.dip2px(30));
        ta.setDuration(ANIMATION_DURATION);
        ta.setInterpolator(new AccelerateInterpolator());
        challengePointFlag.setText("+" + point);
        final View atv = challengePointFlag;
        // The label moves left by twice its text size to sit over the touch, with x clamped at 0;
        // e.g. touchX 40 with a text size of 30 gives 0, not −20.
        int x = (int) (touchX - challengePointFlag.getTextSize() * 2);
        if (x < 0) {
            x = 0;
        }
        atv.setPadding(x, (int) touchY - heightOffset, 0, 0);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                atv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                atv.setVisibility(View.GONE);
            }
        });
        // The label rises 30 dp while fading out over the same 2000 ms, then is set to GONE.
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(ANIMATION_DURATION);
        AnimationSet as = new AnimationSet(false);
        as.addAnimation(ta);
        as.addAnimation(aa);
        atv.clearAnimation();
        atv.startAnimation(as);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the one in startResult, plays the right-out transition.
        PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (this != null) {
            Toast.makeText(this, "网络链接异常", Toast.LENGTH_LONG).show();
        }
        // questions is still null only if the fetch never succeeded, so the screen closes.
        if (questions == null) {
            finish();
            return;
        }
        // On the last question, a network failure is treated as a failed submission and a retry is
        // offered; earlier failures only show the toast.
        if (currentNum + 1 == questions.size()) {
            showRetry("网络链接异常");
        }
    }

    @Override
    public void onQuestionSubmit(BusinessResult result, AnswerConfig configi) {
        if (result.isSuccess()) {
            // The config returned by the submission replaces the local one before it is passed to
            // the result screen.
            config = configi;
            startResult();
        } else {
            showRetry(result.getFullMessage());
        }
    }

    protected void startResult() {
        Intent intent = new Intent(this, AnswerResultActivity.class);
        intent.putExtra("questionType", questionType);
        intent.putExtra("questionDetail", questionDetail);
        intent.putExtra("answerConfig", config);
        intent.putExtra("questionResult", questionResult);
        // finish runs first and applies the right-out transition; the result screen then starts
        // and the right-in transition is applied after it.
        finish();
        startActivity(intent);
        PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_IN);
    }

    /**
     * 图片加载器接口实现如下
     */
    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A failed image still advances the queue, so one bad image does not block the round.
        preloadImage();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Each completed load starts the next one, until the empty queue calls preloadDone.
        preloadImage();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onRemarkQuestion(BusinessResult result, Question question, int good) {

    }
}
