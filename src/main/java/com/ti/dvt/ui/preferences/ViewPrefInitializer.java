/*
 * Sets default preference values when the plug-in's preferences are first needed. It generates a
 * list of label colors and stores them as colorBase0, colorBase1 and so on, together with a count.
 * It registers icon images under alias names and stores the aliases as iconBase keys, also with a
 * count. Colors come from every arrangement of eight channel levels, and pairwise blends fill the
 * list up to MAX_COLORS only if fewer colors were generated. Static helpers also test whether two
 * colors contrast enough. Icon aliases are read from a text file in the DVT icons directory; if
 * that gives nothing, three workbench icons are used, and a marker entry is always added last.
 */
package com.ti.dvt.ui.preferences;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.util.install.Install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ViewPrefInitializer extends AbstractPreferenceInitializer {
	/**
	 * Filled on the first call to getInstallDirectory and reused after that.
	 */
	private String installDir;
	/**
	 * Target size of the color list, used for the top-up loop and as its starting capacity.
	 */
	public static int MAX_COLORS = 216; 
	/**
	 * Threshold on the summed per-channel difference, used by the shorter contrast checks.
	 */
	public static int COLOR_DIFFERENCE_MARGIN = 150; 
	/**
	 * Threshold on the difference in weighted brightness, used by the shorter background contrast
	 * check.
	 */
	public static double COLOR_BRIGHTNESS_MARGIN = 50.0; 

	/**
	 * Channel levels that are combined into colors. Their order sets the order in which colors are
	 * generated and stored.
	 */
	private static int[] safeColors = 
		new int[] {
			0xdd,
			0x00,
			0x99,
			0x33,
			0xff,
			0x66,
			0xaa,
			0xcc,
	};
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// Colors are set before icons. The icon step needs a running workbench for its shared
		// images.
		IPreferenceStore store = getPreferenceStore();
		this.initColor(store);
		this.initIcon(store);
	}

	/**
	 * Get the preference store
	 * 
	 * @return	IPreferenceStore
	 */
	private IPreferenceStore getPreferenceStore() {
		return DvtUIPlugin.getDefault().getPreferenceStore();
	}
	
	public String getInstallDirectory() {
		if (this.installDir != null) {
			return this.installDir;
		}
		
		this.installDir = Install.getInstallDirectory();
		return this.installDir;
	}
	
    public static RGB blend(RGB val1, RGB val2) {
		int red = blend(val1.red, val2.red);
		int green = blend(val1.green, val2.green);
		int blue = blend(val1.blue, val2.blue);
		return new RGB(red, green, blue);
	}
	
    /**
     * Midpoint of two channel values, rounded down: 0x33 (51) and 0xff (255) give 204 / 2 + 51 =
     * 153.
     */
    static int blend(int temp1, int temp2) {
		return (Math.abs(temp1-temp2)/2) + Math.min(temp1, temp2);
	}
    
    public static boolean acceptableBackgroundContrast(RGB val1, RGB val2) {
		return acceptableBackgroundContrast(val1, val2, COLOR_DIFFERENCE_MARGIN, COLOR_BRIGHTNESS_MARGIN);
	}
	
    /**
     * Both thresholds must be exceeded. Black against white gives a channel difference of 765 and
     * a brightness difference of 255, so the result is true. A null color counts as acceptable.
     */
    public static boolean acceptableBackgroundContrast(RGB val1, RGB val2, int colorDifferenceMargin, double colorBrightnessMargin) {
		if ((val1==null) || (val2==null)) {
			return true;
		}

		int colorDifference = 
			colorDifference(val1.red, val2.red) +
			colorDifference(val1.green, val2.green) +
			colorDifference(val1.blue, val2.blue);
		double brightnessDifference = Math.abs(brightness(val1) - brightness(val2));
		if ((colorDifference > colorDifferenceMargin) &&
				(brightnessDifference > colorBrightnessMargin)) {
			return true;
		}
		return false;
	}

    public static boolean acceptableContrast(RGB val1, RGB val2) {
		return acceptableContrast(val1, val2, COLOR_DIFFERENCE_MARGIN);
	}
	
    /**
     * Like the background check, but without the brightness test.
     */
    public static boolean acceptableContrast(RGB val1, RGB val2, int colorDifferenceMargin) {
		if ((val1==null) || (val2==null)) {
			return true;
		}

		int colorDifference = 
			colorDifference(val1.red, val2.red) +
			colorDifference(val1.green, val2.green) +
			colorDifference(val1.blue, val2.blue);
		if (colorDifference > colorDifferenceMargin) {
			return true;
		}
		return false;
	}

	static int colorDifference(int temp1, int temp2) {
		return Math.max(temp1, temp2) - Math.min(temp1, temp2);
	}
	
	/**
	 * Weights the channels 299, 587 and 114 out of 1000, so white gives 255.0 and pure blue gives
	 * 29.07.
	 */
	static double brightness(RGB rgb) {
		return (rgb.red*299.0+rgb.green*587.0+rgb.blue*114.0)/1000.0;
	}
	
	/**
	 * Blends every unordered pair, in list order, so n colors give n(n - 1) / 2 blends.
	 */
	private ArrayList<RGB> blend(ArrayList<RGB> toBlend) {
		ArrayList<RGB> blended = new ArrayList<RGB>();
		for (int i=0;i<toBlend.size()-1;i++) {
			for (int j=i+1;j<toBlend.size();j++) {
				blended.add(blend(toBlend.get(i), toBlend.get(j)));
			}
		}
		return blended;
	}
	
	/**
	 * For each i below size, emits input[i], then input[i + size], then that index plus size - 1,
	 * and so on, with the stride shrinking by one while it stays in range. With size 4 and 6
	 * inputs, the order is 0, 4, 1, 5, 2, 3.
	 */
	private ArrayList<RGB> shuffle(ArrayList<RGB> input, int size) {
		ArrayList<RGB> output = new ArrayList<RGB>(input.size());
		for (int i=0; i<size; i++) {
			output.add(input.get(i));
			for (int j=i, s = size; (j+s)<input.size(); j+= s--) {
				output.add(input.get(j+s));
			}
		}
		return output;
	}

	/**
	 * Adds all six orderings of three channel values.
	 */
	private static void mix3(ArrayList<RGB> rgbs, int a, int b, int c) {
		add(rgbs, a, b, c);
		add(rgbs, c, a, b);
		add(rgbs, b, c, a);
		add(rgbs, a, c, b);
		add(rgbs, b, a, c);
		add(rgbs, c, b, a);
	}
	
	/**
	 * Adds the three colors with one channel at a and the three with two channels at a.
	 */
	private static void mix2(ArrayList<RGB> rgbs, int a, int b) {
		add(rgbs, a, b, b);
		add(rgbs, b, a, b);
		add(rgbs, b, b, a);
		add(rgbs, a, a, b);
		add(rgbs, a, b, a);
		add(rgbs, b, a, a);
	}

	private static void mix1(ArrayList<RGB> rgbs, int a) {
		add(rgbs, a, a, a);
	}
	
	/**
	 * Skips a color that is already present, so every color keeps the position where it first
	 * appeared.
	 */
	private static void add(ArrayList<RGB> rgbs, int r, int g, int b) {
		RGB rgb = new RGB(r, g, b);
		if (!rgbs.contains(rgb)) {
			rgbs.add(rgb);
		}
	}
	
	/**
	 * Set up the base set of colors for labeling view elements
	 * 
	 * @param store
	 */
	protected void initColor(IPreferenceStore store) {
		ArrayList<RGB> rgbs = new ArrayList<RGB>(MAX_COLORS);
		
		for (int i=0; i<safeColors.length; i++) {
			for (int j=0; j<safeColors.length; j++) {
				if (i!=j) {
					mix2(rgbs, safeColors[i], safeColors[j]);
				}
				for (int k=0; k<safeColors.length; k++) {
					if ((i!=j && j!=k && i!=k)) {
						mix3(rgbs, safeColors[i], safeColors[j], safeColors[k]);
					}
				}
			}
			mix1(rgbs, safeColors[i]);
		}

		// Each pass blends every pair in the current list, reorders the blends and appends the new
		// ones. It stops part way through a pass once MAX_COLORS is reached.
		while (rgbs.size() < MAX_COLORS) {
			ArrayList<RGB> blended = blend(rgbs);
			blended = shuffle(blended, rgbs.size());
			for (RGB rgb : blended) {
				if (rgbs.size() == MAX_COLORS) {
					break;
				}
				if (!rgbs.contains(rgb)) {
					rgbs.add(rgb);
				}
			}
		}

		// These are the count and indexed keys that ColorGridFieldEditor reads through
		// ViewPrefConstants.
		store.setDefault(ViewPrefConstants.COLOR_BASE_COUNT, rgbs.size());
		for (int i=0; i<rgbs.size(); i++) {
			PreferenceConverter.setDefault(
					store, 
					ViewPrefConstants.COLOR_BASE+i, 
					rgbs.get(i));
		}
	}
	
	/**
	 * Initializes preference for Icon list
	 * 
	 * @param store	IPreferenceStore
	 */
	public static void initIcon(IPreferenceStore store) {
		// Two parallel lists: the alias and the icon file at the same index belong together.
		ArrayList<String> alias = new ArrayList<String>();
		ArrayList<String> iconFile = new ArrayList<String>();
		
		// Process the state icon text file
		//
		// The file is assumed to exist in the DVT/icons/state_icon.txt file
		//
		// format is <alias>=<icon filename>
		String iconDir = "";
		try {
			String dvtDir = Install.getDVTDirectory();
			iconDir = dvtDir + "icons" + File.separator;
			// "icons" is appended directly to the DVT directory. The stream is closed through the
			// reader that wraps it.
			InputStream stream = new FileInputStream(iconDir + "state_icon.txt");
			try (BufferedReader in = new BufferedReader(new InputStreamReader(stream))) {
				String s;
				while( ( s = in.readLine()) != null ){
					// Only lines with exactly one '=' are used, so "a=b=c" and blank lines are
					// skipped. The comment check is made on the trimmed alias.
					String[] names = s.split("=");
					if (names.length == 2) {
						names[0] = names[0].trim();
						names[1] = names[1].trim();
						if (names[0].startsWith("#")) {
							//Skip commented out lines
							continue;
						}
						alias.add(names[0]);
						iconFile.add(names[1]);
					}
				}
			}
		} catch (FileNotFoundException e) {
			//Ignore the FileNotFoundException as we will make a default set below
		} catch (IOException e) {
		}
		
		// Covers a missing or unreadable file and a file with no usable lines.
		if (alias.size() == 0) {
			//Make for default
			alias.add("error");
			iconFile.add("<error>");
			alias.add("information");
			iconFile.add("<information>");
			alias.add("warning");
			iconFile.add("<warning>");
		}
		
		//Always append a line with iconFile set to "---Marker---" after all
		//the other icons.
		alias.add("---Marker---");
		iconFile.add("---Marker---");

		// Names in angle brackets and the marker map to workbench shared images. Any other name is
		// loaded as a file path relative to the icons directory.
		for (int i=0; i<alias.size() && i<iconFile.size(); i++) {
			String f = iconFile.get(i);
			
			if (f.equals("---Marker---")) {
				//The marker entry uses the workbench's forward tool image.
				DvtUIPlugin.getDefault().getImageRegistry().put(
						alias.get(i), 
						PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
								ISharedImages.IMG_TOOL_FORWARD));
			}
			else if (f.equals("<error>")) {
				DvtUIPlugin.getDefault().getImageRegistry().put(
						alias.get(i),
						PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
								ISharedImages.IMG_OBJS_ERROR_TSK));			
			}
			else if (f.equals("<information>")) {
				DvtUIPlugin.getDefault().getImageRegistry().put(
						alias.get(i),
						PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
								ISharedImages.IMG_OBJS_INFO_TSK));
			}
			else if (f.equals("<warning>")) {
				DvtUIPlugin.getDefault().getImageRegistry().put(
						alias.get(i),
						PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
								ISharedImages.IMG_OBJS_WARN_TSK));
			}
			else {
				DvtUIPlugin.getDefault().getImageRegistry().put(
						alias.get(i),
						ImageDescriptor.createFromFile(null, iconDir + f));
			}
			
			// The default for each icon key is its alias, so with the fallback set, iconBase0 is
			// "error" and the count is 4 because the marker is included.
			store.setDefault(ViewPrefConstants.ICON_BASE+i, alias.get(i));			
		}
		store.setDefault(ViewPrefConstants.ICON_BASE_COUNT, alias.size());
	}
}
