package com.qingmei2.rximagepicker.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.qingmei2.rximagepicker.entity.Result;
import com.qingmei2.rximagepicker.entity.sources.Gallery;
import com.qingmei2.rximagepicker.ui.ICustomPickerConfiguration;

import java.io.Serializable;
import java.lang.reflect.Proxy;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Stand-in for RxImagePicker 2.x's RxImagePicker (RxImagePicker is not served here; a Kotlin
 * object, hence INSTANCE). create() implements a picker-service interface: calling one of its
 * {@link Gallery} methods with (activity, configuration) gives an Observable that, on subscribe,
 * opens the gallery Activity for a result from a headless fragment, and emits that result when
 * the gallery finishes with RESULT_OK (nothing when it is cancelled).
 */
public final class RxImagePicker {

    public static final RxImagePicker INSTANCE = new RxImagePicker();

    private RxImagePicker() {
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> pickerService) {
        return (T) Proxy.newProxyInstance(pickerService.getClassLoader(), new Class<?>[]{pickerService},
                (proxy, method, args) -> Observable.<Result>create(emitter -> {
                    FragmentActivity activity = (FragmentActivity) args[0];
                    Intent intent = new Intent(activity, method.getAnnotation(Gallery.class).componentClazz());
                    if (args.length > 1 && args[1] instanceof Serializable) {
                        intent.putExtra(ICustomPickerConfiguration.class.getName(), (Serializable) args[1]);
                    }
                    ResultFragment fragment = new ResultFragment();
                    fragment.intent = intent;
                    fragment.emitter = emitter;
                    activity.getSupportFragmentManager().beginTransaction().add(fragment, ResultFragment.class.getName())
                            .commitNowAllowingStateLoss();
                }));
    }

    public static final class ResultFragment extends Fragment {
        private static final int REQUEST_PICK = 0x5a1;
        Intent intent;
        ObservableEmitter<Result> emitter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (intent == null) {
                // recreated without its caller: nothing waits for a result
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            startActivityForResult(intent, REQUEST_PICK);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_PICK) {
                return;
            }
            if (resultCode == FragmentActivity.RESULT_OK && data != null) {
                emitter.onNext(new Result(data));
            }
            emitter.onComplete();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
