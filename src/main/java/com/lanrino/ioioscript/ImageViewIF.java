/*
 * Implements a script-controlled image element. It loads a picture from a file, an icon, a Base64
 * string, another image view or a blank buffer, sizes it, and lets script calls draw into it or
 * change how it is shown. placeImage is the hub: it makes a mutable ARGB_8888 copy, installs it,
 * builds baseMatrix through scaleBitmap, sets the layout size, then caches the Canvas and Bitmap
 * that the drawing methods paint into. Coordinates are fractions of the bitmap size unless
 * setAbsolute(true) makes them pixels. Display transforms compose baseMatrix, scale, skew, rotate
 * and translate in that fixed order, and most drawing and transform calls end by notifying the
 * script when notifications are on.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import unnamed.AsyncImageLoader;
import unnamed.BitmapUpdater;
import unnamed.ColorMatrixUtil;
import unnamed.ExtensionUtil;
import unnamed.MotionEventHelper;

/**
 * Acts as its own long-click listener so onLongClick can set longClickFired, which onTouchEvent
 * reads to swallow the Up callback that follows.
 */
public class ImageViewIF extends ImageView implements View.OnLongClickListener, IBase
{

	public static String logTag = "Nxt";

	private String label;
	private Context context;
	public String description;
	/**
	 * When set, it replaces whichever up, down or move callback the touch action picked, and it
	 * alone is enough for onTouchEvent to build callbacks.
	 */
	private String overrideEvent;
	private String downEvent;
	private String upEvent;
	private String moveEvent;
	private String longClickEvent;
	/**
	 * Minimum gap in milliseconds between move callbacks; with the default 20, a move must come
	 * more than 20 ms after the last one sent.
	 */
	private float moveInterval = 20;
	private long lastMoveTime = 0;
	private int color;
	/**
	 * Cached drawing target: canvas wraps bitmap, and createCanvas refreshes both together so they
	 * stay paired; drawing methods create them lazily when canvas is null.
	 */
	private Canvas canvas;
	private Bitmap bitmap;
	private Paint paint = new Paint();
	/**
	 * Built on the first drawImageAt and reused, so the anti-alias choice from the construction
	 * options is fixed then; only its transfer mode changes per call.
	 */
	private Paint filterPaint = null;
	/**
	 * Lower-cased construction options; scaleBitmap and drawImageAt read this field, not the
	 * options passed to later calls.
	 */
	private String options;

	public String elementId;
	private boolean touchEnabled = true;
	private boolean touchThrough = false;
	/**
	 * Set by onLongClick and cleared by onTouchEvent once the following Up has been swallowed, or
	 * when touch is disabled.
	 */
	private boolean longClickFired = false;
	private boolean notifyEnabled = true;
	/**
	 * When true, drawing coordinates are raw pixels; when false they are multiplied by the bitmap
	 * width or height.
	 */
	private boolean absolute = false;
	private boolean iconFont = false;

	private Object lock = new Object();

	/**
	 * Maps the bitmap onto the view's pixel size; every display transform is concatenated after
	 * it, never before.
	 */
	private Matrix baseMatrix;
	/**
	 * Pixel size of the view as last laid out; it is the reference for the logical size, pivots
	 * and translations.
	 */
	private float lastWidth = 0;
	private float lastHeight = 0;
	/**
	 * Set only once the constructor's first load finishes; placeImage clears it when it falls back
	 * to the source's own size so the layout is resized.
	 */
	private boolean initialized = false;
	/**
	 * Each is replaced, not compounded, by its own method, and all are reapplied after baseMatrix
	 * in the order scale, skew, rotate, translate.
	 */
	private Matrix rotateMatrix = new Matrix();
	private Matrix translateMatrix = new Matrix();
	private Matrix scaleMatrix = new Matrix();
	private Matrix skewMatrix = new Matrix();
	private float opacity = 1.0f;
	/**
	 * Written in onDraw; volatile so other threads read current values.
	 */
	public volatile int drawCount = 0;
	public volatile int generation = 0;
	private volatile boolean drawn = false;
	public volatile boolean drawing = false;

	private IOIOScript script;

	/**
	 * Options are matched as substrings: any text containing "alias", "anti-alias" included,
	 * leaves paint anti-aliasing off, "touchthrough" lets touches fall to views beneath, and
	 * "fontawesome" loads the bundled icon font. initialized is set only after loadImage, so the
	 * first placeImage sizes the layout.
	 */
	public ImageViewIF(Context context, IOIOScript script, String file, float width, float height, String options, int fixedWidth, int fixedHeight) throws Exception
	{
		super(context);
		this.context = context;
		this.script = script;

		this.options = options.toLowerCase(Locale.ENGLISH);
		paint.setStyle(Style.FILL);
		if (this.options.indexOf("alias") == -1)
		{
			paint.setAntiAlias(true);
		}
		if (this.options.indexOf("touchthrough") >= 0)
		{
			this.touchThrough = true;
		}
		setColor(Color.WHITE);

		if (this.options.indexOf("fontawesome") >= 0)
		{
			// iconFont is set only when the font loads, so drawText translates icon names only
			// when the font is present.
			Typeface fonts = ExtensionUtil.loadTypeface(context, "/android_asset/fonts/fontawesome-webfont.ttf", IOIOScript.appDir);
			if (fonts != null)
			{
				paint.setTypeface(fonts);
				iconFont = true;
			}
		}

		setOnLongClickListener(this);
		loadImage(file, width, height, fixedWidth, fixedHeight, options);

		initialized = true;
	}

