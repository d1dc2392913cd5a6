/*
 * Shows one dynamic's comments in a full-height bottom sheet where the user pages through them,
 * replies by tapping a comment, sends new comments and deletes their own by long press.
 * newInstance stores the dynamic id, onCreateDialog reads it and wires the views and adapter back
 * to this class, and onLazyInitView fetches page 1. A shared CommentReplyState carries the reply
 * target: a tap fills it and adds an @mention, sending saves it to pendingReply, and emptying the
 * field drops it. A successful post reloads page 1 and marks the thread changed, so dismissing
 * notifies the CommentUpdateListener.
 */
package com.ixdedex.mobiletalk.ui.widget.dynamic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.mobiletalk.util.DeviceUtils;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.CircleApi;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseFragment;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.base.BaseNetworkSubscriber;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.adapter.DynamicCommentAdapter;
import com.ixdedex.mobiletalk.ui.model.DynamicCommentModel;
import com.ixdedex.mobiletalk.ui.model.PaginationModel;
import com.ixdedex.mobiletalk.ui.widget.NormalBooleanDialog;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DynamicCommentDialog extends BaseFragment implements TextWatcher, View.OnClickListener, BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.RequestLoadMoreListener, DynamicCommentAdapter.OnCommentClickListener {
    private AppCompatTextView commentCountView;//评论数量
    private AppCompatImageView placeholderView;//占位
    private MentionEditText commentEdit;//评论
    private RecyclerView chatList;//评论列表

    private BottomSheetBehavior<View> mBehavior;
    private DynamicCommentAdapter commentAdapter;
    private CommentUpdateListener commentUpdateListener;

    /**
     * Page size sent with every list request; pageNum holds the last page the server reported, so
     * load-more asks for pageNum + 1.
     */
    private int limit = 15;
    private int pageNum = 1;
    /**
     * Dynamic id read from the arguments in onCreateDialog; every list and post request uses it.
     */
    private int id;

    /**
     * Reply target being composed; created lazily by getReplyState and set to null whenever the
     * edit field becomes empty.
     */
    private CommentReplyState replyState;
    /**
     * Keeps the reply state of the last sent comment, because clearing the field after sending
     * nulls replyState; the post failure path puts it back from here.
     */
    private CommentReplyState pendingReply;
    /**
     * Set only when a post succeeds and cleared each time the dialog is created; onDismiss reads
     * it.
     */
    boolean commentChanged;

    public void setCommentUpdateListener(CommentUpdateListener commentUpdateListener) {
        this.commentUpdateListener = commentUpdateListener;
    }

    /**
     * Stores the dynamic id under key_id; onCreateDialog reads it back with the same key.
     */
    public static DynamicCommentDialog newInstance(int dynamicId) {
        DynamicCommentDialog fragment = new DynamicCommentDialog();
        Bundle args = new Bundle();
        args.putInt("key_id", dynamicId);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Resets the changed flag so the notification on dismiss reflects only this showing.
        commentChanged = false;
        Bundle bundle = getArguments();
        // Without arguments or an activity there is no id or context to build the sheet, so the
        // plain dialog from the superclass is returned.
        if (bundle == null || getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        id = bundle.getInt("key_id");
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.NoBackgroundDimBottomDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_dynamic_comment, null);
        dialog.setContentView(view);

        // The sheet's container is made transparent and full height so the inflated layout,
        // including the tap-to-close area, covers the screen.
        View bg = dialog.findViewById(R.id.design_bottom_sheet);
        if (bg != null) {
            bg.setBackgroundColor(getResources().getColor(R.color.transparent));
            bg.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // A peek height equal to the screen height makes the collapsed sheet already show at full
        // height.
        mBehavior = BottomSheetBehavior.from((View) view.getParent());
        //设置最小高度
        mBehavior.setPeekHeight(DeviceUtils.getScreenHeight());
        commentCountView = (AppCompatTextView) view.findViewById(R.id.tv_comment_num);
        //点击空白区域关闭
        view.findViewById(R.id.view_hide).setOnClickListener(this);
        //发送评论点击监听
        view.findViewById(R.id.tv_comment_send).setOnClickListener(this);
        placeholderView = (AppCompatImageView) view.findViewById(R.id.iv_comment_place);
        chatList = (RecyclerView) view.findViewById(R.id.rv_chats);
        // 设置评论列表布局管理器
        chatList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // 添加分割线
        chatList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = ResourceUtils.dp2px(2);
            }
        });
        commentEdit = (MentionEditText) view.findViewById(R.id.et_comment);
        commentEdit.setMentionTextColor(getResources().getColor(R.color.color_3973E8));
        // Text changes drive the placeholder image and end the reply when the field is emptied.
        commentEdit.addTextChangedListener(this);
        commentAdapter = new DynamicCommentAdapter();
        commentAdapter.setEnableLoadMore(true);
        commentAdapter.setOnItemLongClickListener(this);
        // Binding the load-more listener to chatList lets the adapter call onLoadMoreRequested
        // when the list scrolls to its end.
        commentAdapter.setOnLoadMoreListener(this, chatList);
        commentAdapter.setOnCommentClickListener(this);
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
        // The empty view shows only while the adapter holds no data; loadComments keeps existing
        // data when a page comes back empty.
        commentAdapter.setEmptyView(emptyView);
        chatList.setAdapter(commentAdapter);
        return dialog;

    }

    @Override
    protected int getViewId() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window != null) {
            // The keyboard stays hidden when the sheet appears and, once shown, pans the window
            // instead of resizing it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No fragment view is returned; all content lives in the dialog built by onCreateDialog.
        return null;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        // The first fetch loads page 1 as a replacement rather than an append.
        loadComments(false, 1, false);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onLoadMoreRequested() {
        // Example: after page 1 has loaded, pageNum is 1 and this requests page 2; the response
        // then sets pageNum to the page the server reports.
        loadComments(false, pageNum + 1, true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Notifies only after a successful post during this showing; a deletion does not set the
        // flag.
        if (commentChanged && commentUpdateListener != null) {
            commentUpdateListener.onCommentUpdate();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        DynamicCommentModel comment = (DynamicCommentModel) commentAdapter.getData().get(position);
        // 不是本人的评论
        if (!TextUtils.equals(comment.getAccount(), AccountInfo.getInstance().getAccount())) {
            return false;
        }
        showDeleteDialog(comment, position);
        return true;
    }

    @Override
    public void onCommentClick(View view, DynamicCommentModel comment, int position) {
        if (commentAdapter == null) {
            return;
        }
        // A tap on the comment already being replied to, or on another comment by the same
        // account, is ignored so the mention prefix is not added twice.
        CommentReplyState commentState = getReplyState();
        if (commentEdit == null || (commentState.getCommentId() == comment.getId() || TextUtils.equals(commentState.getAccount2(), comment.getAccount()))) {
            return;
        }
        // Takes the field's text without its mention, so a tap on another comment swaps the
        // @prefix but keeps what was typed. Example: with "hi" typed and a tap on a comment by
        // nickname N, the field becomes "@N hi".
        String editTextContent = commentEdit.getNoMentionText();
        commentState.setCommentId(comment.getId());
        commentState.setNickName(comment.getNickName());
        commentState.setAccount(comment.getAccount());
        String mentionTitle = buildMentionPrefix(comment.getNickName());
        String text = mentionTitle + editTextContent;
        // The new text is not empty, so afterTextChanged keeps the reply state just filled in and
        // hides the placeholder.
        commentEdit.setText(text);
    }

    // 构造@标题
    private String buildMentionPrefix(String nickName) {
        return "@" + nickName + " ";
    }

    /**
     * Creates the state on first use and again after each reset, so callers never receive null; a
     * fresh state starts with commentId -1.
     */
    private CommentReplyState getReplyState() {
        if (replyState == null) {
            replyState = new CommentReplyState();
        }
        return replyState;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_hide:
                dismiss();
                break;
            case R.id.tv_comment_send:
                sendComment();
                break;
        }
    }

    private void sendComment() {
        if (commentEdit == null || getContext() == null) {
            return;
        }
        // Sends only the text after the mention; input of just whitespace sends nothing.
        String comment = commentEdit.getNoMentionText().trim();
        if (TextUtils.isEmpty(comment)) {
            return;
        }
        CommentReplyState currentReplyState = getReplyState();
        currentReplyState.setContent(comment);
        // Saved before the field is cleared below, because setText("") fires afterTextChanged,
        // which nulls replyState; the failure path restores from this reference.
        pendingReply = currentReplyState;
        // Passes audio time 0 and the reply target's account as the recipient.
        postComment(id, comment, 0, currentReplyState.getAccount2());
        hideKeyboard();
        commentEdit.setText("");
    }

    // 删除自己的评论
    private void showDeleteDialog(DynamicCommentModel comment, int position) {
        if (getActivity() == null) {
            return;
        }
        // Confirmation dialog with a cancel button; only the sure button sends the delete request.
        NormalBooleanDialog normalBooleanDialog = new NormalBooleanDialog();
        normalBooleanDialog.setShowCancel(true);
        normalBooleanDialog.setContent(getString(R.string.dynamic_delete_comment_tip));
        normalBooleanDialog.setSure(getString(R.string.tip_sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确定删除评论
                NetworkClient.getInstance().create(CircleApi.class)
                        .deleteComment(comment.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxUtils.bindUntilEvent(DynamicCommentDialog.this, FragmentEvent.DESTROY_VIEW))
                        .subscribe(new BaseNetworkSubscriber<BaseModel>() {

                            @Override
                            public void onSuccess(BaseModel baseModel) {
                                // Removes the row at the position captured at long-press time
                                // rather than searching for the comment id.
                                commentAdapter.remove(position);
                            }

                            @Override
                            public void onFail(int errorNo, String errorMsg) {
                                super.onFail(errorNo, errorMsg);
                            }
                        });
            }
        });
        normalBooleanDialog.show(getActivity().getSupportFragmentManager(), NormalBooleanDialog.class.getName());
    }


    @SuppressLint("CheckResult")
    private void loadComments(final boolean refresh, final int page, final boolean isLoadMore) {
        NetworkClient.getInstance().create(CircleApi.class)
                .getCommentList(id, limit, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindUntilEvent(this, FragmentEvent.DESTROY_VIEW))
                .subscribe(new BaseNetworkSubscriber<BaseModel<PaginationModel<DynamicCommentModel>>>() {

                    @Override
                    public void onSuccess(BaseModel<PaginationModel<DynamicCommentModel>> model) {
                        PaginationModel<DynamicCommentModel> list = model.data;
                        // pageNum follows the page the server returned, so the next load-more
                        // request targets the page after it.
                        pageNum = list.getPageNum();
                        List<DynamicCommentModel> chats = list.getList();
                        if (commentCountView != null) {
                            // The header shows the server's total count, not the number of rows
                            // loaded so far.
                            commentCountView.setText(String.format("最新评论(%s)", list.getTotal()));
                        }
                        if (isLoadMore) {
                            // loadMoreComplete keeps load-more active for another page;
                            // loadMoreEnd stops further requests.
                            if (list.isHasNextPage()) {
                                commentAdapter.loadMoreComplete();
                            } else {
                                commentAdapter.loadMoreEnd();
                            }
                            if (chats.size() > 0) {
                                commentAdapter.addData(chats);
                            }
                        } else {
                            DynamicCommentDialog.this.closeLoading();
                            // An empty first page leaves whatever the adapter already holds, so
                            // the empty view appears only if nothing was loaded before.
                            if (chats.size() < 1) return;
                            commentAdapter.setNewData(chats);
                            // Turns load-more off when this page does not fill the screen, so a
                            // short list does not immediately request page 2.
                            commentAdapter.disableLoadMoreIfNotFullPage();
                            chatList.scrollToPosition(0);
                        }
                    }

                    @Override
                    public void onFail(int errorNo, String errorMsg) {
                        super.onFail(errorNo, errorMsg);
                        // Only an append failure needs the adapter's load-more marked as failed so
                        // it can be tried again.
                        if (isLoadMore) {
                            commentAdapter.loadMoreFail();
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void postComment(int dynamicId, String content, int audioTime, String toAccount) {
        NetworkClient.getInstance().create(CircleApi.class)
                .addComment(dynamicId, content, "", audioTime, toAccount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindUntilEvent(this, FragmentEvent.DESTROY_VIEW))
                .subscribe(new BaseNetworkSubscriber<BaseModel>() {

                    @Override
                    public void onSuccess(BaseModel baseModel) {
                        commentChanged = true;
                        DynamicCommentDialog.this.closeLoading();
                        loadComments(true, 1, false);
                    }

                    @Override
                    public void onFail(int errorNo, String errorMsg) {
                        super.onFail(errorNo, errorMsg);
                        // No toast is shown for error number -2; the restore below still runs.
                        if (errorNo != -2) {
                            ToastUtils.showShortToast(DynamicCommentDialog.this.getString(R.string.tip_add_comment_failure));
                        }
                        // 恢复用户的评论
                        if (pendingReply != null && commentEdit != null) {
                            // Restoring the saved object makes the next send reply to the same
                            // target. Example: a failed reply to nickname N with content "hi"
                            // comes back as "@N hi", and that non-empty text keeps replyState in
                            // place.
                            replyState = pendingReply;
                            if (!TextUtils.isEmpty(pendingReply.getNickName())) {
                                String text = buildMentionPrefix(pendingReply.getNickName()) + pendingReply.getContent();
                                commentEdit.setText(text);
                            } else {
                                // Without a nickname the comment was not a reply, so only the
                                // content is restored.
                                commentEdit.setText(pendingReply.getContent());
                            }
                        }
                    }
                });
    }

    // 重置CommentState
    private void resetReplyState() {
        // Drops the object rather than calling reset(), so pendingReply, which may point to the
        // same instance, keeps its values.
        if (replyState == null) {
            return;
        }
        replyState = null;
        AppLogger.debug("resetCommentState");
    }

    private void hideKeyboard() {
        if (commentEdit == null || getContext() == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (inputManager  == null) {
            return;
        }
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        inputManager .hideSoftInputFromWindow(commentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // 文本变化的监听
    @Override
    public void afterTextChanged(Editable s) {
        // An emptied field, whether cleared by sendComment or by the user, ends the reply and
        // shows the placeholder; any text hides it.
        if (commentEdit != null && TextUtils.isEmpty(commentEdit.getText().toString())) {
            resetReplyState();
            if (placeholderView != null) {
                placeholderView.setVisibility(View.VISIBLE);
            }
        } else {
            if (placeholderView != null && placeholderView.getVisibility() == View.VISIBLE) {
                placeholderView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reply target and the text last sent for it; one instance is shared between composing,
     * sending and the failure restore path.
     */
    private class CommentReplyState {
        private int commentId;
        private String account;
        private String nickName;//昵称
        private String content;//回复

        private CommentReplyState() {
            reset();
        }

        public int getCommentId() {
            return commentId;
        }

        public void setCommentId(int commentId) {
            this.commentId = commentId;
        }

        public String getAccount2() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * Run by the constructor; resetReplyState discards the whole instance instead of calling
         * this.
         */
        public void reset() {
            commentId = -1;
            account = "";
            nickName = "";
            content = "";
        }
    }

    // 更新评论接口
    public interface CommentUpdateListener {
        /**
         * Called from onDismiss once per dismissal when a post succeeded during that showing.
         */
        void onCommentUpdate();
    }
}
