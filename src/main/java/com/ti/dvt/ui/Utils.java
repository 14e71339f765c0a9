package com.ti.dvt.ui;

import com.ti.dvt.ui.preferences.ViewPrefInitializer;
import com.ti.dvt.util.install.Install;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

public class Utils {

    static public String getViewHelpContext(String title) {
        String result = DvtUIPlugin.getDefault().getBundle().getSymbolicName() + ".";
        // Removes everything from " -" onward, so "Line Graph - CPU" becomes "Line_Graph", giving
        // the ID "<bundle>.Line_Graph_View".
        int i = title.indexOf(" -");
        if (i > 0) {
            title = title.substring(0, i);
        }
        title = title.trim();
        title = title.replace(' ', '_');
        // Removes numeric suffixes ".1:" to ".10:" before a colon, so "View.2:" becomes "View:".
        for (int j = 10; j > 0; j--) {
            title = title.replace("." + j + ":", ":");
        }
        result += title + "_View";
        DvtUIPlugin.trace("View Help Context ID: " + result);
        return result;
    }

    /**
     * Picks colors from the base color preferences that contrast with the given foreground and background and are not in
     * avoidForeground. The contrast margins are lowered step by step until enough colors are found.
     */

    public static ArrayList<RGB> FindNBestColors(RGB foreground, RGB background, int n, Collection<RGB> avoidForeground) {
        IPreferenceStore store = DvtUIPlugin.getDefault().getPreferenceStore();
        int count = store.getInt("colorBaseCount");

        int colorDifferenceMargin = ViewPrefInitializer.COLOR_DIFFERENCE_MARGIN;
        double colorBrightnessMargin = ViewPrefInitializer.COLOR_BRIGHTNESS_MARGIN;

        ArrayList<RGB> rgbs = new ArrayList<RGB>();
        boolean repeat = false;

        // Repeats over the whole palette with looser margins until n colors are found; with an
        // empty palette (count 0) this never ends.
        while (rgbs.size() < n) {
            int gathered = rgbs.size();
            for (int i = 0; i < count; i++) {
                RGB rgb = PreferenceConverter.getColor(store, "colorBase" + i);

                //color not gathered yet, unless the last pass found no new color
                if (!repeat && rgbs.contains(rgb)) {
                    continue;
                }

                //foreground color different than all avoiding colors
                if (avoidForeground != null && avoidForeground.contains(rgb)) {
                    continue;
                }

                //Acceptable background contrast
                if (!ViewPrefInitializer.acceptableBackgroundContrast(background, rgb, colorDifferenceMargin, colorBrightnessMargin)) {
                    continue;
                }

                //Acceptable contrast
                if (!ViewPrefInitializer.acceptableContrast(foreground, rgb, colorDifferenceMargin)) {
                    continue;
                }

                //Acceptable color
                rgbs.add(rgb);
                // Returns as soon as n+1 colors are gathered; a pass that ends with between n and
                // n+1 colors leaves the loop with only n.
                if (rgbs.size() == n + 1)
                    return rgbs;
            }
            repeat = rgbs.size() == gathered;
            //Lowering the margin
            if (rgbs.size() < n && avoidForeground != null && (avoidForeground.size() >= count - 1)) {
                avoidForeground.clear();
            }
            else {
                // Margins drop by 10 and 3.0 per pass while above 0. A pass with both at 0 or
                // less takes any color that differs at all; after it they start again.
                if (colorDifferenceMargin <= 0 && colorBrightnessMargin <= 0) {
                    colorDifferenceMargin = ViewPrefInitializer.COLOR_DIFFERENCE_MARGIN;
                    colorBrightnessMargin = ViewPrefInitializer.COLOR_BRIGHTNESS_MARGIN;
                }
                if (colorDifferenceMargin > 0)
                    colorDifferenceMargin -= 10;
                if (colorBrightnessMargin > 0)
                    colorBrightnessMargin -= 3.0;
            }
        }
        return rgbs;
    }

    /*
     * Load color scheme from a properties file, first from the DVT colors folder, then from the given name.
     * 
     * Each value holds three RGB components separated by spaces or commas.
     */
    public static HashMap<String, RGB> loadColorScheme(String fileName) {
        HashMap<String, RGB> mapRgb = new HashMap<String, RGB>();
        if (fileName.length() == 0)
            return mapRgb;
        Properties scheme = new Properties();
        String dvtPath = Install.getDVTDirectory() + "colors" + File.separator;
        FileInputStream fis = null;
        try {
            // Try load color scheme from the DVT colors folder
            fis = new FileInputStream(dvtPath + fileName);
            scheme.load(fis);
            fis.close();
        }
        catch (FileNotFoundException e1) {
            // Try load color scheme from the name passed to the DVT
            try {
                fis = new FileInputStream(fileName);
                scheme.load(fis);
                fis.close();
            }
            catch (FileNotFoundException e2) {
                // Nothing to do; color scheme will fall to default.
                mapRgb.clear();
                return mapRgb;
            }
            catch (IOException e2) {
                mapRgb.clear();
                return mapRgb;
            }
        }
        catch (IOException e3) {
            // Bad color scheme file... color scheme will fall to default.
            mapRgb.clear();
            return mapRgb;
        }

        Set<?> keys = scheme.keySet();
        Iterator<?> i = keys.iterator();
        while (i.hasNext()) {
            String state = i.next().toString().trim();
            String colorString = scheme.get(state).toString().trim();
            StringTokenizer st = new StringTokenizer(colorString, " ,");
            if (st.countTokens() != 3) {
                continue;
            }
            // A component that is not an integer throws a NumberFormatException out of this
            // method; values outside 0..255 are passed on to RGB as they are.
            RGB rgb = new RGB(Integer.valueOf(st.nextToken()).intValue(), Integer.valueOf(st.nextToken()).intValue(), Integer.valueOf(st.nextToken())
                    .intValue());
            mapRgb.put(state, rgb);
        }
        return mapRgb;
    }
}
