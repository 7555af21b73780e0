package background;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitanex.R;

/**
 * Shows short white-text snackbars on the snack_bar_bg colour, set in OpenSans-Regular.
 */
public class SnackBar {

    public void SnackBarShow(final CoordinatorLayout coordinatorLayout, final String msg) {
        // A page task calls this off the main thread: the snackbar is then made on the main thread,
        // and not at all once the screen has been left, as its view is no longer attached.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            coordinatorLayout.post(new Runnable() {
                @Override
                public void run() {
                    SnackBarShow(coordinatorLayout, msg);
                }
            });
            return;
        }

        Typeface OpenSansRegular = Typeface.createFromAsset(coordinatorLayout.getContext().getAssets(), "fonts/OpenSans-Regular.ttf");

        // Snackbar.make walks up from the given view to find a parent to show in.
        final Snackbar snack = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_SHORT);

        // Changing background and message text style
        View snackbarView = snack.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(coordinatorLayout.getContext(), R.color.snack_bar_bg));
        // snackbar_text is the message TextView inside the Snackbar's own layout.
        TextView tv_msg = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        tv_msg.setTextColor(Color.WHITE);
        // The size is in sp, so 14 follows the user's font scale.
        tv_msg.setTextSize(14);
        tv_msg.setTypeface(OpenSansRegular);
        snack.show();
    }

    /**
     * Same styling as SnackBarShow, for a RelativeLayout anchor; make still walks up to a suitable
     * parent.
     */
    public void SnackBarShowTab(RelativeLayout relativeLayout, String msg) {

        Typeface OpenSansRegular = Typeface.createFromAsset(relativeLayout.getContext().getAssets(), "fonts/OpenSans-Regular.ttf");

        final Snackbar snack = Snackbar.make(relativeLayout, msg, Snackbar.LENGTH_SHORT);

        // Changing background and message text style
        View snackbarView = snack.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(relativeLayout.getContext(), R.color.snack_bar_bg));
        TextView tv_msg = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        tv_msg.setTextColor(Color.WHITE);
        tv_msg.setTextSize(14);
        tv_msg.setTypeface(OpenSansRegular);
        snack.show();
    }

    /**
     * Same styling as SnackBarShow, for a LinearLayout anchor; make still walks up to a suitable
     * parent.
     */
    public void SnackBarShowLinear(final LinearLayout linearLayout, final String msg) {
        // As in SnackBarShow, a call off the main thread is posted to it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            linearLayout.post(new Runnable() {
                @Override
                public void run() {
                    SnackBarShowLinear(linearLayout, msg);
                }
            });
            return;
        }

        Typeface OpenSansRegular = Typeface.createFromAsset(linearLayout.getContext().getAssets(), "fonts/OpenSans-Regular.ttf");

        final Snackbar snack = Snackbar.make(linearLayout, msg, Snackbar.LENGTH_SHORT);

        // Changing background and message text style
        View snackbarView = snack.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(linearLayout.getContext(), R.color.snack_bar_bg));
        TextView tv_msg = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        tv_msg.setTextColor(Color.WHITE);
        tv_msg.setTextSize(14);
        tv_msg.setTypeface(OpenSansRegular);
        snack.show();
    }
}