	/**
	 * Copies another view's drawable into this one through placeImage; a negative width or height
	 * keeps this view's current logical size.
	 */
	final void drawImageScaled(ImageView image, float width, float height, int fixedWidth, int fixedHeight, String options) throws Exception
	{
		if (width < 0)
		{
			width = this.getLogicalWidth();
		}
		if (height < 0)
		{
			height = this.getLogicalHeight();
		}
		placeImage(null, image, null, width, height, 0, 0, options, false);
	}

	/**
	 * Without "async" the image is placed at once. With it, a 1x1 "fix" blank buffer is installed
	 * first, stretched by baseMatrix to the requested size, so canvas, bitmap and layout exist
	 * before the low-priority loader thread finishes.
	 */
	final void loadImage(String file, float width, float height, int fixedWidth, int fixedHeight, String options) throws Exception
	{
		options = options.toLowerCase(Locale.ENGLISH);
		if (options.indexOf("async") == -1)
		{
			placeImage(file, null, null, width, height, fixedWidth, fixedHeight, options, false);
		}
		else
		{
			placeImage(null, null, null, width, height, 1, 1, "fix", false);
			startAsyncLoad(file, width, height, fixedWidth, fixedHeight, options);
		}
	}

	private void startAsyncLoad(String path, float width, float height, int fixedWidth, int fixedHeight, String options)
	{
		IOIOScript.asyncLoadCount++;
		Thread thread = new Thread(new AsyncImageLoader(this, path, width, height, fixedWidth, fixedHeight, options));
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * Static accessors give code outside the class access to the private bitmap, canvas and script
	 * fields; each returns the value it stored or read.
	 */
	public static Bitmap storeBitmap(ImageViewIF view, Bitmap bitmap)
	{
		view.bitmap = bitmap;
		return view.bitmap;
	}

	public static Canvas storeCanvas(ImageViewIF view, Canvas canvas)
	{
		view.canvas = canvas;
		return view.canvas;
	}

	public static IOIOScript getScript(ImageViewIF view)
	{
		return view.script;
	}

	/**
	 * Runs a BitmapUpdater through the script's handler rather than on the calling thread; without
	 * a script nothing is posted.
	 */
	private void postBitmap(final Bitmap bitmap)
	{
		BitmapUpdater runnable = new BitmapUpdater(this, bitmap);
		if (script != null)
		{
			script.handler.post(runnable);
		}
	}

	/**
	 * The source is chosen in this order: the "icon" option, then path, then view, and an explicit
	 * source bitmap overrides the drawable's bitmap; with all three null a blank buffer is made.
	 * Width and height are fractions of the layout unless "px" is given. A negative side is
	 * derived from the other to keep the source's aspect ratio, else from the last size, else from
	 * the source's own size.
	 */
	public final void placeImage(String path, ImageView view, Bitmap source, float width, float height, int fixedWidth, int fixedHeight, String options, boolean async) throws Exception
	{
		Bitmap newBitmap;
		Bitmap newSource = null;
		options = options.toLowerCase(Locale.ENGLISH);

		// The raw values are kept because width and height are overwritten below; the sign tests
		// run on these.
		float w = width;
		float h = height;

		// Translate scale values in pixels
		if (options.indexOf("px") == -1)
		{
			// For example, 0.5 times a layoutWidth of 1080 gives 540.
			width = width * IOIOScript.layoutWidth;
			height = height * IOIOScript.layoutHeight;
		}

		if (path == null && view == null && source == null)
		{
			// The casts truncate, so 540.7 becomes 540.
			int bitmapWidth = (int) width;
			int bitmapHeight = (int) height;

			try
			{
				// For empty images (used to create a buffer to draw on) -- use android raster of width x height
				// For fixed bitmap -- use it's size
				if (options.indexOf("fix") >= 0)
				{
					// "fix" uses the fixed pixel sizes instead; the async placeholder passes 1x1.
					bitmapWidth = fixedWidth;
					bitmapHeight = fixedHeight;
				}

				// Bitmap.createBitmap throws IllegalArgumentException when either size is zero or
				// negative.
				newBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
				if (async == false)
				{
					setImageBitmap(newBitmap);
				}
			}
			catch (OutOfMemoryError oe)
			{
				// On out-of-memory the method alerts the user and returns, leaving the previous
				// bitmap, matrix and layout size unchanged.
				Log.e(logTag, "OUT OF MEMORY... pausing and trying again", oe);

				if (script != null)
					script.showAlert("Your device has run out of free RAM.\n\nPlease restart this Application", "Out Of Memory");

				return;
			}
		}
		else
		{
			// Only a bitmap decoded here from a path is recycled after copying; icon, view and
			// caller-supplied bitmaps are left intact.
			boolean recycle = false;
			BitmapDrawable drawable = null;

			if (options.contains("icon") == true)
			{
				// The path is split at "/" and its first two parts are passed to getIconDrawable.
				String[] ic = path.split("/");
				drawable = (BitmapDrawable) ExtensionUtil.getIconDrawable(context, ic[0], ic[1]);
			}
			else if (path != null)
			{
				drawable = ExtensionUtil.loadBitmapDrawable(context, path, IOIOScript.appDir);
				recycle = true;
			}
			else if (view != null)
			{
				drawable = (BitmapDrawable) view.getDrawable();
			}
			if (source != null)
			{
				recycle = false;
				newSource = source;
			}
			else
			{
				newSource = drawable.getBitmap();
			}
			if (w < 0)
			{
				if (h > -1)
				{
					// Keeps the source's aspect ratio: a 200x100 source with height 300 gets width
					// 600.
					width = newSource.getWidth() * height / newSource.getHeight();
				}
				else
				{
					// If previously initialized width and height are available; use them -- else use anchor width and height
					if (initialized && options.contains("rescale") == false)
					{
						// Once sized, a reload without "rescale" keeps the previous pixel width.
						width = lastWidth;
					}
					else
					{
						width = newSource.getWidth();
						// Clearing initialized makes the layout step below apply the source's own
						// size.
						initialized = false;
					}
				}
				// "square" copies the other side onto this one.
				if (options.indexOf("square") >= 0)
				{
					width = height;
				}
			}
			if (h < 0)
			{
				if (w > -1)
				{
					height = newSource.getHeight() * width / newSource.getWidth();
				}
				else
				{
					if (initialized && options.contains("rescale") == false)
					{
						height = lastHeight;
					}
					else
					{
						height = newSource.getHeight();
						initialized = false;
					}
				}
				if (options.indexOf("square") >= 0)
				{
					height = width;
				}
			}

			// "resize" scales the pixels themselves; otherwise the copy keeps the source
			// resolution and only baseMatrix scales it on screen.
			if (options.indexOf("resize") >= 0)
			{
				Bitmap tmp = Bitmap.createScaledBitmap(newSource, (int) width, (int) height, true);

				// The decoded original is recycled once a distinct scaled copy exists; that copy
				// takes its place and is recycled after the mutable copy below.
				if (recycle == true && tmp != newSource)
				{
					newSource.recycle();
				}
				newSource = tmp;
			}
			// Canvas can only draw into a mutable bitmap, so every source is copied as mutable
			// ARGB_8888 before use.
			newBitmap = newSource.copy(Bitmap.Config.ARGB_8888, true);

			if (async == false)
			{
				setImageBitmap(newBitmap);
			}
			else
			{
				postBitmap(newBitmap);
			}
			if (recycle == true)
			{
				newSource.recycle();
			}
			Log.d(logTag, "  ImgWidth=" + newBitmap.getWidth() + " ImgHeight=" + newBitmap.getHeight());
		}
		scaleBitmap(newBitmap, width, height, async);
		// Resets the opacity that applyTransform uses as paint alpha; the view alpha set by
		// setOpacity is not changed here.
		opacity = 1.0f;

		// Adjust the image control size after the image is loaded to reflect the new size
		if (initialized == false || options.contains("rescale"))
		{
			if (width > 0 && height > 0)
			{
				setLayoutParams(new LinearLayout.LayoutParams((int) (width), (int) (height)));
				lastWidth = width;
				lastHeight = height;

				Log.d(logTag, "  NewImgWidth=" + Math.round(width) + " NewImgHeight=" + Math.round(height));

			}
			else
			{
				if (script != null)
				{
					IOIOScript.autoSizeImage(this, options);
				}
			}
		}
		// Synchronous loads rebuild the canvas over the newly installed drawable; async loads
		// leave the cached canvas and bitmap as they were.
		if (async == true)
		{
			postBitmap(newBitmap);
		}
		else
		{
			canvas = createCanvas();
			this.bitmap = this.getDrawableBitmap();
		}
	}

	/**
	 * Uses the field options: "scalecenter" centres the bitmap at native size, "autoscale" keeps
	 * the identity, otherwise it stretches to w x h. A 100x50 bitmap in 300x300 gets scales 3 and
	 * 6, or with "scalecenter" a shift of 100 and 125.
	 */
	private void scaleBitmap(Bitmap source, float w, float h, boolean async)
	{
		baseMatrix = new Matrix();
		if (options.indexOf("scalecenter") >= 0)
		{
			baseMatrix.postTranslate((w - source.getWidth()) / 2.0f, (h - source.getHeight()) / 2.0f);
		}
		else
		{
			if (options.indexOf("autoscale") < 0)
			{
				baseMatrix.postScale(w / source.getWidth(), h / source.getHeight());
			}
		}
		// MATRIX scale type is needed for setImageMatrix to take effect; async loads skip setting
		// the matrix, and getBaseMatrix exposes it instead.
		this.setScaleType(ScaleType.MATRIX);

		if (async == false)
		{
			this.setImageMatrix(baseMatrix);
		}
	}

	public static Matrix getBaseMatrix(ImageViewIF view)
	{
		return view.baseMatrix;
	}

	/**
	 * A "data:" prefix is cut at the first comma. The decoded bitmap is recycled afterwards
	 * because placeImage works on its own copy.
	 */
	public final void loadBase64Image(String imgDataBase64, float width, float height, String options) throws Exception
	{
		if (imgDataBase64.startsWith("data:"))
		{
			int commaPos = imgDataBase64.indexOf(",");
			imgDataBase64 = imgDataBase64.substring(commaPos + 1);
		}
		byte[] imgBytes = Base64.decode(imgDataBase64, Base64.DEFAULT);
		Bitmap source = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);

		if (width < 0)
		{
			width = this.getLogicalWidth();
		}
		if (height < 0)
		{
			height = this.getLogicalHeight();
		}
		placeImage(null, null, source, width, height, 0, 0, options, false);
		source.recycle();
	}

