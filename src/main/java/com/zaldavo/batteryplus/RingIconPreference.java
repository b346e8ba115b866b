/*
 * Keeps its own icon drawable, read once at construction, and puts it into the layout's icon view
 * each time the ringtone preference is bound.
 */
package com.zaldavo.batteryplus;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.RingtonePreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Ringtone preference shown with the icon_preference layout and the icon given by the icon
 * attribute of R.styleable.IconPreference.
 */
public class RingIconPreference extends RingtonePreference {

    private Drawable icon;

    public RingIconPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingIconPreference(Context context, AttributeSet attrs,
			int defStyle) {
		// defStyle is passed to the parent constructor and also used when reading the icon
		// attribute.
		super(context, attrs,defStyle);

        setLayoutResource(R.layout.icon_preference);       

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.IconPreference, defStyle, 0);

        // It is null when the attribute is not set in XML.
        icon = styledAttributes.getDrawable(R.styleable.IconPreference_icon);
        styledAttributes.recycle();
	}

	@Override
	public Drawable getIcon() {
        // Returns this class's field rather than the base class icon, so getIcon and setIcon work
        // on the same value.
        return icon;
    }
	
    @Override
    public void onBindView(View view) {

        // The base class binds the layout first. The icon is set afterwards, only when both the
        // view and a drawable exist, so a null icon leaves the view as it is.
        super.onBindView(view);

        ImageView imageView = (ImageView) view.findViewById(R.id.icon);

        if (imageView != null && icon != null) {
            imageView.setImageDrawable(icon);
        }
    }


    @Override
    public void setIcon(Drawable icon) {

        // notifyChanged runs only on a real change: setting null twice or the same drawable again
        // does nothing, and equality uses Drawable.equals.
        if ((icon == null && this.icon != null)
                || (icon != null && !icon.equals(this.icon))) {
            this.icon = icon;
            notifyChanged();
        }
    }
}
