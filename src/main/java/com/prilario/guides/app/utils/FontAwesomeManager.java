/*
 * Holds two Font Awesome typefaces in static fields, loaded from the assets fonts folder, and
 * applies them to views. loadFont must run before setFont or markAsIconContainer, because both
 * fields stay null until then. setFont styles a single view, while markAsIconContainer walks a
 * whole view tree.
 */
package com.prilario.guides.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

public class FontAwesomeManager {

	public static final String ROOT = "fonts/";
	
	public static final String FONTAWESOMEREGULAR = ROOT + "fontawesome_awesome-regular.otf";
	public static final String FONTAWESOMESOLID = ROOT + "fontawesome_awesome-solid.otf";
	
	public static Typeface sTypefaceRegular;
    public static Typeface sTypefaceSolid;
    
    public static void loadFont(Context context){
    	// Reads each file with Typeface.createFromAsset; calling this again replaces both fields.
    	sTypefaceRegular = Typeface.createFromAsset(context.getAssets(), FONTAWESOMEREGULAR);
    	sTypefaceSolid = Typeface.createFromAsset(context.getAssets(), FONTAWESOMESOLID);
    }
    
    /**
     * True picks the regular face and false the solid one. EditText and Button extend TextView, so
     * one cast covers all three. A TextInputLayout gets the face on itself and on its inner
     * EditText, and other view types are left unchanged.
     */
    public static void setFont(View view, boolean regular){
    	Typeface fontAwesome = regular ? sTypefaceRegular : sTypefaceSolid;
    	if(view instanceof TextView || view instanceof EditText  || view instanceof Button)
    		((TextView)view).setTypeface(fontAwesome);
    	else if(view instanceof TextInputLayout){
    		TextInputLayout t = (TextInputLayout)view;
    		t.setTypeface(fontAwesome);
    		t.getEditText().setTypeface(fontAwesome);
    	}
    }
    
    /**
     * Recurses depth-first through ViewGroups and sets the face on every TextView leaf; leaves
     * that are not TextViews are skipped.
     */
    public static void markAsIconContainer(View v, boolean regular) {
    	Typeface fontAwesome = regular ? sTypefaceRegular : sTypefaceSolid;
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                markAsIconContainer(child, regular);
            }
        } else if (v instanceof TextView) {
        	((TextView)v).setTypeface(fontAwesome);
        }
    }
}
