/*
 * Displays the outcome of a registration quiz challenge passed in through the intent. The screen
 * shows a pass or fail headline, a line of text picked by time, the challenge's pass number, the
 * score and the count of correct answers. A pass offers sharing and going on to RegisterActivity;
 * a failure offers another try or help. Share and help both open QuestionShareDialog with the
 * challenge key and score. onCreate reads the extras, inflates the layout and binds values in that
 * order, and every resume replays a staggered scale-and-fade entrance of the result views.
 */
package com.zaldara.gundam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.dialog.QuestionShareDialog;
import com.zaldara.gundam.domain.QuestionChallenge;
import com.zaldara.gundam.request.AnswerSubmitRequest;
import com.zaldara.gundam.util.PendingTransitionUtil;

public class RegisterAnswerResultActivity extends AnswerBaseActivity {

    /**
     * Both come from intent extras and are read by bindData and by the share and help dialogs.
     */
    QuestionChallenge questionChallenge;
    AnswerSubmitRequest questionResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true, false);
        initMyself();
    }

    protected void initMyData() {
        Intent intent = this.getIntent();
        this.questionChallenge = (QuestionChallenge) intent.getSerializableExtra("answerConfig");
        this.questionResult = (AnswerSubmitRequest) intent.getSerializableExtra("questionResult");
        // questionType and questionDetail are inherited fields; when the extras are missing they
        // default to 1 and 0.
        this.questionType = intent.getIntExtra("questionType", 1);
        this.questionDetail = intent.getLongExtra("questionDetail", 0);
    }

    protected void initMyView() {
        // The layout is set here rather than in onCreate, so every findViewById below must come
        // after it.
        this.setContentView(R.layout.activity_register_answer_result);
        resultView = (TextView) this.findViewById(R.id.answer_result);
        resultSubView = (TextView) this.findViewById(R.id.answer_result_sub);
        requestView = this.findViewById(R.id.answer_request_area);
        requestTextView = (TextView) this.findViewById(R.id.answer_request);
        correctView = this.findViewById(R.id.answer_correct_area);
        correctTextView = (TextView) this.findViewById(R.id.answer_correct);
        scoreView = this.findViewById(R.id.answer_score_area);
        scoreTextView = (TextView) this.findViewById(R.id.answer_score);

        continuePlayView = this.findViewById(R.id.continue_play);
        continuePlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue starts a new quiz and finishes this screen, so back does not return to
                // the old result.
                StartActivityManager.startRegisterAnswerActivity(RegisterAnswerResultActivity.this);
                RegisterAnswerResultActivity.this.finish();
            }
        });
        shareView = this.findViewById(R.id.share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share and help open the same dialog with the challenge key and score; the
                // boolean is true here and false for help.
                QuestionShareDialog questionShareDialog = new QuestionShareDialog(RegisterAnswerResultActivity.this, questionChallenge.getKey(), true, questionResult.getPoint());
                questionShareDialog.show();
            }
        });
        registerView = this.findViewById(R.id.register);
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register leaves this activity open, so coming back to it resumes it and replays
                // the entrance animation.
                Intent intent = new Intent(RegisterAnswerResultActivity.this, RegisterActivity.class);
                intent.putExtra("ActivityBack", false);
                RegisterAnswerResultActivity.this.startActivity(intent);
            }
        });
        helpView = this.findViewById(R.id.help);
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionShareDialog questionShareDialog = new QuestionShareDialog(RegisterAnswerResultActivity.this, questionChallenge.getKey(), false, questionResult.getPoint());
                questionShareDialog.show();
            }
        });
    }

    protected void initMyself() {
        initMyData();
        initMyView();
        bindData();
    }

    /**
     * Picks one of seven messages by the current time in milliseconds modulo the array length: a
     * time of 1003 gives 1003 % 7 = 2, the third text.
     */
    protected String getPassText() {
        String[] payTexts = new String[]{"这么难的题都被你过了\n果然是 角虫 啊！！",
                "大神!好崇拜你!\n嗷嗷嗷!",
                "Good Job!",
                "英侠，你的种族天赋好给力！",
                "这么难的题你都过了，相信用不了多久\n你就会升职加薪当上总经理出任CEO\n赢取白富美，走向人生巅峰\n想想是不是还有点小激动呢！",
                "你辣么厉害，你家里人知道吗？",
                "主角光环的威力果然不是盖的\n主攻欢迎你！"};
        int index = (int) (System.currentTimeMillis() % payTexts.length);
        return payTexts[index];
    }

    /**
     * The same pick over eight messages: a time of 1003 gives 1003 % 8 = 3, the fourth text.
     */
    protected String getNoPassText() {
        String[] noPayTexts = new String[]{"胜败乃兵家常事\n主攻请重新来过",
                "胜败兵家事不期\n卷土重来是大侠",
                "Orz\n再来一次吧",
                "失败乃成功之母\n有志者事竟成",
                "只是运气差了一点点\n再来一次吧",
                "你是想再来一次呢,\n还是再来一次呢?\n还是再来一次呢!",
                "太难了有木有\n超级变态的题目有木有\n点击下面的求助试试看",
                "一个人挑战太难了\n点击下面的求助\n找小伙伴帮帮忙吧"};
        int index = (int) (System.currentTimeMillis() % noPayTexts.length);
        return noPayTexts[index];
    }

    protected void bindData() {
        // A pass shows share and register and hides continue and help; a failure shows the
        // opposite pair, so exactly two of the four buttons are visible.
        boolean isPass = this.questionResult.isPass();
        if (isPass) {
            resultView.setText("挑战成功");
            resultSubView.setText(getPassText());
            shareView.setVisibility(View.VISIBLE);
            registerView.setVisibility(View.VISIBLE);
            continuePlayView.setVisibility(View.GONE);
            helpView.setVisibility(View.GONE);
        } else {
            resultView.setText("挑战失败");
            resultSubView.setText(getNoPassText());
            shareView.setVisibility(View.GONE);
            registerView.setVisibility(View.GONE);
            continuePlayView.setVisibility(View.VISIBLE);
            helpView.setVisibility(View.VISIBLE);
        }
        // Appending an empty string makes setText receive text; passing a bare int would pick the
        // overload that looks up a string resource id.
        requestTextView.setText(questionChallenge.getPassNum() + "");
        scoreTextView.setText(questionResult.getPoint() + "");
        correctTextView.setText(questionResult.getCorrectNum() + "");
    }

    View shareView;
    View continuePlayView;
    View registerView;
    View helpView;

    TextView resultView;
    TextView resultSubView;
    View requestView;
    View correctView;
    View scoreView;

    TextView requestTextView;
    TextView correctTextView;
    TextView scoreTextView;


    /**
     * Each view animates for 600 ms and starts 200 ms after the one before it.
     */
    final int ANIMATION_DURATION = 600;
    final int ANIMATION_DELAY = 200;

    /**
     * Animates the five result views in order. Each grows from five times its size to normal
     * around its center while fading in, so with i from 0 to 4 the last view starts at 800 ms and
     * ends at 1400 ms.
     */
    protected void showView() {
        View[] viewList = new View[]{
                resultView,
                resultSubView,
                requestView,
                correctView,
                scoreView
        };
        for (int i = 0; i < viewList.length; i++) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(5f, 1f, 5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(ANIMATION_DURATION);
            scaleAnimation.setInterpolator(new AccelerateInterpolator());
            final View view = viewList[i];
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The scale part's listener makes each view visible as its own delayed scale
                    // begins.
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            scaleAnimation.setStartOffset(i * ANIMATION_DELAY);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(ANIMATION_DURATION);
            alphaAnimation.setStartOffset(i * ANIMATION_DELAY);

            // false lets each child keep its own interpolator, so only the scale accelerates while
            // the fade uses the default.
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);

            // Clearing first stops any animation still running on the view before the new set
            // starts.
            view.clearAnimation();
            view.startAnimation(animationSet);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs on every resume, not just the first, so the entrance replays whenever this screen
        // comes back to the front.
        showView();
    }

    @Override
    public void finish() {
        super.finish();
        // The right-out transition is applied as this screen closes.
        PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
    }
}
