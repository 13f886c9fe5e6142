/*
 * Holds the animation resource ids under fixed constant names. Each one is copied from the
 * generated R class when this class initialises, so code in this package can refer to the footer,
 * footer menu and slide animations by these names.
 */
package com.acrodea.vividruntime.launcher;

import com.norratro.vividruntime.game_ticket_133.R;

/**
 * The animations of SNSView, each the R anim of the same name.
 */
public final class LauncherAnim {

	public static final int footer_open = R.anim.footer_open;

	public static final int footer_close = R.anim.footer_close;

	public static final int footer_menu_open = R.anim.footer_menu_open;

	public static final int footer_menu_close = R.anim.footer_menu_close;

	public static final int view_slide_in = R.anim.view_slide_in;

	public static final int view_slide_out = R.anim.view_slide_out;
}
