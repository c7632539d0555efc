package com.zalvito.fenrevo.activity;

import java.util.List;

/**
 * Callback for string-id list loads and updates, count changes and index-range changes.
 */
public interface GameEventListener {

	void onListLoaded(List<String> itemId);

	void onListUpdated(List<String> updatedItemIds);

	void onCountChanged(int count);

	void onRangeChanged(int startIndex, int itemCount);

}
