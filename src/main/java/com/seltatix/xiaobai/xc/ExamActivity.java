/*
 * Hosts a five-page ViewPager of exam fragments with a matching bottom tab bar and a navigation
 * title. onCreate builds the fragment list, hands a copy to FragmentKemuAdapter, then wires page
 * changes and tab clicks. Tab clicks only move the pager. The page-change listener is the one
 * place that pauses the page being left, records currentPageIndex and restyles the bar.
 * currentPageIndex is shared state naming the highlighted page, and changeBottomBarStyle reads it
 * instead of taking a parameter.
 */
package com.seltatix.xiaobai.xc;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatix.xiaobai.xc.adapter.FragmentKemuAdapter;
import com.seltatix.xiaobai.xc.fragments.FG_Kemu1;
import com.seltatix.xiaobai.xc.fragments.FG_Kemu2;
import com.seltatix.xiaobai.xc.fragments.FG_Simulation;
import com.jalrevik.base.BaseFragment;
import com.jalrevik.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_exam)
public class ExamActivity extends BaseFragmentActivity {
    @ViewInject(R.id.viewPager)
    ViewPager viewPager;

    @ViewInject(R.id.btnNavLeft)
    ImageButton btnLeft;

    @ViewInject(R.id.btnNavRight)
    ImageButton btnRight;

    @ViewInject(R.id.kemu1)
    LinearLayout btnSubjectOne;

    @ViewInject(R.id.kemu2)
    LinearLayout btnSubjectTwo;

    @ViewInject(R.id.kemu3)
    LinearLayout btnSubjectThree;

    @ViewInject(R.id.kemu4)
    LinearLayout btnSubjectFour;

    @ViewInject(R.id.simulate)
    LinearLayout btnSubjectSimulation;

    @ViewInject(R.id.iv_bottom_one)
    ImageView iv_one;

    @ViewInject(R.id.iv_bottom_two)
    ImageView iv_two;

    @ViewInject(R.id.iv_bottom_three)
    ImageView iv_three;

    @ViewInject(R.id.iv_bottom_four)
    ImageView iv_four;

    @ViewInject(R.id.iv_bottom_five)
    ImageView iv_five;

    @ViewInject(R.id.tv_bottom_one)
    TextView tv_one;

    @ViewInject(R.id.tv_bottom_two)
    TextView tv_two;

    @ViewInject(R.id.tv_bottom_three)
    TextView tv_three;

    @ViewInject(R.id.tv_bottom_four)
    TextView tv_four;

    @ViewInject(R.id.tv_bottom_five)
    TextView tv_five;

    @ViewInject(R.id.tv_nav_title)
    TextView nav_title;

    /**
     * The order set by initFragment matters, because onPageSelected casts by index: 0 and 3 hold
     * FG_Kemu1, 1 and 2 hold FG_Kemu2, and 4 holds FG_Simulation.
     */
    List<BaseFragment> fragments;
    FragmentKemuAdapter adapter;
    /**
     * Starts on the first page and is reassigned in onPageSelected, after the page being left has
     * been paused.
     */
    int currentPageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setDs, because the adapter copies the list as it stands at that call.
        initFragment();
        adapter = new FragmentKemuAdapter(getSupportFragmentManager(), this);
        adapter.setDs(fragments);

        btnLeft.setImageResource(R.mipmap.icon_nav_user_info);
        btnRight.setImageResource(R.mipmap.icon_nav_movie);
        viewPager.setAdapter(adapter);
        // The page-change listener is not attached yet, so the next line applies the style for
        // page 0 directly.
        viewPager.setCurrentItem(currentPageIndex);
        changeBottomBarStyle();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                Log.i(TAG, String.format("VIEW PAGER POSITION IS %d", position));

                // pause playback on the page being left
                switch (currentPageIndex) {
                    // The casts depend on the order from initFragment; for example, leaving page 3
                    // casts fragments.get(3), which is an FG_Kemu1. Index 4 has no case, so
                    // nothing is paused when leaving the simulation page.
                    case 0:
                    case 3:
                        ((FG_Kemu1) fragments.get(currentPageIndex)).PausePlay();
                        break;
                    case 1:
                    case 2:
                        ((FG_Kemu2) fragments.get(currentPageIndex)).PausePlay();
                        break;
                }

