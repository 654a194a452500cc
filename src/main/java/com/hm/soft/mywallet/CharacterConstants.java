package com.hm.soft.mywallet;

/**
 * One-character strings in package-visible static fields. They are not final, so any class in the
 * package can reassign them.
 */
public class CharacterConstants {

    static String letterC = "c";
    static String letterO = "o";
    static String letterM = "m";
    static String dot = ".";
    static String letterH = "h";
    static String letterS = "s";
    static String letterT = "t";
    static String letterF = "f";
    static String letterY = "y";
    static String letterW = "w";
    static String letterA = "a";
    static String letterL = "l";
    static String letterE = "e";
}
