/*
 * Declares a fragment whose screen comes entirely from the fg_simulation layout, injected through
 * the ContentView annotation, and which keeps the host activity passed to setActivity.
 */
package com.seltatix.xiaobai.xc.fragments;

import com.seltatix.xiaobai.xc.ExamActivity;
import com.seltatix.xiaobai.xc.R;
import com.jalrevik.base.BaseFragment;

import org.xutils.view.annotation.ContentView;

// 模拟考试
@ContentView(R.layout.fg_simulation)
public class FG_Simulation extends BaseFragment {
    private ExamActivity activity;
    public void setActivity(ExamActivity activity) {
        this.activity = activity;
    }

    public static FG_Simulation init() {
        FG_Simulation fg = new FG_Simulation();
        return fg;
    }
}
