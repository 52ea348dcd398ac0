/*
 * Shows the page named by the url_attendance string resource in a WebView with JavaScript enabled,
 * under a toolbar whose title is set and whose back arrow leaves the screen.
 */
package com.milador.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.milador.R;

public class Attendance extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        setToolbar();

        WebView webView = findViewById(R.id.wvAttendance);

        // JavaScript is switched on before loadUrl so scripts on the first page load can run.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(getString(R.string.url_attendance));
    }

    private void setToolbar() {
        Toolbar _objToolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(_objToolbar);
        TextView tvTitleName = findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitleName.setText(getString(R.string.lbl_attendance));
        ImageView imgLeft = findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        // The back arrow behaves like the system back button.
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

}
