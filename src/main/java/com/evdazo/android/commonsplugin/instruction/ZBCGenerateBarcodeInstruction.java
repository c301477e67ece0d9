package com.evdazo.android.commonsplugin.instruction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.MclRawDataMutable;
import com.evdazo.MclVariable;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/*====================================================================================================================

	DESCRIPTION				:	Generates a Barcode File.

	Signature				:	BCGENERATEBARCODE( <Symbology> , <FileName> , <ImageExtension>, <Data>,<WidthxHeight> [,<Hints>] )

	Parameters				:	1. Symbology	:	[Mandatory] The Particular symbology to use while generating barcode.
															Values can be imper the MCL2ZXING enum.

								2. Filename		:	[Mandatory] The FullPath of the File containing Barcode.

								3. ImgExtension	:	[Optional] Estension of image file (default:PNG).
															Unknown values fall back to PNG.

								4. Data			:	[Mandatory] The Data You Wanna Generate Barcode Of

								5.WidthxHeight	:	[Optional] The Demensions You Want In Thr Barcode. Format: WxH (only digits) if unspecified uses 200x200

								6. Hints			: [Optional] Key value pair, format key1=value;key2=value or undefined if no hint.

	Returns Result			: 	Generates a Barcode File.

  ====================================================================================================================

 Instruction Syntax
 ==================
 * BCGENERATEBARCODE (<SYMBOLOGY>,<FileName>,<image ext>,<Barcode string>,<dimension wxh>,<hints>)
  *
 Update Syntax
 ==================
 * BCGENERATEBARCODE (<SYMBOLOGY>,<MclRawData>,<image ext>,<Barcode string>,<dimension wxh>,<hints>)
  */