                // Must come after the switch, which needs the old index to find the page being
                // left.
                currentPageIndex = position;
                changeBottomBarStyle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tab clicks only change the pager item; restyling and pausing happen in onPageSelected.
        btnSubjectOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });

        btnSubjectTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });

        btnSubjectThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2);
            }
        });

        btnSubjectFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(3);
            }
        });

        // Index 4 is the FG_Simulation page.
        btnSubjectSimulation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(4);
            }
        });
    }

    /**
     * Creates the five pages and passes this activity to each through setActivity; the numbers
     * passed to init are kept as they stand.
     */
    private void initFragment() {
        fragments = new ArrayList<BaseFragment>();

        FG_Kemu1 fg1 = FG_Kemu1.init(4000);
        fg1.setActivity(this);
        fragments.add(fg1);

        FG_Kemu2 fg2 = FG_Kemu2.init(4001);
        fg2.setActivity(this);
        fragments.add(fg2);

        FG_Kemu2 fg3 = FG_Kemu2.init(4002);
        fg3.setActivity(this);
        fragments.add(fg3);

        FG_Kemu1 fg4 = FG_Kemu1.init(4003);
        fg4.setActivity(this);
        fragments.add(fg4);

        FG_Simulation fg5 = FG_Simulation.init();
        fg5.setActivity(this);
        fragments.add(fg5);
    }

    /**
     * Resets all five icons and labels to their unselected look.
     */
    private void clearBottomBarStyle() {
        iv_one.setImageResource(R.mipmap.icon_bottom_paper);
        iv_two.setImageResource(R.mipmap.icon_bottom_wheel);
        iv_three.setImageResource(R.mipmap.icon_bottom_road);
        iv_four.setImageResource(R.mipmap.icon_bottom_safety);
        iv_five.setImageResource(R.mipmap.icon_bottom_exam);

        tv_one.setTextColor(getResources().getColor(R.color.bottom_bar_text_normal));
        tv_two.setTextColor(getResources().getColor(R.color.bottom_bar_text_normal));
        tv_three.setTextColor(getResources().getColor(R.color.bottom_bar_text_normal));
        tv_four.setTextColor(getResources().getColor(R.color.bottom_bar_text_normal));
        tv_five.setTextColor(getResources().getColor(R.color.bottom_bar_text_normal));
    }

    private void changeBottomBarStyle() {
        // Clearing first ensures only one tab ends up highlighted.
        clearBottomBarStyle();
        switch (currentPageIndex) {
            case 0:
                iv_one.setImageResource(R.mipmap.icon_bottom_paper_selected);
                tv_one.setTextColor(getResources().getColor(R.color.bottom_bar_text_selected));
                this.nav_title.setText("科目一");
                break;
            case 1:
                iv_two.setImageResource(R.mipmap.icon_bottom_wheel_selected);
                tv_two.setTextColor(getResources().getColor(R.color.bottom_bar_text_selected));
                this.nav_title.setText("科目二");
                break;
            case 2:
                iv_three.setImageResource(R.mipmap.icon_bottom_road_selected);
                tv_three.setTextColor(getResources().getColor(R.color.bottom_bar_text_selected));
                this.nav_title.setText("科目三");
                break;
            case 3:
                iv_four.setImageResource(R.mipmap.icon_bottom_safety_selected);
                tv_four.setTextColor(getResources().getColor(R.color.bottom_bar_text_selected));
                this.nav_title.setText("科目四");
                break;
            // Catches index 4 and any other value; an index such as 7 would also highlight the
            // fifth tab.
            default:
                iv_five.setImageResource(R.mipmap.icon_bottom_exam_selected);
                tv_five.setTextColor(getResources().getColor(R.color.bottom_bar_text_selected));
                this.nav_title.setText("模拟考试");
                break;
        }
    }

    private static final String TAG = ExamActivity.class.getName();

    /**
     * Lets callers overwrite the title; the next page change replaces it again through
     * changeBottomBarStyle.
     */
    public void updateNavTitle(String title) {
        this.nav_title.setText(title);
    }
}