	@Override
	public void SetId(String id)
	{
		this.elementId = id;
	}

	public final void setLabel(String label)
	{
		this.label = label;
	}

	public final String getLabel()
	{
		return label;
	}

	public final Bitmap getDrawableBitmap()
	{
		// The cast requires the drawable to be a BitmapDrawable; any other type throws
		// ClassCastException.
		BitmapDrawable drawable = (BitmapDrawable) this.getDrawable();

		Bitmap bitmap = drawable.getBitmap();

		Log.d(logTag, "  BmpWidth=" + bitmap.getWidth() + " BmpHeight=" + bitmap.getHeight());

		return bitmap;
	}

	public final String processRegion(String method, int x, int y, int width, int height)
	{
		// Works on the cached bitmap under the shared lock object.
		return ExtensionUtil.processBitmapRegion(bitmap, lock, method, x, y, width, height, false);
	}

	/**
	 * Coordinates are raw pixels, not converted by absolute, and alpha is dropped: a pixel
	 * 0xFF102030 gives "[16,32,48]".
	 */
	public final String getPixelString(int x, int y)
	{
		if (bitmap == null)
		{
			bitmap = this.getDrawableBitmap();
		}

		int b = bitmap.getPixel(x, y) & 0xff;
		int g = bitmap.getPixel(x, y) >> 8 & 0xff;
		int r = bitmap.getPixel(x, y) >> 16 & 0xff;

		return "[" + r + "," + g + "," + b + "]";
	}

