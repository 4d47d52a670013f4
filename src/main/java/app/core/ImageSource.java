package app.core;

import javax.microedition.lcdui.Image;

public interface ImageSource {

    Image getImage();
}
