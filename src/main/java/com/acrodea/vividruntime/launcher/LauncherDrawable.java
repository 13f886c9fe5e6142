/*
 * Gives the ticket bar's start, restart and update button images and its background stable names
 * outside the generated R class. Each image comes in a plain, a medium and a large variant.
 */
package com.acrodea.vividruntime.launcher;

import com.norratro.vividruntime.game_ticket_133.R;

/**
 * The ticket bar's drawables, each the R drawable of the same name.
 */
public final class LauncherDrawable {

	/**
	 * The unsuffixed, _medium and _large constants of one image are three distinct resource ids,
	 * so a caller has to pick the variant itself.
	 */
	public static final int ticket_start_button = R.drawable.ticket_start_button;

	public static final int ticket_start_button_medium = R.drawable.ticket_start_button_medium;

	public static final int ticket_start_button_large = R.drawable.ticket_start_button_large;

	public static final int ticket_restart_button = R.drawable.ticket_restart_button;

	public static final int ticket_restart_button_medium = R.drawable.ticket_restart_button_medium;

	public static final int ticket_restart_button_large = R.drawable.ticket_restart_button_large;

	public static final int ticket_update_button = R.drawable.ticket_update_button;

	public static final int ticket_update_button_medium = R.drawable.ticket_update_button_medium;

	public static final int ticket_update_button_large = R.drawable.ticket_update_button_large;

	public static final int ticket_bg = R.drawable.ticket_bg;

	public static final int ticket_bg_medium = R.drawable.ticket_bg_medium;

	public static final int ticket_bg_large = R.drawable.ticket_bg_large;
}
