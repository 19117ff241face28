/*
 * Checks two store helpers under Robolectric: ReflectUtil.copy building beans from JSON, nested
 * lists included, and SharedPreferencesUtil keeping a list of items per key.
 */
package cn.taldeno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.json.JSONObject;
import cn.taldeno.core.reflect.ReflectUtil;
import cn.taldeno.core.util.store.SharedPreferencesUtil;

import com.welvivex.client.model.FindFilterDic;
import com.welvivex.client.model.KeyItemArray;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreStoreTest {

	@Test
	public void jsonCopyFillsNestedListsAndKeepsObjectsAsTextInStrings() throws Exception {
		// Category items carry a children list, so this also checks that copy recurses into nested
		// bean lists.
		FindFilterDic dic = (FindFilterDic) ReflectUtil.copy(FindFilterDic.class, new JSONObject(
				"{\"region\":[{\"id\":\"1\",\"name\":\"玄武区\"}],\"category\":[{\"id\":\"9\",\"name\":\"艺术\","
						+ "\"children\":[{\"id\":\"91\",\"name\":\"钢琴\"}]}]}"));
		assertEquals("玄武区", dic.getRegion().get(1).getName());
		assertEquals("钢琴", dic.getCategory().get(1).getChildren().get(1).getName());
		CommonResultInfo info = (CommonResultInfo) ReflectUtil.copy(CommonResultInfo.class,
				new JSONObject("{\"result\":1,\"msg\":\"ok\",\"data\":[{\"id\":2}]}"));
		assertEquals(1, info.getResult());
		// data is a String field, so the JSON array is kept as its text; spaces are stripped
		// because the serialised text may include them.
		assertEquals("[{\"id\":2}]", info.getData().replace(" ", ""));
	}

	@Test
	public void preferencesListStoreAddsMatchesAndRemovesItems() throws Exception {
		SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		prefs.addListItem("k", new KeyItemArray("钢琴"));
		prefs.addListItem("k", new KeyItemArray("舞蹈"));
		assertTrue(prefs.hasListItem("k", new KeyItemArray("舞蹈")));
		// Removal and hasListItem match by value, since fresh KeyItemArray instances are passed
		// in.
		prefs.removeListItem("k", new KeyItemArray("钢琴"));
		List<KeyItemArray> items = prefs.getListWithCast(new KeyItemArray(), "k");
		assertEquals(1, items.size());
		assertEquals("舞蹈", items.get(0).getArray());
		assertFalse(prefs.hasListItem("k", new KeyItemArray("钢琴")));
		// A key never written reads back as an empty list, not null.
		assertTrue(prefs.getListWithCast(new KeyItemArray(), "other").isEmpty());
	}
}
