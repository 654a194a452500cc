/*
 * Builds one string when the class loads by joining CharacterConstants pieces in a fixed order,
 * with some pieces repeated. WelcomeActivity compares the running package name against it, so any
 * change to the order or the pieces changes the expected key.
 */
package com.hm.soft.mywallet;

public class AppKeys {
    static String appKey = CharacterConstants.pieceA + CharacterConstants.pieceB + CharacterConstants.pieceC +
            CharacterConstants.pieceD + CharacterConstants.pieceE + CharacterConstants.pieceC + CharacterConstants.pieceD + CharacterConstants.pieceF
            + CharacterConstants.pieceB + CharacterConstants.pieceH + CharacterConstants.pieceG + CharacterConstants.pieceD + CharacterConstants.pieceC +
            CharacterConstants.pieceI + CharacterConstants.pieceJ + CharacterConstants.pieceK + CharacterConstants.pieceL +
            CharacterConstants.pieceL
            + CharacterConstants.pieceM + CharacterConstants.pieceG;
}
