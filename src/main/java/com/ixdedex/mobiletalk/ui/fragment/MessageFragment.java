/*
 * Lists the user's chat rooms from RoomRepository, newest first by timestamp, with pinned rooms
 * moved ahead of the rest. A Realm change listener calls refresh on each change, and refresh
 * rebuilds mList in place and notifies the adapter. Each row's view type (read or unread) decides
 * its swipe menu: unread rows get "mark read" plus "delete", and read rows get only "delete".
 * initView binds the views, setListener attaches the handlers, and initData creates the adapter,
 * repository, results and QR handler. The handlers only touch those fields when they fire, so
 * initData must have run before the user interacts. A popup menu starts group creation, friend
 * adding, QR scanning or the wrong-question camera, and activity results are passed to the QR
 * handler.
 */
package com.ixdedex.mobiletalk.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdedex.core.database.dao.RoomRepository;
import com.ixdedex.core.database.model.RoomModel;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseFragment;
import com.ixdedex.mobiletalk.manager.MessageManager;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.ui.activity.AddFriendActivity;
import com.ixdedex.mobiletalk.ui.activity.ChatActivity;
import com.ixdedex.mobiletalk.ui.activity.SelectContactActivity;
import com.ixdedex.mobiletalk.ui.activity.hw.HWWrongTopicActivity;
import com.ixdedex.mobiletalk.ui.adapter.MessageListAdapter;
import com.ixdedex.mobiletalk.ui.cache.QrScanHandler;
import com.ixdedex.mobiletalk.ui.model.RoomStateModel;
import com.ixdedex.mobiletalk.ui.widget.MenuPopup;
import com.ixdedex.mobiletalk.ui.widget.SearchView;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 主页消息聊天列表
 */
public class MessageFragment extends BaseFragment {
    private SwipeMenuRecyclerView chatList;
    private ImageView menuIcon;
    private RelativeLayout emptyLayout;
    /**
     * Started from the popup's scan entry, and it receives this fragment's activity results in
     * onActivityResult.
     */
    private QrScanHandler messagePresenter;
    private RoomRepository database;
    private MessageListAdapter roomAdapter;
    /**
     * The rows the adapter shows: pinned rooms first, then the others, as rebuilt by refresh.
     */
    private List<RoomModel> mList;
    private RealmResults<RoomModel> roomResults;
    /**
     * These two values act as adapter view types, so the swipe menu creator can build a different
     * menu for read and unread rows.
     */
    private final int TYPE_READ = 0;
    private final int TYPE_UNREAD = 1;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    protected void initView() {
        chatList = mRootView.findViewById(R.id.rv_chats);
        menuIcon = mRootView.findViewById(R.id.iv_menu);
        emptyLayout = mRootView.findViewById(R.id.rlyt_empty);
    }

