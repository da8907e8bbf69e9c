/*
 * Stand-in for the phone's UI library UIIcon: the phone's built-in icons, looked up by their id.
 * The phone's art is not here, so each icon is a blank placeholder of one colour in the icon's
 * size: 60833 the panel (240x37), 61003 the default contact picture (94x94), the others 16x16.
 */
package com.sonyericsson.ui;

import javax.microedition.lcdui.Image;

public class UIIcon {

    /**
     * Gives the icon of an id.
     *
     * @param id the icon id
     * @return an immutable image
     */
    public static Image createUIIcon(int id) {
        int width = 16;
        int height = 16;
        int colour = 0xFFA0A0A0;
        if (id == 60833) {
            width = 240;
            height = 37;
            colour = 0xFF303030;
        } else if (id == 61003) {
            width = 94;
            height = 94;
            colour = 0xFFC0C0C0;
        }
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = colour;
        }
        return Image.createRGBImage(pixels, width, height, false);
    }
}
