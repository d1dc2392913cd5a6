/*
 * Lets the user pick a start and end day, asks the homework API to export the wrong-topic data of
 * one topic for that range, and shows the returned link so it can be copied. start puts the topic
 * id into the intent extra that initView reads back, and initView sets both dates to today. The
 * six date fields are shared by the two pickers, the range check and the export request. Each
 * picker refuses a choice that would put the end before the start. A successful export writes the
 * full link into urlView, and the copy button reads it from there.
 */
package com.ixdedex.mobiletalk.ui.activity.hw;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ixdedex.core.utils.DateUtils;
import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.HomeworkApi;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.base.BaseNetworkSubscriber;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.widget.TitleView;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Map;

public class HWWrongExportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * urlView stays empty until an export succeeds, and copyExportUrl treats that empty text as
     * nothing to copy.
     */
    private TextView beginView, endView, urlView;
    private String topicId;
    /**
     * Months are zero-based, as Calendar and DatePickerDialog use them; only the displayed text
     * adds one.
     */
    private int startY, startMonth, startDay, endY, endMonth, endDay;

    public static void start(Context context, String topicId) {
        Intent intent = new Intent(context, HWWrongExportActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("key_wrong_topic_id", topicId);
        context.startActivity(intent);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_wrong_export;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The id is kept as a string and passed unchanged to the export request, even when the
        // extra is missing.
        topicId = getIntent().getStringExtra("key_wrong_topic_id");
        TitleView titleView = (TitleView) findViewById(R.id.title_wrong_export);
        titleView.setTitle(getString(R.string.hw_title_wrong_topic));

        beginView = (TextView) findViewById(R.id.tv_wrong_begin);
        endView = (TextView) findViewById(R.id.tv_wrong_end);
        TextView exportBtn = (TextView) findViewById(R.id.tv_wrong_export);
        urlView = (TextView) findViewById(R.id.tv_wrong_url);
        View copyBtn = findViewById(R.id.tv_copy_export_url);

        copyBtn.setOnClickListener(this);
        exportBtn.setOnClickListener(this);
        beginView.setOnClickListener(this);
        endView.setOnClickListener(this);

        String format = "yyyy-MM-dd";
        // The visible text uses the yyyy-MM-dd pattern, while the fields below hold the same day
        // as Calendar parts for the pickers and the request.
        String today = DateUtils.format(System.currentTimeMillis(), format);
        Calendar calendar = Calendar.getInstance();
        startY = endY = calendar.get(Calendar.YEAR);
        startMonth = endMonth = calendar.get(Calendar.MONTH);
        startDay = endDay = calendar.get(Calendar.DAY_OF_MONTH);
        beginView.setText(today);
        endView.setText(today);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_wrong_begin:
                showBeginDatePicker();
                break;
            case R.id.tv_wrong_end:
                showEndDatePicker();
                break;
            case R.id.tv_wrong_export:
                exportWrongTopics();
                break;
            case R.id.tv_copy_export_url:
                copyExportUrl();
                break;
            default:
                break;
        }
    }

    /**
     * Returns without feedback when no link has been exported yet; a toast reports whether the
     * clipboard write happened.
     */
    private void copyExportUrl() {
        String text = urlView.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        //noinspection ConstantConditions
        if (manager == null) {
            ToastUtils.showShortToast(getString(R.string.tip_copy_failure));
        } else {
            manager.setPrimaryClip(ClipData.newPlainText("Label", text));
            ToastUtils.showShortToast(getString(R.string.tip_copy_success));
        }
    }

    private void exportWrongTopics() {
        // Re-checks the stored fields before building the request, so a reversed range is never
        // sent.
        if (isRangeInvalid()) {
            ToastUtils.showShortToast("结束时间不能小于开始时间");
            return;
        }

        // The range runs from the start day's first millisecond to the end day's last one.
        Calendar start = Calendar.getInstance();
        // clear() drops the current time of day, so the start is midnight of the chosen day rather
        // than the moment the calendar was created.
        start.clear();
        start.set(startY, startMonth, startDay);

        Calendar end = Calendar.getInstance();
        end.clear();
        // Day plus one relies on Calendar's default lenient mode to roll past the end of a month:
        // day 30 of a 30-day month becomes day 1 of the next month. Subtracting one millisecond
        // then gives 23:59:59.999 of the chosen end day.
        end.set(endY, endMonth, endDay + 1);
        end.add(Calendar.MILLISECOND, -1);

        // The loading state is replaced by showSuccess or showError in the callbacks below.
        showLoading(getString(R.string.hw_wrong_exporting));
        NetworkClient.getInstance().create(HomeworkApi.class)
                .exportWrongTopicData(topicId, start.getTimeInMillis(), end.getTimeInMillis())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                .subscribe(new BaseNetworkSubscriber<BaseModel<Map<String, String>>>() {
                    @Override
                    public void onSuccess(BaseModel<Map<String, String>> baseModel) {
                        Map<String, String> data = baseModel.data;
                        // A response without data counts as a failure. Otherwise the "url" entry
                        // is turned into a full link and becomes the text that the copy button
                        // uses.
                        if (data == null) {
                            showError(getString(R.string.hw_wrong_export_failure));
                        } else {
                            showSuccess(getString(R.string.hw_wrong_export_success));
                            urlView.setText(ImageUrls.buildImageUrl(data.get("url")));
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // The base handling runs first, then the server message replaces the
                        // loading indicator.
                        super.onFail(code, message);
                        showError(message);
                    }
                });
    }

    private void showBeginDatePicker() {
        // The dialog opens on the current start day. A day after the current end is rejected with
        // a toast, and the fields and text stay unchanged.
        DatePickerDialog start = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                if (isEndBeforeStart(year, month, day, endY, endMonth, endDay)) {
                    ToastUtils.showShortToast("结束时间不能小于开始时间");
                    return;
                }
                startY = year;
                startMonth = month;
                startDay = day;
                // The picker writes the day with year, month and day suffixes and adds one to the
                // zero-based month.
                beginView.setText(year + "年" + (month + 1) + "月" + day + "日");
            }
        }, startY, startMonth, startDay);
        start.show();
    }

    private void showEndDatePicker() {
        // This mirrors the begin picker: it opens on the current end day and rejects any day
        // before the current start.
        DatePickerDialog end = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                if (isEndBeforeStart(startY, startMonth, startDay, year, month, day)) {
                    ToastUtils.showShortToast("结束时间不能小于开始时间");
                    return;
                }
                endY = year;
                endMonth = month;
                endDay = day;
                endView.setText(year + "年" + (month + 1) + "月" + day + "日");
            }
        }, endY, endMonth, endDay);
        end.show();
    }

    private boolean isRangeInvalid() {
        return isEndBeforeStart(startY, startMonth, startDay, endY, endMonth, endDay);
    }

    /**
     * Compares year, then month, then day, and stops at the first field that differs. For a start
     * of (Y, 5, 10) and an end of (Y, 5, 9), the years and months match and 10 > 9 gives true.
     * Equal days give false, so a single-day range is allowed.
     */
    private boolean isEndBeforeStart(int startY, int startMonth, int startDay, int endY, int endMonth, int endDay) {
        if (startY != endY) {
            return startY > endY;
        }
        if (startMonth != endMonth) {
            return startMonth > endMonth;
        }
        return startDay > endDay;
    }
}