    @Override
    protected void setListener() {
        chatList.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Type 0 opens a one-to-one chat titled with the contact's alias and keyed by
                // account; any other type opens a group chat keyed by group number, passing 0 or 1
                // as the chat type.
                RoomModel room = mList.get(position);
                if (room.getType() == 0) {
                    ChatActivity.start2(mContext, room.getContact().getAliasName(), 0, room.getContact().getAccount());
                } else {
                    ChatActivity.start2(mContext, room.getGroup().getGroupName(), 1, room.getGroup().getGroupNum());
                }
            }
        });

        chatList.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Returning false turns down every drag move, so rows cannot be reordered.
                return false;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            }
        });

        SearchView searchView = new SearchView(mContext);
        searchView.setType(100);
        chatList.addHeaderView(searchView);

        chatList.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu();
                // Menu items are added read-mark first, then delete, so delete is index 1 on an
                // unread row and index 0 on a read row, which has no read-mark item.
                if (menuBridge.getPosition() == 1 || roomAdapter.getItemViewType(menuBridge.getAdapterPosition()) == TYPE_READ) {
                    // The row disappears from mList only once refresh runs again.
                    MessageManager.deleteRoom(mList.get(menuBridge.getAdapterPosition()).getRoomNo());
                } else {
                    // The adapter update is bracketed by a repository transaction, so any model
                    // change it makes happens inside that transaction.
                    database.beginTransaction();
                    roomAdapter.update(menuBridge.getAdapterPosition());
                    database.commitTransaction();
                }
            }
        });

        menuIcon.setOnClickListener(v -> showPopupMenu(v));
    }

    private void showPopupMenu(View view) {
        // The icon and label arrays are matched by index, and that index is the which value passed
        // to onPopupMenuItemClick.
        MenuPopup menuPopup = new MenuPopup(mContext,
                new int[]{R.mipmap.menu_createchat, R.mipmap.menu_addfriend, R.mipmap.menu_scan, R.mipmap.menu_add_wrong},
                new String[]{"创建群聊", "添加好友", "扫一扫", "拍错题"});
        menuPopup.setOnPopClickListener(which -> onPopupMenuItemClick(menuPopup, which));
        menuPopup.showAsDropDown(menuIcon);
    }

    /**
     * which runs from 0 to 3 in menu order; any other value opens nothing, but the popup is still
     * dismissed.
     */
    private void onPopupMenuItemClick(MenuPopup menuPopup, int which) {
        if (which == 0) {
            SelectContactActivity.launch(mContext, null, null, 101);
        } else if (which == 1) {
            SessionNavigator.startActivity2(mContext, AddFriendActivity.class);
        } else if (which == 2) {
            messagePresenter.startScan();
        } else if (which == 3) {
            HWWrongTopicActivity.start3(mContext, 1);
        }
        menuPopup.dismiss();
    }


    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // The cast requires the fragment's context to be a BaseActivity, or it throws
        // ClassCastException.
        messagePresenter = new QrScanHandler((BaseActivity) mContext, this, QrScanHandler.alternateType);
        chatList.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                // Read rows skip the mark-read item, so their swipe menu holds only the delete
                // item, at index 0.
                if (viewType != TYPE_READ) {
                    // 标记已读
                    SwipeMenuItem menuRead = new SwipeMenuItem(mContext)
                            .setBackgroundColor(Color.GRAY)
                            .setText("标为已读")
                            .setTextColor(Color.WHITE)
                            .setTextSize(Gravity.CENTER)
                            .setWidth(ResourceUtils.dp2px(99))
                            .setHeight(height);
                    swipeRightMenu.addMenuItem(menuRead);
                }
                // 删除
                SwipeMenuItem menuDelete = new SwipeMenuItem(mContext)
                        .setBackgroundColor(ResourceUtils.getColor(R.color.swipe_menu_delete_background))
                        .setText("删除")
                        .setTextColor(Color.WHITE)
                        .setTextSize(Gravity.CENTER)
                        .setWidth(ResourceUtils.dp2px(60))
                        .setHeight(height);
                // Delete is added last in both cases, so it sits to the right of the 99 dp
                // mark-read item when that item exists.
                swipeRightMenu.addMenuItem(menuDelete);
            }
        });
        chatList.setLayoutManager(new LinearLayoutManager(mContext));
        RecyclerView.ItemAnimator itemAnimator = chatList.getItemAnimator();
        itemAnimator.setChangeDuration(0);  // 修改项目时取消动画
        roomAdapter = new MessageListAdapter(mContext) {
            @Override
            public int getItemViewType(int position) {
                // Offline and unread counts are summed. For example, unreadNum 2 with offlineNum 0
                // gives 2, so the row is TYPE_UNREAD and gets both swipe items; only 0 and 0 makes
                // it TYPE_READ.
                if ((mList.get(position).getUnreadNum() + mList.get(position).getOfflineNum()) == 0) {
                    return TYPE_READ;
                } else {
                    return TYPE_UNREAD;
                }
            }
        };
        chatList.setAdapter(roomAdapter);
        database = new RoomRepository();
        // The results are held in a field so the change listener stays attached while the view
        // lives.
        roomResults = database.findAll().sort("timestamp", Sort.DESCENDING);
        // Each change to the sorted results rebuilds the whole list through onRoomsChanged.
        roomResults.addChangeListener(rooms -> onRoomsChanged(rooms));
        mList = new ArrayList<>();
        roomAdapter.setData(mList);
        // The first fill is done directly, because the listener only reacts to later changes.
        refresh();
    }

    private void onRoomsChanged(RealmResults<RoomModel> rooms) {
        AppLogger.debug("change" + roomResults.size());
        refresh();
    }

    /**
     * mList is cleared and refilled in place. Pinned rooms are pulled out of the list returned by
     * detachAll and appended first, then the rest follow, and each group keeps the order detachAll
     * returns. For example, A (pinned), B, C (pinned) becomes A, C, B.
     */
    public void refresh() {
        mList.clear();
        List<RoomModel> list = database.detachAll(roomResults);
        // An explicit iterator is used because removing through the list during a for-each loop
        // would throw ConcurrentModificationException.
        for (Iterator<RoomModel> iterator = list.iterator(); iterator.hasNext(); ) {
            RoomModel room = iterator.next();
            if (RoomStateModel.getRoomStateModel(room.getRoomNo()).isTop()) {
                mList.add(room);
                iterator.remove();
            }
        }
        mList.addAll(list);
        // With zero rooms the empty placeholder is shown instead of a blank list.
        emptyLayout.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
        roomAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here lets QrScanHandler receive the result of the scan it started.
        messagePresenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view torn down before initData created the results; removing the
        // listeners stops refresh from touching the views after they are gone.
        if (roomResults != null) {
            roomResults.removeAllChangeListeners();
        }
        super.onDestroyView();
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_message;
    }
}
