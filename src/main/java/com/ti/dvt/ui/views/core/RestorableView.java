/*
 * Adds no members, so it carries all PaneView behavior under its own type.
 */
package com.ti.dvt.ui.views.core;

public class RestorableView extends PaneView {
}
