/*
 * Shows a grid of hot users fetched through HotBusiness, lets the user toggle which ones to
 * follow, and sends the chosen ids in one follow request before opening the main activity.
 * onCreate builds the lists and views, then starts the fetch. onGetHotUsers fills the shared users
 * list and preselects up to six entries. The select list holds grid positions, not user ids. The
 * status text, the adapter's check mark and onSubmit all read it, and onSubmit maps positions back
 * to users. While the follow request runs, submit is hidden and the progress bar shown; a failed
 * reply or a network error restores them.
 */
package com.zaldara.gundam.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.HotBusiness;
import com.zaldara.gundam.business.RelationshipBusiness;
import com.zaldara.gundam.business.interfaces.IFollowSomeListener;
import com.zaldara.gundam.business.interfaces.IHotUserListener;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class RecommendFollowActivity extends BaseActivity implements IHotUserListener, IFollowSomeListener, AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false);
        setContentView(R.layout.activity_recommend_follow);
        initMySelf();
    }

    /**
     * Both lists must exist before initMyView, because the adapter is built on the users list
     * itself, and later additions to it appear after notifyDataSetChanged.
     */
    protected void initMyData() {
        users = new ArrayList<>();
        select = new ArrayList<>();
    }

    protected void initMySelf() {
        initMyData();
        initMyView();
        // If the fetch cannot even be started, the spinner is hidden and onErrorResponse(null)
        // runs the same recovery as a network failure, which relies on submit already having been
        // found by initMyView.
        try {
            HotBusiness.getHotUsers(this);
        } catch (Exception e) {
            Log.e("activityLog", "获取热门用户发生异常", e);
            this.loading.setVisibility(View.INVISIBLE);
            this.onErrorResponse(null);
        }
    }

    ProgressBar loading;
    GridView grid;
    TextView status;
    View controller;
    /**
     * users holds the fetched hot users in grid order; select holds grid positions into it, in the
     * order they were picked.
     */
    List<User> users;
    ArrayList<Integer> select;

    RecommendFollowAdapter adapter;

    protected void initMyView() {
        this.loading = (ProgressBar) this.findViewById(R.id.loading_bar);

        this.grid = (GridView) this.findViewById(R.id.recommend_follow_grid);
        this.status = (TextView) this.findViewById(R.id.recommend_follow_status);
        this.controller = (LinearLayout) this.findViewById(R.id.recommend_follow_control_bar);

        // The resource argument 0 is never used for layout, because getView inflates its own item
        // layout.
        adapter = new RecommendFollowAdapter(this, 0, users);
        this.grid.setAdapter(adapter);
        this.grid.setOnItemClickListener(this);

        this.submit = this.findViewById(R.id.recommend_follow_submit);
        this.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendFollowActivity.this.onSubmit();
            }
        });
    }

    @Override
    public void onGetHotUsers(BusinessResult result, List<User> list) {
        if (result.isSuccess()) {
            users.addAll(list);
            // Preselects at most the first six users: with four results positions 0 to 3 are
            // selected and the status reads 已关注4人; with ten results only positions 0 to 5 are
            // selected.
            int count = Math.min(list.size(), 6);
            for (int i = 0; i < count; i++) {
                selectOne(i);
            }
            adapter.notifyDataSetChanged();
            // The control bar with the submit button appears only after a successful load; the
            // spinner is hidden either way.
            this.controller.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, result.getFullMessage(), Toast.LENGTH_LONG).show();
        }
        this.loading.setVisibility(View.INVISIBLE);
    }

    /**
     * Toggles a grid position in or out of select and refreshes the count text; the caller must
     * refresh the adapter so the check marks follow.
     */
    public void selectOne(int position) {
        if (select.contains(position)) {
            // indexOf is needed because select.remove(int) removes by index, not by value: with
            // select [0, 1, 2, 5] and position 5, indexOf gives 3 and the list becomes [0, 1, 2].
            select.remove(select.indexOf(position));
        } else {
            select.add(position);
        }
        String info = "已关注" + select.size() + "人";
        this.status.setText(info);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.selectOne(position);
        adapter.notifyDataSetChanged();
    }

    View submit;

    public void onSubmit() {
        if (select.size() == 0) {
            Toast.makeText(this, "至少要关注一位用户", Toast.LENGTH_LONG).show();
            return;
        }

        // Submit stays hidden while the request runs. onErrorResponse or a failed reply shows it again.
        submit.setVisibility(View.INVISIBLE);
        loading.setVisibility(View.VISIBLE);
        String accountSome = "";
        // Ids are joined in the order their positions were selected, then the trailing comma is
        // cut: ids 10 and 22 give 10,22, which becomes 10,22.
        for (Integer i : select) {
            accountSome += this.users.get(i).getUserId() + ",";
        }
        if (accountSome.length() > 0 && accountSome.indexOf(",") > 0) {
            accountSome = accountSome.substring(0, accountSome.length() - 1);
        }
        try {
            RelationshipBusiness.followingSome(this, accountSome);
        } catch (Exception e) {
            Toast.makeText(this, "关注时出错", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFollowingSome(BusinessResult result) {
        // -20061: the user is already being followed, treated as success
        if (result.isSuccess() || result.getCode() == -20061) {
            StartActivityManager.startMainActivity(this);
        } else {
            Toast.makeText(this, result.getFullMessage(), Toast.LENGTH_LONG).show();
            this.submit.setVisibility(View.VISIBLE);
            this.loading.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The base class handles the error first; then submit comes back and the spinner hides so
        // the user can try again.
        super.onErrorResponse(error);
        this.submit.setVisibility(View.VISIBLE);
        this.loading.setVisibility(View.INVISIBLE);
    }

    /**
     * Holds the item views found once per inflated grid cell and is stored as the cell's tag, so
     * recycled cells skip findViewById.
     */
    public static class RecommendFollowHolder {
        ImageView icon;
        TextView name;
        TextView mark;
        TextView follow;
        TextView sign;
    }

    public class RecommendFollowAdapter extends ArrayAdapter<User> {

        public RecommendFollowAdapter(Context context, int resource, List<User> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecommendFollowHolder holder;
            // A null convertView means no recycled cell is available, so a new cell is inflated
            // and its holder built; otherwise the holder is taken back from the tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.recommend_follow_grid_item, null);

                holder = new RecommendFollowHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.recommend_follow_user_icon);
                holder.name = (TextView) convertView.findViewById(R.id.recommend_follow_user_name);
                holder.mark = (TextView) convertView.findViewById(R.id.recommend_follow_mark);
                holder.follow = (TextView) convertView.findViewById(R.id.recommend_follow_user_follow);
                holder.sign = (TextView) convertView.findViewById(R.id.recommend_follow_user_sign);
                convertView.setTag(holder);
            } else {
                holder = (RecommendFollowHolder) convertView.getTag();
            }
            User obj = getItem(position);
            Utils.setUserAvatar(holder.icon, obj.getUserIcon());
            holder.name.setText(obj.getNickName());
            // Both branches are needed because a recycled cell keeps the mark state of whichever
            // user it showed before.
            if (select.contains(position)) {
                holder.mark.setVisibility(View.VISIBLE);
            } else {
                holder.mark.setVisibility(View.GONE);
            }
            holder.sign.setText(obj.getSign());
            holder.follow.setText("粉丝：" + obj.getFollowersCount());
            return convertView;
        }
    }
}
