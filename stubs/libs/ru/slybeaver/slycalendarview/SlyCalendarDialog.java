/*
 * Stand-in for SlyCalendarView (ru.slybeaver.slycalendarview), which no Maven repository serves:
 * a dialog with a month grid where the user picks one date or a range (first tap: start, second
 * tap: end) and confirms with OK. It offers no time choice, so hours and minutes come back as 0.
 */
package ru.slybeaver.slycalendarview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SlyCalendarDialog extends DialogFragment {

    public interface Callback {
        void onCancelled();

        void onDataSelected(Calendar firstDate, Calendar secondDate, int hours, int minutes);
    }

    private Callback callback;
    private boolean single = true;
    private boolean firstMonday = true;
    private int backgroundColor = Color.WHITE;
    private int textColor = Color.BLACK;
    private int headerColor = Color.DKGRAY;
    private int headerTextColor = Color.WHITE;
    private int selectedColor = Color.LTGRAY;
    private int timeTheme;

    private final Calendar month = Calendar.getInstance();
    private Calendar firstDate;
    private Calendar secondDate;
    private TextView header;
    private TextView monthTitle;
    private final TextView[] cells = new TextView[42];

    public SlyCalendarDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public SlyCalendarDialog setSingle(boolean single) {
        this.single = single;
        return this;
    }

    public SlyCalendarDialog setFirstMonday(boolean firstMonday) {
        this.firstMonday = firstMonday;
        return this;
    }

    public SlyCalendarDialog setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public SlyCalendarDialog setTextColor(int color) {
        textColor = color;
        return this;
    }

    public SlyCalendarDialog setHeaderColor(int color) {
        headerColor = color;
        return this;
    }

    public SlyCalendarDialog setHeaderTextColor(int color) {
        headerTextColor = color;
        return this;
    }

    public SlyCalendarDialog setSelectedColor(int color) {
        selectedColor = color;
        return this;
    }

    /** Theme of the time picker, which this stand-in does not offer; kept only. */
    public SlyCalendarDialog setTimeTheme(int styleRes) {
        timeTheme = styleRes;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(backgroundColor);
        int pad = dp(12);

        header = new TextView(requireContext());
        header.setBackgroundColor(headerColor);
        header.setTextColor(headerTextColor);
        header.setTextSize(18);
        header.setPadding(pad, pad, pad, pad);
        root.addView(header);

        LinearLayout monthRow = row(root);
        TextView prev = cell(monthRow, "<");
        monthTitle = cell(monthRow, "");
        monthTitle.setTypeface(Typeface.DEFAULT_BOLD);
        ((LinearLayout.LayoutParams) monthTitle.getLayoutParams()).weight = 5;
        TextView next = cell(monthRow, ">");
        prev.setOnClickListener(v -> {
            month.add(Calendar.MONTH, -1);
            refresh();
        });
        next.setOnClickListener(v -> {
            month.add(Calendar.MONTH, 1);
            refresh();
        });

        String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        LinearLayout weekRow = row(root);
        for (int i = 0; i < 7; i++) cell(weekRow, weekdays[dayOfWeekAt(i)]).setAlpha(0.6f);

        for (int r = 0; r < 6; r++) {
            LinearLayout weekLine = row(root);
            for (int c = 0; c < 7; c++) {
                TextView day = cell(weekLine, "");
                day.setOnClickListener(v -> onDayClick((Calendar) v.getTag()));
                cells[r * 7 + c] = day;
            }
        }

        LinearLayout buttons = row(root);
        buttons.setGravity(Gravity.END);
        Button cancel = button(buttons, android.R.string.cancel);
        Button ok = button(buttons, android.R.string.ok);
        cancel.setOnClickListener(v -> {
            if (callback != null) callback.onCancelled();
            dismiss();
        });
        ok.setOnClickListener(v -> {
            if (callback != null) callback.onDataSelected(firstDate, secondDate, 0, 0);
            dismiss();
        });

        month.set(Calendar.DAY_OF_MONTH, 1);
        refresh();
        return root;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) callback.onCancelled();
    }

    private void onDayClick(Calendar day) {
        if (day == null) return;
        if (single || firstDate == null || secondDate != null) {
            firstDate = day;
            secondDate = null;
        } else if (day.before(firstDate)) {
            secondDate = firstDate;
            firstDate = day;
        } else {
            secondDate = day;
        }
        refresh();
    }

    private int dayOfWeekAt(int column) {
        int first = firstMonday ? Calendar.MONDAY : Calendar.SUNDAY;
        return (first - 1 + column) % 7 + 1;
    }

    private void refresh() {
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        if (firstDate == null) header.setText("—");
        else if (secondDate == null) header.setText(format.format(firstDate.getTime()));
        else header.setText(format.format(firstDate.getTime()) + " – " + format.format(secondDate.getTime()));
        monthTitle.setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(month.getTime()));

        Calendar day = (Calendar) month.clone();
        while (day.get(Calendar.DAY_OF_WEEK) != dayOfWeekAt(0)) day.add(Calendar.DAY_OF_MONTH, -1);
        for (TextView cell : cells) {
            boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            Calendar date = (Calendar) day.clone();
            cell.setText(inMonth ? String.valueOf(day.get(Calendar.DAY_OF_MONTH)) : "");
            cell.setTag(inMonth ? date : null);
            cell.setBackgroundColor(inMonth && isSelected(date) ? selectedColor : Color.TRANSPARENT);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private boolean isSelected(Calendar day) {
        if (firstDate == null) return false;
        if (secondDate == null) return sameDay(day, firstDate);
        return !day.before(firstDate) && !day.after(secondDate);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private LinearLayout row(LinearLayout parent) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        parent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(LinearLayout row, String text) {
        TextView view = new TextView(requireContext());
        view.setText(text);
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, dp(8), 0, dp(8));
        row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    private Button button(LinearLayout row, int text) {
        Button button = new Button(requireContext());
        button.setText(text);
        button.setTextColor(textColor);
        button.setBackgroundColor(Color.TRANSPARENT);
        row.addView(button);
        return button;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
