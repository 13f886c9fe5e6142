package com.norratro.sns;

/**
 * Receives the clicks and slide animations of the ticket view (SNSView).
 */
public interface SNSViewListener {

	/**
	 * A footer button was tapped.
	 *
	 * @param url the button's URL, null for the menu button (05)
	 */
	void onFooterButtonClick(String url);

	/**
	 * A footer menu button was tapped.
	 *
	 * @param url the button's URL
	 */
	void onFooterMenuButtonClick(String url);

	/**
	 * The ticket start button was clicked.
	 */
	void onTicketStartClick();

	/**
	 * The update button was clicked.
	 */
	void onUpdateClick();

	/**
	 * The ticket view starts to slide in.
	 *
	 * @param url the URL given to the slide, or null or empty when there is none
	 */
	void onViewSlideInStart(String url);

	/**
	 * The ticket view has slid in.
	 */
	void onViewSlideInEnd();

	/**
	 * The ticket view starts to slide out.
	 *
	 * @param url the URL given to the slide, or null or empty when there is none
	 */
	void onViewSlideOutStart(String url);

	/**
	 * The ticket view has slid out and is hidden.
	 */
	void onViewSlideOutEnd();
}
