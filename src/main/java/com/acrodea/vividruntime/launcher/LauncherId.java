/*
 * Copies the view ids of the footer, the footer menu, the ticket bar and the web view container
 * from the generated R class into constants. The views can then be looked up by these names from
 * this package.
 */
package com.acrodea.vividruntime.launcher;

import com.norratro.vividruntime.game_ticket_133.R;

/**
 * The view ids that SNSView looks up, each the R id of the same name.
 */
public final class LauncherId {

	public static final int footer = R.id.footer;

	public static final int footer_bg = R.id.footer_bg;

	public static final int footer_button_area = R.id.footer_button_area;

	/**
	 * The five button ids run 01 to 05 in the same order as FooterResItem positions 1 to 5. In
	 * FooterResManager, 05 is the menu button.
	 */
	public static final int footer_button01 = R.id.footer_button01;

	public static final int footer_button02 = R.id.footer_button02;

	public static final int footer_button03 = R.id.footer_button03;

	public static final int footer_button04 = R.id.footer_button04;

	public static final int footer_button05 = R.id.footer_button05;

	public static final int footer_menu_area = R.id.footer_menu_area;

	public static final int footer_menu_button = R.id.footer_menu_button;

	public static final int footer_menu_dim_bg = R.id.footer_menu_dim_bg;

	public static final int footer_menu_image = R.id.footer_menu_image;

	public static final int footer_menu_sample_button = R.id.footer_menu_sample_button;

	public static final int ticket_bar = R.id.ticket_bar;

	public static final int ticket_start_button = R.id.ticket_start_button;

	public static final int ticket_title = R.id.ticket_title;

	public static final int ticket_update_button = R.id.ticket_update_button;

	public static final int webview_container = R.id.webview_container;
}
