/*
 * Checks helper rules against the test server: city lookups after the city list is fetched, how
 * filter choices build the school query, and the countdown on the verification code button.
 */
package com.welvivex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import cn.taldeno.core.json.JSONArray;
import cn.taldeno.core.util.RefreshInfo;

import com.welvivex.client.task.GetCityTask;
import com.welvivex.client.tool.CommSelectOption;
import com.welvivex.client.tool.FilterListUtil;
import com.welvivex.client.tools.CityManager;
import com.welvivex.client.tools.VerifyCodeCount;

import java.util.Map;

import org.junit.Test;

public class HelperRulesTest extends ServerTestCase {

	@Test
	public void cityLookupsFollowTheServersList() throws Exception {
		CityManager cities = CityManager.getInstance();
		cities.loadLocalCityData();
		// The local data does not know this city until GetCityTask loads the server's list.
		assertFalse(cities.isCityNameValid("无锡"));
		new GetCityTask(app()).execute();
		waitFor(() -> cities.isCityNameValid("无锡"));
		assertEquals("wuxi", cities.getFullnameByName("无锡"));
		assertEquals("无锡", cities.getNameByFullname("wuxi"));
		assertEquals("wx", cities.getKeyByFullname("wuxi"));
		// The key is looked up by full name only, so passing the display name gives an empty
		// string.
		assertEquals("", cities.getKeyByFullname("无锡"));
		// setCity takes the full name, and the key and display name follow from it.
		app().setCity("wuxi");
		assertEquals("wx", app().getCityKey());
		assertEquals("无锡", app().getCityName());
	}

	@Test
	public void filterChoicesReplaceEachOtherAndRemovedOnesAreNotSent() throws Exception {
		FilterListUtil<String, CommSelectOption> filter = new FilterListUtil<String, CommSelectOption>();
		filter.addItem("region_id", new CommSelectOption("1", ""));
		filter.addItem("category_id", new CommSelectOption("12", ""));
		// A second addItem for the same key replaces the first, so only category 11 is sent.
		filter.addItem("category_id", new CommSelectOption("11", ""));
		filter.removeItem("region_id");
		filter.addItem("all", new CommSelectOption("1", ""));
		RefreshInfo page = new RefreshInfo();
		JSONArray found = new JSONArray(app().getApi().getSchoolList(page, filter, null).getData());
		int expected = 0;
		// Counts the expected schools from the server's own rows: those in nanjing whose
		// categories contain 11.
		for (Map<String, Object> row : server.rows("schools")) {
			if ("nanjing".equals(row.get("city")) && row.get("categories").toString().contains("11")) {
				expected++;
			}
		}
		// The first page holds at most 10 rows, so the count is capped; expected > 0 keeps the
		// check from passing on an empty result.
		assertEquals(Math.min(expected, 10), found.length());
		assertTrue(expected > 0);
	}

	@Test
	public void verifyCodeButtonCountsDownThenComesBack() {
		Button button = new Button(app());
		button.setText("获取验证码");
		// 3000 ms in total, ticking every 1000 ms. One second in, the button is disabled and shows
		// 1 or 2 left; after the run it is enabled again with its old text.
		new VerifyCodeCount(3000, 1000, button).start();
		idleFor(1000);
		assertFalse(button.isEnabled());
		assertTrue(button.getText().toString().contains("1") || button.getText().toString().contains("2"));
		idleFor(3000);
		assertTrue(button.isEnabled());
		assertEquals("获取验证码", button.getText().toString());
	}
}
