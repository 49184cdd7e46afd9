/*
 * Displays one lesson's transcript as a tab page and hands the text view to Util.touchTranslate
 * for its touch handling. The lesson arrives serialized in the arguments from newInstance, is
 * replaced by the saved copy after recreation, and is saved again in onSaveInstanceState so the
 * tab keeps its lesson across configuration changes.
 */
package com.jalnotia.englishlistening.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnotia.englishlistening.common.DefMessage;
import com.jalnotia.englishlistening.common.Util;
import com.jalnotia.englishlistening.entry.GeneralEntry;
import com.jalnotia.englishreading.R;

public class TranscripTabFragment extends Fragment {
    GeneralEntry lessonEntry = new GeneralEntry();
    TextView tvTranscipt;
    public static TranscripTabFragment newInstance(GeneralEntry lessonEntry){
        TranscripTabFragment fragment = new TranscripTabFragment();
        Bundle args = new Bundle();
        args.putSerializable(DefMessage.EXTRA_LESSON_ENTRY, lessonEntry);
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            // The fragment must be created through newInstance: a bundle without this key gives
            // null here, and onCreateView reads getTranscript from lessonEntry.
            lessonEntry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_LESSON_ENTRY);
        }
        if(savedInstanceState != null){
            lessonEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_LESSON_ENTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(DefMessage.EXTRA_LESSON_ENTRY, lessonEntry);
        super.onSaveInstanceState(outState);
    }

    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_transcript_tab, container, false);
        tvTranscipt = rootView.findViewById(R.id.tv_transcript);
        tvTranscipt.setText(lessonEntry.getTranscript());
        // Util.touchTranslate receives both the view and the same transcript string that was just
        // displayed.
        Util.touchTranslate(getActivity(), tvTranscipt, lessonEntry.getTranscript());
        return rootView;
    }
}
