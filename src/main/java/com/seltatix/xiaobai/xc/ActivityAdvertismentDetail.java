/*
 * Shows the page at the "url" Intent extra in a WebView, under a navigation bar titled with the
 * advertisment string and with its right button hidden. The back button leads to ExamActivity and
 * finishes this screen, the same destination the ad slideshow uses.
 */
package com.seltatix.xiaobai.xc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalrevik.base.BaseActivity;
import com.jalrevik.utils.LTResourceUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_advertisment_detail)
public class ActivityAdvertismentDetail extends BaseActivity {

    @ViewInject(R.id.btnNavLeft)
    ImageButton btnBack;

    @ViewInject(R.id.btnNavRight)
    ImageButton btnRight;

    @ViewInject(R.id.tv_nav_title)
    TextView tv_nav_title;

    @ViewInject(R.id.web)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        btnBack.setImageResource(R.mipmap.icon_nav_back);
        btnRight.setVisibility(View.GONE);
        tv_nav_title.setText(LTResourceUtils.getString(this, R.string.advertisment));

        Intent intent = getIntent();
        if(intent != null) {
            String url = intent.getStringExtra("url");
            // ActivityAdvertisment sends this extra only when the ad's link is non-empty.
            webView.loadUrl(url);
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the main screen instead of returning to the slideshow, which has already
                // finished itself.
                goMain();
            }
        });
    }

    private void goMain() {
        Intent intent = new Intent(this, ExamActivity.class);
        startActivity(intent);
        finishActivity();
    }
}
