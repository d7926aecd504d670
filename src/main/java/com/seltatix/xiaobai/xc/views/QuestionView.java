/*
 * Shows one question from the question library database: a title with a type icon and position, an
 * optional image, and one tappable row per answer option. setQuestions must run first, because it
 * loads the question, rebuilds holders, counts the correct options and replays any earlier answer.
 * Types other than "1" are graded on the first tap. For type "1", QA_Holder.clickEvent toggles
 * rows in and out of doneHolders and the submit button grades the set. Grading marks the question
 * done so later taps are ignored, and it reports to IPaperQuestionDone after a 300 ms delay; exam
 * mode hides the answer key and explanation.
 */
package com.seltatix.xiaobai.xc.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;

import com.seltatix.xiaobai.xc.R;
import com.seltatix.xiaobai.xc.XCApplication;
import com.seltatix.xiaobai.xc.db.IQuestionLibDBService;
import com.seltatix.xiaobai.xc.db.QuestionLibDBService;
import com.seltatix.xiaobai.xc.model.PaperQuestionDoneResult;
import com.seltatix.xiaobai.xc.model.QLAnswer;
import com.seltatix.xiaobai.xc.model.QLQuestion;
import com.jalrevik.exceptions.AppException;
import com.jalrevik.utils.LTImageCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.DbManager;

public class QuestionView extends RelativeLayout implements View.OnClickListener{
    MTextView tv_q_title;       //题干
    LinearLayout q_item_container;  //答案列表
    LinearLayout q_dayi;            //题目解答
    ImageView iv_q_image;           //题目图片
    /**
     * Shown only for a type "1" question that is not yet done, and enabled only once more than one
     * option is selected.
     */
    private Button btnSubmitMulti;
    TextView q_dayi_desc;           //解答描述
    TextView tv_q_zuijia;           //答案
    List<QA_Holder> holders = new ArrayList<>();    //选项适配器
    QLQuestion question;                            //题目内容
    List<QA_Holder> doneHolders = new ArrayList<>();    //选中的选项
    IQuestionLibDBService questionLibDBService;     //题库DB
    int questionId; //题目Id
    private int questionIndex; //题目序号
    private int numOfRightAnswer;   //多选题正确答案应该选中个数
    private int numOfDone;          //多选题已经选择答案的个数
    private IPaperQuestionDone questionDoneListener;    //题目完成监听器
    /**
     * When true, neither the explanation panel nor the answer-key text is filled or shown.
     */
    private boolean isExamPaper = false;                //是否为考试试卷

    private PaperQuestionDoneResult historyDoneResult = null;   //历史答题记录

    public QuestionView(Context context) {
        super(context);

        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // initView's findViewById calls rely on.
        LayoutInflater.from(context).inflate(R.layout.question_view, this, true);

        initView(context);
    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.question_view, this, true);

