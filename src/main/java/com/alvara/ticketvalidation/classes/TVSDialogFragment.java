/*
 * Builds and shows a themed alert dialog with a title, a message and a severity. display packs the
 * title, message, level and bi-directional flag into the fragment arguments and adds the fragment
 * by transaction. onCreateDialog later reads them back, picks the icon from the level, and takes
 * the icon, background, border and text colours from the application's AppStyle for light or dark
 * mode. Button clicks go to the host activity, which has to implement DialogListener.
 */
package com.alvara.ticketvalidation.classes;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.alvara.ticketvalidation.enums.MessageLevel;
import com.alvara.ticketvalidation.interfaces.Command;
import com.alvara.ticketvalidation.models.AppStyle;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

/**
 * The message dialog of every screen. OK dismisses it and hands okCommand to the hosting
 * activity's DialogListener; a cancel button is shown only when the dialog is bi-directional.
 */
public class TVSDialogFragment extends DialogFragment {

    /**
     * onCreateDialog casts the host activity to this type, so a host that does not implement it
     * fails with a ClassCastException when the dialog is created.
     */
    public interface DialogListener {
        void onDialogPositiveButtonClicked(TVSDialogFragment dialog, Command okCommand);

        void onDialogNegativeButtonClicked(TVSDialogFragment dialog);
    }

    /**
     * Handed unchanged to the positive callback, including null if display received null. It is
     * kept on this instance only, not in the arguments Bundle.
     */
    private Command okCommand;

    /**
     * Every call creates a new fragment under the same tag, and add does not replace, so two calls
     * in a row show two dialogs.
     */
    public static void display(FragmentManager fragmentManager, String title, String message, MessageLevel level, Command okCommand, boolean biDirectional) {
        TVSDialogFragment dialog = new TVSDialogFragment();
        Bundle args = new Bundle();
        args.putString("Title", title);
        args.putString("Message", message);
        args.putSerializable("Level", level);
        args.putBoolean("BiDirectional", biDirectional);
        dialog.setArguments(args);
        dialog.okCommand = okCommand;
        // A callback may arrive after the host saved its state; the dialog is shown all the same.
        fragmentManager.beginTransaction().add(dialog, "TVSDialogFragment").commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireArguments throws if the fragment was created without going through display.
        Bundle args = requireArguments();
        DialogListener listener = (DialogListener) requireActivity();
        TicketValidationApplication app = (TicketValidationApplication) requireActivity().getApplication();
        AppStyle style = app.getAppStyle();
        boolean dark = app.isDarkModeOn();

        // Warning gives the triangle and Error the times-circle. Info, a null level and any other
        // value keep the info-circle icon.
        Object level = args.getSerializable("Level");
        FontAwesomeIcons icon = FontAwesomeIcons.fa_info_circle;
        if (level == MessageLevel.Warning) icon = FontAwesomeIcons.fa_exclamation_triangle;
        else if (level == MessageLevel.Error) icon = FontAwesomeIcons.fa_times_circle;

        // Each colour is a hex string from AppStyle with '#' put in front, e.g. 'F6F6F6' becomes
        // '#F6F6F6'. Color.parseColor throws IllegalArgumentException if the stored value is not
        // valid hex.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setIcon(new IconDrawable(requireContext(), icon)
                        .color(Color.parseColor("#" + style.getMainColor().dynamicColor(dark))).actionBarSize())
                .setTitle(args.getString("Title"))
                .setMessage(args.getString("Message"))
                .setPositiveButton("OK", (d, which) -> listener.onDialogPositiveButtonClicked(this, okCommand));
        // The Cancel button and its label appear only when the flag was true; otherwise OK is the
        // only button.
        if (args.getBoolean("BiDirectional")) {
            builder.setNegativeButton(app.getAppLabel("ButtonCancelTitle"), (d, which) -> listener.onDialogNegativeButtonClicked(this));
        }
        AlertDialog dialog = builder.create();

        // Replaces the window background with a fill and a 2-pixel border, both chosen by dark
        // mode.
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#" + style.getDialogBackgroundColor().dynamicColor(dark)));
        background.setStroke(2, Color.parseColor("#" + style.getDialogBorderColor().dynamicColor(dark)));
        dialog.getWindow().setBackgroundDrawable(background);
        // The title and message views are looked up only once the dialog shows, because
        // AlertDialog creates them during show. A view that is not found is skipped.
        dialog.setOnShowListener(d -> {
            for (int id : new int[]{android.R.id.message, androidx.appcompat.R.id.alertTitle}) {
                TextView text = dialog.findViewById(id);
                if (text != null) {
                    text.setTextColor(Color.parseColor("#" + style.getTextColor().dynamicColor(dark)));
                }
            }
        });
        return dialog;
    }
}
