/*
 * Shows one tab of the main screen. The "section_number" argument picks the layout, and the
 * inflated view is handed to the matching tab object, which is posted to run on that tab's refresh
 * layout. onCreate also stores the number in a SectionViewModel scoped to this fragment.
 */
package app.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import app.tabs.AnswersTab;
import app.tabs.ScholarsTab;

import com.evvono.askascholar.R;

/**
 * A fragment showing one section of the main screen.
 */
public class SectionFragment extends Fragment {

    public SectionViewModel viewModel;
    public View rootView;

    /**
     * Maps the section number to a layout. Section 1 gives fragment_main, and so does a missing
     * argument bundle. Section 2 gives fragment_about. Any other value, including the 0 that
     * getInt returns for an absent key, falls back to fragment_main through the initial
     * assignment.
     */
    public final int getLayoutId() {
        int index = 1;
        Bundle args = getArguments();

        if(args != null)
            index = args.getInt("section_number");

        int layout = R.layout.fragment_main;

        switch(index) {
            case 1: {
                layout = R.layout.fragment_main;

                break;
            }

            case 2: {
                layout = R.layout.fragment_about;

                break;
            }
        }

        return layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        // Both getLayoutId calls read the same arguments, so this switch matches the inflated
        // layout. Each case builds its tab around rootView and posts it as a Runnable, so it runs
        // later on the UI thread.
        switch(getLayoutId()) {
            //View ask a scholar
            case R.layout.fragment_main: {
                AnswersTab answersTab = new AnswersTab(getActivity(), rootView);

                AnswersTab.refreshLayout.post(answersTab);

                break;
            }

            //View scholars
            case R.layout.fragment_about: {
                ScholarsTab scholarsTab = new ScholarsTab(getActivity(), rootView);

                ScholarsTab.refreshLayout.post(scholarsTab);

                break;
            }
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Scoped to the fragment itself
        viewModel = ViewModelProviders.of(this).get(SectionViewModel.class);

        // Uses the same default as getLayoutId, so the stored number and the chosen layout agree.
        int index = 1;
        Bundle args = getArguments();

        if(args != null)
            index = args.getInt("section_number");

        viewModel.setSectionNumber(index);
    }
}
