package com.evvono.askascholar.models;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import app.section.SectionFragment;
import app.task.LoadAnswersTask;

/**
 * onQueryTextSubmit and onQueryTextChange receive the query text; both store it in the static
 * LoadAnswersTask.query.
 */
public class AnswerSearchView extends SearchView implements SearchView.OnQueryTextListener, View.OnFocusChangeListener {
    /**
     * Static, so every instance shares one task; the last setGetAnswersTask call replaces it for
     * all views.
     */
    public static LoadAnswersTask answersTask;

    public AnswerSearchView(Context context) {
        super(context);
        this.setOnQueryTextFocusChangeListener(this);
        this.setOnQueryTextListener(this);
    }

    public AnswerSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnQueryTextFocusChangeListener(this);
        this.setOnQueryTextListener(this);
    }

    public AnswerSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnQueryTextFocusChangeListener(this);
        this.setOnQueryTextListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus reloads with whatever query onQueryTextChange last stored, so edited text
        // applies without onQueryTextSubmit.
        if (!hasFocus) {
            if (answersTask != null) {
                answersTask.reload();
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        LoadAnswersTask.query = query;
        if (answersTask != null) {
            answersTask.reload();
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Only records the query; no reload happens until onQueryTextSubmit runs or focus is lost.
        LoadAnswersTask.query = query;
        return false;
    }

    public void setGetAnswersTask(LoadAnswersTask answersTask) {
        AnswerSearchView.answersTask = answersTask;
    }

    public void setFragment(SectionFragment sectionFragment) {
    }
}
