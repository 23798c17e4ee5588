package com.zaldara.gundam.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.NoticeAdapter;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.DimensionBusiness;
import com.zaldara.gundam.business.NoticeBusiness;
import com.zaldara.gundam.business.interfaces.INoticeListener;
import com.zaldara.gundam.business.interfaces.IReviewJoinDimensionListener;
import com.zaldara.gundam.domain.Notice;
import com.zaldara.gundam.domain.NoticeInbox;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.request.NoticeRequest;
import com.zaldara.gundam.request.ReviewJoinDimensionRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * Lists unread notices held in the current user's NoticeInbox, which is cached on stop.
 */
public class NoticeFragment extends Fragment
        implements INoticeListener, PullToRefreshBase.OnRefreshListener2<ListView>,
        NoticeAdapter.OnItemClickListener {

    OnNoticeReadListener onNoticeReadListener;
    NoticeInbox noticeInBox;
    FrameLayout rootView;
    PullToRefreshListView noticeListView;
    NoticeAdapter noticeListViewAdapter;
    TextView empty;
    boolean isShowNotRead = true;

    public NoticeFragment() {
        // The inbox is taken once, at construction, and shared with CurrentUser.
        noticeInBox = CurrentUser.getNoticeInbox();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view, adapter and listeners are built only on the first call. Later calls reuse them
        // and only refresh the empty hint.
        if (rootView == null) {
            rootView = (FrameLayout) inflater.inflate(R.layout.fragment_notice, container, false);

            noticeListView = (PullToRefreshListView) rootView.findViewById(R.id.notice_list);
            noticeListViewAdapter = new NoticeAdapter(getActivity(), noticeInBox);
            noticeListView.setAdapter(noticeListViewAdapter);
            noticeListViewAdapter.setItemClickListener(this);
            noticeListView.setOnRefreshListener(this);
            empty = (TextView) rootView.findViewById(R.id.empty);
        }
        checkEmpty();
        return rootView;
    }

    public void onListItemClick(Notice notice) {
        try {
            readNotice(notice);
        } catch (Exception e) {
            Log.e("activityLog", "notReadListTimeClick exception " + e.getMessage(), e);
        }
    }

    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Stops the refresh indicator before the toast, because the context may be gone.
        noticeListView.onRefreshComplete();
        if (getContext() != null) {
            Toast.makeText(getContext(), "网络链接异常", Toast.LENGTH_LONG).show();
        }
    }

    public void getLastestNotReadNotices() {
        NoticeRequest request = noticeInBox.getLastestNoticesRequest();
        try {
            NoticeBusiness.getLastestNotReadNotices(this, request);
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void getOlderNotReadNotices() {
        // Paging older needs at least one notice to page from. With an empty inbox it loads the
        // newest page instead.
        if (noticeInBox.getNotices().size() > 0) {
            NoticeRequest request = noticeInBox.getOlderNoticesRequest();
            try {
                NoticeBusiness.getOlderNotReadNotices(this, request);
            } catch (Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            getLastestNotReadNotices();
        }
    }

    @Override
    public void onGetLastestNotReadNoticesListener(BusinessResult businessResult, List<Notice> notReadLastest) {
        if (businessResult.isSuccess()) {
            noticeInBox.addLastest(notReadLastest);
            noticeListViewAdapter.notifyDataSetChanged();
            // The last message id is recorded only when a listener is set. It uses the first
            // notice in the inbox.
            if (onNoticeReadListener != null) {
                List<Notice> notices = noticeInBox.getNotices();
                if (notices != null && notices.size() > 0) {
                    CurrentUser.setLastMessageId(notices.get(0).getNoticeId());
                }
                onNoticeReadListener.onNoticeReadNumChange(0);
            }
        } else {
            Toast.makeText(getContext(), businessResult.getFullMessage(), Toast.LENGTH_SHORT).show();
        }
        noticeListView.onRefreshComplete();
        checkEmpty();
    }

    @Override
    public void onGetOlderNotReadNoticesListener(BusinessResult businessResult, List<Notice> notReadOlder) {
        if (businessResult.isSuccess()) {
            noticeInBox.addOlder(notReadOlder);
            noticeListViewAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getContext(), businessResult.getFullMessage(), Toast.LENGTH_SHORT).show();
        }
        noticeListView.onRefreshComplete();
        checkEmpty();
    }

    /**
     * Read-notice pages are not shown here, so these callbacks ignore their results.
     */
    @Override
    public void onGetLastestReadNoticesListener(BusinessResult businessResult, List<Notice> readLastest) {
    }

    @Override
    public void onGetOlderReadNoticesListener(BusinessResult businessResult, List<Notice> readOlder) {
    }

    @Override
    public void onReadNoticeListener(BusinessResult businessResult) {
        if (!businessResult.isSuccess()) {
            Log.e("activityLog", "read notice failure " + businessResult.getFullMessage());
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getLastestNotReadNotices();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getOlderNotReadNotices();
    }

    public void readNotice(Context context, final Notice notice, Integer readType) throws Exception {
        // Status 0 is unread. The server call is sent only then, and the status becomes 1 at once
        // without waiting for the reply. A failed reply is only logged.
        if (notice.getStatus() == 0) {
            User user = CurrentUser.getCurrentUser();
            com.zaldara.gundam.business.NoticeBusiness.readNotice(this, user.getUserId(), notice.getNoticeId());
            notice.setStatus(1);
        }
        // Runs for every click, including notices that are already read.
        NoticeInbox.readNotice(context, notice, readType);
        if (onNoticeReadListener != null) {
            onNoticeReadListener.onNoticeReadNumChange(0);
        }
        // The adapter is null until the view has been created.
        if (noticeListViewAdapter != null)
            noticeListViewAdapter.notifyDataSetChanged();
    }

    public void readNotice(Notice notice) throws Exception {
        readNotice(getContext(), notice, null);
    }

    public int getUnreadNoticeNum() {
        return noticeInBox.getUnreadNoticeNum();
    }

    public boolean addNoticeFromMessage(Notice notice) {
        boolean isAdd = noticeInBox.addNoticeFromMessage(notice);
        if (isAdd) {
            noticeListViewAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public int addNoticeFromMessages(List<Notice> notices) {
        int addSize = 0;
        // A batch of at least one request page is given to the inbox as a newest page, and all its
        // notices count as added. Each notice is still offered singly, and those single adds count too.
        if (notices.size() >= noticeInBox.getRequestSize()) {
            noticeInBox.addLastest(notices);
            addSize = notices.size();
            noticeListViewAdapter.notifyDataSetChanged();
            checkEmpty();
        }
        for (Notice notice : notices) {
            boolean isAdd = noticeInBox.addNoticeFromMessage(notice);
            if (isAdd) {
                addSize++;
            }
        }
        if (addSize > 0) {
            noticeListViewAdapter.notifyDataSetChanged();
            checkEmpty();
        }
        return addSize;
    }

    public OnNoticeReadListener getOnNoticeReadListener() {
        return onNoticeReadListener;
    }

    public void setOnNoticeReadListener(OnNoticeReadListener onNoticeReadListener) {
        this.onNoticeReadListener = onNoticeReadListener;
    }

    @Override
    public void onStop() {
        noticeInBox.saveCache();
        super.onStop();
    }

    @Override
    public void onItemClick(Notice notice) {
        onListItemClick(notice);
    }

    @Override
    public void reviewJoin(final Notice notice, final boolean checkResult) {
        try {
            ReviewJoinDimensionRequest request = new ReviewJoinDimensionRequest();
            request.setUserId(CurrentUser.getUserId());
            request.setApplyUserId(notice.getSenderId());
            request.setCheckResult(checkResult);
            request.setDimensionId(notice.getTargetId());
            request.setNoticeId(notice.getNoticeId());
            DimensionBusiness.reviewJoinDimension(new IReviewJoinDimensionListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NoticeFragment.this.onErrorResponse(error);
                }

                @Override
                public void onTokenError(BusinessResult result) {
                    CurrentUser.logoutAndStartLogin(getContext());
                }

                @Override
                public void onReviewJoinDimensionListener(BusinessResult businessResult) {
                    if (businessResult.isSuccess()) {
                        // Only a successful review changes the deal status: 1 approves, 2 rejects.
                        notice.setDealStatus(checkResult ? 1 : 2);
                        noticeListViewAdapter.notifyDataSetChanged();
                    }
                }
            }, request);
            // Marked read locally as soon as the review request is sent, with no read request to
            // the server. If sending throws, the status is left unchanged.
            notice.setStatus(1);
        } catch (Exception e) {
            Log.e("activityLog", "审核次元申请发生异常", e);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws items whose state may have changed while the fragment was stopped. The adapter
        // is null before the first view is created.
        if (noticeListViewAdapter != null) {
            noticeListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTokenError(BusinessResult result) {
        CurrentUser.logoutAndStartLogin(getActivity());
    }

    /**
     * Every call in this class passes 0.
     */
    public interface OnNoticeReadListener {
        void onNoticeReadNumChange(int num);
    }

    private void checkEmpty() {
        if (noticeListViewAdapter.getCount() == 0) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }
    }
}
