/*
 * Fills a container inside a scroll view with one inflated row per benefit, and later places
 * downloaded images into those rows. setUp rebuilds the rows in list order, so each row's child
 * index equals its benefit's index in benefits. showBenefitImage relies on that match to find the
 * row for a benefit id. Images arrive with a shared TargetListener whose target list holds
 * ListItemData entries, each tying a type and file name to the benefit ids still waiting.
 * Delivered ids are removed from those entries. Both methods cast the context to BenefitSelect, so
 * the view must live in that activity.
 */
package fi.obroren.issuing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.base.ListItemData;
import app.base.TargetListener;
import app.base.UseCouponListener;
import fi.obroren.IssuingApplication;
import fi.obroren.model.Benefit;
import fi.sbusiness.mobiili.release.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.ui.CallClickListener;

import androidx.core.content.ContextCompat;

import app.util.PreferenceStore;

public class BenefitScrollView extends ScrollView {
	public final Context 					context;
	/**
	 * Copy of the last list passed to setUp; its order matches the rows in benefit_container.
	 */
	public final ArrayList<Benefit>			benefits;
	public UseCouponListener 				useCouponListener;

	public BenefitScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.benefits = new ArrayList<Benefit>();
		this.useCouponListener = null;
		this.context = context;
	}

	public void setOnUseCouponListener(UseCouponListener couponListener) {
		useCouponListener = couponListener;
	}

	/**
	 * Removes every existing row and rebuilds from the given list, which is first copied into
	 * benefits.
	 */
	public void setUp(List<Benefit> coupons_) {
		Activity activity = (BenefitSelect) context;
		LinearLayout linear;
		Bitmap	bitmap;

		benefits.clear();
		benefits.addAll(coupons_);
		linear = (LinearLayout) findViewById(R.id.benefit_container);
		linear.removeAllViews();

		// The placeholder lies outside this view, in the screen's layout.
		TextView no_benefits_placeholder = (TextView) activity.findViewById(R.id.no_benefits_placeholder);
		if (no_benefits_placeholder != null) {
			if (benefits == null || benefits.isEmpty()) {
				no_benefits_placeholder.setVisibility(View.VISIBLE);
			}
			else {
				no_benefits_placeholder.setVisibility(View.GONE);
			}
		}

		for (Iterator iterator = benefits.iterator(); iterator.hasNext(); ) {
			Benefit benefit = (Benefit) iterator.next();
			LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.benefit_line, null);
			linear.addView(view);

			((TextView) view.findViewById(R.id.titleTextView)).setText(benefit.MobileTitle);
			((TextView) view.findViewById(R.id.bodyTextView)).setText(benefit.MobileMessage);

			// The expiry date is formatted as day.month.year and inserted into the
			// aa_benefit_expires resource text.
			if (benefit.getShowExpirationDateBoolean()) {
				final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
				final String expirationDateStr = dateFormat.format(benefit.Expires);
				String expDateFormatted = String.format(getResources().getString(R.string.aa_benefit_expires), expirationDateStr);
				((TextView) view.findViewById(R.id.expireDateTextView)).setText(expDateFormatted);
				((TextView) view.findViewById(R.id.expireDateTextView)).setVisibility(View.VISIBLE);
			}

			Button useButton = (Button) view.findViewById(R.id.use_benefit_button);
			final Date expTime = benefit.Expires;
			final Date curTime = new Date();
			// An expiry already past counts as zero days left.
			final long diff = Math.max(0L, expTime.getTime() - curTime.getTime());
			// Whole days left from the millisecond difference. Example: 36 hours gives 129,600,000
			// / 86,400,000 = 1.
			final int diffDays = Math.round(diff / (1000 * 60 * 60 * 24));
			// The placeholder is replaced inside the Benefit object itself. A later setUp on the
			// same object finds no placeholder and keeps the first count.
			if (benefit.ListButton.contains("[[daysLeft]]")) {
				benefit.ListButton = benefit.ListButton.replace("[[daysLeft]]", String.valueOf(diffDays));
			}
			useButton.setText(benefit.ListButton);

			// A used benefit gets a disabled button with aa_benefit_used text and no click
			// handler; only unused benefits get a CallClickListener.
			if (benefit.IsUsed) {
				useButton.setEnabled(false);
				useButton.setBackground(ContextCompat.getDrawable(context, R.drawable.button_rounded_disabled));
				useButton.setText(getResources().getString(R.string.aa_benefit_used));
			}
			else {
				useButton.setOnClickListener(new CallClickListener(this, benefit, 1));
			}

			// Checked after the used case, so an unlimited benefit shows aa_show_unlimited_benefit
			// even when used.
			if (benefit.IsUnlimited) {
				useButton.setText(getResources().getString(R.string.aa_show_unlimited_benefit));
			}

			// Only an image already in the application cache is shown now; the rest are set by
			// showBenefitImage when their download returns.
			String fname = PreferenceStore.fileNameFromUrl(benefit.MobileImageListUrl);
			bitmap = ((IssuingApplication) activity.getApplication()).getCachedBitmap(fname);
			if (bitmap != null) {
				ImageView imgv_main = (ImageView) view.findViewById(R.id.benefit_image);
				imgv_main.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * type 1 sets the list image and type 2 appends a logo, matched against ListItemData.type.
	 * First finds the file name pending for this id, then gives the bitmap to every benefit
	 * waiting on that name.
	 */
	public final void showBenefitImage(int type, String id, Bitmap bitmap, TargetListener pendingDownloads) {
		// Stays empty when no entry of this type lists the id, and then nothing is drawn.
		String name = "";
		Iterator iterator = ((ArrayList) pendingDownloads.target).iterator();
		ListItemData data;

		findName:
		while (iterator.hasNext()) {
			data = (ListItemData) iterator.next();

			if (data.type != type) {
				continue;
			}
			else {
				Iterator iterator1 = data.items.iterator();

				do {
					if (!iterator1.hasNext()) {
						continue findName;
					}
				}
				while (!((String) iterator1.next()).equals(id));

				name = data.name;
			}
			break;
		}

		if (!"".equals(name)) {
			// every benefit still waiting for this file gets the image
			while (true) {
				// The scan restarts each round because entries may have been removed. Each round
				// takes one id off the first entry with this type and name.
				iterator = ((ArrayList) pendingDownloads.target).iterator();
				String benefitId = "";

				while (true) {
					if (!iterator.hasNext()) {
						benefitId = "";
						break;
					}

					data = (ListItemData) iterator.next();

					if (data.type != type || !(data.name).equals(name)) {
						continue;
					}
					else if (data.items.size() > 0) {
						// Ids are taken from the end of the entry's list.
						benefitId = (String) data.items.remove(data.items.size() - 1);
					}

					// An emptied entry is dropped, so later rounds and later downloads no longer
					// find it.
					if (data.items.size() == 0) {
						((ArrayList) pendingDownloads.target).remove(data);
					}

					break;
				}

				// Ends once a round finds no matching entry or one with no ids left.
				if ("".equals(benefitId)) {
					return;
				}

				LinearLayout linear;

				// Row lookup is by position: benefit i is child i of the container. Every benefit
				// with this id gets the image.
				for (int i = 0; i < benefits.size(); i++) {
					if ((benefitId).equals((this.benefits.get(i)).Id)) {
						linear = (LinearLayout) findViewById(R.id.benefit_container);
						LinearLayout view = (LinearLayout) linear.getChildAt(i);

						if (view != null) {
							if (type == 1) {
								ImageView imgv = (ImageView) view.findViewById(R.id.benefit_image);
								imgv.setImageBitmap(bitmap);
							}
							else if (type == 2) {
								// Logos are appended, so each delivery adds one more image to the
								// row instead of replacing one.
								LinearLayout images_layout = (LinearLayout) view.findViewById(R.id.benefit_logos);
								ImageView imgv = (ImageView) ((BenefitSelect) context).getLayoutInflater().inflate(R.layout.benefit_logo_image, null);
								imgv.setImageBitmap(bitmap);
								images_layout.addView(imgv);
							}
						}
					}
				}
			}
		}
	}
}
