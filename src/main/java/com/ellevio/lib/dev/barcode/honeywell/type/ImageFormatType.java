/*
 * Maps image output formats to numeric codes and labels, and back; the codes run 0 to 6 and then
 * jump to 8.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum ImageFormatType {
	Kim(0, "KIM"),
	Tiff(1, "TIFF binary"),
	TiffG4(2, "TIFF binary group 4, compressed"),
	TiffGray(3, "TIFF grayscale"),
	UncompBinary(4, "Uncompressed Binary"),
	UncompGray(5, "Uncompressed Grayscale"),
	Jpeg(6, "JPEG"),
	Bmp(8, "Bitmap");

	private int code;
	private String name;
	ImageFormatType(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int    getCode()   { return this.code; }
	/**
	 * Gives the decimal code; for example, Bmp gives "8".
	 */
	public String getValue()  { return "" + code; }
	public String toString()  { return name;      }

	/**
	 * A code with no constant, including 7, returns Jpeg rather than failing.
	 */
	public static ImageFormatType valueOf(int code)
	{
		for (ImageFormatType e: ImageFormatType.values())
			if (e.getCode() == code)	return e;

		return ImageFormatType.Jpeg;
	}

}
