/*
 * Builds and shows a filter picker from a list of options. setGradedata fills the first column and
 * marks the choice stored in the anchor's tags. It sizes the popup to one or two columns, then
 * shows it with the dim view visible and the arrow turned. A first-column tap either opens that
 * option's children in the second column (grade 2) or reports the pick and closes, and a
 * second-column tap reports both indices and closes. Every close passes through the dismiss
 * listener, and the SearchFinishListener must be set before any row is tapped.
 */
package com.welvivex.client.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseListAdapter;

import com.welvivex.client.R;
import com.welvivex.client.interfaces.SearchFinishListener;
import com.welvivex.client.tool.CommSelectOption;

import java.util.List;

/**
 * The filter picker under a filter header (or at the bottom of a parent view, see setShowBottom).
 * It shows one list, or with grade 2 a second list of the picked option's children beside it.
 * Each column is the given width wide and the popup the given height high. While it shows, the
 * black alpha view dims the screen and the arrow is turned over.
 * <p>
 * The current choice is read from the anchor's tags (R.id.tag_first_index, R.id.tag_second_index)
 * and marked in the lists; a picked option is reported to the listener, whose base methods store it
 * in those tags.
 */
public class DefinePopupWindow extends PopupWindow {

	private View blackAlphaView;
	/**
	 * Width of one column: the popup is this wide for grade 1 and twice this for grade 2.
	 */
	private int width;
	private ListView lv_first, lv_second;
	private OptionAdapter firstAdapter, secondAdapter;
	private SearchFinishListener listener;
	private boolean showBottom;
	private View parentView;

	/**
	 * State of the current showing, set by setGradedata and cleared by reset, which the click
	 * listeners read when reporting to the listener.
	 */
	private List<CommSelectOption> data;
	private View from;
	private TextView textView;
	private ImageView arrow;
	private int grade;
	/**
	 * First-column option whose children fill the second column, -1 when none; it is passed along
	 * with a second-column pick.
	 */
	private int firstIndex = -1;

