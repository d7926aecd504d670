/*
 * Declares a fragment whose screen comes entirely from the fg3 layout, injected through the
 * ContentView annotation, and which keeps the host activity passed to setActivity.
 */
package com.seltatix.xiaobai.xc.fragments;

import com.seltatix.xiaobai.xc.ExamActivity;
import com.seltatix.xiaobai.xc.R;
import com.jalrevik.base.BaseFragment;

import org.xutils.view.annotation.ContentView;

// 科目三
@ContentView(R.layout.fg3)
public class FG_Kemu3 extends BaseFragment {
    private ExamActivity activity;
    public void setActivity(ExamActivity activity) {
        this.activity = activity;
    }

    public static FG_Kemu3 init() {
        FG_Kemu3 fg = new FG_Kemu3();
        return fg;
    }
}
