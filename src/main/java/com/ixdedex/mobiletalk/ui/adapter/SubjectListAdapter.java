package com.ixdedex.mobiletalk.ui.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdedex.core.base.BaseAdapter;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.ui.activity.hw.HWWrongExportActivity;
import com.ixdedex.mobiletalk.ui.model.SubjectModel;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;

/**
 * Lists homework subjects with their images. The action passed to the constructor sets each row's
 * mode: with action 2 a row shows the subject's upload count and a select icon that opens the
 * wrong-answer export screen for that subject. With any other action, both the name and the select
 * icon are hidden.
 */
public class SubjectListAdapter extends BaseAdapter {

    private int mode = 2;
    private int action;

    public SubjectListAdapter(int action) {
        super(R.layout.item_hw_wrong_list);
        this.action = action;
    }

    @Override
    public void convert(BaseViewHolder helper, Object item, int position) {
        // Items are cast to SubjectModel.SubjectListModel, so the list must hold only that type.
        bindItem(helper, (SubjectModel.SubjectListModel) item, position);
    }

    public void bindItem(BaseViewHolder helper, SubjectModel.SubjectListModel subject, int position) {
        AppCompatImageView imageView = helper.getView(R.id.iv_hw_subject);
        if (action == 2) {
            // The name text comes from a format string filled with the subject's upload count.
            helper.setText(R.id.tv_subject_name, String.format(ResourceUtils.getString(R.string.hw_subject_add), subject.getUploadCount()));
            helper.setVisible(R.id.iv_hw_subject_select, true);
            helper.getView(R.id.iv_hw_subject_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started from the application context with the subject id turned into a
                    // string.
                    HWWrongExportActivity.start(IxdedexApp.getContext(), subject.getId() + "");
                }
            });
        } else {
            // The name is removed from layout entirely, while the select icon only loses its
            // visibility.
            helper.setGone(R.id.tv_subject_name, false);
            helper.setVisible(R.id.iv_hw_subject_select, false);
        }
        Glide.with(imageView)
                .load(ImageUrls.buildImageUrl(subject.getSubjectImage()))
                .into(imageView);
    }
}
