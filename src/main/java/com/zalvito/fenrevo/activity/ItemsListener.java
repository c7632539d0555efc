package com.zalvito.fenrevo.activity;

import java.util.List;

/**
 * Callback that receives string id lists when items load or update.
 */
public interface ItemsListener {
	
	public void onItemsLoaded(List<String> itemId);

	public void onItemsUpdated(List<String> updatedItemIds);

}
