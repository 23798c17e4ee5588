/*
 * Shows the users tied to one post, where the post id arrives in the launching intent. onCreate
 * builds the list and its click handling, then starts a request only for a positive id. The
 * request is handed to UltBusiness with this activity as listener, and the users come back through
 * onGetNudgers. That callback fills the adapter and hides the loading bar on success, or shows the
 * failure message in a toast.
 */
package com.zaldara.gundam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.UserListAdapter;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.UltBusiness;
import com.zaldara.gundam.business.interfaces.INudgersListener;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.request.UltRequest;
import com.zaldara.gundam.util.PendingTransitionUtil;

import java.util.List;

public class NudgersActivity extends BaseActivity implements INudgersListener {

    public static final String INTENT_KEY_POST_ID = "postId";
    UserListAdapter adapter;
    ListView listView;
    ProgressBar progressBar;
    Long targetPostId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nudgers);

        listView = (ListView) findViewById(R.id.nudgers_list);
        // Items are rendered with the user_list_item layout.
        adapter = new UserListAdapter(this, R.layout.user_list_item, 5);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = (User) parent.getItemAtPosition(position);
                // Tapping a row opens that user's detail screen, using the User object the adapter
                // holds at that position.
                StartActivityManager.startUserDetailActivity(NudgersActivity.this, user);
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.loading_bar);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields 0, so the check below skips the request and the list stays
            // empty.
            targetPostId = intent.getLongExtra(INTENT_KEY_POST_ID, 0);
            if (targetPostId > 0) {
                getNudgers();
            }
        }
    }

    protected void getNudgers() {
        try {
            UltRequest request = new UltRequest(CurrentUser.getUserId());
            request.setPostId(targetPostId);
            // The result arrives asynchronously in onGetNudgers, because this activity is passed
            // as the INudgersListener.
            UltBusiness.getNudgers(this, request);
        } catch (Exception ex) {
            // Failures while building or sending the request are only logged, and no callback
            // follows them.
            Log.e("activityLog", "NudgersActivity.getNudgers exception " + ex.getMessage(), ex);
        }
    }

    @Override
    public void onGetNudgers(BusinessResult result, List<User> nudgers) {
        if (result.isSuccess()) {
            // The returned users are appended to whatever the adapter already holds, then the list
            // is redrawn.
            adapter.addAll(nudgers);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        } else {
            // The toast uses the application context and the message built by the business result.
            Toast.makeText(N13Application.getContext(), result.getFullMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The right-out transition is applied straight after super.finish, which is when an
        // activity's exit animation can be overridden.
        PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
    }

}
