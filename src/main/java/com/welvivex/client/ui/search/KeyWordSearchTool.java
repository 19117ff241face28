/*
 * Drives the keyword bar of a search screen. The constructor finds the text field and the back and
 * search-or-cancel buttons in the search bar, plus the history list in the popup view. The caller
 * must then call preparedCreate, which fetches the input-method service before any keyboard show
 * or hide can run, wires the listeners, fills the history and asks the listener to show it. Typed
 * or picked keywords go through search, which saves non-empty ones to the application's history
 * for searchType and passes them to SearchListener.doSearch. Emptying the field switches back to
 * history mode.
 */
package com.welvivex.client.ui.search;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.json.JSONException;
import cn.taldeno.core.reflect.ReflectException;
import cn.taldeno.core.view.NoScrollListView;

import com.welvivex.client.R;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.KeyItemArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class KeyWordSearchTool {
	private Context context;
	private int searchTypeKey;
	private String searchType;
	private View popSearch;

	private EditText anchorKeysEdt;
	private View back;
	private NoScrollListView history_list;
	private Button btn_clean_history;
	private Button btn_searchORcancel;
	/**
	 * True while the field holds non-blank text; decides whether the right-hand button searches or
	 * cancels.
	 */
	private boolean isToggleSearchOrCancel = false;
	private View key_back;
	private InputMethodManager imm;
	private SearchListener searchListener;
	/**
	 * Focus moves to key_back first so the text field loses it before the keyboard is dismissed;
	 * imm must already be set by preparedCreate.
	 */
	private void hideKeywordInput(){
		key_back.requestFocus();
		imm.hideSoftInputFromWindow(anchorKeysEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	private void showKeywordInput(){
		anchorKeysEdt.requestFocus();
		imm.showSoftInput(anchorKeysEdt, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Implemented by the host screen: showHistory is called when history should be shown, doSearch
	 * with the trimmed field text, which can be empty.
	 */
	public interface SearchListener{
		void showHistory();
		void doSearch(String keywords);
	}
	/**
	 * 
	 * @param context
	 * @param search_bar search_bar layout includes the key_search view.
	 * @param popSearch  the view showed when popup when user focuse on anchorKeysEdt{@link #anchorKeysEdt},the user search history record
	 * @param searchType the searchType 
	 */
	public KeyWordSearchTool(Context context,View search_bar,View popSearch,String searchType,int searchKeyType) {
		super();
		this.context = context;
		this.searchTypeKey = searchKeyType;
		this.searchType = searchType;
		this.popSearch = popSearch;
		// All views are looked up here, so search_bar and popSearch must already be inflated and
		// contain these ids.
		anchorKeysEdt = (EditText) search_bar.findViewById(R.id.keyword_text);
		back = search_bar.findViewById(R.id.back);
		btn_searchORcancel = (Button) search_bar.findViewById(R.id.btn_searchORcancel);
		
		key_back = popSearch.findViewById(R.id.key_back);
		history_list = (NoScrollListView) popSearch.findViewById(R.id.history_list);
		btn_clean_history = (Button) popSearch.findViewById(R.id.btn_clean_history);
	}

	/**
	 * Without a listener, searches still save keywords to the history but nothing is asked to run
	 * them or show history.
	 */
	public KeyWordSearchTool(Context context,View search_bar,View popSearch,String searchType,int searchKeyType,SearchListener searchListener) {
		this(context,search_bar,popSearch,searchType,searchKeyType);
		this.searchListener = searchListener;
	}
	
	
	public void preparedCreate() {
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		initData();
		setHistortyListData();
		if(this.searchListener!=null)
			this.searchListener.showHistory();
	}
	
	protected void initData() {
		btn_clean_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((FyApplication) context.getApplicationContext()).cleanKeySearchHistroy(searchType);
				// Reloading after the clear takes the empty-history branch, which hides the popup
				// and raises the keyboard.
				setHistortyListData();
			}
		});

		btn_searchORcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In cancel mode the field is emptied and the keyboard hidden before the host is
				// finished; context must be an Activity for that cast.
				if (isToggleSearchOrCancel) {
					search(anchorKeysEdt.getText().toString().trim());
				} else {
					anchorKeysEdt.setText("");
					hideKeywordInput();
					((Activity) context).finish();
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});

		// add listener
		anchorKeysEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String keys = anchorKeysEdt.getText().toString().trim();
				// The field's own text is trimmed, so spaces alone count as empty: blank text
				// restores cancel mode, reloads the history and calls showHistory, while any other
				// text hides the popup.
				if (!TextUtils.isEmpty(keys)) {
					isToggleSearchOrCancel = true;
					btn_searchORcancel.setText("搜索");
					popSearch.setVisibility(View.GONE);
				} else {
					isToggleSearchOrCancel = false;
					btn_searchORcancel.setText(R.string.text_apply_cancel);
					setHistortyListData();
					if(searchListener!=null)
						searchListener.showHistory();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		anchorKeysEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				CorePreferences.ERROR("actionId:" + actionId);
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					search(anchorKeysEdt.getText().toString().trim());
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// for it still runs after the search.
				return false;
			}

		});

		history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long l) {
				TextView text_name = (TextView) view.findViewById(R.id.name);
				String name = text_name.getText().toString();
				// Setting the text fires onTextChanged first, which switches the button to search
				// mode and hides the popup before search runs.
				anchorKeysEdt.setText(name);
				anchorKeysEdt.setSelection(anchorKeysEdt.getText().length());
				search(name);
			}
		});
	}
	
	private void search(String keys){
		// Only non-empty keywords are saved, under this tool's searchType, but the listener is
		// called in either case.
		if(keys!=null && !TextUtils.isEmpty(keys)){
			((FyApplication)this.context.getApplicationContext()).addKeySearchHistroy(new KeyItemArray(keys), searchType);
		}
		if(this.searchListener!=null)
			this.searchListener.doSearch(keys);
	}

	private void setHistortyListData() {
		try {
			List<KeyItemArray> history_data = ((FyApplication) context.getApplicationContext()).getKeySearchHistory(searchType);
			// With at least one saved keyword the keyboard is hidden and the popup shown; with
			// null or empty history the keyboard is raised and the popup hidden.
			if (history_data!=null && history_data.size() > 0) {
				hideKeywordInput();
				List<HashMap<String, String>> search_data = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < history_data.size(); i++) {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("name", history_data.get(i).getArray());
					search_data.add(item);
				}
				SimpleAdapter adapter = new SimpleAdapter(context,
						search_data, R.layout.search_keys_item,
						new String[] { "name" }, new int[] { R.id.name });
				// The list is reversed after the adapter is built on it; the adapter keeps that
				// same list, so rows appear in the reverse of the order the application returned.
				Collections.reverse(search_data);
				history_list.setAdapter(adapter);
				popSearch.setVisibility(View.VISIBLE);

				adapter.notifyDataSetChanged();
			} else {
				showKeywordInput();
				popSearch.setVisibility(View.GONE);
			}
		} catch (ReflectException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
