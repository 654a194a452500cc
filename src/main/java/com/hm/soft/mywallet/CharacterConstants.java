/*
 * Holds thirteen one-character strings, pieceA to pieceM, as package-visible static fields; none
 * is final, so any class in the package can read or reassign them.
 */
package com.hm.soft.mywallet;

public class CharacterConstants {

    static String pieceA = "c";
    static String pieceB = "o";
    static String pieceC = "m";
    static String pieceD = ".";
    static String pieceE = "h";
    static String pieceF = "s";
    static String pieceG = "t";
    static String pieceH = "f";
    static String pieceI = "y";
    static String pieceJ = "w";
    static String pieceK = "a";
    static String pieceL = "l";
    static String pieceM = "e";
}
