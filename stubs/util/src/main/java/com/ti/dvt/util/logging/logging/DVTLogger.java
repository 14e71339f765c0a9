/* Stand-in for the maker's logging utility (can't be had): writes to the Eclipse log of this bundle when it runs
 * in OSGi, else to standard output. */
package com.ti.dvt.util.logging.logging;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.ti.dvt.core.Activator;

public class DVTLogger {
    private final String name;

    private DVTLogger(String name) {
        this.name = name;
    }

    public static DVTLogger getLogger(String name) {
        return new DVTLogger(name);
    }

    public static DVTLogger getLogger(Object owner) {
        return new DVTLogger(owner.getClass().getName());
    }

    public void trace(String className, String method, Object params, String message) {
        log(IStatus.INFO, className + "." + method + (params == null ? "" : " " + params) + ": " + message, null);
    }

    public void logThrowable(String className, String method, Object params, Object message, Throwable throwable) {
        log(IStatus.ERROR, className + "." + method + (message == null ? "" : ": " + message), throwable);
    }

    private void log(int severity, String message, Throwable throwable) {
        Activator plugin = Activator.getDefault();
        if (plugin != null && plugin.getLog() != null)
            plugin.getLog().log(new Status(severity, name, message, throwable));
        else {
            System.out.println(message);
            if (throwable != null)
                throwable.printStackTrace(System.out);
        }
    }
}