	public DefinePopupWindow(Activity thisInstance, View blackAlphaView, int width, int height) {
		// The last argument makes the popup focusable, so it takes key input and the back key
		// closes it.
		super(LayoutInflater.from(thisInstance).inflate(R.layout.popup_define, null), width, height, true);
		this.blackAlphaView = blackAlphaView;
		this.width = width;
		setOutsideTouchable(true);
		// Touches outside dismiss the popup only when it has a background.
		setBackgroundDrawable(new ColorDrawable(thisInstance.getResources().getColor(R.color.white)));

		View contentView = getContentView();
		lv_first = (ListView) contentView.findViewById(R.id.lv_first);
		lv_second = (ListView) contentView.findViewById(R.id.lv_second);
		firstAdapter = new OptionAdapter(thisInstance);
		secondAdapter = new OptionAdapter(thisInstance);
		lv_first.setAdapter(firstAdapter);
		lv_second.setAdapter(secondAdapter);

		lv_first.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// data is the list given to setGradedata, so the clicked position indexes it
				// directly.
				List<CommSelectOption> children = data.get(position).getChildren();
				if (grade == 2 && children != null && children.size() > 0) {
					// A first-level pick in a two-level list: show its children and wait for one.
					firstIndex = position;
					firstAdapter.setSelectedIndex(position);
					secondAdapter.clear();
					secondAdapter.addAll(children);
					// -1 drops the old child mark because the column now holds a new list, and
					// setSelection(0) scrolls it back to the top.
					secondAdapter.setSelectedIndex(-1);
					lv_second.setSelection(0);
					listener.OnGradeChosed(from, textView, data, position);
				} else {
					// A one-level list, or an option without children, ends the choice at once.
					listener.onGradeChosedFinished(from, textView, arrow, data, position);
					dismiss();
				}
			}
		});
		lv_second.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Whenever the second column has rows, firstIndex names their parent, set either
				// by a first-column tap or from the anchor's tag in setGradedata.
				listener.OnExpandChosedFinished(from, textView, arrow, data, firstIndex, position);
				dismiss();
			}
		});

		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs for every close (outside tap, back key, or dismiss() after a pick), so the
				// dim view and the arrow are restored in one place.
				DefinePopupWindow.this.blackAlphaView.setVisibility(View.GONE);
				if (arrow != null) {
					arrow.setRotation(0);
				}
			}
		});
	}

	public void setOnChosedListener(SearchFinishListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the popup at the bottom of the parent view instead of under the anchor.
	 */
	public void setShowBottom(boolean showBottom) {
		this.showBottom = showBottom;
	}

	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

	/**
	 * Closes the popup and forgets the last list, so the next setGradedata starts clean.
	 */
	public void reset() {
		// Dismissing before the fields are cleared lets the dismiss listener turn the arrow back
		// while arrow still refers to it.
		if (isShowing()) {
			dismiss();
		}
		data = null;
		from = null;
		textView = null;
		arrow = null;
		firstIndex = -1;
		firstAdapter.clear();
		firstAdapter.setSelectedIndex(-1);
		secondAdapter.clear();
		secondAdapter.setSelectedIndex(-1);
	}

	/**
	 * Shows list as the choices for the anchor from. The picked text goes to textView. grade is 1
	 * for a one-level list and 2 for a list whose options have children.
	 */
	public void setGradedata(List<CommSelectOption> list, View from, TextView textView, ImageView arrow, int grade) {
		this.data = list;
		this.from = from;
		this.textView = textView;
		this.arrow = arrow;
		this.grade = grade;

		// A missing or non-Integer tag gives -1, and a tag past the list's end (say 5 for a
		// three-item list) is dropped to -1, so nothing is marked.
		firstIndex = tagIndex(from, R.id.tag_first_index);
		if (firstIndex >= list.size()) {
			firstIndex = -1;
		}
		firstAdapter.clear();
		firstAdapter.addAll(list);
		firstAdapter.setSelectedIndex(firstIndex);

		secondAdapter.clear();
		secondAdapter.setSelectedIndex(-1);
		if (grade == 2) {
			lv_second.setVisibility(View.VISIBLE);
			// Reopening with a remembered first choice fills the second column with its children
			// at once, and marks the remembered child only if its index still fits.
			if (firstIndex >= 0 && list.get(firstIndex).getChildren() != null) {
				List<CommSelectOption> children = list.get(firstIndex).getChildren();
				secondAdapter.addAll(children);
				int secondIndex = tagIndex(from, R.id.tag_second_index);
				secondAdapter.setSelectedIndex(secondIndex < children.size() ? secondIndex : -1);
			}
			// Two columns side by side need twice the column width.
			setWidth(width * 2);
		} else {
			lv_second.setVisibility(View.GONE);
			setWidth(width);
		}
		firstAdapter.notifyDataSetChanged();
		secondAdapter.notifyDataSetChanged();
		// Scrolls the marked row into view, and with no mark (-1) the list starts at the top.
		lv_first.setSelection(firstIndex > 0 ? firstIndex : 0);

		// arrow must not be null here; the dim view and the arrow are set before showing and
		// undone by the dismiss listener.
		blackAlphaView.setVisibility(View.VISIBLE);
		arrow.setRotation(180);
		// Falls back to the drop-down under the anchor when no parent view was set.
		if (showBottom && parentView != null) {
			showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			showAsDropDown(from);
		}
	}

	/**
	 * Reads an int index from a view tag, giving -1 when the tag is absent or not an Integer.
	 */
	private static int tagIndex(View view, int key) {
		Object tag = view.getTag(key);
		return tag instanceof Integer ? (Integer) tag : -1;
	}

	/**
	 * Rows of one column. The selected row is marked with a darker background and the title bar
	 * colour.
	 */
	private static class OptionAdapter extends BaseListAdapter<CommSelectOption> {

		/**
		 * -1 marks no row.
		 */
		private int selectedIndex = -1;

		public OptionAdapter(Context context) {
			super(context);
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
			// Redraws at once so the mark moves without a separate notify call.
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			if (convertView == null) {
				// The row layout's root is cast to TextView below, so it must be one.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_popup_option, parent, false);
			}
			tv = (TextView) convertView;
			tv.setText(getItem(position).getName());
			// Both colours are set in each branch because a recycled row may still carry the
			// selected look.
			if (position == selectedIndex) {
				tv.setBackgroundColor(context.getResources().getColor(R.color.bg_page));
				tv.setTextColor(context.getResources().getColor(R.color.bg_topbar_color));
			} else {
				tv.setBackgroundColor(context.getResources().getColor(R.color.white));
				tv.setTextColor(context.getResources().getColor(R.color.text_dark));
			}
			return convertView;
		}
	}
}
