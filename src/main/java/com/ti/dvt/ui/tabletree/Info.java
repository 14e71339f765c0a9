/*
 * Holds the display settings for one item: an editing Mode, label, icon names, description, SWT
 * alignment, colours, a percentage, width, read-only and checked flags, an action string and
 * images. Every member is a plain getter or setter with no checks and no side effects, so callers
 * set only what they need and read the rest as defaults. Strings, colours and images stay null
 * until set, alignment starts at SWT.LEFT, width at 80 and percent at 0.
 */
package com.ti.dvt.ui.tabletree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class Info {

	public enum Mode {
		TEXTBOX, CHECKBOX, COMBOBOX, LISTBOX, BUTTON, FILESELECTOR, RADIOBUTTON, DISABLED, COLOR, IMAGEBOX, COLORBAR
	};

	private Mode mode;
	/**
	 * Choices list; stays null until setCombo, which keeps the caller's array itself, so later
	 * edits to that array show through getCombo.
	 */
	private String[] combo = null;

	private String label = null;
	private String icon = null;
	private String buttonIcon = null;
	private String headerIcon = null;
	private String description = null;

	/**
	 * Holds an SWT style constant; setAlignment accepts any int without checking it.
	 */
	private int alignment = SWT.LEFT;

	private RGB backgroundColor = null;
	private RGB foregroundColor = null;
	private RGB barColor = null;

	/**
	 * No range is enforced; any double, including negatives or NaN, is stored as given.
	 */
	private double percent = 0;

	private int width = 80;

	private boolean readOnly = false;

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	private boolean checked = false;

	private String action = null;

	/**
	 * Defaults to TEXTBOX mode.
	 */
	public Info() {
		setMode(Mode.TEXTBOX);
	}

	/**
	 * A null mode is stored as is.
	 */
	public Info(Mode mode) {
		setMode(mode);
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setCombo(String[] combo) {
		this.combo = combo;
	}

	public String[] getCombo() {
		return combo;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	public void setButtonIcon(String buttonIcon) {
		this.buttonIcon = buttonIcon;
	}

	public String getButtonIcon() {
		return buttonIcon;
	}

	public void setHeaderIcon(String headerIcon) {
		this.headerIcon = headerIcon;
	}

	public String getHeaderIcon() {
		return headerIcon;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setBackgroundColor(RGB backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public RGB getBackgroundColor() {
		return backgroundColor;
	}

	public void setForegroundColor(RGB foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public RGB getForegroundColor() {
		return foregroundColor;
	}

	public void setBarColor(RGB barColor) {
		this.barColor = barColor;
	}

	public RGB getBarColor() {
		return barColor;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public double getPercent() {
		return percent;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	/**
	 * Keeps the given array itself rather than a copy.
	 */
	public void setImages(Image[] images) {
		this.images = images;
	}

	public Image[] getImages() {
		return images;
	}

	private Image image;
	private Image[] images;
}
