/* Stand-in for the maker's debug utility (can't be had): prints a line on standard output. */
package com.ti.util.debug;

public class ConsolePrinter {
    public static void print(String line) {
        System.out.println(line);
    }
}
