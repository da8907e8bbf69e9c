/*
 * Stand-in for the phone's UI library TextId: the phone's own localized texts, looked up by
 * their id. Here they are the English texts of the ids this program uses.
 */
package com.sonyericsson.ui;

public class TextId {

    /**
     * Gives the text of an id.
     *
     * @param id the text id
     * @return the text; an id not known here gives the id itself as text
     */
    public static String getString(int id) {
        switch (id) {
            case 3318: return "Back";
            case 3469: return "Send";
            case 5808: return "Add voice";
            case 3477: return "Stop";
            case 5814: return "Replay";
            case 5815: return "Re-record";
            case 3493: return "Yes";
            case 3423: return "No";
            case 3428: return "OK";
            case 3325: return "Cancel";
            case 699: return "Select";
            case 3383: return "Info";
            case 884: return "Night mode";
            case 917: return "Self-timer";
            case 712: return "Effects";
            case 7057: return "Off";
            case 7173: return "On";
            case 727: return "Black & white";
            case 728: return "Negative";
            case 883: return "Better pictures in low light";
            case 705: return "No effect";
            case 703: return "Pictures in black and white";
            case 704: return "Pictures in negative colours";
            case 916: return "Saved in Photos";
            case 5810: return "Postcard";
            case 5811: return "Audio recorded";
            case 5812: return "Delete recording?";
            case 5813: return "Recording";
            case 5816: return "Sending picture to";
            case 5817: return "Audio postcard";
            case 6079: return "Exit application?";
            case 8891: return "Out of memory";
            case 3439: return "Please wait";
            default: return String.valueOf(id);
        }
    }
}
