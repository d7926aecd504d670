/*
 * List adapter that renders one QuestionView per question id, reusing rows through a view holder.
 * Each bind passes the shared done listener into the view. When a done-result source is set, it
 * also passes that source's current results, along with the row position and the total count.
 */
package com.seltatix.xiaobai.xc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.seltatix.xiaobai.xc.R;
import com.seltatix.xiaobai.xc.model.PaperQuestionDoneResult;
import com.seltatix.xiaobai.xc.views.QuestionView;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends BaseAdapter {
    private Context context;
    private List<Integer> ds;
    private QuestionView.IPaperQuestionDone listener;
    private IDoneResult doneResultListener = null;

    public QuestionAdapter(Context context, QuestionView.IPaperQuestionDone listener) {
        this.context = context;
        this.ds = new ArrayList<Integer>();
        this.listener = listener;
    }

    /**
     * Copies the list; null leaves the adapter empty.
     */
    public void setDs(List<Integer> list) {
        if (list == null) {
            this.ds = new ArrayList<Integer>();
        } else {
            this.ds = new ArrayList<Integer>(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ds.size();
    }

    @Override
    public Object getItem(int i) {
        return ds.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id.
        return i;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {

        QuestionHolder holder = null;

        Integer questionId = ds.get(pos);
        // A new row is inflated once and keeps its holder in the view tag; a recycled row fetches
        // the holder back.
        if (view == null) {
            holder = new QuestionHolder();
            view = LayoutInflater.from(context).inflate(R.layout.lv_item_question, null);
            holder.questionView = (QuestionView) view.findViewById(R.id.qestionView);
            view.setTag(holder);
        } else {
            holder = (QuestionHolder) view.getTag();
        }
        // The listener and question are reapplied on every bind, because a recycled row still
        // holds the previous row's state.
        holder.questionView.setQuestionDoneListener(listener);
        // Results are pulled from doneResultListener at bind time, so changes appear on the next
        // refresh. With no source set, the view receives null.
        holder.questionView.setQuestions(questionId, pos, doneResultListener == null ? null : doneResultListener.getDoneResult(), false, ds.size());
        return view;
    }

    public void setDoneResultListener(IDoneResult listener) {
        doneResultListener = listener;
    }

    class QuestionHolder {
        public QuestionView questionView;
    }

    /**
     * Implemented by the host to supply the current done results used when binding each row.
     */
    public interface IDoneResult {
        public List<PaperQuestionDoneResult> getDoneResult();
    }
}
