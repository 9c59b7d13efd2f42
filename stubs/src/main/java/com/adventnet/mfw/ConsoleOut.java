// Stand-in for the maker's console writer (not on any registry): prints messages for command-line tools to standard output.
package com.adventnet.mfw;

public class ConsoleOut {

    public static void println(String message) {
        System.out.println(message);
        System.out.flush();
    }

    public static void print(String message) {
        System.out.print(message);
        System.out.flush();
    }
}
