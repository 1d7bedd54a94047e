/*
 * Toggles the fragment's top button from the four-int callback; the two-int callback does nothing.
 */
package com.calvovo.activity;

class ResourceScrollListener implements
		com.a.a.a.a.a.d {
	final ResourceFragment fragment;

	ResourceScrollListener(final ResourceFragment resourceFragment) {
		super();
		this.fragment = resourceFragment;
	}

	@Override
	public void a(final com.a.a.a.a.a view, final int scrollState) {
	}

	@Override
	public void a(final com.a.a.a.a.a view, final int topPos, final int visibleCount, final int totalCount) {
		// 0 and 8 are View.VISIBLE and View.GONE: topPos 5 shows the button, while 4 hides it.
		this.fragment.topButton.setVisibility((topPos > 4) ? 0 : 8);
	}
}