	/**
	 * Adding 0.5 before truncating rounds non-negative values: 0.2525 of a 200-wide bitmap is
	 * 50.5, plus 0.5 gives 51. Absolute values are just truncated.
	 */
	private int toPixelWidth(float value)
	{
		return (int) (absolute ? value : bitmap.getWidth() * value + 0.5); // Round off value with a 0.50 precision
	}

	private int toPixelHeight(float value)
	{
		return (int) (absolute ? value : bitmap.getHeight() * value + 0.5); // Round off value with a 0.50 precision
	}

	/**
	 * Unrounded versions for matrix math, where fractional pixels matter.
	 */
	private float toFloatWidth(float value)
	{
		return absolute ? value : bitmap.getWidth() * value;
	}

	private float toFloatHeight(float value)
	{
		return absolute ? value : bitmap.getHeight() * value;
	}

	/**
	 * Inverse of the layout scaling in placeImage: 540 pixels over a layoutWidth of 1080 gives
	 * 0.5.
	 */
	public final float getLogicalWidth()
	{
		return lastWidth / IOIOScript.layoutWidth;
	}

	public final float getLogicalHeight()
	{
		return lastHeight / IOIOScript.layoutHeight;
	}

	public final int getWidthPixels()
	{
		return (int) lastWidth;
	}

	public final int getHeightPixels()
	{
		return (int) lastHeight;
	}

	public final void setTouchEnabled(boolean enabled)
	{
		this.touchEnabled = enabled;
	}

	public final void setNotifyEnabled(boolean enabled)
	{
		this.notifyEnabled = enabled;
	}

	public final void setAbsolute(boolean absolute)
	{
		this.absolute = absolute;
	}

	/**
	 * Draws with the color from setColor; paint style and anti-aliasing play no part.
	 */
	public final void setPixel(float x, float y)
	{
		if (bitmap == null)
		{
			bitmap = this.getDrawableBitmap();
		}

		int x_pixel = toPixelWidth(x);
		int y_pixel = toPixelHeight(y);

		bitmap.setPixel(x_pixel, y_pixel, color);

		if ((notifyEnabled == true) && (script != null))
		{
			IOIOScript.notifyImageChanged(this);
		}
	}

	public final void setStrokeWidth(float value)
	{
		// The value is in density-independent pixels and is converted to device pixels.
		float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
		paint.setStrokeWidth(pixels);
	}

	/**
	 * Any units text containing "px" means raw pixels; anything else is read as
	 * density-independent pixels.
	 */
	public final void setTextSize(float value, String units)
	{
		if (units.indexOf("px") >= 0)
		{
			paint.setTextSize(value);
		}
		else
		{
			float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
			paint.setTextSize(pixels);
		}
	}

	public final void redraw()
	{
		this.invalidate();
	}

	/**
	 * y is the text baseline, as Canvas.drawText uses it, not the top of the text.
	 */
	public final void drawText(String text, float x, float y)
	{
		if (iconFont)
		{
			text = ExtensionUtil.getIconText(context, text);
		}

		if (canvas == null)
		{
			canvas = this.createCanvas();
		}
		int x_pixel = toPixelWidth(x);
		int y_pixel = toPixelHeight(y);

		canvas.drawText(text, x_pixel, y_pixel, paint);
		if ((notifyEnabled == true) && (script != null))
		{
			IOIOScript.notifyImageChanged(this);
		}
	}

	public final void setDescription(String description)
	{
		this.description = description;
	}

	public final void setUpEvent(String event)
	{
		this.upEvent = event;
	}

	public final void setMoveEvent(String event)
	{
		this.moveEvent = event;
	}

	public final void setDownEvent(String event)
	{
		this.downEvent = event;
	}

	public final void setLongClickEvent(String event)
	{
		this.longClickEvent = event;
	}

	public final void setMoveInterval(float duration)
	{
		this.moveInterval = duration;
	}

	public final void setOverrideEvent(String event)
	{
		this.overrideEvent = event;
	}

