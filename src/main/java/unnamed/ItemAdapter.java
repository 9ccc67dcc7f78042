/*
 * Builds each row of a list view from a ListItem, styling it entirely from settings held on the
 * ListIF listener. Those settings cover the icon (font glyph or image) and the title and body
 * text, with sizes, colours, margins, shadows and optional HTML. getView inflates the listener's
 * layout only when no recycled view is given. It then sets the per-row properties it touches so a
 * reused row shows the new item. selectedPosition, set from outside, decides which row gets the
 * selection colour or highlight.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ListIF;

import java.util.ArrayList;

public final class ItemAdapter extends ArrayAdapter {
	private final static String TAG = "Nxt";
	/**
	 * Index of the selected row; -1 matches no position, so no row is shown as selected.
	 */
	public int selectedPosition = -1;

    private ArrayList items;
    private Context context;
    /**
     * Supplies the layout id and all styling values; the adapter only writes to it to cache the
     * HTML image getters.
     */
    private ListIF listener;

    public ItemAdapter(ListIF listener, Context context, int textViewResourceId, ArrayList items) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.listener = listener;
            this.context=context;
    }

    /**
     * Returns the styled row for position, or null if any step throws, after logging the
     * exception.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
            try{
                    View view = convertView;
                    if (view == null) {
                            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // A fresh row gets a padding of 6 in the pl unit on all four sides;
                            // recycled rows keep the padding from when they were inflated.
                            view = inflater.inflate(listener.layoutId, null);
                            int p = IOIOScript.toPixels(6, "pl");
                            view.setPadding(p, p, p, p);
                    }
                    ListItem item = (ListItem) items.get(position);
                    if (item != null) {
                            if(item.backgroundResource > 0) view.setBackgroundResource(item.backgroundResource);

                            // With highlighting on, every row gets a background: a faint
                            // translucent grey (alpha 0x22) for the selected row and transparent
                            // otherwise. This clears a highlight left on a recycled row.
                            if(listener.highlightSelection){
                                    if(position == selectedPosition) view.setBackgroundDrawable(new ColorDrawable(0x22888888));
                                    else view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            }

                            TextView fontView = (TextView) view.findViewById(R.id.fa_icon);
                            ImageView image = (ImageView) view.findViewById(R.id.icon);
                            // The font glyph is used only when the layout has an fa_icon view and
                            // the item asks for a font icon; otherwise the image view is shown
                            // instead.
                            if(fontView != null && item.fontIcon){
                                    image.setVisibility(View.GONE);
                                    fontView.setVisibility(View.VISIBLE);
                                    fontView.setTypeface(this.listener.iconFont);
                                    fontView.setText(item.icon);
                                    fontView.setTextColor(this.listener.bodyColor);
                                    // Glyph size comes from iconSize, or else 1.5 times the title
                                    // size; a title size of 12, for example, gives 18 in the
                                    // title's unit.
                                    if(this.listener.iconSize > 0) ((IOIOScript)context).setTextSize(fontView, this.listener.iconSize, this.listener.iconSizeUnit);
                                    else if(this.listener.titleSize > 0) ((IOIOScript)context).setTextSize(fontView, this.listener.titleSize * 1.5f, this.listener.titleSizeUnit);
                                    // The glyph box is made 1.3 times the text size wide,
                                    // truncated to an int, so 40 px becomes 52 px, unless
                                    // iconWidth below overrides it.
                                    fontView.setWidth((int) (fontView.getTextSize() * 1.3f));
                                    if(this.listener.iconMargins != null) IOIOScript.setMargins(fontView, this.listener.iconMargins[0], this.listener.iconMargins[1], this.listener.iconMargins[2], this.listener.iconMargins[3], this.listener.iconMarginUnit);
                                    // An iconWidth of 0 counts as set; only -1 or below leaves the
                                    // width alone.
                                    if(this.listener.iconWidth > -1) IOIOScript.setSize(fontView, this.listener.iconWidth, -1, this.listener.widthUnit);
                            }else{
                                    // The image path hides the glyph and re-shows the image, since
                                    // a recycled row may have hidden it.
                                    if(fontView != null) fontView.setVisibility(View.GONE);
                                    if(image != null){
                                            image.setVisibility(View.VISIBLE);
                                            // A resource id wins. Otherwise an icon without a dot
                                            // is not treated as a file name and the image is
                                            // hidden, and one with a dot is loaded through
                                            // ExtensionUtil.loadBitmap with 64, 64 and the app
                                            // directory.
                                            if(item.iconResource > 0) image.setImageResource(item.iconResource);
                                            else if(item.icon == null || item.icon.indexOf(".") < 0) image.setVisibility(View.GONE);
                                            else{
                                                    Bitmap b = ExtensionUtil.loadBitmap(context, item.icon, 64, 64, IOIOScript.appDir);
                                                    image.setImageDrawable(new BitmapDrawable(b));
                                            }
                                    }
                                    // For images, iconSize feeds the third setSize argument and
                                    // iconWidth the second, each with -1 in the other slot.
                                    if(this.listener.iconSize > 0) IOIOScript.setSize(image, -1, this.listener.iconSize, this.listener.iconSizeUnit);

                                    if(this.listener.iconMargins != null) IOIOScript.setMargins(image, this.listener.iconMargins[0], this.listener.iconMargins[1], this.listener.iconMargins[2], this.listener.iconMargins[3], this.listener.iconMarginUnit);
                                    if(this.listener.iconWidth > -1) IOIOScript.setSize(image, this.listener.iconWidth, -1, this.listener.widthUnit);
                            }

                                // textlayout holds the title and body; horizontal mode lays them
                                // side by side, and textPadding applies to that container, not the
                                // row.
                                LinearLayout textControl = (LinearLayout) view.findViewById(R.id.textlayout);
                            if(this.listener.horizontal) textControl.setOrientation(LinearLayout.HORIZONTAL);
                            if(this.listener.textPadding != null) IOIOScript.setPadding(textControl, this.listener.textPadding[0], this.listener.textPadding[1], this.listener.textPadding[2], this.listener.textPadding[3], this.listener.textPaddingUnit);

                            TextView top = (TextView) view.findViewById(R.id.toptext);
                            if (top != null){
                                    // In horizontal mode the title wraps its content in both
                                    // directions.
                                    if(this.listener.horizontal) top.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    if(this.listener.textFont != null) top.setTypeface(this.listener.textFont);
                                    if(this.listener.titleSize > 0) ((IOIOScript)context).setTextSize(top, this.listener.titleSize, this.listener.titleSizeUnit);
                                    // normalStyle runs after the custom font and replaces it with
                                    // the default normal typeface.
                                    if(this.listener.normalStyle) top.setTypeface(null, Typeface.NORMAL);
                                    // The selected title colour applies only when highlighting is
                                    // off; with it on, the selected row is marked by its
                                    // background instead.
                                    if(position == selectedPosition && !this.listener.highlightSelection) top.setTextColor(this.listener.selectedTitleColor);
                                    else top.setTextColor(this.listener.titleColor);
                                    // Styles 1 to 4 are fixed presets with a blur of 1: style 1
                                    // puts a translucent black shadow 2 px above the text, and
                                    // style 3 a translucent white one 1 px below. Any other style
                                    // uses the custom title shadow when its radius is above 0.
                                    if(this.listener.shadowStyle == 1) top.setShadowLayer(1, 0, -2, 0x88000000);
                                    else if(this.listener.shadowStyle == 2) top.setShadowLayer(1, 0, 2, 0x55000000);
                                    else if(this.listener.shadowStyle == 3) top.setShadowLayer(1, 0, 1, 0x88FFFFFF);
                                    else if(this.listener.shadowStyle == 4) top.setShadowLayer(1, 0, -1, 0x88000000);
                                    else if(this.listener.titleShadowRadius > 0) top.setShadowLayer(this.listener.titleShadowRadius, this.listener.titleShadowDx, this.listener.titleShadowDy, this.listener.titleShadowColor);
                                    if(this.listener.titleMargins != null) IOIOScript.setMargins(top, this.listener.titleMargins[0], this.listener.titleMargins[1], this.listener.titleMargins[2], this.listener.titleMargins[3], this.listener.titleMarginUnit);
                                    if(this.listener.centerTitle) top.setGravity(Gravity.CENTER_HORIZONTAL);
                                    if(this.listener.titleWidth > -1) IOIOScript.setSize(top, this.listener.titleWidth, -1, this.listener.widthUnit);
                                    // A non-null ellipsize mode also forces the title onto a
                                    // single line.
                                    if(this.listener.titleEllipsize != null){
                                            top.setSingleLine(true);
                                            top.setEllipsize(this.listener.titleEllipsize);
                                    }
                                    if(this.listener.html){
                                            // The image getter is created once, with the paint of
                                            // the first title rendered, stored on the listener and
                                            // reused for every later row.
                                            if(this.listener.titleImageGetter == null) this.listener.titleImageGetter = new HtmlImageGetter(this.listener.context, top.getPaint(), IOIOScript.appDir);
                                            top.setText(Html.fromHtml(item.getTitle(), this.listener.titleImageGetter, this.listener.tagHandler));
                                    }else top.setText(item.getTitle());
                            }

                            TextView bottom = (TextView) view.findViewById(R.id.bottomtext);
                            if(bottom != null){
                                    if(this.listener.horizontal) bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    // Visibility is reset first because a recycled row may have
                                    // hidden the body; a null body hides it again.
                                    bottom.setVisibility(View.VISIBLE);
                                    if(item.getBody() != null){
                                            if(this.listener.html){
                                                    if(this.listener.bodyImageGetter == null) this.listener.bodyImageGetter = new HtmlImageGetter(this.listener.context, bottom.getPaint(), IOIOScript.appDir);
                                                    bottom.setText(Html.fromHtml(item.getBody(), this.listener.bodyImageGetter, this.listener.tagHandler));
                                            }else bottom.setText(item.getBody());
                                    }else  bottom.setVisibility(View.GONE);
                                    if(this.listener.bodySize > 0) ((IOIOScript)context).setTextSize(bottom, this.listener.bodySize, this.listener.bodySizeUnit);
                                    if(this.listener.textFont != null) bottom.setTypeface(this.listener.textFont);
                                    if(position == selectedPosition && !this.listener.highlightSelection) bottom.setTextColor(this.listener.selectedBodyColor);
                                    else bottom.setTextColor(this.listener.bodyColor);
                                    if(this.listener.bodyMargins != null) IOIOScript.setMargins(bottom, this.listener.bodyMargins[0], this.listener.bodyMargins[1], this.listener.bodyMargins[2], this.listener.bodyMargins[3], this.listener.bodyMarginUnit);
                                    if(this.listener.bodyWidth > -1) IOIOScript.setSize(bottom, this.listener.bodyWidth, -1, this.listener.widthUnit);
                                    // Highlight mode right-aligns the body text.
                                    if(this.listener.highlightSelection) bottom.setGravity(Gravity.RIGHT);
                                    if(this.listener.bodyEllipsize != null){
                                            bottom.setSingleLine(true);
                                            bottom.setEllipsize(this.listener.bodyEllipsize);
                                    }
                                    if(this.listener.bodyShadowRadius > 0) bottom.setShadowLayer(this.listener.bodyShadowRadius, this.listener.bodyShadowDx, this.listener.bodyShadowDy, this.listener.bodyShadowColor);
                            }
                    }
                    return view;
            }catch(Exception ex){
                    // Any exception while styling is logged under the Nxt tag and null is returned
                    // in place of a row.
                    Log.v(TAG, "Error displaying list item: ", ex);
                    return null;
            }
    }
}
