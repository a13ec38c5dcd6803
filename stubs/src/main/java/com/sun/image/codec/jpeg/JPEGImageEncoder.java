// Stand-in for the JPEG encoder type of the codec that JDKs before 7 shipped.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {
	void encode(BufferedImage image) throws IOException;
}
