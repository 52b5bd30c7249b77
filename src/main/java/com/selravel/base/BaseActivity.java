package com.selravel.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: inflates {@link #getLayoutId()}, hands the intent's extras to
 * {@link #initData(Bundle)}, then the inflated root to {@link #initView(View)}.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** The "from" extra of the screen that opened this one, kept by subclasses that route back. */
    protected String from;
    /** The "to" target page code, kept by subclasses that route on. */
    protected int to;

    public abstract int getLayoutId();

    public void initData(Bundle extras) {
    }

    public void initView(View root) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Bundle extras = getIntent().getExtras();
        initData(extras != null ? extras : new Bundle());
        initView(((android.view.ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
    }
}
