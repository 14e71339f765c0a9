/*
 * Shows a block of raw data as a read-only hex table in a resizable popup that opens at the mouse
 * pointer. set() calls a public getStorage() on any object and keeps the result in block.
 * createDialogArea then builds a BlockView, whose buildTreeObject turns a byte[], int[] or long[]
 * block into rows of sixteen hex cells, each row starting with a hex offset. So set must run
 * before the popup is opened, or the table is empty. The dialog menu can write a byte[] block to a
 * file or copy it to the clipboard as hex text.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.tabletree.Info;
import com.ti.dvt.ui.tabletree.TableTreeConfigViewer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class BlockDialog extends PopupDialog {
	
	/**
	 * Screen position of the pointer when the dialog was constructed. getInitialLocation returns
	 * it, so the popup opens there rather than at a computed place.
	 */
	Point location;
	Shell shell;
	BlockView blockView;
	/**
	 * Result of the last successful set(). It may be of any type, but only byte[], int[] and
	 * long[] are drawn, and only byte[] is exported or copied.
	 */
	Object block;
	
	public BlockDialog(Shell shell, String title) {
		// PopupDialog arguments: it takes focus on open, does not save size or location, shows the
		// dialog menu (so fillDialogMenu is used), hides the persist actions and has no info text.
		super(shell, SWT.RESIZE, true, false, false, true, false, title, null);
		this.shell = shell;
		location = shell.getDisplay().getCursorLocation();
	}
	
	protected Point getInitialLocation(Point initialSize) {
		return location;
	}
	
	/**
	 * Builds a one-column grid with no margins or spacing, so the table fills the popup edge to
	 * edge. Its height hint is 200 pixels.
	 */
	protected Control createDialogArea(Composite parent) {
        Composite c = new Composite(parent, SWT.NONE);
        GridLayout ocLayout = new GridLayout();
        ocLayout.numColumns = 1;
        ocLayout.marginHeight = 0;
        ocLayout.marginWidth = 0;
        ocLayout.horizontalSpacing=0;
        ocLayout.verticalSpacing=0;
        c.setLayout(ocLayout);
        GridData ocData = new GridData(
            SWT.FILL, 
            SWT.FILL, 
            true, 
            true
        );
        ocData.heightHint=200;
        c.setLayoutData(ocData);
        // BlockView reads the outer block field while it builds its rows, so this shows whatever
        // set() stored before the dialog was opened.
        blockView = new BlockView(c);
        blockView.initGUI();
        return c;
	}
	
	/**
	 * Looks up a public no-argument getStorage by reflection. On any failure the stack trace is
	 * printed and block keeps its earlier value, which is null on the first call.
	 */
	public void set(Object o){
		try {
			Method m = o.getClass().getMethod("getStorage");
			block = m.invoke(o);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	protected void fillDialogMenu(IMenuManager menuManager) {
        // Writes the block's raw bytes to a file the user picks.
        menuManager.add(new Action("Export Binary Data", DvtUIPlugin.getImageDescriptor("platform:/plugin/com.ti.dvt.datamodel/icons/data_save.gif")){
        	@Override
        	public void run() {
        		FileDialog fd = new FileDialog(shell,SWT.SAVE);
        		fd.open();                   
                String filename = fd.getFileName();
                // getFileName gives an empty string when the dialog is cancelled, so nothing is
                // written then.
                if(!filename.equals("")) {
                	try {
                		// The full path is the chosen directory, the platform separator and the
                		// file name.
                		FileOutputStream out = new FileOutputStream(fd.getFilterPath() + File.separator + filename);
                		// For an int[] or long[] block, the file is still created but left empty.
                		if(block instanceof byte[]){
                			out.write(((byte[])block));
                		}
                		out.close();
                	} catch (FileNotFoundException e) {
                		e.printStackTrace();
                	} catch (IOException e) {
                		e.printStackTrace();
                	}
                }
        	}
        });
        
        Action copyAction = new Action("Copy"){
            public void run(){
            	// Only byte blocks are copied. Each byte becomes two hex digits and a space, so
            	// {0x0A, (byte)0xFF} gives "0A FF ". %X on a Byte adds 256 to negatives, which is
            	// why -1 prints as FF.
            	if(!(block instanceof byte[])) return;
            	String content = "";
        		for(int i = 0;i<((byte[])block).length;i++)
        			content += String.format("%02X ", ((byte[])block)[i]);
            	Display shellDisplay = PlatformUI.getWorkbench().getDisplay();
            	Clipboard clipboard = new Clipboard(shellDisplay);
        		TextTransfer textTransfer = TextTransfer.getInstance();
        		try {
        			clipboard.clearContents();
        			clipboard.setContents(new String[]{content}, new Transfer[]{textTransfer});
        		} catch(Exception e1) {
        			e1.printStackTrace();
        		}
            	// A Clipboard holds native resources, so it is disposed right after each use.
            	clipboard.dispose();
            }
        };
        // The command id links the action to the view's copy command binding.
        copyAction.setActionDefinitionId("com.ti.dvt.ui.view.copy");
        copyAction.setToolTipText("Copy the entire block to the clipboard");
        copyAction.setId("Copy");
        menuManager.add(copyAction);
        menuManager.add(new Separator());
        // The standard popup menu entries follow the custom actions after the separator.
        super.fillDialogMenu(menuManager);
    }
	
	/**
	 * Inner class, so it sees the outer block. It shows the block as a read-only table with one
	 * row per sixteen values.
	 */
	public class BlockView extends TableTreeConfigViewer{

		public BlockView(Composite composite) {
			super(composite);
		}
		
		@Override
		public void initGUI() {
			// The rows are built into root before the base setup runs. Cell images, colours,
			// editing, multi-select and the toolbar are then switched off for this view.
			buildTreeObject();
			enableToolbar = false;
			enableCellImage = false;
			enableCellForeground = false;
			enableCellBackground = false;
			enableCanModify = false;
			enableMultiSelect = false;
			enableCellColorBar = false;
			super.initGUI(false);
			// Focuses the tree so the keyboard works at once. This works whether or not
			// buildTreeObject produced any rows.
			treeViewer.getTree().setFocus();
		}
		
		/**
		 * The rows hang under a root row with no values, inside an element with an empty name.
		 * With a null block nothing is built and root's table is left as it was.
		 */
		private void buildTreeObject(){
			if(block==null)return;
			TableTreeElement channelList = new TableTreeElement("");
			BlockRow rootRow = new BlockRow();
			rootRow.setTableTreeConfigViewer(this);
			channelList.setRow(rootRow);
			int count = 0;
			
			// Any other block type leaves count at 0, so only the empty root row is added.
			if(block instanceof byte[]) count = ((byte[])block).length;
			else if(block instanceof int[]) count = ((int[])block).length; 
			else if(block instanceof long[]) count = ((long[])block).length; 
			
			// Each pass fills one row: the offset in eight hex digits, then up to sixteen values
			// in cells zero to f. When the data runs out partway, break ends the loop and the
			// remaining cells stay null. With 20 bytes, row 00000000 holds all sixteen and row
			// 00000010 holds only zero to three.
			for(int i = 0,offset=0;i<count;offset +=16){
				BlockRow channelRow = new BlockRow();
				channelList.addRow(channelRow);
				channelRow.offset = String.format("%08X", offset);
				
				if(block instanceof byte[]) {
					// %02X gives two digits per byte. A negative byte is shown as its unsigned
					// value, so (byte)-2 shows as FE.
					channelRow.zero = String.format("%02X", ((byte[])block)[i++]);
					if(i<count)
						channelRow.one = String.format("%02X", ((byte[])block)[i++]);
					else break;
					if(i<count)
						channelRow.two = String.format("%02X", ((byte[])block)[i++]);
					else break;
					if(i<count)
						channelRow.three = String.format("%02X", ((byte[])block)[i++]);
					else break;
					if(i<count)
						channelRow.four = String.format("%02X", ((byte[])block)[i++]);
					else break;
					if(i<count)
						channelRow.five = String.format("%02X", ((byte[])block)[i++]);
					else break;
					if(i<count)
						channelRow.six = String.format("%02X", ((byte[])block)[i++]);
					else break;
					if(i<count)
						channelRow.seven = String.format("%02X", ((byte[])block)[i++]);
					else break;
					if(i<count)
						channelRow.eight = String.format("%02X", ((byte[])block)[i++]);
					else break;
					if(i<count)
						channelRow.nine = String.format("%02X", ((byte[])block)[i++]);
					else break;
					if(i<count)
						channelRow.a = String.format("%02X", ((byte[])block)[i++]);
					else break;
					if(i<count)
						channelRow.b = String.format("%02X", ((byte[])block)[i++]);
					else break;
					if(i<count)
						channelRow.c = String.format("%02X", ((byte[])block)[i++]);
					else break;
					if(i<count)
						channelRow.d = String.format("%02X", ((byte[])block)[i++]);
					else break;
					if(i<count)
						channelRow.e = String.format("%02X", ((byte[])block)[i++]);
					else break;
					if(i<count)
						channelRow.f = String.format("%02X", ((byte[])block)[i++]);
					else break;
					// After the sixteenth cell, this ends the loop when the data is used up
					// exactly, so no empty row follows.
					if(i<count);
					else break;
				} else if(block instanceof int[]) {
					// %04X pads int values to at least four hex digits. Larger values print wider,
					// for example 0x12345 prints as 12345.
					channelRow.zero = String.format("%04X", ((int[])block)[i++]);
					if(i<count)
						channelRow.one = String.format("%04X", ((int[])block)[i++]);
					else break;
					if(i<count)
						channelRow.two = String.format("%04X", ((int[])block)[i++]);
					else break;
					if(i<count)
						channelRow.three = String.format("%04X", ((int[])block)[i++]);
					else break;
					if(i<count)
						channelRow.four = String.format("%04X", ((int[])block)[i++]);
					else break;
					if(i<count)
						channelRow.five = String.format("%04X", ((int[])block)[i++]);
					else break;
					if(i<count)
						channelRow.six = String.format("%04X", ((int[])block)[i++]);
					else break;
					if(i<count)
						channelRow.seven = String.format("%04X", ((int[])block)[i++]);
					else break;
					if(i<count)
						channelRow.eight = String.format("%04X", ((int[])block)[i++]);
					else break;
					if(i<count)
						channelRow.nine = String.format("%04X", ((int[])block)[i++]);
					else break;
					if(i<count)
						channelRow.a = String.format("%04X", ((int[])block)[i++]);
					else break;
					if(i<count)
						channelRow.b = String.format("%04X", ((int[])block)[i++]);
					else break;
					if(i<count)
						channelRow.c = String.format("%04X", ((int[])block)[i++]);
					else break;
					if(i<count)
						channelRow.d = String.format("%04X", ((int[])block)[i++]);
					else break;
					if(i<count)
						channelRow.e = String.format("%04X", ((int[])block)[i++]);
					else break;
					if(i<count)
						channelRow.f = String.format("%04X", ((int[])block)[i++]);
					else break;
					if(i<count);
					else break;
					// Adding this to the loop step moves the offset by 32 for each full int row,
					// so the second int row is labelled 00000020.
					offset +=16;
				} else if(block instanceof long[]) {
					// %08X pads each long to at least eight hex digits. Wider values print in
					// full.
					channelRow.zero = String.format("%08X", ((long[])block)[i++]);
					if(i<count)
						channelRow.one = String.format("%08X", ((long[])block)[i++]);
					else break;
					if(i<count)
						channelRow.two = String.format("%08X", ((long[])block)[i++]);
					else break;
					if(i<count)
						channelRow.three = String.format("%08X", ((long[])block)[i++]);
					else break;
					if(i<count)
						channelRow.four = String.format("%08X", ((long[])block)[i++]);
					else break;
					if(i<count)
						channelRow.five = String.format("%08X", ((long[])block)[i++]);
					else break;
					if(i<count)
						channelRow.six = String.format("%08X", ((long[])block)[i++]);
					else break;
					if(i<count)
						channelRow.seven = String.format("%08X", ((long[])block)[i++]);
					else break;
					if(i<count)
						channelRow.eight = String.format("%08X", ((long[])block)[i++]);
					else break;
					if(i<count)
						channelRow.nine = String.format("%08X", ((long[])block)[i++]);
					else break;
					if(i<count)
						channelRow.a = String.format("%08X", ((long[])block)[i++]);
					else break;
					if(i<count)
						channelRow.b = String.format("%08X", ((long[])block)[i++]);
					else break;
					if(i<count)
						channelRow.c = String.format("%08X", ((long[])block)[i++]);
					else break;
					if(i<count)
						channelRow.d = String.format("%08X", ((long[])block)[i++]);
					else break;
					if(i<count)
						channelRow.e = String.format("%08X", ((long[])block)[i++]);
					else break;
					if(i<count)
						channelRow.f = String.format("%08X", ((long[])block)[i++]);
					else break;
					if(i<count);
					else break;
					// together with the loop step a long row advances the offset by 64
					offset +=48;
				}
			}
			// The built element becomes the table that the root viewer shows.
			root.setTable(channelList);
		}


		/**
		 * One table row. Each column is a String field with a getter and an Info getter named
		 * after it.
		 */
		public class BlockRow extends TreeRow {
			
			/*
			 * Match the order of the member objects in this class
			 */
			String[] items = new String[]{
					"Offset",
					"Zero",
					"One",
					"Two",
					"Three",
					"Four",
					"Five",
					"Six",
					"Seven",
					"Eight",
					"Nine",
					"A",
					"B",
					"C",
					"D",
					"E",
					"F",
					};


			/**
			 * Column names in the same order as the fields, from Offset through F.
			 */
			public String[] getItems() {
				return items;
			};

		/*
		 *  Caches one read-only, centered Info per column label
		 */
			HashMap<String, Info> infos = new HashMap<String, Info>();
			/**
			 * Repeated calls with the same label return the same Info, so each row builds only one
			 * Info per column.
			 */
			Info info(String s){
				if(infos.containsKey(s)) return infos.get(s);
				Info i =new Info();
				i.setLabel(s);
				i.setReadOnly(true);
				i.setAlignment(SWT.CENTER);
				infos.put(s, i);
				return i;
			}
			
			/**
			 * Row start as eight hex digits; null on the empty root row. Every value cell is also
			 * null when not reached.
			 */
			String offset;
			public String getOffset() {
				return offset;
			}
			public Info getOffsetInfo() {
				return info("Offset");
			}
			
			String zero;
			public String getZero() {
				return zero;
			}
			public Info getZeroInfo() {
				// The value columns use the labels 0 to F from this method, while items names them
				// Zero to F.
				return info("0");
			}
			
			String one;
			public String getOne() {
				return one;
			}
			public Info getOneInfo() {
				return info("1");
			}
			
			String two;
			public String getTwo() {
				return two;
			}
			public Info getTwoInfo() {
				return info("2");
			}
			
			String three;
			public String getThree() {
				return three;
			}
			public Info getThreeInfo() {
				return info("3");
			}
			
			String four;
			public String getFour() {
				return four;
			}
			public Info getFourInfo() {
				return info("4");
			}
			
			String five;
			public String getFive() {
				return five;
			}
			public Info getFiveInfo() {
				return info("5");
			}
			
			String six;
			public String getSix() {
				return six;
			}
			public Info getSixInfo() {
				return info("6");
			}
			
			String seven;
			public String getSeven() {
				return seven;
			}
			public Info getSevenInfo() {
				return info("7");
			}
			
			String eight;
			public String getEight() {
				return eight;
			}
			public Info getEightInfo() {
				return info("8");
			}
			
			String nine;
			public String getNine() {
				return nine;
			}
			public Info getNineInfo() {
				return info("9");
			}
			
			String a;
			public String getA() {
				return a;
			}
			public Info getAInfo() {
				return info("A");
			}
			
			String b;
			public String getB() {
				return b;
			}
			public Info getBInfo() {
				return info("B");
			}
			
			String c;
			public String getC() {
				return c;
			}
			public Info getCInfo() {
				return info("C");
			}
			
			String d;
			public String getD() {
				return d;
			}
			public Info getDInfo() {
				return info("D");
			}
			
			String e;
			public String getE() {
				return e;
			}
			public Info getEInfo() {
				return info("E");
			}
			
			String f;
			public String getF() {
				return f;
			}
			public Info getFInfo() {
				return info("F");
			}

		}
	}
}
