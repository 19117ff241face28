/*
 * Tests the search screen: keyword search of schools, switching the search kind, listing
 * everything for a blank keyword, keyword history per kind and per city, and the category school
 * list that loads on a pull. It reuses NewsJobsTest's list helpers. names() joins one text field
 * over all rows, pick() chooses a kind in the type dialog, and history() joins the stored keywords
 * for a kind in stored order.
 */
package com.welvivex.client;

import static com.welvivex.client.NewsJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.welvivex.client.model.KeyItemArray;
import com.welvivex.client.model.News;
import com.welvivex.client.model.School;
import com.welvivex.client.ui.news.NewsDetailActivity;
import com.welvivex.client.ui.search.GetCategorySchoolActivity;
import com.welvivex.client.ui.search.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchJobsTest extends ServerTestCase {

	static String names(ListView lv, int id) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rows(lv); i++) {
			b.append(text(row(lv, i), id)).append(' ');
		}
		// The trim removes the trailing space, so an empty list gives the empty string that the
		// history assertions compare against.
		return b.toString().trim();
	}

	static void pick(SearchActivity a, int kind) {
		a.findViewById(R.id.search_type_view).performClick();
		// As the tests use it, index 1 selects courses and index 2 selects news.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
	}

	static String history(String type) throws Exception {
		StringBuilder b = new StringBuilder();
		for (KeyItemArray k : app().getKeySearchHistory(type)) {
			b.append(k.getArray()).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void keywordSearchFindsSchoolsAndTapOpensDetail() throws Exception {
		SearchActivity a = start(SearchActivity.class, new Intent());
		ListView lv = list(a);
		((EditText) a.findViewById(R.id.keyword_text)).setText("钢琴");
		// With a keyword entered the button reads as search; later in this class the same button
		// closes the screen.
		assertEquals("搜索", shown(a, R.id.btn_searchORcancel));
		a.findViewById(R.id.btn_searchORcancel).performClick();
		waitFor(() -> rows(lv) == 3);
		assertEquals("迈皋桥艺术培训学校 夫子庙音乐琴行 秦淮少儿钢琴中心", names(lv, R.id.tv_name));
		lv.performItemClick(null, 2, 0);
		// Position 2 is the third school shown, and its id travels in the "school" extra.
		assertEquals("105", ((School) nextStarted(a).getSerializableExtra("school")).getS_id());
		// The keyword is recorded under "school", the kind the screen searches when started
		// without a search_type extra.
		assertEquals("钢琴", history("school"));
	}

	@Test
	public void switchingKindReloadsWithLastKeywords() throws Exception {
		SearchActivity a = start(SearchActivity.class, new Intent());
		ListView lv = list(a);
		((EditText) a.findViewById(R.id.keyword_text)).setText("英语");
		a.findViewById(R.id.btn_searchORcancel).performClick();
		waitFor(() -> rows(lv) == 3);
		// Switching kind reruns the last keyword: the 3 school rows are replaced by 4 course rows,
		// and the waits check both the count and a known title.
		pick(a, 1);
		waitFor(() -> rows(lv) == 4 && names(lv, R.id.tv_title).contains("英语中级精品班"));
		assertEquals("找课程", shown(a, R.id.search_type_view));
		pick(a, 2);
		waitFor(() -> rows(lv) == 2);
		assertEquals("南京英语四六级报名提醒 南京高考英语听说考试安排", names(lv, R.id.tv_title));
		lv.performItemClick(null, 0, 0);
		Intent next = nextStarted(a);
		assertEquals("2011", ((News) next.getSerializableExtra("news")).getN_id());
		NewsDetailActivity d = start(NewsDetailActivity.class, next);
		// A filled source field shows that the detail screen loaded the news passed from the
		// search result.
		waitFor(() -> shown(d, R.id.news_source).equals("南京教育资讯"));
	}

	@Test
	public void emptyKeywordListsAllWithPagingAndCancelCloses() throws Exception {
		SearchActivity a = start(SearchActivity.class, new Intent().putExtra("search_type", "course"));
		ListView lv = list(a);
		EditText box = (EditText) a.findViewById(R.id.keyword_text);
		// A keyword of spaces counts as blank: every course is listed with paging (10, then 20
		// rows), and nothing is added to history.
		box.setText("  ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rows(lv) == 10);
		more(lv);
		waitFor(() -> rows(lv) == 20);
		assertEquals("", history("course"));
		a.findViewById(R.id.btn_searchORcancel).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void historyKeepsTenPerKindAndCityTapSearchesAgainClearEmpties() throws Exception {
		app().addKeySearchHistroy(new KeyItemArray("钢琴"), "course");
		// Ten entries are seeded oldest first: the piano keyword, then k1 to k9.
		for (int i = 1; i <= 9; i++) {
			app().addKeySearchHistroy(new KeyItemArray("k" + i), "course");
		}
		SearchActivity a = start(SearchActivity.class, new Intent().putExtra("search_type", "course"));
		ListView h = (ListView) a.findViewById(R.id.history_list);
		assertEquals(View.VISIBLE, a.findViewById(R.id.pop_keysearch_layout).getVisibility());
		// The history list shows the newest first, the reverse of the stored order.
		assertEquals("k9 k8 k7 k6 k5 k4 k3 k2 k1 钢琴", names(h, R.id.name));
		ListView lv = list(a);
		// Row 9 is the oldest entry; tapping it searches that keyword again, which yields 4 rows.
		h.performItemClick(row(h, 9), 9, 0);
		waitFor(() -> rows(lv) == 4);
		assertEquals(View.VISIBLE, a.findViewById(R.id.list_layout).getVisibility());
		EditText box = (EditText) a.findViewById(R.id.keyword_text);
		box.setText("k10");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Stored oldest first: the re-searched keyword moved to the end, and adding k10 made
		// eleven, so k1 was dropped to keep ten.
		assertEquals("k2 k3 k4 k5 k6 k7 k8 k9 钢琴 k10", history("course"));
		assertEquals("", history("school"));
		// History is kept per city: another city sees none, so the city is switched back before
		// clearing.
		app().setCity("suzhou");
		assertEquals("", history("course"));
		app().setCity("nanjing");
		box.setText("");
		// Clearing empties the history and hides its popup.
		a.findViewById(R.id.btn_clean_history).performClick();
		assertEquals("", history("course"));
		assertEquals(View.GONE, a.findViewById(R.id.pop_keysearch_layout).getVisibility());
	}

	@Test
	public void categorySchoolListLoadsOnPullThenPages() throws Exception {
		GetCategorySchoolActivity a = start(GetCategorySchoolActivity.class, new Intent());
		ListView lv = list(a);
		// The category list loads nothing on start; the first page comes only after the pull
		// gesture.
		assertEquals(0, rows(lv));
		pull(a.findViewById(R.id.list));
		waitFor(() -> rows(lv) == 10);
		more(lv);
		waitFor(() -> rows(lv) == 20);
		assertEquals("玄武博学辅导中心", text(row(lv, 0), R.id.tv_name));
	}
}
