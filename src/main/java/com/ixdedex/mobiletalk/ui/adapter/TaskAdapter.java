/*
 * Shows tasks by name. The time of each task is shown only when the account given to the
 * constructor equals the account AccountInfo currently holds; otherwise the time view is hidden.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseAdapter;
import com.ixdedex.mobiletalk.base.BaseViewHolder;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.ui.model.TaskModel;
import com.ixdedex.mobiletalk.util.DateUtils;

import java.util.Date;

public class TaskAdapter extends BaseAdapter<TaskModel> {

    /**
     * Compared with the current account on every bind, so a change of login takes effect when rows
     * are next bound.
     */
    private String mAccount;

    public TaskAdapter(Context context, String account) {
        super(context);
        mAccount = account;
    }

    @Override
    public BaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {
        return new TaskViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_task,
                parent, false));
    }

    @Override
    public void onBind(@NonNull BaseViewHolder holder, int position) {
        TaskViewHolder viewHolder = (TaskViewHolder) holder;
        TaskModel model = mList.get(position);
        viewHolder.nameView.setText(model.getTaskName());
        if (mAccount.equals(AccountInfo.getInstance().getAccount())) {
            // getTaskTime is read as epoch milliseconds and shown as hour:minute followed by month
            // and day in brackets.
            viewHolder.timeView.setText(DateUtils.format2(new Date(model.getTaskTime()),
                    "HH:mm 【MM月dd日】"));
        } else {
            viewHolder.timeView.setVisibility(View.GONE);
        }
    }

    public class TaskViewHolder extends BaseViewHolder {

        private TextView nameView;
        private TextView timeView;

        private TaskViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.tv_name);
            timeView = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
