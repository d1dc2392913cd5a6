/*
 * Lists the user's contacts of account type 1 from a Realm query in a swipe-menu list with a
 * search header, a letter side bar and pull-to-refresh. initView finds the views, setListener
 * wires the clicks, the side bar and the swipe menu actions, and initData builds the menu, adapter
 * and scroll sync before loadData runs the query and registers a change listener. The first load
 * and each later change go through refresh, which rebuilds mList with letter prefixes, sorts it,
 * rebuilds the side bar letters and hands the list to the adapter. mList is the shared state that
 * click handlers, the side bar and the scroll listener index into, offset by the header rows.
 */
package com.ixdedex.mobiletalk.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.widget.alertview.AlertView;
import com.ixdedex.core.widget.alertview.OnAlertItemClickListener;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.base.BaseFragment;
import com.ixdedex.mobiletalk.constants.SettingInfo;
import com.ixdedex.mobiletalk.manager.MessageManager;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.manager.RecyclerScrollHelper;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.service.RefreshDataJob;
import com.ixdedex.mobiletalk.ui.activity.AddFriendActivity;
import com.ixdedex.mobiletalk.ui.activity.ChatActivity;
import com.ixdedex.mobiletalk.ui.activity.InputInfoActivity;
import com.ixdedex.mobiletalk.ui.adapter.ContactsAdapter;
import com.ixdedex.mobiletalk.ui.widget.ContactDialog;
import com.ixdedex.mobiletalk.ui.widget.SearchView;
import com.ixdedex.mobiletalk.ui.widget.SideBarView;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.PinyinHelper;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.realm.RealmResults;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * 联系人列表
 *
 */