public class ZBCGenerateBarcodeInstruction
        extends AbstractInstruction
{

	/**
	 * Maps the short symbology names used in instructions to ZXing formats. Lookup trims the name
	 * and upper-cases it, so " qrc" matches QRC.
	 */
	enum MCL2ZXING
	{
		E13(BarcodeFormat.EAN_13),
		E08(BarcodeFormat.EAN_8),
		C128(BarcodeFormat.CODE_128),
		C39(BarcodeFormat.CODE_39),
		AZC(BarcodeFormat.AZTEC),
		CODABAR(BarcodeFormat.CODABAR),
		DMX(BarcodeFormat.DATA_MATRIX),
		I25(BarcodeFormat.ITF),
		PDF(BarcodeFormat.PDF_417),
		QRC(BarcodeFormat.QR_CODE),
		UPCA(BarcodeFormat.UPC_A);

		BarcodeFormat barcodeFormat;

		MCL2ZXING(BarcodeFormat barcodeFormat)
		{
			this.barcodeFormat = barcodeFormat;
		}

		public static MCL2ZXING fromString(String symbology, MCL2ZXING defaultValue)
		{
			if(symbology == null || symbology.length() == 0)
			{
				return defaultValue;
			}

			try
			{
				return MCL2ZXING.valueOf(symbology.trim().toUpperCase());
			}
			catch(Exception ise)
			{
				Log.e("MCLDJ-CaptureSym", "Fail to understand symbology:"+symbology);
				return defaultValue;
			}
		}
	}

	private final static int BLACK = 0xFF000000;
	private final static int WHITE = 0xFFFFFFFF;

	private int width;
	private int height;
	private String data;
	private String hintString;
	private MCL2ZXING symbology;
	private Bitmap.CompressFormat imageFormat;
	private MclVariable mclRawData;
	private File targetFile;

	public ZBCGenerateBarcodeInstruction(SmartCollection op)
	{
		super(op);

		symbology = MCL2ZXING.fromString(op.safeGetString(1,null), null);

		// If position 2 is a variable, the image bytes are stored in it and no file is written.
		// Otherwise position 2 is taken as a path or alias.
		mclRawData = op.getMclFunctionParams().GetParamAsIMclVariable(2);

		// If no mclRawData provided, this is an old BCGENERATEBARCODE with a fileName
		if (mclRawData == null)
		{
			targetFile = new File(MclEngineProxyHelper.resolvePathOrAlias(op.safeGetString(2, null)));
		}

		try
		{
			// An unrecognized extension falls back to PNG rather than failing.
			imageFormat = Bitmap.CompressFormat.valueOf(op.safeGetString(3,"PNG").toUpperCase());
		}
		catch(Exception e)
		{
			imageFormat = Bitmap.CompressFormat.PNG;
		}

		data = op.safeGetString(4, "");
		// Width and height come from the two sub-values of position 5, each defaulting to 200.
		width = op.safeGetInt(5,0,200);
		height = op.safeGetInt(5,1,200);
		hintString = op.safeGetString(6,null);
	}

	@Override
	public void execute(Context context, MclEnvironment mclEnv)
	{
		if(symbology == null)
		{
			mclEnv.SetError(1, "Unsupported barcode format " + smartCollection.safeGetString(1, null));
			return;
		}

		if (mclRawData == null)
		{
			if(targetFile == null || targetFile.isDirectory())
			{
				mclEnv.SetError(1, "Target file unspecified or invalid :"+smartCollection.safeGetString(2, null));
				return;
			}

			if(targetFile.exists())
			{
				if(!targetFile.canRead() || !targetFile.canWrite())
				{
					mclEnv.SetError(1,"Not enough permission for file :"+smartCollection.safeGetString(2,null));
					return;
				}
			}

			// getParentFile is null for a bare relative name; the NullPointerException that
			// follows is not caught here.
			if(!targetFile.getParentFile().exists())
			{
				if(!targetFile.getParentFile().mkdirs())
				{
					mclEnv.SetError(1, "Fail to create directory for file :"+smartCollection.safeGetString(2, null));
					return;
				}
			}

			if(!targetFile.getParentFile().canRead() || !targetFile.getParentFile().canWrite())
			{
				mclEnv.SetError(1,"Not enough permission for dir :"+targetFile.getParentFile().getAbsolutePath());
				return;
			}
		}

		if(data.length() == 0)
		{
			mclEnv.SetError(1, "Can't generate barcode for empty data");
			return;
		}

		Map<EncodeHintType, Object> hintmap = new HashMap<EncodeHintType, Object>();
		if ( hintString != null && hintString.length() > 0)
		{
			parseHints(hintmap, hintString, symbology.barcodeFormat);
		}

		FileOutputStream fos = null;
		Bitmap mBitmap = null;

		try
		{
			// get margin if specified
			int margin = 0;
			// The margin is drawn by hand after encoding, so ZXing is told to use 0. The margin is
			// taken out of the requested size first: 200x200 with MARGIN=10 encodes at 180x180,
			// then adds 10 white pixels on each side, giving 200x200 again.
			if (hintmap.containsKey(EncodeHintType.MARGIN))
			{
				margin = (Integer) hintmap.get(EncodeHintType.MARGIN);
			}

			// if margin specified remove it from the size
			hintmap.put(EncodeHintType.MARGIN, 0);
			int barcodeWidth = width - margin * 2;
			int barcodeHeight = height - margin * 2;

			//make PDF default to the Cp437 charset
			if (symbology == MCL2ZXING.PDF && hintmap.get(EncodeHintType.CHARACTER_SET) == null)
			{
				hintmap.put(EncodeHintType.CHARACTER_SET, "Cp437");
			}

			//Encode data
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			BitMatrix bm = multiFormatWriter.encode(data, symbology.barcodeFormat, barcodeWidth, barcodeHeight, hintmap);

			//Bit Matrix to Bitmap
			final int dataWidth = bm.getWidth();
			final int dataHeight = bm.getHeight();
			// The pixel buffer is row-major, dataWidth pixels per row, matching the stride passed
			// to setPixels.
			int[] pixels = new int[dataWidth * dataHeight];

			for (int y = 0; y < dataHeight; y++)
			{
				int offset = y * dataWidth;
				for (int x = 0; x < dataWidth; x++)
				{
					pixels[offset + x] = bm.get(x, y) ? BLACK : WHITE;
				}
			}
			mBitmap = Bitmap.createBitmap(dataWidth, dataHeight, Bitmap.Config.ARGB_8888);
			mBitmap.setPixels(pixels, 0, dataWidth, 0, 0, dataWidth, dataHeight);

			//scale to expected size
			if (symbology == MCL2ZXING.DMX)
			{
				if (dataWidth < barcodeWidth && dataHeight < barcodeHeight)
				{
					mBitmap = Bitmap.createScaledBitmap(mBitmap, barcodeWidth, barcodeHeight, false);
				}
			}

			// draw borders
			if (margin > 0)
			{
				Bitmap newBmp = Bitmap.createBitmap(mBitmap.getWidth() + margin * 2, mBitmap.getHeight() + margin * 2, Bitmap.Config.ARGB_8888);
				Canvas comboImage = new Canvas(newBmp);
				Paint paint = new Paint();

				paint.setColor(WHITE);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				comboImage.drawRect(0, 0, comboImage.getWidth(), comboImage.getHeight(), paint);
				//draws the second image in the given x,y position
				comboImage.drawBitmap(mBitmap, margin, margin, null);
				mBitmap = newBmp;
			}

			// if mclRawData was provided, store the bitmap in it
			if (mclRawData != null)
			{
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// Quality 100 applies to lossy formats; PNG ignores it.
				mBitmap.compress(imageFormat, 100, os);
				os.flush();

				MclRawDataMutable data = MclRawDataMutable.Create();
				data.Append(os.toByteArray());
				mclRawData.Set(data);
				// The return still runs the finally block; fos is null there, so nothing is
				// closed.
				return;
			}

			fos = new FileOutputStream(targetFile);
			mBitmap.compress(imageFormat, 100, fos);

		}
		catch(Exception e)
		{
			Log.e("MclDroidJava", "Error while generating barcode :" + e.getMessage(), e);
			mclEnv.SetError(1, "Error while generating barcode :" + e.getMessage());
		}
		finally
		{
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
	}

	/**
	 * Hints are "key=value" pairs separated by ";". Keys are EncodeHintType names in any case. A
	 * pair that fails to parse, including one with a bad value or no "=", is logged and skipped,
	 * and the remaining pairs are still read.
	 */
	private static void parseHints(Map<EncodeHintType, Object> hintmap, String hints, BarcodeFormat symbology)
	{
		String [] hintArray = hints.split(";");
		String ht = "";
		String hv = "";
		for(String h : hintArray)
		{
			try
			{
				String[] keyvalue = h.split("=");
				ht = keyvalue[0];
				hv = keyvalue[1];
				EncodeHintType hint = EncodeHintType.valueOf(ht.toUpperCase());

				if(hint != null)
				{
					switch(hint)
					{
						case MARGIN:
							hintmap.put(EncodeHintType.MARGIN, Integer.valueOf(hv));
							break;
						case CHARACTER_SET:
							hintmap.put(EncodeHintType.CHARACTER_SET, hv);
							break;
						case ERROR_CORRECTION:
							// The error correction type depends on the symbology: an integer for
							// Aztec and a level name such as "H" for QR. For any other format the
							// hint is dropped.
							if (symbology == BarcodeFormat.AZTEC)
								hintmap.put(EncodeHintType.ERROR_CORRECTION, Integer.valueOf(hv));
							else if (symbology == BarcodeFormat.QR_CODE)
								hintmap.put(EncodeHintType.ERROR_CORRECTION , ErrorCorrectionLevel.valueOf(hv.toUpperCase()));
							break;
						case PDF417_COMPACT:
							hintmap.put(EncodeHintType.PDF417_COMPACT, hv.equalsIgnoreCase("Y"));
							break;
						case PDF417_COMPACTION:
							hintmap.put(EncodeHintType.PDF417_COMPACTION, Compaction.valueOf(hv.toUpperCase()));
							break;
						case PDF417_DIMENSIONS:
							hintmap.put(EncodeHintType.PDF417_DIMENSIONS, pdf417Dimension(hv));
							break;
						case AZTEC_LAYERS:
							hintmap.put(EncodeHintType.AZTEC_LAYERS, Integer.valueOf(hv));
							break;
						case DATA_MATRIX_SHAPE:
							hintmap.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.valueOf(hv.toUpperCase()));
							break;
						case MIN_SIZE:
							hintmap.put(EncodeHintType.MIN_SIZE, dmxSize(hv));
							break;
						case MAX_SIZE:
							hintmap.put(EncodeHintType.MAX_SIZE, dmxSize(hv));
							break;
						default:
							break;
					}
				}
			}
			catch(Exception e)
			{
				Log.w("MclDroidJava", "Fail to parse " + h + ". Ignoring."); //Hint is ignored, that's OK
			}
		}
	}

	/**
	 * Parses "w,h", for example "16,16", into a DataMatrix min or max size.
	 */
	private static Dimension dmxSize(String dimension)
	{
		String [] widthHeight = dimension.split(",");
		return new Dimension(Integer.valueOf(widthHeight[0]), Integer.valueOf(widthHeight[1]));
	}

	/**
	 * Parses four comma-separated numbers, in order minCols, maxCols, minRows, maxRows, for
	 * example "2,10,3,30".
	 */
	private static Dimensions pdf417Dimension(String dimension)
	{
		String [] minMax = dimension.split(",");
		return new Dimensions(Integer.valueOf(minMax[0]), Integer.valueOf(minMax[1]), Integer.valueOf(minMax[2]), Integer.valueOf(minMax[3]));
	}
}
