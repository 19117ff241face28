/*
 * Records a choice made in a two-level option list as tags on the view the choice came from, and
 * shows the chosen name in a text view. Picking a first-level option stores its index and id and
 * resets the second-level tags to -1 and "", which marks that no child is chosen. A second-level
 * pick writes only the second-level tags.
 */
package com.welvivex.client.interfaces;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivex.client.R;
import com.welvivex.client.tool.CommSelectOption;

import java.util.List;

public abstract class SearchFinishListener {

	/**
	 * first must be a valid index into ids, otherwise get throws; unlike onGradeChosedFinished,
	 * this also recolors the text with bg_topbar_color.
	 */
	public void OnGradeChosed(View from, TextView textView,
			List<CommSelectOption> ids, int first) {
		from.setTag(R.id.tag_first_index, first);
		from.setTag(R.id.tag_first, ids.get(first).getId());
		textView.setText(ids.get(first).getName());
		textView.setTextColor(from.getResources().getColor(
				R.color.bg_topbar_color));

		from.setTag(R.id.tag_second_index,  -1);
		from.setTag(R.id.tag_second, "");
	}

	/**
	 * Example: first 2 and second 0 stores the id of the first child of ids.get(2) and shows that
	 * child's name, leaving the first-level tags as they were.
	 */
	public void OnExpandChosedFinished(View from, TextView textView, ImageView arrow,
			List<CommSelectOption> ids, int first, int second) {
		from.setTag(R.id.tag_second_index, second);
		from.setTag(R.id.tag_second, ids
				.get(first).getChildren().get(second).getId());
		textView.setText(ids.get(first).getChildren()
				.get(second).getName());
	}

	public void onGradeChosedFinished(View from, TextView textView, ImageView arrow,
			List<CommSelectOption> ids, int first) {
		from.setTag(R.id.tag_first_index, first);
		from.setTag(R.id.tag_first, ids.get(first).getId());
		
		from.setTag(R.id.tag_second_index,  -1);
		from.setTag(R.id.tag_second, "");
		textView.setText(ids.get(first).getName());
	}
}
