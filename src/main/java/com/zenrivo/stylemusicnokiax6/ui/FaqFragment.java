/*
 * Builds the FAQ screen by filling one LinearLayout with pairs of text views, a bold question from
 * the faq_questions array followed by the answer at the same index in faq_answers.
 */
package com.zenrivo.stylemusicnokiax6.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrivo.stylemusicnokiax6.R;

/**
 * Frequently asked questions, each question followed by its answer.
 */
public final class FaqFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_faq, container, false);
        LinearLayout list = (LinearLayout) root.findViewById(R.id.faq_list);
        String[] questions = getResources().getStringArray(R.array.faq_questions);
        String[] answers = getResources().getStringArray(R.array.faq_answers);
        // The loop runs over the questions, so the answers array needs at least as many entries; a
        // shorter one throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < questions.length; i++) {
            // Both rows inflate the same item layout with attachToRoot false and are added by
            // hand; only the bold typeface tells the question apart.
            TextView question = (TextView) inflater.inflate(R.layout.fragment_faq_item, list, false);
            question.setText(questions[i]);
            question.setTypeface(Typeface.DEFAULT_BOLD);
            list.addView(question);
            TextView answer = (TextView) inflater.inflate(R.layout.fragment_faq_item, list, false);
            answer.setText(answers[i]);
            list.addView(answer);
        }
        return root;
    }
}
