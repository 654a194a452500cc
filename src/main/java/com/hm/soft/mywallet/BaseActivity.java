/*
 * Base for activities that records the display size in pixels, the density and the subclass's
 * simple name in onCreate. It starts other activities by class, with optional extras.
 */
package com.hm.soft.mywallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

public abstract class BaseActivity extends android.support.v4.app.FragmentActivity {
    protected Context context;
    protected String className;
    protected int screenWidth, screenHeight;
    protected float density;

    /**
     * super.onCreate runs first, and the fields are only valid once the assignments after it have
     * run, so subclasses should read them after calling super.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        density = displaymetrics.density;
        className = this.getClass().getSimpleName();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    protected void openActivity(Class<?> cls) { //open other activities
        openActivityWithExtras(cls, null);
    }

    /**
     * Relies on the context assigned in onCreate; a null extras bundle just starts the activity
     * without extras.
     */
    protected void openActivityWithExtras(Class<?> cls, Bundle extras) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        if (extras != null) intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
