/*
 * Inflates the main layout, casts its root to a LinearLayout and finds the web view inside it,
 * failing at once when the web view is absent so that both public fields are non-null.
 */
package jito.tanvir.com;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class MainBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final WebView webview1;

  private MainBinding(@NonNull LinearLayout rootView, @NonNull WebView webview1) {
    this.rootView = rootView;
    this.webview1 = webview1;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates without attaching and adds the view to the parent itself when asked; with
   * attachToParent true, parent must not be null.
   */
  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // The layout root must be a LinearLayout, otherwise the cast throws; a missing webview1 raises
    // IllegalStateException.
    LinearLayout linear1 = (LinearLayout) rootView;
    WebView webview1 = findChildViewById(rootView, R.id.webview1);
    if (webview1 == null) {
      throw new IllegalStateException("Required views are missing");
    }
    return new MainBinding(linear1, webview1);
  }

  /**
   * Searches each direct child's subtree in order and never matches the root itself; the first
   * match wins, and null is returned when the root is not a ViewGroup or nothing matches.
   */
  private static <T extends View> T findChildViewById(View rootView, int id) {
    if (rootView instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) rootView;
      int childCount = viewGroup.getChildCount();
      for (int index = 0; index < childCount; index++) {
        T view = viewGroup.getChildAt(index).findViewById(id);
        if (view != null) {
          return view;
        }
      }
    }
    return null;
  }
}
