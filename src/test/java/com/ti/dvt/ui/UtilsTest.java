/*
 * Checks that Utils.loadColorScheme reads the named scheme into a name-to-colour map, three
 * entries with "Run" as RGB(0, 160, 0), and returns an empty map for a missing file.
 */
package com.ti.dvt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void loadsAColourSchemeFromTheDvtFolder() {
        HashMap<String, RGB> scheme = Utils.loadColorScheme("states.txt");
        assertEquals(3, scheme.size());
        assertEquals(new RGB(0, 160, 0), scheme.get("Run"));
        assertTrue(Utils.loadColorScheme("no-such-scheme.txt").isEmpty());
    }
}
