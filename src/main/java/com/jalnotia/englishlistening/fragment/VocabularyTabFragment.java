/*
 * Shows one lesson's vocabulary as a list. The lesson entry comes from the fragment arguments, or
 * from the saved state after recreation. onCreateView inflates the list and calls getData, which
 * sends a web-service request carrying the lesson id to ServerDataController on the thread-pool
 * executor. The reply comes back through the handler, which fades the list in and binds a
 * VocabularyAdapter once the result holds at least one entry and the fragment is still attached.
 */
package com.jalnotia.englishlistening.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalnotia.englishlistening.adapter.VocabularyAdapter;
import com.jalnotia.englishlistening.common.DefMessage;
import com.jalnotia.englishlistening.controller.ServerDataController;
import com.jalnotia.englishlistening.entry.GeneralEntry;
import com.jalnotia.englishreading.R;

import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.WebserviceMess;

import java.util.ArrayList;

public class VocabularyTabFragment extends Fragment {

	private View rootView;
	private ListView listView;
	VocabularyAdapter adapter;
	ArrayList<GeneralEntry> vocabList;

	/**
	 * Default entry, so getData has an object to read the id from when neither the arguments nor
	 * the saved state supply one.
	 */
	GeneralEntry lessonEntry = new GeneralEntry();

	public static VocabularyTabFragment newInstance(GeneralEntry lessonEntry) {
		VocabularyTabFragment fragment = new VocabularyTabFragment();
		Bundle args = new Bundle();
		args.putSerializable(DefMessage.EXTRA_LESSON_ENTRY, lessonEntry);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null)
			lessonEntry = (GeneralEntry) args.getSerializable(DefMessage.EXTRA_LESSON_ENTRY);

		// Saved state is read after the arguments, so a recreated fragment keeps the entry it held
		// before; onSaveInstanceState writes it back under the same key.
		if (savedInstanceState != null) {
			lessonEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_LESSON_ENTRY);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(DefMessage.EXTRA_LESSON_ENTRY, lessonEntry);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_vocabulary_tab, container, false);

		listView = rootView.findViewById(R.id.list_vocab);

		getData();

		return rootView;
	}

	private void getData() {
		WebserviceMess mess = new WebserviceMess();
		// Request id for the lesson's vocabulary list
		mess.setMessId(7);
		mess.setData(lessonEntry.getId());
		// The controller gets this fragment's handler, so the result arrives as a Message whose
		// obj is the WebserviceMess.
		new ServerDataController(getActivity(), handler, mess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			UtilFunction.fadeInView(listView, 400);
			WebserviceMess mess = (WebserviceMess) message.obj;
			if (mess == null)
				return false;

			vocabList = (ArrayList<GeneralEntry>) mess.getData();

			if (vocabList == null || vocabList.size() == 0)
				return false;

			// A reply can arrive after the fragment has been detached; in that case getActivity()
			// may be null, so the data is dropped instead of being given to an adapter.
			if (getActivity() == null || !isAdded())
				return false;

			adapter = new VocabularyAdapter(getActivity(), vocabList);
			listView.setAdapter(adapter);

			return false;
		}
	});
}
