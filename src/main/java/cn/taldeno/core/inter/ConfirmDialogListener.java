/*
 * Callback pair for the two buttons of a confirmation dialog.
 */
package cn.taldeno.core.inter;

import android.content.DialogInterface;

public interface ConfirmDialogListener {
	void onPositive(DialogInterface dialog);

	void onNegative(DialogInterface dialog);
}
