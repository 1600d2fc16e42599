/*
 * Carries a message together with a surah ID, a verse number and a flag, all filled in by the
 * constructor as public fields.
 */
package com.prisabex.tahlil.alqurantafsir.player;

public class MessageEvent {
    public String message;
    public int suraID;
    public int ayaNumber;
    public Boolean flag;


    public MessageEvent(Boolean flag, String message, int suraId, int ayaNumber) {
        this.message = message;
        suraID = suraId;
        this.ayaNumber = ayaNumber;
        this.flag = flag;
    }
}
