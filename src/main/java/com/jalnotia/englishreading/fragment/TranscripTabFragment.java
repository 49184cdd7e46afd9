/*
 * Shows one lesson entry's transcript as touch-to-translate text. newInstance passes the entry as
 * a Serializable argument. onCreate restores it, and onSaveInstanceState writes it back under the
 * same key.
 */
package com.jalnotia.englishreading.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.common.Util;
import com.jalnotia.englishreading.entry.GeneralEntry;

public class TranscripTabFragment extends BaseFragment {
    TextView tvTranscipt;
    GeneralEntry lessonEntry;
    public static TranscripTabFragment newInstance(GeneralEntry entry){
        TranscripTabFragment fragment=new TranscripTabFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LESSON_ENTRY", entry);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Starting with an empty entry keeps lessonEntry non-null when the fragment is created without
     * arguments.
     */
    public TranscripTabFragment() {
        lessonEntry=new GeneralEntry();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null)
            lessonEntry = (GeneralEntry) args.getSerializable("EXTRA_LESSON_ENTRY");

        // Saved state is read after the arguments, so it wins when both are present.
        if (savedInstanceState != null)
            lessonEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_LESSON_ENTRY");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("EXTRA_LESSON_ENTRY", lessonEntry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_transcript_tab, container, false);
        tvTranscipt= rootView.findViewById(R.id.tv_transcript);
        tvTranscipt.setText(lessonEntry.getTranscript());
        // The same transcript string is given to both the TextView and the translate helper.
        Util.touchTranslate(getActivity(),tvTranscipt,lessonEntry.getTranscript());
        refreshAd(inflater);
        return rootView;
    }
}
