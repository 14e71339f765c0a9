package com.ti.dvt.ui.tests;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

/**
 * Runs the checks that need the running workbench, prints "N passed, N failed" and closes the workbench.
 */
public class WorkbenchTests implements IStartup {
    private int passed, failed;

    public void earlyStartup() {
        new Thread(() -> {
            try {
                runAll();
            } catch (Throwable t) {
                t.printStackTrace(System.out);
                failed++;
            }
            System.out.println(passed + " passed, " + failed + " failed");
            Display display = PlatformUI.getWorkbench().getDisplay();
            display.asyncExec(() -> PlatformUI.getWorkbench().close());
        }, "dvt-workbench-tests").start();
    }

    void check(String name, Runnable test) {
        try {
            test.run();
            passed++;
            System.out.println("PASS " + name);
        } catch (Throwable t) {
            failed++;
            System.out.println("FAIL " + name + ": " + t);
            t.printStackTrace(System.out);
        }
    }

    static <T> T ui(Callable<T> work) {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Throwable> error = new AtomicReference<Throwable>();
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                result.set(work.call());
            } catch (Throwable t) {
                error.set(t);
            }
        });
        if (error.get() != null)
            throw new AssertionError(error.get());
        return result.get();
    }

    static void assertTrue(String what, boolean condition) {
        if (!condition)
            throw new AssertionError(what);
    }

    private void runAll() throws Exception {
        check("workbench boots with the stand-in bundle active",
                () -> assertTrue("core stand-in active", com.ti.dvt.core.Activator.getDefault() != null));
    }
}