	/**
	 * Also replaces the bitmap field with the current drawable's bitmap so the canvas and bitmap
	 * refer to the same pixels.
	 */
	public final Canvas createCanvas()
	{
		bitmap = ((BitmapDrawable) this.getDrawable()).getBitmap();
		Canvas canvas = new Canvas(bitmap);
		Log.d(logTag, "VIEW ACCELERATED = " + this.isHardwareAccelerated());

		return canvas;
	}

	/**
	 * The mode name is upper-cased for PorterDuff.Mode.valueOf, which throws
	 * IllegalArgumentException for an unknown name. The filter changes only how the drawable is
	 * shown, not the bitmap pixels.
	 */
	public final void setColorFilter2(int filterColor, String mode)
	{
		mode = mode.toUpperCase(Locale.ENGLISH);
		BitmapDrawable drawable = (BitmapDrawable) getDrawable();
		drawable.setColorFilter(filterColor, Mode.valueOf(mode));
	}

	/**
	 * Arguments are passed to createColorMatrix in the order brightness, contrast, saturation,
	 * hue.
	 */
	public final void setColorMatrix(int hue, int saturation, int brightness, int contrast)
	{
		ColorMatrix colorMatrix = ColorMatrixUtil.createColorMatrix(brightness, contrast, saturation, hue);
		((BitmapDrawable) getDrawable()).setColorFilter(new ColorMatrixColorFilter(colorMatrix));
	}

	public final void setColor(int value)
	{
		this.color = value;
		paint.setColor(this.color);
	}

	/**
	 * "both" is tested first, then "fill"; anything else, including an empty string, selects
	 * stroke.
	 */
	public final void setPaintStyle(String style)
	{
		style = style.toLowerCase(Locale.ENGLISH);
		if (style.indexOf("both") >= 0)
		{
			paint.setStyle(Style.FILL_AND_STROKE);
		}
		else if (style.indexOf("fill") >= 0)
		{
			paint.setStyle(Style.FILL);
		}
		else
		{
			paint.setStyle(Style.STROKE);
		}
	}

	/**
	 * In relative mode the radius is a fraction of the bitmap width.
	 */
	public final void drawCircle(float cx, float cy, float radius)
	{
		if (canvas == null)
		{
			canvas = this.createCanvas();
		}
		int x_pixel = toPixelWidth(cx);
		int y_pixel = toPixelHeight(cy);
		int radius_x = toPixelWidth(radius);

		canvas.drawCircle(x_pixel, y_pixel, radius_x, paint);
		if ((notifyEnabled == true) && (script != null))
		{
			IOIOScript.notifyImageChanged(this);
		}
	}

