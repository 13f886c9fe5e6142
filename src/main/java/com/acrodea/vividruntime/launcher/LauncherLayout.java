/*
 * Copies the footer layout resource ids from the generated R class into constants. There are four
 * pieces (footer, menu, menu row and menu button), and each comes in an unsuffixed form plus
 * suffixed variants.
 */
package com.acrodea.vividruntime.launcher;

import com.norratro.vividruntime.game_ticket_133.R;

/**
 * The footer layouts of SNSView, each the R layout of the same name.
 */
public final class LauncherLayout {

	public static final int sns_footer = R.layout.sns_footer;

	public static final int sns_footer_menu = R.layout.sns_footer_menu;

	public static final int sns_footer_menu_row = R.layout.sns_footer_menu_row;

	public static final int sns_footer_menu_button = R.layout.sns_footer_menu_button;

	/**
	 * The _540, _720 and _1080 constants repeat the same four pieces as the unsuffixed set above;
	 * only the suffix tells the variants apart.
	 */
	public static final int sns_footer_540 = R.layout.sns_footer_540;

	public static final int sns_footer_menu_540 = R.layout.sns_footer_menu_540;

	public static final int sns_footer_menu_row_540 = R.layout.sns_footer_menu_row_540;

	public static final int sns_footer_menu_button_540 = R.layout.sns_footer_menu_button_540;

	public static final int sns_footer_720 = R.layout.sns_footer_720;

	public static final int sns_footer_menu_720 = R.layout.sns_footer_menu_720;

	public static final int sns_footer_menu_row_720 = R.layout.sns_footer_menu_row_720;

	public static final int sns_footer_menu_button_720 = R.layout.sns_footer_menu_button_720;

	public static final int sns_footer_1080 = R.layout.sns_footer_1080;

	public static final int sns_footer_menu_1080 = R.layout.sns_footer_menu_1080;

	public static final int sns_footer_menu_row_1080 = R.layout.sns_footer_menu_row_1080;

	public static final int sns_footer_menu_button_1080 = R.layout.sns_footer_menu_button_1080;
}
