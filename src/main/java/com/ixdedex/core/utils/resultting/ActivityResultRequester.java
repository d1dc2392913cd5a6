/*
 * Keeps one headless ResultFragment per activity, found again by its tag, and starts screens
 * through it. Each request gets a new request code and a PublishSubject stored in a SparseArray.
 * onActivityResult looks up the code, emits the result once, completes the subject and removes it.
 */
package com.ixdedex.core.utils.resultting;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * 通过一个无界面的 Fragment 启动页面并取回结果，不需要重写 onActivityResult。
 * 每次请求的 Observable 只发出一次结果后结束。
 */
public class ActivityResultRequester {
    private static final String TAG = "ActivityResultRequester";

    private final ResultFragment fragment;

    public ActivityResultRequester(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // Reusing the fragment found under TAG keeps a single one per activity, even when several
        // requesters are created.
        ResultFragment found = (ResultFragment) manager.findFragmentByTag(TAG);
        if (found == null) {
            found = new ResultFragment();
            // commitNow attaches the fragment synchronously, so startActivityForResult can be
            // called on it right away.
            manager.beginTransaction().add(found, TAG).commitNow();
        }
        fragment = found;
    }

    public Observable<ActivityResult> startForResult(Intent intent) {
        return fragment.start(intent);
    }

    public Observable<ActivityResult> request(Intent intent) {
        return startForResult(intent);
    }

    public static class ResultFragment extends Fragment {
        private final SparseArray<PublishSubject<ActivityResult>> requests = new SparseArray<>();
        private int nextRequestCode = 1;

        Observable<ActivityResult> start(Intent intent) {
            // Codes count up from 1 within this fragment instance, so each pending request has its
            // own entry.
            int requestCode = nextRequestCode++;
            PublishSubject<ActivityResult> subject = PublishSubject.create();
            requests.put(requestCode, subject);
            startActivityForResult(intent, requestCode);
            // A PublishSubject only delivers to current subscribers, so the caller must subscribe
            // before the started screen finishes.
            return subject;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            PublishSubject<ActivityResult> subject = requests.get(requestCode);
            // A code that is not in the map, such as one already answered, is ignored.
            if (subject != null) {
                // The entry is removed before emitting, so each code delivers at most once.
                requests.remove(requestCode);
                subject.onNext(new ActivityResult(resultCode, data));
                subject.onComplete();
            }
        }
    }
}
