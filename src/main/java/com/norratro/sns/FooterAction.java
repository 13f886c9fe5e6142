package com.norratro.sns;

/**
 * An entry of the footer's open and close queue.
 */
enum FooterAction {
	/** フッターを開く. */
	open,
	/** フッターを閉じる. */
	close
}
