/*
 * Shows quiz questions as list rows with the author's avatar, name and like rate, an optional
 * image, up to four answer buttons and production details, and lets a user answer inline or delete
 * their own questions. getView inflates the row layout once per recycled view, caches its views in
 * a Holder and attaches click listeners that read the current Question from view tags, which every
 * bind refreshes. Answering goes through selectOption, which records the chosen option id on the
 * Question so later binds draw the same colours. Deleting calls QuestionBusiness.deleteQuestion
 * with this adapter as listener, and onDeleteQuestion then removes the row.
 */
package com.zaldara.gundam.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.BaseActivity;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.QuestionBusiness;
import com.zaldara.gundam.business.interfaces.IDeleteQuestionListener;
import com.zaldara.gundam.domain.Question;
import com.zaldara.gundam.domain.QuestionOption;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.CountUtil;
import com.zaldara.gundam.util.CreatedUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.AvatarImageView;
import com.zaldara.gundam.view.LikeRateTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class QuestionListAdapter extends ArrayAdapter<Question>
        implements IDeleteQuestionListener {

    private final Context context;

    private int resource;

    public QuestionListAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Question question = getItem(position);
        View itemView = null;
        Holder holder;
        // Listeners are attached only when a row view is first created; for a recycled row only
        // the data bound below changes.
        if (convertView != null) {
            itemView = convertView;
            holder = (Holder) itemView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            itemView = inflater.inflate(resource, null);
            holder = new Holder();
            itemView.setTag(holder);
            holder.avatar = (AvatarImageView) itemView.findViewById(R.id.avatar);
            holder.nickName = (TextView) itemView.findViewById(R.id.nick_name);
            holder.created = (TextView) itemView.findViewById(R.id.created);
            holder.contentImage = (ImageView) itemView.findViewById(R.id.content_image);
            holder.content = (TextView) itemView.findViewById(R.id.content);
            holder.delete = (TextView) itemView.findViewById(R.id.delete);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The question is read from the view tag, not the captured one, because the
                    // listener outlives the row's first binding and the tag is reset on each bind.
                    final Question question = (Question) v.getTag();
                    User createUser = question.getUser();
                    // Besides the button being hidden for others, the click itself checks
                    // ownership, so a tap on another user's question does nothing.
                    if (CurrentUser.getUserId().equals(createUser.getUserId())) {
                        // 如果是本人创建，需要先弹出提示，确认真要删除
                        new AlertDialog.Builder(context)
                                .setTitle("")
                                .setMessage("确定要删除吗？")
                                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // The outcome arrives later in onDeleteQuestion; an
                                            // exception thrown here is only logged and the row
                                            // stays in the list.
                                            QuestionBusiness.deleteQuestion(QuestionListAdapter.this, question);
                                        } catch (Exception e) {
                                            Log.e("activityLog", "删除题目发生异常", e);
                                        }
                                    }
                                })
                                .setNegativeButton("否", null).show();
                    }
                }
            });
            holder.productionName = (TextView) itemView.findViewById(R.id.production_name);
            holder.productionDetailName = (TextView) itemView.findViewById(R.id.production_detail_name);
            holder.totalAnswerCount = (TextView) itemView.findViewById(R.id.total_answer_count);
            holder.likeRate = (LikeRateTextView) itemView.findViewById(R.id.like_rate);
            holder.answerOption1 = (Button) itemView.findViewById(R.id.answer_option_1);
            holder.answerOption2 = (Button) itemView.findViewById(R.id.answer_option_2);
            holder.answerOption3 = (Button) itemView.findViewById(R.id.answer_option_3);
            holder.answerOption4 = (Button) itemView.findViewById(R.id.answer_option_4);
            // The listeners capture this array, which belongs to this row's Holder, so
            // selectOption recolours the buttons of the row that was tapped.
            final Button[] buttons = {holder.answerOption1, holder.answerOption2,
                    holder.answerOption3, holder.answerOption4};
            holder.buttons = buttons;
            for (int i = 0; i < 4; i++) {
                final int index = i;
                holder.buttons[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final Question question = (Question) v.getTag();
                        selectOption(index, question, buttons);
                    }
                });
            }
        }
        User user = question.getUser();
        // 自己的问题才显示删除
        if (CurrentUser.getUserId().equals(user.getUserId())) {
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.GONE);
        }
        // This tag is what the delete listener reads to find which question to delete.
        holder.delete.setTag(question);
        holder.likeRate.setLikeRate(user.getLikeRate());
        // A create time of 0 or less hides the created label.
        if (question.getCreateTime() > 0) {
            holder.created.setText(CreatedUtil.getCreatedText(question.getCreateTime()));
            holder.created.setVisibility(View.VISIBLE);
        } else {
            holder.created.setVisibility(View.GONE);
        }
        holder.avatar.setRank(Utils.rankOfLevel(user.getLevel()));
        holder.avatar.setStar(Utils.starOfLevel(user.getLevel()));
        holder.avatar.setAvatarImageByIconKey(user.getUserIcon());
        holder.avatar.invalidate();
        String imageKey = question.getImageKey();
        // Without an image key the image view is hidden, so a recycled row does not keep the
        // previous question's picture.
        if (CheckUtil.isNotNull(imageKey)) {
            ImageLoader.getInstance().displayImage(SaniiAPI.getUrlByImageKey(imageKey), holder.contentImage);
            holder.contentImage.setVisibility(View.VISIBLE);
        } else {
            holder.contentImage.setVisibility(View.GONE);
        }
        holder.nickName.setText(user.getNickName());
        holder.content.setText(question.getContent());
        List<QuestionOption> options = question.getOptions();
        // Scanning backwards means the lowest index whose option id is 100 wins, e.g. ids [100, 5,
        // 100] give 0; with no such option correctIndex stays 0.
        holder.correctIndex = 0;
        for (int i = options.size() - 1; i >= 0; i--) {
            if (options.get(i).getId() == 100) {
                holder.correctIndex = i;
            }
        }
        // Options are bound by index onto four buttons, so a question must have at most four
        // options. With no answer yet (0) every option keeps the plain colour; once answered, id
        // 100 is drawn green and the chosen wrong id red.
        for (int i = 0; i < options.size(); i++) {
            QuestionOption option = options.get(i);
            holder.buttons[i].setText(option.getText());
            if (question.getAnswer() != 0) {
                if (option.getId() == 100) {
                    // 正确答案用绿色标出
                    holder.buttons[i].setTextColor(0xff9ecc57);
                } else {
                    if (question.getAnswer() == option.getId()) {
                        // 选错的答案用红色标出
                        holder.buttons[i].setTextColor(0xffbb7474);
                    } else {
                        holder.buttons[i].setTextColor(0xff5b5c57);
                    }
                }
            } else {
                holder.buttons[i].setTextColor(0xff5b5c57);
            }
        }
        // Buttons past the last option are blanked and reset to the plain colour, e.g. with two
        // options buttons 2 and 3 get empty text.
        for (int i = options.size(); i < 4; i++) {
            holder.buttons[i].setText("");
            holder.buttons[i].setTextColor(0xff5b5c57);
        }
        // 按钮点击的时候要知道对应哪个问题
        for (int i = 0; i < 4; i++) {
            holder.buttons[i].setTag(question);
        }
        holder.productionName.setText(question.getProductionName());
        Long detailId = question.getDetailId();
        // A null or non-positive detail id hides the detail name.
        if (detailId != null && detailId > 0) {
            holder.productionDetailName.setText(question.getDetailName());
            holder.productionDetailName.setVisibility(View.VISIBLE);
        } else {
            holder.productionDetailName.setVisibility(View.GONE);
        }
        int totalAnswerCount = question.getTotalAnswerCount();
        // CountUtil formats the count placed before the suffix; zero answers hides the label.
        if (totalAnswerCount > 0) {
            holder.totalAnswerCount.setText(CountUtil.getCountText(question.getTotalAnswerCount()) + "人答过");
            holder.totalAnswerCount.setVisibility(View.VISIBLE);
        } else {
            holder.totalAnswerCount.setVisibility(View.GONE);
        }
        return itemView;
    }

    /**
     * Acts only on the first answer: once getAnswer() is non-zero, later taps are ignored.
     * Example: option ids [3, 100, 7, 9], tapping index 2 sets the answer to 7, finds the correct
     * index 1, paints button 2 red and button 1 green. Tapping the correct option paints only that
     * button green. If no option has id 100, index 0 is treated as correct.
     */
    private void selectOption(int index, Question question, Button[] buttons) {
        if (question.getAnswer() == 0) {
            int correctIndex = 0;
            List<QuestionOption> options = question.getOptions();
            QuestionOption option = options.get(index);
            // Storing the id on the Question lets getView redraw the same colours after the row is
            // scrolled away and rebound.
            question.setAnswer(option.getId());
            for (int i = 0; i < options.size(); i++) {
                QuestionOption questionOption = options.get(i);
                if (questionOption.getId() == 100) {
                    correctIndex = i;
                    break;
                }
            }
            if (index != correctIndex) {
                buttons[index].setTextColor(0xffbb7474);
            }
            buttons[correctIndex].setTextColor(0xff9ecc57);
        }

    }

    class Holder {
        AvatarImageView avatar;
        TextView nickName;
        TextView created;
        ImageView contentImage;
        TextView content;
        TextView delete;
        TextView productionName;
        TextView productionDetailName;
        TextView totalAnswerCount;
        LikeRateTextView likeRate;

        Button answerOption1;
        Button answerOption2;
        Button answerOption3;
        Button answerOption4;

        // 正确答案的位置
        int correctIndex;

        /**
         * Holds answerOption1 to answerOption4 in that order so bind code and listeners can
         * address them by index.
         */
        Button[] buttons;
    }

    // 收到错误码的处理
    public void onTokenError(BusinessResult result) {
        ((BaseActivity) context).onTokenError(result);
    }

    // 收到错误信息后执行事件
    public void onErrorResponse(VolleyError error) {
        ((BaseActivity) context).onErrorResponse(error);
    }

    // 删除已有题目的结果回调
    public void onDeleteQuestion(BusinessResult result, Question question) {
        // On success the row is removed, the current user's question count drops by one and the
        // list refreshes; otherwise the server's message is shown in a long toast.
        if (result.isSuccess()) {
            remove(question);
            User currentUser = CurrentUser.getCurrentUser();
            currentUser.setQuestionCount(currentUser.getQuestionCount() - 1);
            notifyDataSetChanged();
        } else {
            Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
