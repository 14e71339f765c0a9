/*
 * Edits a list of bars, each with a minimum, maximum and colour, in a table tree inside a dialog.
 * The caller must hand the list to set before the dialog area is built, because building the rows
 * reads it. Each BarRow writes straight into its BarInfo, and Add and Delete change the list
 * itself, so get returns that same list with the edits applied. After every add or delete, the
 * whole tree is rebuilt and fed back to the viewer.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.GridColumnMeta;
import com.ti.dvt.ui.tabletree.Info;
import com.ti.dvt.ui.tabletree.TableTreeConfigViewer;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class BarDialog extends TrayDialog
{
	ArrayList<GridColumnMeta.BarInfo> barInfos;
	BarInfoPropertyView barInfoPropertyView;

	public BarDialog(Shell parentShell)
	{
		super(parentShell);
	}

	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("Set Bar Information");
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);

		Composite x = new Composite(composite, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		x.setLayout(gridLayout);
		// Fills the dialog area and asks for 300 by 200 pixels as the preferred size.
		GridData d = new GridData(GridData.FILL, GridData.FILL, true, true);
		d.widthHint = 300;
		d.heightHint = 200;
		x.setLayoutData(d);
		barInfoPropertyView = new BarInfoPropertyView(x);
		barInfoPropertyView.initGUI();
		return composite;
	}

	protected void okPressed()
	{
		super.okPressed();
	}

	/**
	 * Takes the list by reference through an unchecked cast. It must be a non-null ArrayList of
	 * BarInfo before createDialogArea runs.
	 */
	public void set(Object object)
	{
		barInfos = (ArrayList<GridColumnMeta.BarInfo>) object;
	}

	public Object get()
	{
		return barInfos;
	}

	public class BarInfoPropertyView extends TableTreeConfigViewer
	{
		TableTreeElement table;

		public BarInfoPropertyView(Composite parent)
		{
			super(parent);
		}

		/**
		 * The table is placed on root before the base viewer builds its controls.
		 */
		public void initGUI()
		{
			buildTreeObject();
			super.initGUI(false);
		}

		/**
		 * Replaces table with a fresh one on each call. The row given to setRow wraps a new
		 * BarInfo that is not in barInfos, so its values never reach the list.
		 */
		private void buildTreeObject()
		{
			table = new TableTreeElement("Bar Properties");
			BarRow rootChannelRow = new BarRow(new GridColumnMeta.BarInfo());
			rootChannelRow.setTableTreeConfigViewer(this);
			table.setRow(rootChannelRow);

			// An empty list gets one default bar, and this changes the caller's list as well.
			if (barInfos.size() == 0)
				barInfos.add(new GridColumnMeta.BarInfo());
			for (GridColumnMeta.BarInfo barInfo : barInfos)
			{
				BarRow barRow = new BarRow(barInfo);
				barRow.setTableTreeConfigViewer(this);
				table.addRow(barRow);
			}
			root.setTable(table);
		}

		public class BarRow extends TreeRow
		{
			GridColumnMeta.BarInfo barInfo;
			private static final long serialVersionUID = 1L;

			public BarRow(GridColumnMeta.BarInfo barInfo)
			{
				this.barInfo = barInfo;
			}

			/**
			 * Each name pairs with a getter, a setter and an Info method below, just as
			 * getActions' names pair with add/getAddInfo and delete/getDeleteInfo.
			 */
			public String[] getItems()
			{
				return new String[] { "Minimum", "Maximum", "Color" };
			}

			public void setMinimum(double minimum)
			{
				barInfo.setMin(minimum);
			}

			public double getMinimum()
			{
				return barInfo.getMin();
			}

			public Info getMinimumInfo()
			{
				Info info = new Info();
				info.setLabel("Minimum");
				return info;
			}

			public void setMaximum(double maximum)
			{
				barInfo.setMax(maximum);
			}

			public double getMaximum()
			{
				return barInfo.getMax();
			}

			public Info getMaximumInfo()
			{
				Info info = new Info();
				info.setLabel("Maximum");
				return info;
			}

			public RGB getColor()
			{
				return barInfo.getRgb();
			}

			public void setColor(RGB rgb)
			{
				barInfo.setRgb(rgb);
			}

			public Info getColorInfo()
			{
				Info info = new Info(Info.Mode.COLOR);
				info.setLabel("Color");
				RGB rgb = getColor();
				// With no colour set, the cell gets no image.
				if (rgb != null)
					info.setImage(getColorImage(rgb.toString(), rgb));
				return info;
			}

			public String[] getActions()
			{
				return new String[] { "Add", "Delete" };
			}

			public void add()
			{
				barInfos.add(new GridColumnMeta.BarInfo());
				buildTreeObject();
				treeViewer.setInput(root.getTable());
				autofit();
			}

			public Info getAddInfo()
			{
				Info info = new Info();
				info.setDescription("Add a new BarInfo");
				info.setIcon("internal/add.gif");
				return info;
			}

			/**
			 * Removes the BarInfo of each selected row, matched with equals; the cast expects the
			 * selection to hold only BarRows. If this empties the list, buildTreeObject puts one
			 * default bar back.
			 */
			public void delete()
			{
				ISelection selection = treeViewer.getSelection();

				if (selection == null || !(selection instanceof IStructuredSelection))
				{
					return;
				}

				IStructuredSelection sel = (IStructuredSelection) selection;
				Iterator<BarRow> iterator = sel.iterator();
				while (iterator.hasNext())
				{
					BarRow br = iterator.next();
					barInfos.remove(br.barInfo);
				}

				buildTreeObject();
				treeViewer.setInput(root.getTable());
				autofit();
			}

			public Info getDeleteInfo()
			{
				Info info = new Info();
				info.setDescription("Delete selected BarInfo(s)");
				info.setIcon("internal/delete.gif");
				return info;
			}
		}
	}
}
