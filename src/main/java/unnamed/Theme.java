/*
 * Holds the styling values of a named theme as public fields. The constructor first sets every
 * color and size field to -1, the text unit to "sp" and the prefix to empty. Only the names "dark"
 * and "light" then overwrite some of those fields with fixed values, and any other name keeps the
 * defaults.
 */
package unnamed;

import android.graphics.Color;

import com.lanrino.ioioscript.IBase;

import java.util.Locale;

public final class Theme implements IBase {

    public boolean enabled = true;
    /**
     * Set at declaration rather than in the constructor, but it starts at the same -1 as the other
     * color fields.
     */
    public long backgroundColor = -1L;
    public String customFont;
    public String prefix;
    public long textColor;
    public long borderColor;
    public long accentColor;
    public long highlightColor;
    public long linkColor;
    public long hoverColor;
    public long activeColor;
    public float textSize;
    public String textUnit;
    public long shadowColor;
    public long dividerColor;
    public String styleName;
    public String parentStyle;
    public String iconName;
    public String baseName;
    public ThemePalette customStyle;
    public DialogPadding padding;
    private String themeKey;

    public Theme(String themeName) {
        this.customFont = null;
        this.prefix = "";
        this.textColor = -1L;
        this.borderColor = -1L;
        this.accentColor = -1L;
        this.highlightColor = -1L;
        this.linkColor = -1L;
        this.hoverColor = -1L;
        this.activeColor = -1L;
        this.textSize = -1.0f;
        this.textUnit = "sp";
        this.shadowColor = -1L;
        this.dividerColor = -1L;
        this.styleName = null;
        this.parentStyle = null;
        this.iconName = null;
        this.baseName = null;
        this.customStyle = null;
        this.padding = null;
        // Lowercased with the English locale, so "Dark" or "LIGHT" pick the same branch whatever
        // the device language.
        this.themeKey = themeName.toLowerCase(Locale.ENGLISH);
        if(themeKey.equals("dark")) {
            this.backgroundColor = 2566914048L;
            this.highlightColor = 4292730333L;
            this.textColor = 4280821800L;
            this.accentColor = 4292730333L;
            this.shadowColor = 4290493371L;
            this.textSize = 42.0f;
            this.dividerColor = 4288256409L;
        } else if(themeKey.equals("light")) {
            this.backgroundColor = 4294967295L;
            // The light theme names a "custom" style and supplies its palette here. It records
            // "dark" as its parent style and "light" as its base name.
            this.styleName = "custom";
            this.customStyle = new ThemePalette(Color.WHITE, Color.LTGRAY, 2.0f, -6710887, 1, 0.0f, -13388315);
            this.linkColor = 4284506208L;
            this.parentStyle = "dark";
            this.baseName = "light";
            this.textColor = 4294967295L;
            this.borderColor = 4293848814L;
            this.accentColor = 4284506208L;
            this.textSize = 42.0f;
            this.shadowColor = 4287137928L;
            this.dividerColor = 4278229452L;
            this.highlightColor = 4286019447L;
        } else if(themeKey.equals("material")) {
        }
    }

    @Override
    public final void SetId(String id) {
    }

}
