/*
 * Shows a custom dialog through a nested Builder. The caller stores click listeners with chained
 * setters, then calls create(), which inflates dialog_nochance under the Dialog theme and attaches
 * handlers to two image views. Each handler passes the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE to the stored listener, so the listener decides whether to dismiss. create()
 * checks for listeners when it runs, so a listener first set after that is never attached, though
 * handlers already attached read the Builder's fields at click time.
 */
package com.belvalix.packet.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import c.h.b.R;

public class NoChance extends Dialog {

	public NoChance(Context context) {
		super(context);
	}

	public NoChance(Context context, int theme) {
		super(context, theme);
	}
	
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		/**
		 * When both positive listeners are set, listener 1 is the one called.
		 */
		OnClickListener positiveButtonClickListener1;
		private OnClickListener positiveButtonClickListener2;
		OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 */
		public Builder setMessage(int message) {
			// getText returns a CharSequence, so this cast throws ClassCastException for a styled
			// resource; the other int overloads cast the same way.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set a custom content view for the Dialog.
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener1 = listener;
			return this;
		}
		/**
		 * setPositiveButton1 and setPositiveButton2 write the same text field, so the last call's
		 * text stays, while each keeps its own listener.
		 */
		public Builder setPositiveButton1(String positiveButtonText, OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener1 = listener;
			return this;
		}
		public Builder setPositiveButton2(String positiveButtonText, OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener2 = listener;
			return this;
		}
		/**
		 * Set the negative button resource and it's listener
		 */
		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		@SuppressWarnings("deprecation")
		public NoChance create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			final NoChance dialog = new NoChance(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_nochance, null);
			
			// The look comes from the Dialog style resource; the view is added with fill-parent
			// width and height.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			// set the confirm button
			ImageView gotask = ((ImageView) layout.findViewById(R.id.gotask3));
			// With no gotask3 view or no positive listener, the image gets no handler and taps on
			// it do nothing.
			if(gotask !=null)
				if (positiveButtonClickListener1 != null || positiveButtonClickListener2 != null) {
				
				gotask.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						(positiveButtonClickListener1 != null ? positiveButtonClickListener1
								: positiveButtonClickListener2).onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			// set the cancel button
			ImageView back = ((ImageView)layout.findViewById(R.id.img_close));
			// The close image never dismisses on its own; only the negative listener can, and
			// without one the image gets no handler.
			if(back!=null)
			if (negativeButtonClickListener != null) {
				
				back.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						negativeButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}

				});
			}
			
			// Sets the same inflated view as content again; setContentView replaces what the
			// content area held.
			dialog.setContentView(layout);
			return dialog;
		}
	}

}
