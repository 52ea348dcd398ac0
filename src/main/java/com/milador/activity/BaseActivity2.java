/*
 * Abstract AppCompat activity base that requires subclasses to implement restartAnimation and
 * onReset.
 */
package com.milador.activity;

import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity2 extends AppCompatActivity {

    public abstract void restartAnimation();

    public abstract void onReset();
}
