/*
 * Shared single instance that turns a Bitmap into encoded bytes.
 */
package com.talbetra.net;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageFormatTool {
	private static final ImageFormatTool instance = new ImageFormatTool();

	public static ImageFormatTool getInstance() {
		return instance;
	}

	/** The bitmap as PNG bytes. */
	public byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