        initView(context);
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.question_view, this, true);

        initView(context);
    }

    private void initView(Context context){
        tv_q_title = (MTextView) findViewById(R.id.q_title);
        q_item_container = (LinearLayout)findViewById(R.id.q_item_container);
        q_dayi = (LinearLayout)findViewById(R.id.q_jieda);
        q_dayi_desc = (TextView)findViewById(R.id.q_dayi);
        iv_q_image = (ImageView)findViewById(R.id.q_image);
        tv_q_zuijia = (TextView)findViewById(R.id.q_zuijia_answer);
        btnSubmitMulti = (Button) findViewById(R.id.btnSubmitMulti);
        //多选题提交按钮事件
        btnSubmitMulti.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Multi-choice grading is correct only if no selected option is marked "0" and the
                // number selected equals numOfRightAnswer. With right options 1 and 3, selecting 1
                // and 3 is correct, selecting only 1 fails the count, and selecting 1, 2 and 3
                // fails on option 2.
                boolean ret = true;
                StringBuilder sb = new StringBuilder();
                for(final QA_Holder h:doneHolders){
                    sb.append(String.valueOf(h.getAnswer().getOptionSeq() ));
                    sb.append(",");
                    if(h.getAnswer().isAnswer().equalsIgnoreCase("0")){
                        ret = false;
                    }
                }
                // Drops the trailing comma, so "1,3," becomes "1,3"; the button is only enabled
                // with at least two selections, so the string is not empty here.
                final String doneResult = sb.toString().substring(0,sb.toString().length()-1);
                if(ret){
                    if(doneHolders.size() == numOfRightAnswer){
                        ret = true;
                    }
                    else{
                        ret = false;
                    }
                }
                final boolean result = ret;
                //答案背景颜色
                for(QA_Holder h:holders){
                    changeHolderStatus(h);
                }

                //如果是非考试试卷，出现答案描述信息q_jieda
                if(!isExamPaper) {
                    if (!ret) {
                        q_dayi.setVisibility(View.VISIBLE);
                    }
                }

                //设置答完题目后回调事件
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(questionDoneListener != null){
                            questionDoneListener.done(result,doneResult,questionId,questionIndex);
                        }
                    }
                },300);

                changeButtonSubmitStatus(false);
                // Marking the question done makes onClick ignore any further option taps.
                question.setDone(true);

                btnSubmitMulti.setVisibility(View.GONE);
            }
        });
        questionLibDBService = new QuestionLibDBService();
    }

    /**
     * Adds a one-pixel-high separator image as a new child of the container.
     */
    private void addQuestionItemLine(LinearLayout parentContainer){
        ViewGroup.LayoutParams lineParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
        ImageView imgSeperateLine = new ImageView(XCApplication.getXCApplication());
        imgSeperateLine.setImageResource(R.mipmap.icon_lien_gray);
        parentContainer.addView(imgSeperateLine,lineParams);
    }

    /**
     * 设置显示的试题
     * @param question_id
     * @param index
     * @param historyDoneResults
     */
    public void setQuestions(int question_id,int index,List<PaperQuestionDoneResult> historyDoneResults,boolean isExamPaper,int allQuestionCount) {
        // The state is reset first so that a reused view does not keep the previous question's id,
        // image, button or history.
        this.questionId = question_id;
        this.questionIndex = index;
        iv_q_image.setVisibility(GONE);
        btnSubmitMulti.setVisibility(GONE);
        this.isExamPaper = isExamPaper;
        historyDoneResult = null;
        try {
            // A lookup failure raises AppException, which the catch below turns into a listener
            // error.
            question = questionLibDBService.findQuestion(question_id);

            //记录历史答题记录
            if(historyDoneResults!=null && question != null) {
                for (PaperQuestionDoneResult ret : historyDoneResults) {
                    // The first history entry whose exam id equals this question id wins; it marks
                    // the question done, which keeps the submit button hidden and blocks taps.
                    if (ret.getExamId() == question_id) {
                        question.setDone(true);
                        historyDoneResult = ret;
                        break;
                    }
                }
            }
            if (question != null) {
                // The position is shown one-based: index 0 of 20 questions reads "(1/20)".
                String question_title = String.format("%s(%d/%d)", question.getContent(), questionIndex+1,allQuestionCount);
                SpannableString ss = new SpannableString(question_title);
                ImageSpan is = null;
                //单选题设置图标
                if (question.getExamType().equalsIgnoreCase("0")) {
                    is = new ImageSpan(getContext(), R.mipmap.icon_question_type_single);
                }
                //多选题设置图标
                else if (question.getExamType().equalsIgnoreCase("1")) {
                    is = new ImageSpan(getContext(), R.mipmap.icon_question_type_multi);
                    //如果是未做题状态
                    if(!question.isDone()) {
                        btnSubmitMulti.setVisibility(VISIBLE);
                        changeButtonSubmitStatus(false);
                    }
                } else if (question.getExamType().equalsIgnoreCase("3")) {
                    is = new ImageSpan(getContext(), R.mipmap.icon_question_type_panduan);
                }
                //设置题目内容
                ss.setSpan(is, 0, 0, 0);
                tv_q_title.setMText(ss);
                //行间距
                tv_q_title.setLineSpacingDP((int) getResources().getDimension(R.dimen.textview_line_space));
                tv_q_title.invalidate();

                //设置题目图片或者不去显示
                if(StringUtils.isEmpty(question.getImg())){
                    iv_q_image.setVisibility(GONE);
                    RelativeLayout.LayoutParams lp =(RelativeLayout.LayoutParams)q_item_container.getLayoutParams();
                    lp.addRule(RelativeLayout.BELOW,tv_q_title.getId());
                    q_item_container.setLayoutParams(lp);
                }
                //如果此题有，则加载图片
                else {
                    LTImageCache.IMAGE_CACHE.get(question.getImg(),iv_q_image);
                    iv_q_image.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp =(RelativeLayout.LayoutParams)q_item_container.getLayoutParams();
                    lp.addRule(RelativeLayout.BELOW,iv_q_image.getId());
                    q_item_container.setLayoutParams(lp);
                }
                //加载答案
                q_item_container.removeAllViews();
                holders.clear();
                doneHolders.clear();
                numOfRightAnswer = 0;
                numOfDone = 0;
                String zuijiaAnser = "";

                DbManager dbManager = XCApplication.getXCApplication().getDb();
                List<QLAnswer> answers = question.getAnswersFromDB(dbManager);
                // With no options, no rows are added and the answer-key text is left unchanged.
                if (answers != null && answers.size() > 0) {
                    //设置分割线
                    addQuestionItemLine(q_item_container);
                    for (QLAnswer answer : answers) {
                        View view = LayoutInflater.from(XCApplication.getXCApplication()).inflate(R.layout.view_question_item, null);
                        QA_Holder holder = new QA_Holder(answer, view, question);
                        view.setTag(holder);
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        //监听答案点击事件
                        view.setOnClickListener(this);
                        q_item_container.addView(view, layoutParams);
                        holders.add(holder);
                        // Options marked "1" are counted here; the multi-choice submit compares
                        // the selection size against this count.
                        if (answer.isAnswer().equalsIgnoreCase("1")) {
                            numOfRightAnswer++;
                        }
                        addQuestionItemLine(q_item_container);

                        //如果不是考试题目
                        if(!isExamPaper){
                            String qNo = "";
                            // Option numbers 1 to 6 map to the letters A to F; any other number
                            // gives an empty letter.
                            switch (answer.getOptionSeq()) {
                                case 1:
                                    qNo = "A";
                                    break;
                                case 2:
                                    qNo = "B";
                                    break;
                                case 3:
                                    qNo = "C";
                                    break;
                                case 4:
                                    qNo = "D";
                                    break;
                                case 5:
                                    qNo = "E";
                                    break;
                                case 6:
                                    qNo = "F";
                                    break;
                            }
                            if(answer.isAnswer().equalsIgnoreCase("1")){
                                // The key grows as "A," and then "A,C,", and the trailing comma is
                                // cut when the text is set below.
                                zuijiaAnser = String.format("%s%s,",zuijiaAnser,qNo);
                            }
                        }
                    }
                    //设置历史记录选中项
                    if(historyDoneResult!=null) {
                        // The stored answer string is split on commas and matched against option
                        // numbers as text, so "1,3" re-marks options 1 and 3. Marking a wrong
                        // option also highlights the correct ones.
                        List<String> doneAnswers = Arrays.asList(historyDoneResult.getAnswerId().split(","));
                        for(QA_Holder holder:holders){
                            boolean isFind = false;
                            for(String val:doneAnswers){
                                if(String.valueOf(holder.getAnswer().getOptionSeq()).equalsIgnoreCase(val)){
                                    isFind = true;
                                    break;
                                }
                            }
                            if(isFind){
                                changeHolderStatus(holder);
                            }
                        }
                    }
                    if(!isExamPaper) {
                        zuijiaAnser = String.format("答案:%s", zuijiaAnser);
                        zuijiaAnser = zuijiaAnser.substring(0, zuijiaAnser.length() - 1);
                        tv_q_zuijia.setText(zuijiaAnser);
                    }
                }
                //如果是非考试界面
                if(!isExamPaper) {
                    // The explanation is filled but hidden; it is shown only after a wrong answer.
                    q_dayi_desc.setText(question.getExplainContent());
                    q_dayi.setVisibility(GONE);
                }
            } else {
                // A null result from the database is reported through the listener instead of
                // leaving the view half-filled.
                if(questionDoneListener != null){
                    questionDoneListener.error("没有从题库中找到试题!");
                }
            }
        } catch (AppException e) {
            e.printStackTrace();
            if(questionDoneListener != null){
                questionDoneListener.error(String.format("从数据库中查找试题出现异常:%s",e.getAppExceptionMessage()));
            }
        }
    }

    /**
     * 设置答完一题的事件
     * @param questionDoneListener
     */
    public void setQuestionDoneListener(IPaperQuestionDone questionDoneListener) {
        this.questionDoneListener = questionDoneListener;
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        if(obj != null && obj instanceof QA_Holder && !question.isDone()){
            final boolean ret = ((QA_Holder) obj).clickEvent();
            if(question.getExamType().equalsIgnoreCase("1")){
                //多选题提交按钮是否可用，需要选中多于1个
                changeButtonSubmitStatus(doneHolders.size()>1);
            }
            else{
                // Done is set before the delayed callback is posted, so a second tap within the
                // 300 ms gets no grade or callback.
                question.setDone(true);
                final QA_Holder tmpHolder = ((QA_Holder) obj);
                //不是考试题且不是正确答案
                if(!isExamPaper && !tmpHolder.getAnswer().isAnswer().equalsIgnoreCase("1")){
                    q_dayi.setVisibility(VISIBLE);
                }

                //设置答完题目后回调事件
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String doneAnswer = String.valueOf(tmpHolder.getAnswer().getOptionSeq());
                        if(questionDoneListener != null){
                            questionDoneListener.done(ret,doneAnswer,questionId,questionIndex);
                        }
                    }
                },300);
            }
        }
    }

    /**
     * Keeps the button's background colour and its enabled state in step: blue when usable, gray
     * otherwise.
     */
    private void changeButtonSubmitStatus(boolean canUse){
        if(canUse) {
            btnSubmitMulti.setBackgroundResource(R.drawable.app_corner_solid_blue_button_bg);
        }
        else{
            btnSubmitMulti.setBackgroundResource(R.drawable.app_corner_solid_gray_button_bg);
        }
        btnSubmitMulti.setEnabled(canUse);
    }

    /**
     * 当选择了答案项后，给答案设置背景以及对错图标和颜色
     * @param holder
     */
    private void changeHolderStatus(QA_Holder holder){
        holder.getView().setBackgroundColor(Color.parseColor("#f6f6f6"));
        switch (holder.getAnswer().getOptionSeq()){
            case 1:
                holder.getIv_icon().setImageResource(holder.getAnswer().isAnswer().equalsIgnoreCase("1")?R.mipmap.icon_qitem_right:R.mipmap.icon_qitem_error);
                break;
            case 2:
                holder.getIv_icon().setImageResource(holder.getAnswer().isAnswer().equalsIgnoreCase("1")?R.mipmap.icon_qitem_right:R.mipmap.icon_qitem_error);
                holder.getTv_content().setTextColor(holder.getAnswer().isAnswer().equalsIgnoreCase("1")?holder.getGreen():holder.getRed());
                break;
            case 3:
                holder.getIv_icon().setImageResource(holder.getAnswer().isAnswer().equalsIgnoreCase("1")?R.mipmap.icon_qitem_right:R.mipmap.icon_qitem_error);
                break;
            case 4:
                holder.getIv_icon().setImageResource(holder.getAnswer().isAnswer().equalsIgnoreCase("1")?R.mipmap.icon_qitem_right:R.mipmap.icon_qitem_error);
                break;
            case 5:
                holder.getIv_icon().setImageResource(holder.getAnswer().isAnswer().equalsIgnoreCase("1")?R.mipmap.icon_qitem_right:R.mipmap.icon_qitem_error);
                break;
            case 6:
                holder.getIv_icon().setImageResource(holder.getAnswer().isAnswer().equalsIgnoreCase("1")?R.mipmap.icon_qitem_right:R.mipmap.icon_qitem_error);
                break;
        }

        holder.getTv_content().setTextColor(holder.getAnswer().isAnswer().equalsIgnoreCase("1")?holder.getGreen():holder.getRed());

        if(!holder.getAnswer().isAnswer().equalsIgnoreCase("1")){
            for(QA_Holder h:holders){
                QLAnswer hAnswer = h.getAnswer();
                if(hAnswer.isAnswer().equalsIgnoreCase("1")){
                    h.iv_icon.setImageResource(R.mipmap.icon_qitem_right);
                    h.tv_content.setTextColor(holder.getGreen());
                }
            }
        }
    }

    /**
     * 设置题目完成后的监听事件，返回属性isCorrect, answerId, questionId
     */
    public interface IPaperQuestionDone{
        void done(boolean isCorrect,String answerId,int questionId,int questionIndex);
        void error(String msg);
    }

    /**
     * 每个答案选项的适配器
     */
    private class QA_Holder{
        /**
         * Text colours for wrong and right options, read by changeHolderStatus through getRed and
         * getGreen.
         */
        private final int red = Color.parseColor("#DC5562");
        private final int green = Color.parseColor("#00AC48");
        private View view;
        private ImageView iv_icon;
        private TextView tv_content;
        private QLAnswer answer;
        private QLQuestion question;

        public int getRed() {
            return red;
        }

        public int getGreen() {
            return green;
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public ImageView getIv_icon() {
            return iv_icon;
        }

        public TextView getTv_content() {
            return tv_content;
        }

        public QLAnswer getAnswer() {
            return answer;
        }

        /**
         * Binds one inflated option row to its answer and sets the letter icon from the option
         * number, 1 to 6 giving A to F.
         */
        public QA_Holder(QLAnswer answer, View itemView,QLQuestion question){
            this.view = itemView;
            this.question = question;
            this.answer = answer;
            iv_icon = (ImageView)itemView.findViewById(R.id.q_item_icon);
            tv_content = (TextView)itemView.findViewById(R.id.tv_q_item_content);
            switch (answer.getOptionSeq()){
                case 1:
                    iv_icon.setImageResource(R.mipmap.icon_qitem_a);
                    break;
                case 2:
                    iv_icon.setImageResource(R.mipmap.icon_qitem_b);
                    break;
                case 3:
                    iv_icon.setImageResource(R.mipmap.icon_qitem_c);
                    break;
                case 4:
                    iv_icon.setImageResource(R.mipmap.icon_qitem_d);
                    break;
                case 5:
                    iv_icon.setImageResource(R.mipmap.icon_qitem_e);
                    break;
                case 6:
                    iv_icon.setImageResource(R.mipmap.icon_qitem_f);
                    break;
            }
            tv_content.setText(answer.getOptionDesc());
        }

        /**
         * 做选择题
         * @return
         */
        public boolean clickEvent(){
            // For type "1" this toggles the option by answer id, adding it with a gray background
            // or removing it with a white one, and always returns false because grading happens on
            // submit. Removing inside the loop is followed by break, so the iteration stops before
            // it can continue over the changed list. For other types the row is marked at once and
            // the result says whether the option is correct.
            boolean result = false;
            //多选题考虑选中与取消选中的情况
            if(question.getExamType().equalsIgnoreCase("1")){
                boolean isFind = false;
                for(QA_Holder h:doneHolders){
                    if(h.getAnswer().getId() == getAnswer().getId()){
                        isFind = true;
                        doneHolders.remove(h);
                        break;
                    }
                }
                if(!isFind){
                    view.setBackgroundColor(Color.parseColor("#f6f6f6"));
                    doneHolders.add(this);
                }
                else{
                    view.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                result = false;
            }
            else {
                changeHolderStatus(this);
                result = getAnswer().isAnswer().equalsIgnoreCase("1");
            }
            return result;
        }
    }
}
