/*
 * Toggle button whose text is the same label in both states, styled once at construction from the
 * shared ChromeClient.dialogStyle and a lowercase options string, and reporting state changes to
 * its IOIOScript host. The constructor casts the context to IOIOScript, so any other context fails
 * with a ClassCastException. State changes reach the script through sendCallback under the id
 * given by SetId, but only once setCheckedEvent has named an event. setCheckedSilently changes the
 * state without that callback by clearing eventsEnabled around setChecked.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.lanrino.androidscriptfree.R;

import java.util.Locale;

import unnamed.DialogStyler;
import unnamed.ExtensionUtil;

public class ToggleButtonIF extends ToggleButton implements CompoundButton.OnCheckedChangeListener, IBase {

	private Context context;
	private IOIOScript script;
    private String elementId;
    private String checkedEvent;
    private boolean eventsEnabled = true;
	private String options;

	
	public ToggleButtonIF(Context context,String text, String options) {
		super(context);
		this.script=(IOIOScript)context;
		// Lowercased so every later indexOf or contains check matches the lowercase keywords
		// regardless of how the caller wrote them.
		options=options.toLowerCase();
	    this.options=options;
		this.context=context;
		setLabel(text);

        if (ChromeClient.dialogStyle.styleName != null)
        {
            // The style name joins the options string, so its keywords act like options, e.g.
            // options "nosound" with style "Custom" become "nosoundcustom" and enable the custom
            // branch below.
            options+=ChromeClient.dialogStyle.styleName.toLowerCase(Locale.ENGLISH);
            this.options=options;
        }

        // Only values above -1 are applied; -1 or lower keeps the theme's text colour.
        if (ChromeClient.dialogStyle.textColor>-1)
           setTextColor((int) ChromeClient.dialogStyle.textColor);

        // Substring match, so "nosound" is found anywhere in the combined options.
        if (options.indexOf("nosound")>=0)
            setSoundEffectsEnabled(false);

        if (ChromeClient.dialogStyle.padding!=null)
            IOIOScript.applyPadding(this, ChromeClient.dialogStyle.padding.left, ChromeClient.dialogStyle.padding.top,
                    ChromeClient.dialogStyle.padding.right, ChromeClient.dialogStyle.padding.bottom);

	    if (options.indexOf("custom")>=0)
	    {
	    	// The custom drawable is set first so the optional custom style below can restyle it.
	    	setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_toggle));

            if (ChromeClient.dialogStyle.customStyle !=null )
            {
                applyCustomStyle(ChromeClient.dialogStyle.customStyle.backgroundColor,
                        ChromeClient.dialogStyle.customStyle.foregroundColor,
                        ChromeClient.dialogStyle.customStyle.cornerRadius,
                        ChromeClient.dialogStyle.customStyle.borderColor,
                        ChromeClient.dialogStyle.customStyle.borderWidth,
                        ChromeClient.dialogStyle.customStyle.shadowRadius,
                        ChromeClient.dialogStyle.customStyle.shadowColor);
            }

			// 15dip left and right, none on top and 7dip at the bottom; with a customStyle,
			// applyCustomStyle has already set the same padding.
			if (options.contains("nopad")==false)
	    		setPadding((int)ExtensionUtil.toPixels(15f, "dip"),0, (int)ExtensionUtil.toPixels(15f, "dip"), (int)ExtensionUtil.toPixels(7f, "dip") );
	    }


	    setOnCheckedChangeListener(this);
		// Registered with the final options, including any appended style name.
		IOIOScript.registerControl(this,options);

	}
	
	public final void applyCustomStyle(int backgroundColor,
									   int foregroundColor,
										float cornerRadius,
										int borderColor,
									  	int borderWidth,
									   	float shadowRadius,
									  	int shadowColor                          )
	{
		// Colours and shape apply only to "custom" buttons, but the padding below applies to any
		// button without "nopad".
		if (options.contains("custom")) 
			DialogStyler.applyStyle(context, this, backgroundColor, foregroundColor, cornerRadius, borderColor, borderWidth, shadowRadius, shadowColor);	
		
		if (options.contains("nopad")==false)
		{
			setPadding((int)ExtensionUtil.toPixels(15f, "dip"),0, (int)ExtensionUtil.toPixels(15f, "dip"), (int)ExtensionUtil.toPixels(7f, "dip") );
		}
	}

	
	public final void setCheckedSilently(boolean checked )
	{
		// onCheckedChanged runs inside setChecked, so the flag must be cleared before the call and
		// restored after it to suppress just this change.
		eventsEnabled=false;
		setChecked(checked);
		eventsEnabled=true;
	}

	
	public final void setCheckedEvent(String eventName)
	{
		checkedEvent=eventName;
	}
	
	public final boolean isOn()
	{
		return isChecked();
	}
	
	
	public final String getLabel()
	{
		return (String) getText();
	}
	
	public final void setLabel(String label)
	{
		setText(label);
		// Giving both states the same text keeps the label fixed when the button toggles.
		setTextOn(label);
		setTextOff(label);
	}
	
	public final float measureText(String text)
	{
		return script.measureTextWidth(this, text);
	}
		
	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {

		// Without an event name nothing is sent; the state travels as "true" or "false".
		if (eventsEnabled && checkedEvent !=null)
		{
			// Recorded before the callback so the script can tell which control fired.
			script.lastElementId=elementId;
			script.sendCallback(elementId,checkedEvent,checked+"");
		}			
	}


	@Override
	public void SetId(String id) {
		elementId=id;
		
	}
	
	
	
	public final void setStyleValue(float value, String property)
	{
		script.applyStyleValue(this,value,property);
	}


}
