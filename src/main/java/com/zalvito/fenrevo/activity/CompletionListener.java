/*
 * Single no-argument callback for signalling that some work has finished.
 */
package com.zalvito.fenrevo.activity;

public interface CompletionListener {
	
	public void onComplete();

}
