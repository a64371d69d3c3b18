/*
 * Holds typed references to the welcome layout's views, so callers need no lookups or casts.
 * inflate builds the tree from R.layout.welcome, can add it to a parent, and passes it to bind.
 * bind finds six child views by id and fails fast if any is absent. All fields are final and set
 * once, so an instance always refers to one view tree.
 */
package jito.tanvir.com;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.hdodenhof.circleimageview.CircleImageView;

public final class WelcomeBinding {
	@NonNull
	public final LinearLayout rootView;

	@NonNull
	public final LinearLayout linear1;

	@NonNull
	public final CircleImageView circleimageview2;

	@NonNull
	public final LinearLayout linear3;

	@NonNull
	public final TextView textview1;

	@NonNull
	public final ProgressBar progressbar1;

	@NonNull
	public final TextView textview2;

	/**
	 * Private, so instances come only from bind, after every view has been checked as non-null.
	 */
	private WelcomeBinding(@NonNull LinearLayout rootView,
	@NonNull LinearLayout linear1,
	@NonNull CircleImageView circleimageview2,
	@NonNull LinearLayout linear3,
	@NonNull TextView textview1,
	@NonNull ProgressBar progressbar1,
	@NonNull TextView textview2) {
		this.rootView = rootView;
		this.linear1 = linear1;
		this.circleimageview2 = circleimageview2;
		this.linear3 = linear3;
		this.textview1 = textview1;
		this.progressbar1 = progressbar1;
		this.textview2 = textview2;
	}

	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static WelcomeBinding inflate(@NonNull LayoutInflater inflater) {
		// With no parent, the layout params of the XML root are not resolved against any
		// container.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static WelcomeBinding inflate(@NonNull LayoutInflater inflater,
	@Nullable ViewGroup parent,
	boolean attachToParent) {
		// attachToRoot is false and the view is added by hand, so root is always the layout's own
		// root and never the parent.
		View root = inflater.inflate(R.layout.welcome, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static WelcomeBinding bind(@NonNull View rootView) {
		// The cast requires the layout's root element to be a LinearLayout. Any other root type
		// throws ClassCastException.
		LinearLayout rootLayout = (LinearLayout) rootView;
		LinearLayout linear1 = findChildViewById(rootView, R.id.linear1);
		CircleImageView circleimageview2 = findChildViewById(rootView, R.id.circleimageview2);
		LinearLayout linear3 = findChildViewById(rootView, R.id.linear3);
		TextView textview1 = findChildViewById(rootView, R.id.textview1);
		ProgressBar progressbar1 = findChildViewById(rootView, R.id.progressbar1);
		TextView textview2 = findChildViewById(rootView, R.id.textview2);
		// One check covers all six lookups, so a missing id gives the same exception and does not
		// say which view is absent.
		if (linear1 == null || circleimageview2 == null || linear3 == null
		|| textview1 == null || progressbar1 == null || textview2 == null) {
			throw new IllegalStateException("Required views are missing");
		}
		return new WelcomeBinding(rootLayout, linear1, circleimageview2, linear3,
		textview1, progressbar1, textview2);
	}

	// Searches only the children of the root, not the root itself.
	private static <T extends View> T findChildViewById(View rootView, int id) {
		if (rootView instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) rootView;
			// Children are searched in index order and the first match wins. With duplicate ids,
			// the view in the earliest subtree is returned.
			for (int i = 0; i < group.getChildCount(); i++) {
				View view = group.getChildAt(i).findViewById(id);
				if (view != null) {
					return (T) view;
				}
			}
		}
		// A root that is not a ViewGroup has no children, so the lookup returns null and bind
		// rejects it.
		return null;
	}
}