public class ContactFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeMenuRecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private ImageView addButton;
    private ContactsAdapter adapter;
    /**
     * Sorted contacts as last built by refresh; every position lookup in this class reads it, so
     * it must match what the adapter shows.
     */
    private List<ContactModel> mList = new ArrayList<>();
    private ContactRepository contactDao;//联系人数据库操作类
    /**
     * Live query results; loadData attaches the listener that calls refresh on each change, and
     * onDestroyView removes it.
     */
    private RealmResults<ContactModel> realmList;//联系人集合对象
    private SideBarView sideBarView;
    private SwipeRefreshLayout refreshLayout;

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_contact;
    }

    @Override
    protected void initView() {
        recyclerView = mRootView.findViewById(R.id.rv_contact);
        addButton = mRootView.findViewById(R.id.iv_add);
        emptyLayout = mRootView.findViewById(R.id.rlyt_empty);
        sideBarView = mRootView.findViewById(R.id.sbv_letter);
        refreshLayout = mRootView.findViewById(R.id.srl_contact);
        refreshLayout.setNestedScrollingEnabled(false);
        // A pull-down gesture calls onRefresh below.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void setListener() {
        addButton.setOnClickListener(view -> onAddClick(view));

        recyclerView.setSwipeItemClickListener((itemView, position) -> onItemClick3(itemView, position));

        addSearchHeader();

        // 监听侧滑删除。
        recyclerView.setSwipeMenuItemClickListener(menuBridge -> onSwipeMenuItemClick(menuBridge));

        // Scrolls to the first contact whose prefix equals the chosen letter; a letter with no
        // match leaves the list where it is. For example, if the first "C" prefix is at mList
        // index 3, the scroll target is 5.
        sideBarView.setOnChooseLetterChangedListener(new SideBarView.OnChooseLetterChangedListener() {
            @Override
            public void onChooseLetterChanged(String letter) {
                int index = -1;
                for (int i = 0; i < mList.size(); i++) {
                    String prefix = mList.get(i).getPrefix();
                    if (letter.equals(prefix)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    // The helper is fetched with getInstance each time, so this list is attached
                    // to it again right before it is scrolled.
                    RecyclerScrollHelper.getInstance().attachRecyclerView(recyclerView);
                    RecyclerScrollHelper.getInstance().scrollToIndex(index + 2);
                }
            }

            @Override
            public void onTouchReleased() {

            }
        });

    }

    private void onAddClick(View view) {
        startActivity(new Intent(mContext, AddFriendActivity.class));
    }

    /**
     * Position 0 and below are ignored; position p opens mList[p - 1], so position 1 is the first
     * sorted contact.
     */
    private void onItemClick3(View itemView, int position) {
        if (position <= 0) {
            return;
        }

        ContactModel contactModel = mList.get(position - 1);
        String account = contactModel.getAccount();
        // Robot and system service accounts both open the chat screen directly; every other
        // contact gets a ContactDialog for its account.
        if (SettingInfo.isRobot(account) || SettingInfo.isSystemService(account)) { //如果是机器人，则直接跳聊天界面
            ChatActivity.start2(mContext, contactModel.getAliasName(), 0, account);
        } else {
            new ContactDialog(mContext, 1, account).show();
        }
    }

    /**
     * getPosition is the index of the tapped menu item, and the menu creator in initData always
     * adds remark first, so 0 is remark and any other index is delete. The row's contact is
     * mList[adapterPosition - 1].
     */
    private void onSwipeMenuItemClick(SwipeMenuBridge menuBridge) {
        menuBridge.closeMenu();// 关闭被点击的菜单。

        if (menuBridge.getPosition() == 0) { // 备注菜单。
            SessionNavigator.startActivityIntent(mContext, new Intent(mContext, InputInfoActivity.class).putExtra("type", 500).putExtra("account",
                    mList.get(menuBridge.getAdapterPosition() - 1).getAccount()));
        } else { //删除菜单
            // Asks for confirmation first; in the callback, position 0 is the single "确定" button.
            new AlertView(null, "删除好友，你们将不可以再聊天", "取消", null, new String[]{"确定"}, mContext, AlertView.Style.Alert, new OnAlertItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Returns without acting when isDoubleClick reports a repeated tap, so a quick
                    // second tap does not send a second request.
                    if (ResourceUtils.isDoubleClick()) {
                        return;
                    }

                    if (position == 0) {
                        // The account is looked up only when confirm is tapped, using the adapter
                        // position held by menuBridge.
                        final String account = mList.get(menuBridge.getAdapterPosition() - 1).getAccount();
                        NetworkClient.getInstance()
                                .create(MobileTalkApi.class)
                                .updateFriendRelation(account, null, "3")
                                .enqueue(new BaseCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        // No local state changes unless the request succeeds; then
                                        // MessageManager.setFriend is given the removed account.
                                        ToastUtils.showSuccess("删除成功");
                                        MessageManager.setFriend(account);
                                    }
                                });
                    }
                }
            }).show();
        }
    }

    private void addSearchHeader() {// 添加搜索header。
        // Type 101 is passed as it stands to the SearchView that becomes the list header.
        View headerView = new SearchView(mContext);
        ((SearchView) headerView).setType(101);
        recyclerView.addHeaderView(headerView);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Every row's right menu gets the remark item; only rows of type TYPE_DATA also get
        // delete, so other rows show remark alone.
        recyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                SwipeMenuItem remarkItem = new SwipeMenuItem(mContext)
                        .setBackgroundColor(ResourceUtils.getColor(R.color.color_1b88ee)) // 背景颜色。
                        .setText("备注") // 标题。
                        .setTextColor(ResourceUtils.getColor(R.color.color_ffffff)) // 标题颜色。
                        .setTextSize(16) // 标题大小。
                        .setWidth(ResourceUtils.dp2px(69)) // 宽度。
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT); // 高度。
                rightMenu.addMenuItem(remarkItem);// 添加菜单。
                // 添加删除按钮
                if (viewType == ContactsAdapter.TYPE_DATA) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(mContext)
                            .setBackgroundColor(ResourceUtils.getColor(R.color.color_red)) // 背景颜色。
                            .setText("删除") // 标题。
                            .setTextColor(ResourceUtils.getColor(R.color.color_ffffff)) // 标题颜色。
                            .setTextSize(16) // 标题大小。
                            .setWidth(ResourceUtils.dp2px(69)) // 宽度。
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT); // 高度。
                    rightMenu.addMenuItem(deleteItem);// 添加菜单。
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // A zero change duration makes redraws from notifyItemChanged, such as the one in
        // receiveEvent, appear without the fade animation.
        recyclerView.getItemAnimator().setChangeDuration(0);
        adapter = new ContactsAdapter(mContext);

        recyclerView.setAdapter(adapter);

        RecyclerScrollHelper.getInstance().attachRecyclerView(recyclerView);

        // A fresh repository is made each time the view is built, and onDestroyView closes it.
        contactDao = new ContactRepository();

        // Keeps the side bar's highlighted letter in step with the top visible row as the list
        // scrolls.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The side bar is visible only when refresh found contacts, so this check also
                // keeps mList.get from running on an empty list.
                if (sideBarView.getVisibility() == View.VISIBLE) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) ContactFragment.this.recyclerView.getLayoutManager();
                    // Positions count the search header and the contacts header before mList, as
                    // in the +2 of scrollToIndex above; while a header is on top, the first contact.
                    ContactModel contactModel = mList.get(Math.max(linearLayoutManager.findFirstVisibleItemPosition() - 2, 0));
                    // The letter is recomputed from the alias with the same helper refresh uses
                    // for the prefix, so it matches the side bar letters.
                    sideBarView.setChooseLetter(PinyinHelper.getInstance().getFirstLetter(contactModel.getAliasName()));
                }
            }
        });

        loadData();

    }

    /**
     * Logs the total and query sizes, runs the account type 1 query, listens for changes and fills
     * the list once straight away.
     */
    public void loadData() {
        AppLogger.debug("all.size = " + contactDao.findAll().size() + "~~~");

        realmList = contactDao.findByAccountType(1);

        AppLogger.debug("mRealmList.size = " + realmList.size() + "~~~");

        realmList.addChangeListener(this::onContactsChanged);

        // Fills the list at once instead of waiting for a change notification.
        refresh();
    }

    private void onContactsChanged(RealmResults contactModels) {
        AppLogger.debug("refresh~~");
        refresh();
    }

    /**
     * Rebuilds everything derived from realmList; mList is cleared first so removed contacts do
     * not linger.
     */
    public void refresh() {
        mList.clear();
        mList.addAll(contactDao.detachAll(realmList));

        // 设置名字的拼音前缀
        for (int i = 0; i < mList.size(); i++) {
            ContactModel contactModel = mList.get(i);
            String aliasName = contactModel.getAliasName();
            contactModel.setPrefix(PinyinHelper.getInstance().getFirstLetter(aliasName));
        }

        //排序
        Collections.sort(mList, (lhs, rhs) -> compareContacts(lhs, rhs));


        // Collects distinct first letters in sorted order, skipping robots. Example: robot, "A",
        // "A", "C", "#" gives A, C, #.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {//有添加联系人，则刷新左侧字母
            ContactModel model = mList.get(i);
            if (SettingInfo.isRobot(model.getAccount())) {//如果是机器人，则不添加
                continue;
            }
            String lhsPrefix = PinyinHelper.getInstance().getFirstLetter(model.getAliasName());
            if (!list.contains(lhsPrefix)) {
                list.add(lhsPrefix);
            }
        }

        sideBarView.setLetters(list);

        // With no contacts the empty layout replaces the side bar, and hiding the side bar also
        // stops the scroll listener's lookups.
        if (mList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            sideBarView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            sideBarView.setVisibility(View.VISIBLE);
        }



        adapter.setData(mList);
    }

    // 排序规则, 以为拼音为基准
    private static int compareContacts(ContactModel lhs, ContactModel rhs) {
        // Sort order: robots first, then by the letter code of the prefix, with "#" last. If
        // getLetterCode throws, the prefixes are compared as plain strings.
        String lhsPrefix = lhs.getPrefix();
        String rhsPrefix = rhs.getPrefix();
        try {
            if (SettingInfo.isRobot(lhs.getAccount())) {
                return SettingInfo.isRobot(rhs.getAccount()) ? 0 : -1;
            } else if (SettingInfo.isRobot(rhs.getAccount())) {
                return 1;
            }

            // "#" sorts after every letter and ties with another "#"; for example "#" against "B"
            // returns 1.
            if (lhsPrefix.equals("#") && rhsPrefix.equals("#")) {
                return 0;
            } else if (lhsPrefix.equals("#")) {
                return 1;
            } else if (rhsPrefix.equals("#")) {
                return -1;
            }
            // Only prefixes other than "#" reach the letter codes, which are then compared
            // numerically.
            int lhsAscii = PinyinHelper.getInstance().getLetterCode(lhsPrefix);
            int rhsAscii = PinyinHelper.getInstance().getLetterCode(rhsPrefix);
            return Integer.compare(lhsAscii, rhsAscii);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return lhsPrefix.compareTo(rhsPrefix);
        }
    }


    /**
     * Runs for events tagged "tag_contact_apply"; the content is ignored and only the adapter's
     * item 0 is rebound.
     */
    @Subscriber(tag = "tag_contact_apply")
    public void receiveEvent(String content) {
        AppLogger.debug("receive event");
        adapter.notifyItemChanged(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed together with the view, and its listener removed. initData creates a new
        // ContactRepository and query when the view is built again.
        realmList.removeAllChangeListeners();
        contactDao.close();
    }

    /**
     * Starts RefreshDataJob in the background and hides the spinner after a fixed 1500 ms, whether
     * or not the job has finished; the list itself updates through the realmList listener if the
     * query results change.
     */
    @Override
    public void onRefresh() {
        IxdedexApp.getJobManager().addJobInBackground(new RefreshDataJob());
        IxdedexApp.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 1500);

    }
}
