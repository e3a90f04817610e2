package com.main.video.tool;

/**
 * Receives the picks of a ShareGridDialog: a grid item by its position, or the dialog's button.
 */
public interface ItemSelectionListener {
	void onItemSelected(int position);

	void onButtonClick(int position);
}
