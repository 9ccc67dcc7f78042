/*
 * Builds its rows once, in the constructor, from the list string and the options. All drawing is
 * left to an ItemAdapter that is made with this list, so the adapter can read the public style
 * fields: colours, sizes, units, margins, shadows, fonts and HTML handlers. A click makes the row
 * the adapter's selection. When a touch event name is set, the click also sends the row's title,
 * body and index to the event handler under the element id from SetId.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanrino.androidscriptfree.R;

import java.util.ArrayList;

import unnamed.ExtensionUtil;
import unnamed.IconResolver;
import unnamed.ItemAdapter;
import unnamed.ListItem;

/**
 * The list control: rows of title, body and icon given by the script as "title:body:icon,..."
 * (an icon is an image file, or "[fa-xxxx]" with the "fontawesome" option), drawn by ItemAdapter
 * from the fields below. Options "html" (title and body are HTML), "horizontal" (body beside title).
 * A touched row becomes the selected one and is sent to the touch event as (title, body, index).
 */
public class ListIF extends ListView implements IBase, AdapterView.OnItemClickListener {

	public Context context;
	public IOIOScript script;
	public int layoutId = R.layout.list_item;
	public boolean highlightSelection, horizontal, html, normalStyle, centerTitle;
	public Typeface iconFont, textFont;
	/**
	 * Colours are ARGB ints with full alpha.
	 */
	public int titleColor = 0xff222222, bodyColor = 0xff888888;
	public int selectedTitleColor = 0xff33b5e5, selectedBodyColor = 0xff33b5e5;
	public float iconSize, titleSize, bodySize;
	public String iconSizeUnit, titleSizeUnit, bodySizeUnit, widthUnit;
	public float iconWidth = -1, titleWidth = -1, bodyWidth = -1;
	public float[] iconMargins, titleMargins, bodyMargins, textPadding;
	public String iconMarginUnit, titleMarginUnit, bodyMarginUnit, textPaddingUnit;
	public int shadowStyle, titleShadowColor, bodyShadowColor;
	public float titleShadowRadius, titleShadowDx, titleShadowDy;
	public float bodyShadowRadius, bodyShadowDx, bodyShadowDy;
	public TextUtils.TruncateAt titleEllipsize, bodyEllipsize;
	public Html.ImageGetter titleImageGetter, bodyImageGetter;
	public Html.TagHandler tagHandler;

	private IEvent eventHandler;
	private String elementId;
	private String touchEvent;
	private ArrayList<ListItem> items = new ArrayList<>();
	private ItemAdapter adapter;

	public ListIF(Context context, IEvent eventHandler, String list, String options) {
		super(context);
		this.context = context;
		this.script = (IOIOScript) context;
		this.eventHandler = eventHandler;
		// The options are lowercased once, so option names match in any case; registerControl also
		// gets this lowercased text.
		options = options.toLowerCase();
		html = options.contains("html");
		horizontal = options.contains("horizontal");
		if (options.contains("fontawesome"))
			iconFont = ExtensionUtil.loadTypeface(context, "/android_asset/fonts/fontawesome-webfont.ttf", IOIOScript.appDir);

		// For example, "Apple:Red fruit:apple.png,Pear" gives two rows, and the second has no body
		// and no icon.
		for (String entry : list.split(",")) {
			// The limit -1 keeps trailing empty fields, so "A::" splits into three parts and the
			// empty ones become null below.
			String[] p = entry.split(":", -1);
			String body = (p.length > 1 && p[1].length() > 0) ? p[1] : null;
			String icon = (p.length > 2 && p[2].length() > 0) ? p[2] : null;
			ListItem item = new ListItem(p[0], body, icon);
			// An icon is treated as a font icon only when the font was loaded and the icon starts
			// with "[fa-"; otherwise it stays an image name.
			if (iconFont != null && icon != null && icon.startsWith("[fa-")) {
				item.fontIcon = true;
				item.icon = ExtensionUtil.getIconText(context, icon);
			}
			items.add(item);
		}
		adapter = new ItemAdapter(this, context, layoutId, items);
		setAdapter(adapter);
		setOnItemClickListener(this);
		IOIOScript.registerControl(this, options);
	}

	public final void setTouchEvent(String eventName) {
		touchEvent = eventName;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.selectedPosition = position;
		// Redraws so the adapter can show the new selection, even when no event is sent.
		adapter.notifyDataSetChanged();
		if (touchEvent == null) return;
		ListItem item = items.get(position);
		// A missing body is sent as an empty string.
		String body = item.getBody() == null ? "" : item.getBody();
		// The data is a script argument list of two quoted, encoded strings and the row index, for
		// example "Apple", "Red fruit" and 0.
		eventHandler.OnEvent(elementId, touchEvent, quote(item.getTitle()) + "," + quote(body) + "," + position);
	}

	private static String quote(String s) {
		// The text is encoded twice and wrapped in escaped quotes, the same form ChromeHost uses
		// for OnMessage text.
		return "\\\"" + IconResolver.encode(IconResolver.encode(s)) + "\\\"";
	}

	@Override
	public void SetId(String id) {
		elementId = id;
	}
}
