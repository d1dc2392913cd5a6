/*
 * Lists the contacts returned for type "2", saves them locally and shows them in a swipe-menu
 * list. Tapping a row opens ContactDialog. Each row's menu has a remark item, and rows other than
 * the master account also have an unbind item. Unbinding asks for confirmation, calls
 * relieveAccount, updates MessageManager and then removes the row. mList is only set when the
 * server returns a non-empty list, and the adapter's view types and the click handlers all read
 * it.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.widget.alertview.AlertView;
import com.ixdedex.core.widget.alertview.OnAlertItemClickListener;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.ApiService;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.MessageManager;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.ui.adapter.ContactAdapter;
import com.ixdedex.mobiletalk.ui.widget.ContactDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

/**
 * <p>描述：应用好友界面</p>
 */
public class AppletsActivity extends BaseActivity{
    /**
     * View types: the master account's row gets TYPE_MASTER and every other row gets TYPE_NORMAL.
     * The menu creator uses these to decide whether to add the unbind item.
     */
    private final int TYPE_MASTER = 0;
    private final int TYPE_NORMAL = 1;
    private SwipeMenuRecyclerView swipeRecycler;    //滑动删除
    private RelativeLayout emptyView;               //空布局
    /**
     * Null until a non-empty list is loaded; the adapter is attached at the same time, so handlers
     * only run once it is set.
     */
    private List<ContactModel> mList;               //当前界面显示数据
    private ContactAdapter contactAdapter;

    @Override
    protected int getViewId() {
        return R.layout.activity_applets;
    }

    @Override
    protected void initView() {
        swipeRecycler = (SwipeMenuRecyclerView) findViewById(R.id.rv_applets);
        emptyView = (RelativeLayout) findViewById(R.id.rlyt_empty);
    }

    @Override
    protected void setListener() {
        swipeRecycler.setSwipeItemClickListener((itemView, position) -> showRemarkDialog(itemView, position));    //点击事件
        swipeRecycler.setSwipeMenuItemClickListener(menuItem -> onMenuItemClick(menuItem));        //菜单点击监听
    }

    /**
     * 点击条目显示联系人对话框
     */
    private void showRemarkDialog(View itemView, int position) {
        new ContactDialog(this, 2, mList.get(position).getAccount()).show();
    }

    //菜单点击
    private void onMenuItemClick(final SwipeMenuBridge menuItem) {
        menuItem.closeMenu();                                  //关闭菜单
        // getPosition is the index of the menu item within the menu (0 is remark, 1 is unbind),
        // while getAdapterPosition is the row it belongs to.
        if (menuItem.getPosition() == 0) {
            //修改备注
            SessionNavigator.startActivityIntent(this,
                    new Intent(this, InputInfoActivity.class)
                            .putExtra("type", 500)                                                   //备注类型
                            .putExtra("account", mList.get(menuItem.getAdapterPosition()).getAccount()));  //帐号
        } else {
            // Only the unbind path is guarded against repeated taps.
            if (ResourceUtils.isDoubleClick()) return;
            //解除绑定
            final AlertView dialog = new AlertView(null,
                    "解除绑定: " + mList.get(menuItem.getAdapterPosition()).getAliasName(), "取消", null, new String[]{"确定"},
                    this, AlertView.Style.Alert, new OnAlertItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Index 0 is "确定", the only entry in the other-buttons array; "取消" is passed
                    // separately.
                    if (position == 0) {
                        showLoading("正在解绑...");
                        //发起解绑请求
                        NetworkClient
                            .getInstance()
                            .create(ApiService.class)
                            .relieveAccount(mList.get(menuItem.getAdapterPosition()).getAccount(), 2)
                            .enqueue(new BaseCallback<Object>() {
                                @Override
                                public void onSuccess(Object o) {
                                    // The row index is read again inside the callback, and the
                                    // account is read before removePosition changes the adapter.
                                    MessageManager.setFriend(mList.get(menuItem.getAdapterPosition()).getAccount());
                                    //显示更新adapter
                                    contactAdapter.removePosition(menuItem.getAdapterPosition());
                                    closeLoading();
                                }

                                @Override
                                public void onFail() {
                                    // The base failure handling runs first, then the dialog is
                                    // closed.
                                    super.onFail();
                                    closeLoading();
                                }
                            });
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void initData() {
        //右侧滑动菜单
        swipeRecycler.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                SwipeMenuItem modifyItem = new SwipeMenuItem(AppletsActivity.this)
                        .setBackgroundColor(ResourceUtils.getColor(R.color.color_1b88ee))  //添加右边菜单、背景色
                        .setText("备注")                                   //标题
                        .setTextColor(ResourceUtils.getColor(R.color.color_ffffff))  //字体颜色
                        .setTextSize(16)                                            //字体大小
                        .setWidth(ResourceUtils.dp2px(69))                       //宽
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);          //高

                rightMenu.addMenuItem(modifyItem);   //修改备注

                //东家不显示解绑菜单
                if (position == 1) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(AppletsActivity.this)
                            .setBackgroundColor(ResourceUtils.getColor(R.color.color_red))    //添加右边菜单、背景色
                            .setText("解绑")                                  //标题
                            .setTextColor(ResourceUtils.getColor(R.color.color_ffffff)) //字体颜色
                            .setTextSize(16)                                           //字体大小
                            .setWidth(ResourceUtils.dp2px(69))                      //宽
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);         //高
                    rightMenu.addMenuItem(deleteItem);//解绑
                }
            }
        });
        //查询联系人接口
        NetworkClient
            .getInstance()
            .create(MobileTalkApi.class)
            .getFriendList("2", null)
            .enqueue(new BaseCallback<List<ContactModel>>() {
                @Override
                public void onSuccess(List<ContactModel> modelList) {
                    onContactsLoaded(modelList);
                }

                public void onContactsLoaded(List<ContactModel> modelList) {
                    //控制控件显示
                    if (modelList.size() > 0) {
                        //联系人数据入库
                        ContactRepository repositoryContact = new ContactRepository();
                        repositoryContact.insertOrUpdateAll(modelList);
                        // The repository is closed right after the bulk save.
                        repositoryContact.close();

                        //显示联系人列表
                        mList = modelList;
                        swipeRecycler.setLayoutManager(new LinearLayoutManager(AppletsActivity.this));         //布局管理器
                        // The anonymous subclass marks the row whose account equals the master
                        // account as TYPE_MASTER, which drives the per-row swipe menu.
                        swipeRecycler.setAdapter(contactAdapter = new ContactAdapter(AppletsActivity.this){
                            @Override
                            public int getItemViewType(int position) {
                                //东家/普通
                                if(mList.get(position).getAccount().equals(AccountInfo.getInstance().getMasterAccount())){
                                    return TYPE_MASTER;
                                }else{
                                    return TYPE_NORMAL;
                                }
                            }
                        });
                        contactAdapter.setData(mList);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            });
    }
}
