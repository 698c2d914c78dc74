/*
 * Wraps the Image.createImage calls for a byte range or a data stream; the byte-range form also
 * prints its offset and length.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    public static final Image createImage(byte[] data, int offset, int len) throws Exception {
        System.out.println("offset"+offset+" length "+len);
        return Image.createImage(data, offset, len);
    }
    public static final Image createImage(DataInputStream in) throws Exception {
        return Image.createImage(in);
    }
}
