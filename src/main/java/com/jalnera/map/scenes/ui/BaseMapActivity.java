/*
 * Base for map screens that, before the base activity's own creation runs, uses reflection on
 * hidden platform members to change how the window renders.
 */
package com.jalnera.map.scenes.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;

import com.ixdedex.core.base.BaseActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract  class BaseMapActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so the window is changed before the base class's creation
        // steps.
        initFeature();
        super.onCreate(savedInstanceState);
    }

    protected void initFeature() {

        try {
            Method method = Window.class.getDeclaredMethod("addPrivateFlags", int.class);
            method.setAccessible(true);
            method.invoke(getWindow(), 0x00000002); // WindowManager.LayoutParams.PRIVATE_FLAG_FORCE_HARDWARE_ACCELERATED
            // 通过反射关闭系统渲染器
            Class clazz = Class.forName("android.view.ThreadedRenderer");
            Field fld=clazz.getField("sSystemRendererDisabled");
            fld.setAccessible(true);
            // The field is static, so null is the target and the change applies process-wide.
            fld.set(null, true);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException | NoSuchFieldException e) {
            // A missing member or denied access is only printed, and creation carries on.
            e.printStackTrace();
        }
    }
}