	public final void drawArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle)
	{
		if (canvas == null)
		{
			canvas = this.createCanvas();
		}

		final RectF oval = new RectF(toPixelWidth(left), toPixelHeight(top), toPixelWidth(right), toPixelHeight(bottom));
		// useCenter is false, so the arc is not closed to the centre.
		canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
		if ((notifyEnabled == true) && (script != null))
		{
			IOIOScript.notifyImageChanged(this);
		}
	}

	/**
	 * The fraction becomes the image alpha from 0 to 255: 0.5 gives 127.
	 */
	public final void setOpacity(float opacity)
	{
		this.opacity = opacity;
		this.setAlpha((int) (opacity * 255));
		if ((notifyEnabled == true) && (script != null))
		{
			IOIOScript.notifyImageChanged(this);
		}
	}

	/**
	 * The nine values are applied after baseMatrix alone; the stored scale, skew, rotate and
	 * translate matrices are left out but kept.
	 */
	public final void applyMatrixValues(float[] values)
	{
		Matrix matrix = new Matrix();
		matrix.setValues(values);
		Matrix localMatrix = new Matrix(baseMatrix);
		localMatrix.postConcat(matrix);
		this.setImageMatrix(localMatrix);

		if ((notifyEnabled == true) && (script != null))
		{
			IOIOScript.notifyImageChanged(this);
		}
	}

	/**
	 * Installs a mutable copy, so the caller keeps its bitmap, and reuses the current baseMatrix
	 * and layout size.
	 */
	public final void replaceBitmap(Bitmap resizedBitmap)
	{
		this.setImageBitmap(resizedBitmap.copy(Bitmap.Config.ARGB_8888, true));
		this.setImageMatrix(baseMatrix);

		this.canvas = this.createCanvas();
		this.bitmap = this.getDrawableBitmap();
	}

	/**
	 * Draws another view's bitmap into this bitmap: scale, then rotate about the scaled image's
	 * centre, then move to x, y. In relative mode a missing width is the source width over this
	 * bitmap's width, so a 50-wide source on a 200-wide bitmap gives 0.25, which draws 50 pixels
	 * wide again.
	 */
	public final void drawImageAt(ImageView view, float x, float y, float width, float height, float rotation, String mode)
	{
		// method to draw an image into the canvas of this control
		if (view != null)
		{
			Bitmap source = ((BitmapDrawable) view.getDrawable()).getBitmap();
			if (canvas == null)
			{
				canvas = this.createCanvas();
			}

			final int dw = bitmap.getWidth();
			final int dh = bitmap.getHeight();
			if (width < 0)
			{
				// maintain aspect ratio while resizing
				if (height > -1)
				{
					// With only height given, width follows this bitmap's aspect ratio in absolute
					// mode, or takes the same fraction otherwise.
					width = absolute ? dw * height / dh : height;
				}
				else
				{
					if (!absolute)
					{
						width = (float) source.getWidth() / dw;
					}
					else
					{
						width = source.getWidth();
					}
				}
			}
			if (height < 0)
			{
				if (width > -1)
				{
					height = absolute ? dh * width / dw : width;
				}
				else if (!absolute)
				{
					height = (float) source.getHeight() / dh;
				}
				else
				{
					height = source.getHeight();
				}
			}

			Matrix matrix = new Matrix();
			// scale the image
			matrix.postScale(toFloatWidth(width) / source.getWidth(), toFloatHeight(height) / source.getHeight());

			if (rotation != 0)
			{
				matrix.postRotate(rotation, toFloatWidth(width) / 2, toFloatHeight(height) / 2);
			}
			matrix.postTranslate(toFloatWidth(x), toFloatHeight(y));

			if (filterPaint == null)
			{
				if (options.indexOf("anti-alias") >= 0)
				{
					filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					filterPaint.setFilterBitmap(true);
				}
				else
				{
					filterPaint = new Paint();
					filterPaint.setFilterBitmap(false);
				}
			}

			// filterPaint is shared across calls, so the transfer mode is cleared when no mode is
			// given.
			if (mode != null)
			{
				PorterDuff.Mode porterDuffMode = PorterDuff.Mode.valueOf(mode.toUpperCase(Locale.ENGLISH));
				filterPaint.setXfermode(new PorterDuffXfermode(porterDuffMode));
				canvas.drawBitmap(source, matrix, filterPaint);
			}
			else
			{
				filterPaint.setXfermode(null);
				canvas.drawBitmap(source, matrix, filterPaint);
			}
			if ((notifyEnabled == true) && (script != null))
			{
				IOIOScript.notifyImageChanged(this);
			}
		}
	}

	/**
	 * Takes nine comma-separated values, row by row; the two translation entries are fractions of
	 * this bitmap's size, so "1,0,0.5,0,1,0.25,0,0,1" on a 200x100 bitmap draws at (100,25). No
	 * paint is used, so no filtering or blend mode applies.
	 */
	public final void drawImageMatrix(ImageView view, String csvMatrixValues)
	{
		// method to draw an image into the canvas of this control
		if (view != null)
		{
			if (canvas == null)
			{
				canvas = this.createCanvas();
			}

			final int dw = bitmap.getWidth();
			final int dh = bitmap.getHeight();

			// A limit of -1 keeps trailing empty fields, so the values keep their positions.
			String[] values = csvMatrixValues.split(",", -1);
			float[] m = new float[9];
			m[0] = ExtensionUtil.parseFloat(values[0]);
			m[1] = ExtensionUtil.parseFloat(values[1]);
			m[2] = dw * ExtensionUtil.parseFloat(values[2]);
			m[3] = ExtensionUtil.parseFloat(values[3]);
			m[4] = ExtensionUtil.parseFloat(values[4]);
			m[5] = dh * ExtensionUtil.parseFloat(values[5]);
			m[6] = ExtensionUtil.parseFloat(values[6]);
			m[7] = ExtensionUtil.parseFloat(values[7]);
			m[8] = ExtensionUtil.parseFloat(values[8]);

			Bitmap source = ((BitmapDrawable) view.getDrawable()).getBitmap();

			Matrix matrix = new Matrix();
			// apply the given matrix values
			matrix.setValues(m);
			canvas.drawBitmap(source, matrix, null);
			if ((notifyEnabled == true) && (script != null))
			{
				IOIOScript.notifyImageChanged(this);
			}
		}
	}

	public final void drawLine(float startX, float startY, float stopX, float stopY)
	{
		if (canvas == null)
		{
			canvas = this.createCanvas();
		}
		canvas.drawLine(toPixelWidth(startX), toPixelHeight(startY), toPixelWidth(stopX), toPixelHeight(stopY), paint);
		if ((notifyEnabled == true) && (script != null))
		{
			IOIOScript.notifyImageChanged(this);
		}
	}

	public final void drawRect(float startX, float startY, float stopX, float stopY)
	{
		if (canvas == null)
		{
			canvas = this.createCanvas();
		}
		canvas.drawRect(toPixelWidth(startX), toPixelHeight(startY), toPixelWidth(stopX), toPixelHeight(stopY), paint);
		if ((notifyEnabled == true) && (script != null))
		{
			IOIOScript.notifyImageChanged(this);
		}
	}

	/**
	 * Sets baseMatrix to scale the current bitmap to the pixel size from getScaledSize and records
	 * that size, without changing the layout parameters.
	 */
	public final void scaleToPoint(float x, float y, String options)
	{
		options = options.toLowerCase(Locale.ENGLISH);
		Point point = IOIOScript.getScaledSize(this, x, y, options);

		this.lastWidth = point.x;
		this.lastHeight = point.y;

		Bitmap source = ((BitmapDrawable) this.getDrawable()).getBitmap();
		final float scaleX = point.x / (float) source.getWidth();
		final float scaleY = point.y / (float) source.getHeight();
		updateMatrix(scaleX, scaleY, 0, 0, true);
	}

	/**
	 * Replaces any earlier scale rather than multiplying it; a 400x200 view scales about
	 * (200,100).
	 */
	public final void scaleAtCenter(float scaleX, float scaleY)
	{
		final float pivotX = this.lastWidth / 2;
		final float pivotY = this.lastHeight / 2;

		// scale the image around the pivot point
		updateMatrix(scaleX, scaleY, pivotX, pivotY, false);
	}

	/**
	 * dx and dy are fractions of the view size: 0.1 on a 400-wide view moves 40 pixels. It
	 * replaces the previous translation.
	 */
	public final void translate(float dx, float dy)
	{
		// translate by fractions of the view size
		translateMatrix = new Matrix();
		translateMatrix.postTranslate(this.lastWidth * dx, this.lastHeight * dy);
		Matrix localMatrix = new Matrix(baseMatrix);

		localMatrix.postConcat(scaleMatrix);
		localMatrix.postConcat(skewMatrix);
		localMatrix.postConcat(rotateMatrix);
		localMatrix.postConcat(translateMatrix);
		this.setImageMatrix(localMatrix);

		if ((notifyEnabled == true) && (script != null))
		{
			IOIOScript.notifyImageChanged(this);
		}
	}

	/**
	 * x and y are skew factors for Matrix.postSkew about the view centre; each call replaces the
	 * previous skew.
	 */
	public final void skew(float x, float y)
	{
		// skew the image around its center
		float skewPivotX = this.lastWidth / 2;
		float skewPivotY = this.lastHeight / 2;

		skewMatrix = new Matrix();
		skewMatrix.postSkew(x, y, skewPivotX, skewPivotY);
		Matrix localMatrix = new Matrix(baseMatrix);

		localMatrix.postConcat(scaleMatrix);
		localMatrix.postConcat(skewMatrix);
		localMatrix.postConcat(rotateMatrix);
		localMatrix.postConcat(translateMatrix);
		this.setImageMatrix(localMatrix);

		if ((notifyEnabled == true) && (script != null))
		{
			IOIOScript.notifyImageChanged(this);
		}
	}

	/**
	 * Pivot fractions of 0.5 and 0.5 rotate about the view centre; each call replaces the previous
	 * rotation.
	 */
	public final void rotate(float degrees, float pivotX, float pivotY)
	{
		// rotate around a pivot given as fractions of the view size
		rotateMatrix = new Matrix();
		rotateMatrix.postRotate(degrees, this.lastWidth * pivotX, this.lastHeight * pivotY);
		Matrix localMatrix = new Matrix(baseMatrix);

		localMatrix.postConcat(scaleMatrix);
		localMatrix.postConcat(skewMatrix);
		localMatrix.postConcat(rotateMatrix);
		localMatrix.postConcat(translateMatrix);
		this.setImageMatrix(localMatrix);

		if ((notifyEnabled == true) && (script != null))
		{
			IOIOScript.notifyImageChanged(this);
		}
	}

	public final void fillColor(int backgroundColor)
	{
		if (canvas == null)
		{
			canvas = this.createCanvas();
		}

		// Mode.SRC replaces every pixel including alpha, so a transparent color clears the bitmap.
		canvas.drawColor(backgroundColor, Mode.SRC);
		if ((notifyEnabled == true) && (script != null))
		{
			IOIOScript.notifyImageChanged(this);
		}
	}

	/**
	 * If the typeface fails to load, null is set, which returns paint to the default typeface.
	 */
	public final void setFont(String file)
	{
		Typeface tf = ExtensionUtil.loadTypeface(context, file, IOIOScript.appDir);
		paint.setTypeface(tf);
	}

	/**
	 * Saves the bitmap pixels only, without display transforms, color filters or opacity. A
	 * quality of zero or less becomes 95, and PNG ignores quality as a lossless format.
	 */
	public final void saveImage(String file, int quality) throws IOException
	{
		Log.d(logTag, "Saving image: " + file);

		if (quality <= 0)
		{
			quality = 95;
		}
		if (bitmap == null)
		{
			bitmap = this.getDrawableBitmap();
		}

		FileOutputStream fos = new FileOutputStream(file);
		try
		{
			// The format is PNG when ".png" appears anywhere in the name, otherwise JPEG.
			if (file.toLowerCase(Locale.ENGLISH).contains(".png"))
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
			}
			else
			{
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			}
		}
		finally
		{
			fos.close();
		}
	}

	/**
	 * Shows baseMatrix alone; the stored transforms are kept, so the next scale, skew, rotate or
	 * translate call brings them back.
	 */
	public final void reapplyMatrix()
	{
		this.setImageMatrix(baseMatrix);
		if ((notifyEnabled == true) && (script != null))
		{
			IOIOScript.notifyImageChanged(this);
		}
	}

	/**
	 * Draws the bitmap with every transform and the current opacity into a new bitmap of the
	 * view's pixel size, then loads it through placeImage. The logical size times the layout size
	 * gives back lastWidth and lastHeight, and the explicit source is copied there, so it can be
	 * recycled after.
	 */
	public final void applyTransform() throws Exception
	{
		if (canvas == null)
		{
			canvas = this.createCanvas();
		}

		// render the current bitmap with all transforms and opacity into a new image
		Paint transformPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		transformPaint.setFilterBitmap(true);
		transformPaint.setXfermode(null);
		transformPaint.setAlpha((int) (opacity * 255.0f));

		Matrix localMatrix = new Matrix(baseMatrix);
		localMatrix.postConcat(scaleMatrix);
		localMatrix.postConcat(skewMatrix);
		localMatrix.postConcat(rotateMatrix);
		localMatrix.postConcat(translateMatrix);

		Bitmap transformed = Bitmap.createBitmap(getWidthPixels(), getHeightPixels(), Bitmap.Config.ARGB_8888);
		new Canvas(transformed).drawBitmap(bitmap, localMatrix, transformPaint);
		placeImage(null, null, transformed, getLogicalWidth(), getLogicalHeight(), 0, 0, "", false);
		transformed.recycle();
	}

	/**
	 * first replaces baseMatrix, as scaleToPoint needs; otherwise only scaleMatrix is replaced.
	 * The full chain is then reapplied.
	 */
	private void updateMatrix(float scaleX, float scaleY, float pivotX, float pivotY, boolean first)
	{
		if (first)
		{
			baseMatrix = new Matrix();
			baseMatrix.postScale(scaleX, scaleY, pivotX, pivotY);
		}
		else
		{
			scaleMatrix = new Matrix();
			scaleMatrix.postScale(scaleX, scaleY, pivotX, pivotY);
		}

		Matrix localMatrix = new Matrix(baseMatrix);
		localMatrix.postConcat(scaleMatrix);
		localMatrix.postConcat(skewMatrix);
		localMatrix.postConcat(rotateMatrix);
		localMatrix.postConcat(translateMatrix);
		this.setImageMatrix(localMatrix);

		if ((notifyEnabled == true) && (script != null))
		{
			IOIOScript.notifyImageChanged(this);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		drawing = true;
		super.onDraw(canvas);
		drawCount++;
		drawn = true;
		drawing = false;
	}

	/**
	 * touchedId is recorded even when touch is disabled. A disabled view returns false so the
	 * touch goes to views beneath.
	 */
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event)
	{
		if (script != null)
		{
			script.touchedId = elementId;
		}

		if (!touchEnabled)
		{
			longClickFired = false;
			return false;
		}

		// The superclass call drives long-press detection, which is what triggers onLongClick.
		super.onTouchEvent(event);

		if ((overrideEvent != null) || (this.upEvent != null) ||
				(this.moveEvent != null) || (this.downEvent != null))
		{
			String eventCallback = null;
			String action = "";

			switch (event.getAction())
			{
				case MotionEvent.ACTION_UP:
					eventCallback = this.upEvent;
					action = "Up";
					break;

				case MotionEvent.ACTION_DOWN:
					eventCallback = this.downEvent;
					action = "Down";
					break;

				case MotionEvent.ACTION_MOVE:
					// A move within the interval picks no callback and leaves action empty, so it
					// sends nothing even with an override.
					if (((System.currentTimeMillis() - this.lastMoveTime) > this.moveInterval))
					{
						eventCallback = this.moveEvent;
						action = "Move";
						this.lastMoveTime = System.currentTimeMillis();
					}
					break;

				default:
					break;
			}

			// Positions are divided by the view size, so 0 to 1 spans the view; three pointers are
			// always reported, whatever count says.
			float x1 = MotionEventHelper.getX(event, 0) / this.getWidth();
			float y1 = MotionEventHelper.getY(event, 0) / this.getHeight();

			float x2 = MotionEventHelper.getX(event, 1) / this.getWidth();
			float y2 = MotionEventHelper.getY(event, 1) / this.getHeight();

			float x3 = MotionEventHelper.getX(event, 2) / this.getWidth();
			float y3 = MotionEventHelper.getY(event, 2) / this.getHeight();
			int points = MotionEventHelper.getPointerCount(event);

			if (overrideEvent != null)
			{
				eventCallback = overrideEvent;
			}
			// After a long click the next Up is swallowed and the flag cleared. The test compares
			// references, so it also matches when both the chosen callback and upEvent are null.
			if (longClickFired && (eventCallback == this.upEvent))
			{
				eventCallback = null;
				longClickFired = false;
			}
			if (eventCallback != null && action.length() > 0)
			{
				if (this.script != null)
				{
					// The payload is object-literal text with escaped quotes naming the element,
					// the action, the pointer count, X and Y of the first pointer, and x and y
					// arrays.
					this.script.sendCallback(this.elementId, eventCallback,
							"{" +
									"source:_map[\\\"" + this.elementId + "\\\"]," +
									"action:\\\"" + action + "\\\"," +
									"count:" + points + "," +
									"X:" + x1 + "," +
									"Y:" + y1 + ","
									+ "x:[" + x1 + "," + x2 + "," + x3 + "],"
									+ "y:[" + y1 + "," + y2 + "," + y3 + "]"
									+ "}");
				}
				else
				{
					ChromeClient.instance.scriptBridge.sendEvent(this.elementId, eventCallback,
							"{" +
									"source:_map[\\\"" + this.elementId + "\\\"]," +
									"action:\\\"" + action + "\\\"," +
									"count:" + points + "," +
									"X:" + x1 + "," +
									"Y:" + y1 + ","
									+ "x:[" + x1 + "," + x2 + "," + x3 + "],"
									+ "y:[" + y1 + "," + y2 + "," + y3 + "]"
									+ "}");
				}
			}
		}
		// The touch is consumed unless "touchthrough" was set or the view is hidden or gone.
		return !(this.touchThrough || this.getVisibility() == View.GONE || this.getVisibility() == View.INVISIBLE);
	}

	@Override
	public boolean onLongClick(View view)
	{
		if (this.longClickEvent != null)
		{
			if (this.script != null)
			{
				this.script.sendCallback(this.elementId, this.longClickEvent, "{source:_map[\\\"" + this.elementId + "\\\"]}");
			}
			else
			{
				ChromeClient.instance.scriptBridge.sendEvent(this.elementId, this.longClickEvent, "{source:_map[\\\"" + this.elementId + "\\\"]}");
			}
			longClickFired = true;
		}
		// Returning true consumes every long click, even with no callback set; longClickFired is
		// set only when a callback was sent.
		return true;
	}
}
