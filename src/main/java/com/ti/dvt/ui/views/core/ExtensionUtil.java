/*
 * Instantiates the executable extensions contributed to an Eclipse extension point, found either
 * by namespace and simple name or by full id. Both overloads share doCreateExtensions, which
 * creates one object per configuration element from the class named by the exeProp attribute.
 */
package com.ti.dvt.ui.views.core;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ExtensionUtil {

    public static ArrayList<?> createExtensions(String nameSpace, String extPoint, String exeProp) {
        final IExtensionRegistry reg = Platform.getExtensionRegistry();

        final IExtensionPoint p = reg.getExtensionPoint(nameSpace, extPoint);

        return ExtensionUtil.doCreateExtensions(p, exeProp);
    }

    public static ArrayList<?> createExtensions(String extPointId, String exeProp) {
        final IExtensionRegistry reg = Platform.getExtensionRegistry();
        final IExtensionPoint p = reg.getExtensionPoint(extPointId);

        return ExtensionUtil.doCreateExtensions(p, exeProp);
    }

    private static ArrayList<?> doCreateExtensions(IExtensionPoint p, String exeProp) {
        final ArrayList<Object> list = new ArrayList<>();

        // A missing extension point yields an empty list rather than null.
        if (p == null)
            return list;

        final IConfigurationElement[] ce = p.getConfigurationElements();
        if (ce != null) {
            for (int i = 0; i < ce.length; i++) {
                try {
                    // Elements that throw CoreException or return null are left out, so the list
                    // keeps registry order for the ones that loaded.
                    final Object e = ce[i].createExecutableExtension(exeProp);
                    if (e != null)
                        list.add(e);
                } catch (final CoreException e) {
                    // extensions that fail to load are skipped
                }
            }
        }

        return list;
    }

}
