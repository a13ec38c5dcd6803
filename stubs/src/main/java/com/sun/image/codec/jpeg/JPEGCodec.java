// Stand-in for the JPEG codec that JDKs before 7 shipped: hands the encoding on to javax.imageio.
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
		return image -> ImageIO.write(image, "jpeg", dest);
	}
}
